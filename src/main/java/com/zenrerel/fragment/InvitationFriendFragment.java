/*
 * Lets the user invite friends over SMS, QQ, WeChat, WeChat Moments, Sina Weibo or QQ Zone, using
 * one share text, link and picture. When the view is built it reads the share payload cached per
 * user id in preferences. Only if that payload is missing or won't parse does it request one from
 * the server, and it caches a ret "0" response under the same per-user key. parseShare copies the
 * payload into content, url and pic, which the click handler reads. Until that happens the three
 * stay empty and clicks only show a toast.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.AppShareData;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class InvitationFriendFragment extends BaseFragment{
	Activity activity;
	private RelativeLayout sinaFriendRL, phoneRL, qqFriendRL,
	wechatFriendRL, sinaWeiBoRL, wechatFriendCircleRL, qqZoneRL;
	PreferenceUtil pUtil;
	private AppShareData share;
	/**
	 * Login user id from preferences, empty if absent; appended to the cache key so each account
	 * keeps its own share payload.
	 */
	private String uid;
	private String nickname;
	/**
	 * Empty defaults signal "no share data yet" to the check in onClick.
	 */
	private String content = "";
	private String url = "";
	private String pic = "";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.invitation_friend_fragment, container, false);
		pUtil = PreferenceUtil.getInstance(activity);
		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		nickname = pUtil.getString("SP_LOGIN_USERINFO_FOR_NICKNAME","您的小伙伴");
		// Runs before the views are found. The cached path fills the fields synchronously, while
		// the network path fills them later in the callback.
		initShareData();
		sinaFriendRL = (RelativeLayout)rootView.findViewById(R.id.sina_friend_rl);
		phoneRL = (RelativeLayout)rootView.findViewById(R.id.phone_rl);
		qqFriendRL = (RelativeLayout)rootView.findViewById(R.id.qq_friend_rl);
		wechatFriendRL = (RelativeLayout)rootView.findViewById(R.id.wechat_friend_rl);
		sinaWeiBoRL = (RelativeLayout)rootView.findViewById(R.id.sina_weibo_rl);
		wechatFriendCircleRL =  (RelativeLayout)rootView.findViewById(R.id.wechat_friend_circle_rl);
		qqZoneRL = (RelativeLayout)rootView.findViewById(R.id.qqzone_rl);
		
		// The fragment is the listener for all seven layouts, and onClick tells them apart by
		// identity.
		sinaFriendRL.setOnClickListener(this);
		phoneRL.setOnClickListener(this);
		qqFriendRL.setOnClickListener(this);
		wechatFriendCircleRL.setOnClickListener(this);
		wechatFriendRL.setOnClickListener(this);
		qqZoneRL.setOnClickListener(this);
		sinaWeiBoRL.setOnClickListener(this);
		return rootView;
	}
	private void initShareData() {
		if(pUtil!=null){
			String result = pUtil.getString("http://api.zenrerel.com/api_main/share" + uid, "");
			// An empty cache, or a cached string that parses to null, falls through to the
			// request. A cached bean with a nonzero ret returns without refetching and only toasts
			// its msg.
			if(!"".equals(result)){
				share = GsonTools.changeGsonToBean(result, AppShareData.class);
				if (share != null) {
					parseShare(share);
					return;
				}
			}
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.app.example/api_main/share",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Utils.Log("App分享数据:" + responseInfo.result);
						share = GsonTools.changeGsonToBean(responseInfo.result,
								AppShareData.class);
						if (share != null) {
							parseShare(share);
							// Stored only when ret is "0", so an error response is shown once and
							// the next view creation fetches again.
							if("0".equals(share.ret)){
								if(pUtil!=null){
									pUtil.saveString("http://api.zenrerel.com/api_main/share" + uid, responseInfo.result);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// The fields stay as they were (empty on first load), so later clicks hit
						// the "no share data" toast.
						ToastUtil.showToast(activity, "拉取分享数据失败，请检查您的网络");
					}
				});
	}
	// 数据解析
	private void parseShare(AppShareData share) {
		// With any other ret the fields keep their previous values and the server message is
		// shown.
		if ("0".equals(share.ret)) {
			content = share.data.share.content;
			url = share.data.share.link_url;
			pic = share.data.share.picture;
		} else {
			ToastUtil.showToast(activity, share.msg);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Data counts as missing only when all three fields are blank after trimming; any one
		// non-empty field lets sharing go ahead.
		if("".equals(content.trim()) && "".equals(url.trim()) && "".equals(pic.trim()) ){
			ToastUtil.showToast(activity, "未拉取到分享数据，请稍后再试");
			return;
		}
		if(v == phoneRL){
			// SMS and Weibo take one text built as content, a space, then url; for example content
			// "Join us" and url "u" give "Join us u". Weibo also gets the picture.
			Utils.shareToSMS(activity, new StringBuilder(content)
				.append(" ")
				.append(url)
				.toString());
		}else if(v ==qqFriendRL ){
			// The QQ, WeChat and Moments helpers receive an empty string first, then picture, link
			// and text as separate arguments.
			Utils.shareToQQFriends(activity, activity, "", 
					pic, url, content);
		}else if(v == wechatFriendRL){
			Utils.shareToWeChatFriend(activity, activity, "", 
					pic, url, content);
		}else if(v == sinaWeiBoRL){
			Utils.shareToSinaWeiBo(activity, 
					new StringBuilder(content)
						.append(" ")
						.append(url)
						.toString(),
					pic
					);
		}else if(v ==wechatFriendCircleRL ){
			Utils.shareToWechatFriendCircle(activity, activity, "", 
					pic, url, content);
		}else if(v == qqZoneRL){
			Utils.shareToQQFriends(activity, activity, "", 
					pic, url, content);
		}
	}
	@Override
	public void onDestroy() {
		// Drops only the parsed bean; the copied content, url and pic strings remain.
		share = null;
		super.onDestroy();
	}
}
