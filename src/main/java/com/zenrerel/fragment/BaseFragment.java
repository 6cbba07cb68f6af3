/*
 * A base fragment that applies the skin theme from SkinUtils to the host activity and records the
 * screen size in pixels as the fragment is created. It also offers a helper that clears a view's
 * animation when that animation ends. initShareData fetches share data for a topic over HTTP GET
 * with the stored cookies and passes the topic fields to Utils.shareToWechatFriendCircle. onClick
 * is empty so subclasses can override it, and shareBean holds the last parsed share response until
 * onDestroy clears it.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.ShareBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.SkinUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Default theme, replaced in onCreate by the one SkinUtils returns.
	 */
	private int themes = R.style.redTheme;

	protected ShareBean shareBean;
	protected int mScreenWidth;
	protected int mScreenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.themes = SkinUtils.getAppTheme(getActivity());
		getActivity().setTheme(themes);
		// Width and height are raw pixels of the default display, stored for subclasses to use in
		// layout math.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Setting the listener replaces any listener already on the animation, so call this before the
	 * animation starts.
	 */
	public void clearAnim(Animation animation, final View view) {
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				view.clearAnimation();
			}
		});
	}

	/**
	 * The context is cast to Activity on success, so it must be an Activity; tid is sent as the id
	 * query parameter.
	 */
	public void initShareData(final Context context, String tid) {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", tid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api_topic_main/share", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtil.showToast(context,
								"分享失败！请检查您的网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						shareBean = GsonTools.changeGsonToBean(result,
								ShareBean.class);
						// A missing response, data or topic shows a loading-error toast, while a
						// parsed response whose ret is not "0" shows nothing.
						if (shareBean != null && shareBean.data != null
								&& shareBean.data.topic != null) {
							if ("0".equals(shareBean.ret)) {
								// The share title is a fixed prefix joined to the topic's
								// theme_name; thumb, url and content pass through unchanged.
								Utils.shareToWechatFriendCircle(context,
										(Activity) context,
										"一路人·"+
										shareBean.data.topic.theme_name,
										shareBean.data.topic.thumb,
										shareBean.data.topic.url,
										shareBean.data.topic.content);
							}
						} else {
							ToastUtil.showToast(context, "分享信息加载异常");
						}
					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		shareBean = null;
	}
}
