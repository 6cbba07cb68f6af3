/*
 * Resolves chat usernames to User records kept in App's contact-list map and draws their avatars.
 * getUserInfo looks up an entry or creates one, and gives the "admin" username a fixed avatar
 * marker and nickname. setUserAvatar uses that record either to show a bundled drawable for the
 * marker or to load the avatar URL with Picasso. initFace fetches the profile over HTTP when the
 * stored contact has no avatar, passes the result through setUserAvatar, and caches the JSON under
 * the same preference key that BlacklistActivity reads.
 */
package com.easemob.chatui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.easemob.chatui.domain.User;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.HxUserNF;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class UserUtils {
	
	/**
	 * 获取用户头像和昵称
	 * @param username uid
	 */
	public static User getUserInfo(String username,String nickname,String face,Context context){
		User user = App.getInstance().getContactList().get(username);
		/**需要给系统初始化的客服*/
		if(user == null){
			// The check ignores case, so "Admin" also matches. username must not be null here,
			// because toLowerCase is called on it.
			if("admin".equals(username.toLowerCase())){
				user = new User(username);
				user.setAvatar("http://admin.sample.example");
				user.setNick("\u4e00\u8def\u4eba");
			}else{
				user = new User(username);
				user.setAvatar(face);
				user.setNick(nickname);
			}
			/**添加云端的数据*/
			App.getInstance().getContactList().put(username, user);
		}
		
		// Existing non-admin entries are refreshed only when both values are non-empty. For
		// example, getUserInfo("bob", "", "x.png") leaves bob's stored nick and avatar unchanged.
		if(user!=null&&!"".equals(nickname)&&!"".equals(face)&&!"admin".equals(username.toLowerCase())){
			user.setAvatar(face);
			user.setNick(nickname);
		}
		return user;
	}
	
	public static void initFace(final String username,final Context context , final ImageView imageView){
		User user = App.getInstance().getContactList().get(username);
		// The request is sent only when there is no contact or its avatar is null or empty.
		// Otherwise this method does nothing, and imageView is left as it is.
		if(user==null||user.getAvatar()==null||"".equals(user.getAvatar())){
			/**
			 * 从缓存中没有取到，取网络数据
			 */
			HttpUtils httpUtils = HttpHelper.getInstance();
			httpUtils.configCookieStore(Utils.getCookie(context));
			HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
			paraMap.put("uid", username);
			RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.sample.example/api_chat_main/getuser",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							HxUserNF hxUserNF = GsonTools.changeGsonToBean(
									responseInfo.result, HxUserNF.class);
							if(hxUserNF!=null){
								// On ret "0", setUserAvatar stores the fetched nickname and face
								// in App's map through getUserInfo, so later initFace calls for
								// this username skip the request.
								if("0".equals(hxUserNF.ret)){
									/** 设置头像 */
									UserUtils.setUserAvatar(context, username, imageView,hxUserNF.data.user.nickname,hxUserNF.data.user.face);
									/**保存缓存*/
									PreferenceUtil.getInstance(context).saveString("/api_chat_main/getuser"+username, responseInfo.result);
								}
							}
						}

						@Override
						public void onFailure(HttpException exception, String message) {
						}
					});		
		}
	}

	/**
	 * 通过username设置好友/聊天用户的头像
	 */
	public static void setUserAvatar(Context context, String username, ImageView imageView,String nickname,String face) {
		User user = getUserInfo(username,nickname,face,context);
		if (user != null) {
			// The admin marker value is drawn from a bundled drawable and is never loaded over the
			// network.
			if("http://admin.sample.example".equals(user.getAvatar())){
				ImageManager.Display(context, R.drawable.default_avatar_ylr, imageView);
			}else{
				// An empty avatar is replaced by the admin marker address before loading. RGB_565
				// stores 2 bytes per pixel instead of 4 for ARGB_8888. The placeholder colour
				// shows while the image loads, and default_img_bg shows if loading fails.
				Picasso.with(context)
				.load("".equals(user.getAvatar())?"http://admin.sample.example":user.getAvatar())
				.placeholder(R.color.default_pic_colorbg)
				.error(R.drawable.default_img_bg)
				.config(Bitmap.Config.RGB_565)
				.into(imageView);
			}
		} else {
			ImageManager.Display(context, R.drawable.default_img_bg, imageView);
		}

	}

}
