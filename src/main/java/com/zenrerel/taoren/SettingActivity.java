/*
 * Settings screen that sends taps on its rows to other screens, a cache wipe, an app-store page, a
 * share sheet or account logout. Share text, link and picture come from a per-user cached reply in
 * preferences, or else from a GET request whose successful JSON is then cached. The share sheet
 * opens only once at least one of those values is set. The theme applied at creation is kept in
 * themes and compared again on resume, and a receiver registered in onCreate and unregistered in
 * onDestroy reacts to skin-change broadcasts. Logout and cache clearing each ask for confirmation,
 * show a progress dialog, then do their work asynchronously.
 */
package com.zenrerel.taoren;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.zenrerel.listener.AnimateFirstDisplayListener;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.AppShareData;
import com.zenrerel.utils.ChannelManage;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.SkinUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

	/**
	 * Rows of the settings list; each is wired to onClick in onCreate and told apart there by view
	 * id.
	 */
	private RelativeLayout messageSettingRl, clearCacheRl, aboutUsRl, supportUsRl, recommendToFriendRl, feedbackRl;
	private Button backBtn, exitBtn;
	private TextView titleTV;

	/**
	 * Bottom share sheet, built once in initView and shown from the recommend row.
	 */
	private Dialog dialog;
	private LinearLayout shareWechatFriendCircle, shareWechatLL, shareSinaLL, shareQQLL;
	private Button shareCancleBtn;

	private PreferenceUtil pUtil;
	private String uid;
	/**
	 * Share content, link and picture are filled by parseShare only when the server answered ret
	 * "0"; until then they stay null.
	 */
	private String content, url, pic, nickname;
	private AppShareData share;
	private ChangeSkin mReceiver;
	/**
	 * Theme resource applied in onCreate; onResume compares it with the currently stored app theme
	 * to detect a change made elsewhere.
	 */
	public int themes = R.style.redTheme;

	@Override
	protected void onResume() {
		super.onResume();
		// When the stored theme no longer equals the one this instance was built with, reload is
		// called so the screen can pick up the new theme.
		if(themes != SkinUtils.getAppTheme(this)){
			this.reload(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated layout
		// uses it.
		themes = SkinUtils.getAppTheme(this);// 主题初始化
		setTheme(themes);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		QueenActivity.addActivity(this);// 用于退出程序
		pUtil = PreferenceUtil.getInstance(this);
		// uid is empty when nothing is stored; it keys the share cache and names the per-user
		// cache folder.
		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		nickname = pUtil.getString("SP_LOGIN_USERINFO_FOR_NICKNAME", "您的小伙伴");
		// Starts loading share data before the views exist; on the network path the fields are
		// filled later from the callback.
		initShareData();
		messageSettingRl = (RelativeLayout) findViewById(R.id.message_setting_rl);
		clearCacheRl = (RelativeLayout) findViewById(R.id.clear_cache_rl);
		aboutUsRl = (RelativeLayout) findViewById(R.id.about_us_rl);
		supportUsRl = (RelativeLayout) findViewById(R.id.support_us_rl);
		recommendToFriendRl = (RelativeLayout) findViewById(R.id.recommend_to_friend_rl);
		feedbackRl = (RelativeLayout) findViewById(R.id.feedback_rl);
		backBtn = (Button) findViewById(R.id.backBtn);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.activity_title_setting);
		exitBtn = (Button) findViewById(R.id.exit_btn);

		messageSettingRl.setOnClickListener(this);
		clearCacheRl.setOnClickListener(this);
		aboutUsRl.setOnClickListener(this);
		supportUsRl.setOnClickListener(this);
		recommendToFriendRl.setOnClickListener(this);
		feedbackRl.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		
		//注册一个广播接收器  更换主题广播
		mReceiver = new ChangeSkin();
		IntentFilter mFilter = new IntentFilter("CHANGE_SKIN");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mReceiver, mFilter);
        
		initView();
	}
	
	private void initShareData() {
		if (pUtil != null) {
			// The cache key is the share endpoint URL with the uid appended, so each account keeps
			// its own copy; an empty string means nothing is cached.
			String result = pUtil.getString("http://api.sample.example/api_main/share" + uid, "");
			if (!"".equals(result)) {
				share = GsonTools.changeGsonToBean(result, AppShareData.class);
				if (share != null) {
					// A cached copy that parses is used as is and no request is sent.
					parseShare(share);
					return;
				}
			}
		}

		// Reached when nothing is cached or the cached JSON does not parse.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// Cookies from Utils.getCookie are set on the shared HttpUtils before the GET so the
		// request carries them.
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample.example/api_main/share", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Utils.Log("App分享数据:" + responseInfo.result);
				share = GsonTools.changeGsonToBean(responseInfo.result, AppShareData.class);
				if (share != null) {
					parseShare(share);
					// Only successful replies are cached, so a server error is requested again on
					// the next visit instead of being replayed.
					if ("0".equals(share.ret) && pUtil != null) {
						pUtil.saveString("http://api.sample.example/api_main/share" + uid, responseInfo.result);
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On failure the share fields stay null, so the recommend row later shows its own
				// no-data toast.
				ToastUtil.showToast(SettingActivity.this, "拉取分享数据失败，请检查您的网络");
			}
		});
	}

	private void parseShare(AppShareData share) {
		// ret "0" marks success; any other value shows the server's msg and leaves the share
		// fields unchanged.
		if ("0".equals(share.ret)) {
			this.content = share.data.share.content;
			this.url = share.data.share.link_url;
			this.pic = share.data.share.picture;

		} else {
			ToastUtil.showToast(SettingActivity.this, share.msg);
		}
	}

	private void initView() {
		dialog = new Dialog(this, R.style.Dialog);
		// Not cancelable, so the back key does not close the sheet; only the cancel button or a
		// share choice dismisses it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.setting_share_dialog);

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.bottomDialogWindowAnim);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full display width plus bottom gravity and the slide animation style make the dialog
		// appear as a bottom sheet.
		lp.width = display.getWidth(); // 设置宽度

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		shareSinaLL = (LinearLayout) dialog.findViewById(R.id.share_sina_ll);
		shareQQLL = (LinearLayout) dialog.findViewById(R.id.share_qq_ll);
		shareWechatLL = (LinearLayout) dialog.findViewById(R.id.share_wechat_ll);
		shareWechatFriendCircle = (LinearLayout) dialog.findViewById(R.id.share_wechat_friend_circle_ll);
		shareCancleBtn = (Button) dialog.findViewById(R.id.share_cancle_btn);

		shareCancleBtn.setOnClickListener(this);
		shareQQLL.setOnClickListener(this);
		shareSinaLL.setOnClickListener(this);
		shareWechatFriendCircle.setOnClickListener(this);
		shareWechatLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Rows are matched by view id, while the sheet's controls, which live in the dialog, are
		// matched by reference to the fields set in initView.
		if (v.getId() == R.id.message_setting_rl) {
			Intent intent = new Intent();
			intent.setClass(this, MessageSettingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.clear_cache_rl) {
			clearCache();
		} else if (v.getId() == R.id.about_us_rl) {
			Intent intent = new Intent();
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.support_us_rl) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// Opens the store page of a fixed package id; startActivity throws when no app
				// handles market links, and the catch turns that into a toast.
				intent.setData(Uri.parse("market://details?id=" + "com.android.lovesports"));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(SettingActivity.this, "您还未安装应用市场", Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.recommend_to_friend_rl) {
			// The sheet opens if any one of content, url or pic is non-empty; all three empty
			// means share data has not arrived or the server reported an error.
			if (TextUtils.isEmpty(content) && TextUtils.isEmpty(url) && TextUtils.isEmpty(pic)) {
				ToastUtil.showToast(SettingActivity.this, "未拉取到分享数据，请稍后再试");
			} else {

				dialog.show();
			}

		} else if (v.getId() == R.id.feedback_rl) {
			Intent intent = new Intent();
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.backBtn) {
			this.finish();
		} else if (v.getId() == R.id.exit_btn) {
			loginOut();
		} else if (v == shareCancleBtn) {
			dialog.dismiss();
		} else if (v == shareSinaLL) {
			dialog.dismiss();
			// Weibo gets text and link joined by a space plus the picture; the other targets get
			// the pieces separately with an empty title.
			Utils.shareToSinaWeiBo(this, content + " " + url, pic);
		} else if (v == shareWechatLL) {
			dialog.dismiss();
			Utils.shareToWeChatFriend(this, this, "", pic, url, content);
		} else if (v == shareWechatFriendCircle) {
			dialog.dismiss();
			Utils.shareToWechatFriendCircle(this, this, "", pic, url, content);
		} else if (v == shareQQLL) {
			dialog.dismiss();
			Utils.shareToQQFriends(this, this, "", pic, url, content);
		}
	}
	
	/**
	 * Confirms first, then logs out through App; on success it wipes the account's stored data and
	 * returns to the login screen, finishing other tracked activities.
	 */
	private void loginOut() {
		LovesDialog.Builder buidler = new LovesDialog.Builder(this);
		buidler.setMessage("确定要退出当前账号吗?");
		buidler.setTitle("提示");
		buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// Separate from the activity's uid; it is refilled from preferences just before those
			// keys are blanked, so the per-user keys below are built for the account being logged
			// out.
			private String uid = "";

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final ProgressDialog pd = new ProgressDialog(SettingActivity.this);
				String st = getResources().getString(R.string.Are_logged_out);
				pd.setMessage(st);
				pd.setCanceledOnTouchOutside(false);
				pd.show();

				App.getInstance().logout(new EMCallBack() {
					@Override
					public void onSuccess() {
						// The success work dismisses dialogs and starts activities, so it is
						// posted to the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 退出账号清除所有缓存数据
								PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(SettingActivity.this);
								App.getInstance().setCurr_index(3);
								uid = preferenceUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
								// Order matters: the uid-suffixed keys here and for the share
								// cache must be cleared before SP_LOGIN_USERINFO_FOR_UID is
								// emptied, or the suffix would be empty and the old entries would
								// remain.
								preferenceUtil.saveString("http://api.sample.example/api_find_quan/all" + uid, "");
								// 清除所有频道
								ChannelManage.getManage(App.getInstance().getSQLHelper()).deleteAllChannel();
								pUtil.saveString("http://api.sample.example/api_main/share" + uid, "");
								preferenceUtil.saveString("SP_LOGIN_USERINFO_FOR_NICKNAME", "");
								preferenceUtil.saveString("SP_LOGIN_USERINFO_FOR_UID", "");
								preferenceUtil.saveString("SP_LOGIN_USERINFO_FOR_HXPWD", "");
								preferenceUtil.saveString("SP_LOGIN_USERINFO_FOR_FACE", "");
								preferenceUtil.saveInt("COLUMN_SELECT_INDEX", 0);
								AnimateFirstDisplayListener.displayedImages.clear();
								// Tells screens listening for CLOSE_ACTIVITY to close before the
								// login screen starts.
								sendBroadcast(new Intent("CLOSE_ACTIVITY"));
								pd.dismiss();
								Intent intent = new Intent();
								intent.setClass(SettingActivity.this, LoginActivity.class);
								// CLEAR_TOP drops activities above an existing LoginActivity in
								// the task; the two finishActivity calls then close the screens
								// those helpers track.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								QueenActivity.finishActivity();
								CacheActivity.finishActivity();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// On error only the progress dialog goes away; no preference is touched
						// and the account stays logged in.
						pd.dismiss();
					}
				});
			}
		});
		buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		buidler.create().show();
	}

	// 清除所有缓存
	private void clearCache() {
		LovesDialog.Builder buidler = new LovesDialog.Builder(this);
		buidler.setMessage("确定要清除所有缓存吗?");
		buidler.setTitle("提示");
		buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Deletion starts only after the user confirms; cancel just dismisses the dialog.
				removeAllCache();
			}
		});
		buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		buidler.create().show();
	}

	private void removeAllCache() {
		// Deletes on a background thread, while onPreExecute and onPostExecute run on the UI
		// thread to show and dismiss the non-cancelable progress dialog held in mUPD.
		new AsyncTask<Object, Object, Boolean>() {

			@Override
			protected void onPreExecute() {
				mUPD = new ProgressDialog(SettingActivity.this);
				mUPD.setCancelable(false);
				mUPD.setMessage("缓存清理中，请稍后...");
				mUPD.show();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				try {
					// The per-user folder is named by the MD5 of uid under the app's external
					// cache dir; if getExternalCacheDir returns null, the exception is caught and
					// reported as a failure.
					String dirPath = getExternalCacheDir().getAbsolutePath() + "/" + MD5.md5(uid);
					File file = new File(dirPath);
					// Each folder is created when missing before deleteDir is called, so deleteDir
					// gets an existing directory whenever mkdirs succeeds; the same pattern
					// repeats for every folder below.
					if (file.exists() && file.isDirectory()) {
					} else {
						file.mkdirs();
					}
					FileUtil.deleteDir(dirPath);
					dirPath = Constant.LOVES_CACHE_ROOT + "cache/";
					file = new File(dirPath);
					if (file.exists() && file.isDirectory()) {
					} else {
						file.mkdirs();
					}
					FileUtil.deleteDir(dirPath);
					dirPath = Constant.LOVES_CACHE_ROOT + "releaseTemp/";
					file = new File(dirPath);
					if (file.exists() && file.isDirectory()) {
					} else {
						file.mkdirs();
					}
					FileUtil.deleteDir(dirPath);
					dirPath = Constant.LOVES_CACHE_ROOT + "Temp/";
					file = new File(dirPath);
					if (file.exists() && file.isDirectory()) {
					} else {
						file.mkdirs();
					}
					FileUtil.deleteDir(dirPath);
					dirPath = Constant.LOVES_CACHE_ROOT + "videotrim/";
					file = new File(dirPath);
					if (file.exists() && file.isDirectory()) {
					} else {
						file.mkdirs();
					}
					FileUtil.deleteDir(dirPath);
					// 清除视频的缓存
					dirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/video";
					file = new File(dirPath);
					if (file.exists() && file.isDirectory()) {
					} else {
						file.mkdirs();
					}
					FileUtil.deleteDir(dirPath);

					// An exception in any step skips the remaining folders and returns false.
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean inited) {
				// Either outcome shows its toast and then dismisses the progress dialog.
				if (inited) {
					showShortToast("缓存清理成功！");
				} else {
					showShortToast("缓存清理失败！");
				}
				mUPD.dismiss();
			}
		}.execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only one flag is written: a conflict takes precedence over account removal.
		if (MainActivity.isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (MainActivity.isCurrentAccountRemoved) {
			outState.putBoolean("account_removed", true);
		}
	}

	/**
	 * Progress dialog of the running cache wipe; created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog mUPD;

	@Override
	protected void onDestroy() {
		share = null;
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
		// Removes this instance from QueenActivity's tracking after destruction.
		QueenActivity.finishSingleActivity(this);
	}
	
	
	//接收更换主题的广播
    class ChangeSkin extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter admits only CHANGE_SKIN; on a
			// match the app theme is switched through SkinUtils.
			if (intent.getAction().equals("CHANGE_SKIN")) {
				SkinUtils.switchAppTheme(SettingActivity.this);
			}
		}
    	
    }
}
