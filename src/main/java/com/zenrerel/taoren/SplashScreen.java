/*
 * Runs at launch to show a splash layout and start the push SDK and LService. It reads an optional
 * deep-link URI for "tid", "type" and "mfrom", and loads saved login values from preferences. It
 * also requests Tencent location updates, and each successful fix is written back to preferences.
 * After a 3-second MyCount timer it routes to the main screen, a detail screen or login, and
 * starts the IM login on a background thread when credentials exist. onDestroy and finish cancel
 * the timer so routing cannot fire after the screen is gone.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.WindowManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatui.YLRHXSDKHelper;
import com.easemob.util.EMLog;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.igexin.sdk.PushManager;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class SplashScreen extends Activity implements TencentLocationListener{

	/**
	 * Filled from preferences with "" as the default. Only when all three are non-empty does the
	 * timer treat the user as logged in.
	 */
	private String uid,nickname,hxpwd;
	/**
	 * Defaults used when there is no URI. With a URI, getQueryParameter returns null for a missing
	 * parameter, so tid or type can become null.
	 */
	private String tid="";
	private String type="0";
	private Uri uri;
	private MyCount mc;
	private PreferenceUtil pUtil;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// KitKat and later get translucent status and navigation bars; older versions go
		// fullscreen instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.splash_screen);
		PushManager.getInstance().initialize(this.getApplicationContext()); // 个推SDK
		Intent intent = getIntent();
		uri = intent.getData();
		Utils.Log("ylrbr---------->" + uri);
		// A null URI means a normal launch rather than a link, and tid keeps its "" default.
		if (uri != null) {
			String host = uri.getHost();
			String dataString = intent.getDataString();
			tid = uri.getQueryParameter("tid");
			type = uri.getQueryParameter("type");
			String mfrom = uri.getQueryParameter("mfrom");
			String path = uri.getPath();
			String path1 = uri.getEncodedPath();
			String queryString = uri.getQuery();
			Utils.Log("host:" + host);
			Utils.Log("dataString:" + dataString);
			Utils.Log("tid:" + tid + " ,mfrom:" + mfrom);
			Utils.Log("path:" + path);
			Utils.Log("path1:" + path1);
			Utils.Log("queryString:" + queryString);
		}
		
		Intent service = new Intent(getApplicationContext(), LService.class);
		startService(service);
		
		pUtil = PreferenceUtil.getInstance(getApplicationContext());
		if (pUtil != null) {
			uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
			nickname = pUtil.getString("SP_LOGIN_USERINFO_FOR_NICKNAME", "");
			hxpwd = pUtil.getString("SP_LOGIN_USERINFO_FOR_HXPWD", "");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		getPosition();
		// Total 3000 ms with 1000 ms ticks. onTick does nothing, so only onFinish, about three
		// seconds later, has an effect.
		mc = new MyCount(3000, 1000); // 等待时长和间隔时长
		mc.start();
		
	}

	/**
	 * Logs in to the IM service off the main thread, and only when not already logged in and both
	 * uid and hxpwd are non-empty. On success it stores the credentials, loads local groups and
	 * conversations, and marks IM alive. If loading throws, it returns before the nickname update.
	 */
	private void initHX() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!YLRHXSDKHelper.getInstance().isLogined() && uid != null && hxpwd != null && !"".equals(uid) && !"".equals(hxpwd)) {
					EMChatManager.getInstance().login(uid, hxpwd, new EMCallBack() { // 回调
						@Override
						public void onSuccess() {
							Utils.Log("---------IM登陆成功---------");
							App.getInstance().setUserName(uid);
							App.getInstance().setPassword(hxpwd);
							try {
								// 加载所有本地群和会话
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								App.getInstance().setIsIMAlive(true);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							// 更新当前用户昵称
							boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(App.getInstance().getCurrentUserNick().trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							} else {
								EMLog.i("LoginActivity", "update current user nick succ>>" + App.getInstance().getCurrentUserNick());
							}
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							// A failed login marks IM not alive so other screens can tell the
							// session is unavailable.
							App.getInstance().setIsIMAlive(false);
							Utils.Log("---------IM登陆失败---------");
						}
					});
				}
			}
		}).start();
	}

	private TencentLocationManager mLocationManager;

	private void getPosition() {
		mLocationManager = TencentLocationManager.getInstance(this);
		// 注销上次注册的定位监听
		mLocationManager.removeUpdates(this);

		// 坐标系
		mLocationManager.setCoordinateType(1);
		// Asks for updates every 120000 ms, which is two minutes, at request level 3.
		TencentLocationRequest locationRequest = TencentLocationRequest.create().setInterval(120000).setRequestLevel(3);
		mLocationManager.requestLocationUpdates(locationRequest, this);
	}
	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		// Error 0 is success. Each fix overwrites the stored longitude, latitude, province, city
		// and district strings.
		if (error == 0) {
			Utils.Log("longitude:" + location.getLongitude() + " , latitude:" + location.getLatitude() + ", location.getCity()>>" + location.getCity());
			pUtil.saveString("SP_LOCATION_LONGITUDE", location.getLongitude() + "");
			pUtil.saveString("SP_LOCATION_LATITUDE", location.getLatitude() + "");
			pUtil.saveString("SP_LOCATION_PROVINCE", location.getProvince());
			pUtil.saveString("SP_LOCATION_CITY", location.getCity());
			String dist = location.getDistrict();
			// A missing district becomes "", so a city of "X" is saved as "X " with a trailing
			// space.
			if (dist == null || "".equals(dist)) {
				dist = "";
			}
			pUtil.saveString("SP_LOCATION_DIST", location.getCity() + " " + dist);
		} else {
			ToastUtil.showToast(this, "定位失败: " + reason);
		}
	}
	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onFinish from starting a new screen after destruction, and
		// removing updates stops location callbacks to this activity.
		if (mc != null) {
			mc.cancel();
		}
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}
	@Override
	public void finish() {
		if (mc != null) {
			mc.cancel();
		}
		super.finish();
	}

	// 自定义倒计时类
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		} // 第一个参数为总时长，第二个为间隔

		@Override
		public void onFinish() { // 计时完毕时触发
			Intent intent = new Intent();
			// Credentials present means the logged-in path. A link with type "1" opens
			// ActDetailActivity with "id"; any other type, including null, opens
			// TopicDetailActivity with "tid". Both carry "mfrom" as the int 1.
			if (uid != null && !"".equals(uid) && nickname != null && !"".equals(nickname) && hxpwd != null && !"".equals(hxpwd)) {
				initHX();
				if (uri == null || tid == null) {
					intent.setClass(SplashScreen.this, MainActivity.class);
				} else {
					if ("1".equals(type)) {
						intent.setClass(SplashScreen.this, ActDetailActivity.class);
						intent.putExtra("id", tid);
					} else {
						intent.setClass(SplashScreen.this, TopicDetailActivity.class);
						intent.putExtra("tid", tid);
					}
					intent.putExtra("mfrom", 1);
				}
			} else {
				// Without credentials the link's tid, or "" for a normal launch, and its type are
				// forwarded to LoginActivity, so the link is not lost.
				intent.setClass(SplashScreen.this, LoginActivity.class);
				if (uri == null || tid == null) {
					intent.putExtra("tid", "");
				} else {
					intent.putExtra("tid", tid);
					intent.putExtra("type", type);
				}

			}
			startActivity(intent);
			// Finishing removes the splash screen, so pressing back from the next screen does not
			// return here.
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
