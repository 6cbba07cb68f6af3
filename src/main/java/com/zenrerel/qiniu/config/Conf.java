/*
 * Builds upload tokens and file names for the "teno" bucket using Constant's keys. getToken signs
 * a plain upload policy. getVideoToken adds a transcoding command whose output is saved under a
 * given key, run on a named pipeline. Both return null when signing fails. getUploadFileName
 * builds a name from a timestamp, the stored user id and the source file's extension.
 */
package com.zenrerel.qiniu.config;

import android.content.Context;

import com.zenrerel.qiniu.auth.token.AuthException;
import com.zenrerel.qiniu.auth.token.Mac;
import com.zenrerel.qiniu.auth.token.PutPolicy;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;

public class Conf {
	
	public static String BUCKET_NAME = "teno";
	
	public static String PERSISTENTOPS = "avthumb/mp4/r/30/vcodec/libx264";//转码指令
	public static String PERSISTENTPIPELINE = "iduouovideo";//转码队列名称
	
	public static final String UP_HOST = "http://upload.qiniu.com";

	public static final String USER_AGENT = "qiniu android-sdk v6.0.0";

	/**
	 * AuthException and JSONException are only printed, and null is returned.
	 */
	public static String getToken() {
		String uptoken = null;
		Mac mac = new Mac(Constant.ACCESS_KEY, Constant.SECRET_KEY);
		PutPolicy putPolicy = new PutPolicy(BUCKET_NAME);
		try {
			uptoken = putPolicy.token(mac);
			Utils.LogE(false,"qiniu uptoken:", uptoken);
		} catch (AuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uptoken;
	}
	
	/**
	 * 获取返回视频的token
	 * @param url
	 * @param upkey 转码结果保存的key
	 * @return
	 */
	public static String getVideoToken(String url,String upkey){
		String uptoken = null;
		Mac mac;
		try {
			mac = new Mac(Constant.ACCESS_KEY, Constant.SECRET_KEY);
			
			String entryURI = BUCKET_NAME +":"+ upkey;
			// URL-safe Base64 of "bucket:key", made by swapping '+' and '/' for '-' and '_'; any
			// '=' padding is kept.
			String encodedEntryURI = new String(Base64.encodeBase64(entryURI.getBytes())).replace('+', '-').replace('/', '_');
			// The '|' chains a saveas step onto the transcode, e.g.
			// "avthumb/…/libx264|saveas/<encoded bucket:key>".
			String ops = PERSISTENTOPS + "|saveas/" + encodedEntryURI;
			
			Utils.Log(false,"---entryURI---", entryURI);
			Utils.Log(false,"---encodedEntryURI---", encodedEntryURI);
			Utils.Log(false,"---ops---", ops);
			
			PutPolicy putPolicy = new PutPolicy(BUCKET_NAME, ops, PERSISTENTPIPELINE);
			uptoken = putPolicy.token(mac);
			Utils.LogE(false,"qiniu uptoken:", uptoken);
		} catch (Exception e) {
			e.printStackTrace();
			uptoken = null;
		}
		return uptoken;
	}
	
	/**
	 * 获取上传文件的时候自定义文件名，可以是图片，也可以是视频，添加a标识
	 * @param mContext
	 * @param pic
	 * @return 返回 a+时间戳+uid+原文件后缀
	 */
	public static String getUploadFileName(Context mContext,String pic){
		// Falls back to the literal "default" when no user id has been stored.
		String loginUID = PreferenceUtil.getInstance(mContext).getString(
				"SP_LOGIN_USERINFO_FOR_UID", "default");
		// Takes everything from the last '.', so "/sdcard/x.jpg" gives ".jpg". A name with no '.'
		// makes substring(-1) throw StringIndexOutOfBoundsException.
		String domtag = pic.substring(pic.lastIndexOf("."));
		// For example, timestamp 123, uid 42 and ".jpg" give "a12342.jpg".
		String today = "a"+String.valueOf(System.currentTimeMillis()) + loginUID + domtag;
		return today;
	}
}
