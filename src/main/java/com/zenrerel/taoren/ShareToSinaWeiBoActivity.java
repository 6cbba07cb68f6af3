/*
 * Shows a share preview built from the launching intent's "content" text and optional "face" image
 * address, and posts that text and image to Sina Weibo when the send button is tapped.
 * sendToSinaWeiBo reads the saved access token and expiry from preferences. If the session is not
 * valid it authorises first, re-reads the token, initialises the Weibo helper and only then
 * uploads. Either path ends in a request listener that shows a result toast on the UI thread and
 * finishes the activity.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.sina.SinaWeiboAPI;
import com.zenrerel.sina.SinaWeiboUtil;
import com.zenrerel.sina.Util;
import com.zenrerel.sina.WeiboListener;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareToSinaWeiBoActivity extends BaseActivity{

	
	
	private Button backBtn;
	private TextView titleTV;
	private TextView sendBtn;
	private TextView numTv;
	private ImageView imgIv;
	private TextView contentTv;
	/**
	 * Image address from the "face" extra. It stays null when the extra is absent and is passed
	 * as-is to the upload.
	 */
	private String image;
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_sinaweibo);
		QueenActivity.addActivity(this);
	
		backBtn = (Button) findViewById(R.id.backBtn);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("分享到新浪微博");
		contentTv = (TextView) findViewById(R.id.contentTv);
		sendBtn = (TextView) findViewById(R.id.s_iv);
		sendBtn.setText("发送");
		numTv = (TextView) findViewById(R.id.numTv);
		imgIv = (ImageView) findViewById(R.id.imgIv);
		
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		// The character count in numTv is content.length(), so a five-character message shows "5".
		String content = getIntent().getStringExtra("content");
    	if (getIntent().hasExtra("face")) {
    		image = getIntent().getStringExtra("face");
    		ImageLoader imageLoader = ImageLoader.getInstance();
    		imageLoader.displayImage(image, imgIv);
    	}
    	contentTv.setText(content);
    	numTv.setText(String.valueOf(content.length()));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == backBtn){
			onBackPressed();
		}else if(v == sendBtn){
			// Sends whatever contentTv currently shows, together with the image address captured
			// in onCreate.
			sendToSinaWeiBo(this, contentTv.getText().toString(), image);
		}
	}
	
	
	/**
	 * The token and expiry both come from preferences, with "" and 0 as defaults. An absent token
	 * therefore fails isSessionValid and takes the authorisation branch, while a stored, unexpired
	 * token uploads at once.
	 */
	public  void  sendToSinaWeiBo(final ShareToSinaWeiBoActivity mContext,String content,String image) {
		// 从SharedPreferences中得到 access_token
		String sina_token = PreferenceUtil.getInstance(mContext).getString(
				"SINA_ACCESS_TOKEN", "");
		Oauth2AccessToken storedToken = new Oauth2AccessToken();
		storedToken.setToken(sina_token);
		storedToken.setExpiresTime(PreferenceUtil.getInstance(mContext).getLong(
				"SINA_EXPIRES_TIME", 0));
		// 判断access_token 是否可用，如果为空或已过期，授权
		if (!storedToken.isSessionValid()) {
			// With no network, nothing is sent and no message is shown; the method simply returns.
			if (Util.checkNet(mContext)) {
				SinaWeiboUtil.getInstance(mContext).auth(new WeiboListener(){
	
					@Override
					public void onResult() {
						super.onResult();
						// The auth listener receives no token itself, so the result is checked by
						// reading preferences again after auth.
						String sina_token = PreferenceUtil.getInstance(mContext).getString(
								"SINA_ACCESS_TOKEN", "");
						if (TextUtils.isEmpty(sina_token) ) {
							Toast.makeText(mContext, "授权未成功。。", Toast.LENGTH_SHORT).show();
						} else if (!TextUtils.isEmpty(sina_token)) {
							SinaWeiboUtil.getInstance(mContext).initSinaWeibo(new WeiboListener(){
	
								// When initSinaWeibo reports isValid as false, nothing further
								// happens and the activity stays open.
								public void init(boolean isValid) {
									if (isValid) {
										String token = PreferenceUtil.getInstance(
												mContext).getString(
														"SINA_ACCESS_TOKEN",
												"");
										long expiresTime = PreferenceUtil
												.getInstance(mContext).getLong(
														"SINA_EXPIRES_TIME",
														0);
										// 对AccessToken进行封装
										Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
										mAccessToken.setToken(token);
										mAccessToken.setExpiresTime(expiresTime);
	
										final SinaWeiboAPI api = new SinaWeiboAPI(
												mAccessToken);
	
										// Uploads the text plus the image address; the two null
										// arguments are left unset. The same call and listener are
										// repeated in the already-valid branch below.
										api.uploadUrlText(
												content,
												image,
												null,
												null,
												new RequestListener() {
	
													@Override
													public void onIOException(IOException e) {
														// Listener callbacks are not assumed to run on the
														// main thread, so the toast and finish() are posted
														// through runOnUiThread.
														mContext.runOnUiThread(new Runnable() {
	
															@Override
															public void run() {
	
																Toast.makeText(mContext,"请求超时",Toast.LENGTH_SHORT).show();
																mContext.finish();
															}
														});
	
													}
	
													@Override
													public void onError(WeiboException e) {
														// The exception is logged before the failure toast,
														// so the reason survives after the activity closes.
														Utils.Log(e + "");
														mContext.runOnUiThread(new Runnable() {
	
															@Override
															public void run() {
	
																Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
																mContext.finish();
															}
														});
													}
	
													@Override
													public void onComplete(String result) {
														mContext.runOnUiThread(new Runnable() {
	
															@Override
															public void run() {
	
																Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
																mContext.finish();
															}
														});
	
													}
	
													// Binary responses are ignored; only the string
													// completion path reports success.
													@Override
													public void onComplete4binary(
												        ByteArrayOutputStream responseOS) {
	
												    }
												});
	
									}
								}
	
							});
	
						}
					}
	
					
					});
			}
		}else {
			// This branch reuses the token read at the top but reads the expiry again from the
			// same preference key.
			long expiresTime = PreferenceUtil
					.getInstance(mContext).getLong(
							"SINA_EXPIRES_TIME",
							0);
			// 对AccessToken进行封装
			Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
			mAccessToken.setToken(sina_token);
			mAccessToken.setExpiresTime(expiresTime);

			final SinaWeiboAPI api = new SinaWeiboAPI(
					mAccessToken);

			api.uploadUrlText(
					content,
					image,
					null,
					null,
					new RequestListener() {

						@Override
						public void onIOException(IOException e) {
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(mContext,"请求超时",Toast.LENGTH_SHORT).show();
									mContext.finish();
								}
							});

						}

						@Override
						public void onError(WeiboException e) {
							Utils.Log(e + "");
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
									mContext.finish();
								}
							});
						}

						@Override
						public void onComplete(String result) {
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
									mContext.finish();
								}
							});

						}

						@Override
						public void onComplete4binary(
					        ByteArrayOutputStream responseOS) {

					    }
					});
		}

    
}

	
}
