/*
 * Shows the user's four message-notification switches and lets each one be toggled on the server.
 * On create it reads the uid, builds the views and fetches the user's profile by GET. A reply with
 * ret "0" is parsed into a PersonalInfo, drawn by initUI, and saved in preferences under the
 * request URL plus uid. On a network failure, that saved reply is drawn instead. A tap on a switch
 * posts the opposite of its current flag, and the flag and its image change only on a ret "0"
 * reply. typedArray is shared by the drawing code and nulled on destroy, which makes replies that
 * arrive later return without touching the views.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.activity.BlacklistActivity;
import com.zenrerel.entity.PersonalInfo;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.SkinUtils;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSettingActivity extends BaseActivity {

	private Button backBtn;
	private ProgressBar topbar_process;
	private RelativeLayout skin_chg;
	private TextView titleTV;
	private ImageView likeMsgIV;
	private ImageView recMsgIV;
	private ImageView followMsgIV;
	private RelativeLayout imBacklistRL;
	private ImageView sysMsgIV;

	private PersonalInfo personalInfo;
	private PreferenceUtil pUtil;

	/**
	 * Current on/off state of each switch, as last drawn from the profile or confirmed by an
	 * update reply; onClick sends the opposite of these.
	 */
	private boolean isLikeMsg;
	private boolean isFollowMsg;
	private boolean isRecMsg;
	private boolean isSysMsg = false;

	/**
	 * Styled attributes obtained in initView, whose index 1 supplies the "on" image for the
	 * switches. It is recycled and nulled in onDestroy, and that null is what the drawing code and
	 * reply handlers check before using it.
	 */
	private TypedArray typedArray;

	/**
	 * Parameter names sent to the update API; updateData's reply handler compares its type against
	 * these same strings to pick the switch to redraw.
	 */
	private final String like_msg = "like_msg";
	private final String follow_msg = "follow_msg";
	private final String rec_msg = "rec_msg";
	private final String sys_msg = "sys_msg";
	
	/**
	 * Theme applied in onCreate; onResume compares it with the current app theme to detect a
	 * change made after creation.
	 */
	private int themes = R.style.redTheme;
	/**
	 * Logged-in user id from preferences, "" when absent; it is appended to the profile URL to
	 * form the cache key, so each user gets their own saved reply.
	 */
	private String uid = "";
	
	@Override
	protected void onResume() {
		super.onResume();
		// The screen is reloaded only when the app theme differs from the one it was created with.
		if(themes != SkinUtils.getAppTheme(this)){
			this.reload(this); // 加载资源
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycle once and null the field; the HTTP callbacks test it and return early, so replies
		// arriving after destroy redraw nothing.
		if (typedArray != null) {
			typedArray.recycle();
			typedArray = null;
		}
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated layout
		// and the styled attributes read later use it.
		themes = SkinUtils.getAppTheme(this);
		setTheme(themes);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_setting_activity);
		QueenActivity.addActivity(this);
		pUtil = PreferenceUtil.getInstance(this);
		// uid must be set before getMySelfInfo runs, because the cache key on both the save and
		// the fallback path is built from it.
		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		initView();
		getMySelfInfo();
	}

	private void initView() {

		typedArray = obtainStyledAttributes(R.styleable.SkinChgView);
		backBtn = (Button) findViewById(R.id.backBtn);
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("通用设置");
		
		
		likeMsgIV = (ImageView) findViewById(R.id.like_msg_iv);
		recMsgIV = (ImageView) findViewById(R.id.rec_msg_iv);
		followMsgIV = (ImageView) findViewById(R.id.follow_msg_iv);
		imBacklistRL = (RelativeLayout) findViewById(R.id.im_blacklist_rl);
		sysMsgIV = (ImageView) findViewById(R.id.sys_msg_iv);
		skin_chg = (RelativeLayout) findViewById(R.id.skin_chg);
		// The skin row is hidden here, so its click branch in onClick runs only if the row is made
		// visible again.
		skin_chg.setVisibility(View.GONE);

		likeMsgIV.setOnClickListener(this);
		recMsgIV.setOnClickListener(this);
		followMsgIV.setOnClickListener(this);
		sysMsgIV.setOnClickListener(this);
		imBacklistRL.setOnClickListener(this);
		skin_chg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The back button is matched by id, the switches and the blacklist row by reference.
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v == likeMsgIV) {
			// The request carries the inverse of the current flag: on sends "0" and off sends "1".
			// The flag itself changes only in updateData's reply, so two taps before a reply both
			// send the same value.
			if (isLikeMsg) {
				updateData(like_msg, "0");
			} else {
				updateData(like_msg, "1");
			}
		} else if (v == recMsgIV) {
			if (isRecMsg) {
				updateData(rec_msg, "0");
			} else {
				updateData(rec_msg, "1");
			}
		} else if (v == followMsgIV) {
			if (isFollowMsg) {
				updateData(follow_msg, "0");
			} else {
				updateData(follow_msg, "1");
			}
		} else if (v == sysMsgIV) {
			if (isSysMsg) {
				updateData(sys_msg, "0");
			} else {
				updateData(sys_msg, "1");
			}
		} else if (v == imBacklistRL) {
			startActivity(new Intent(this, BlacklistActivity.class));
		} else if (v == skin_chg) {
			// Switch the stored app theme, announce it with the CHANGE_SKIN broadcast, then reload
			// this screen under the new theme.
			SkinUtils.switchAppTheme(this);
			Intent intent = new Intent("CHANGE_SKIN");
			sendBroadcast(intent);
			this.reload(MessageSettingActivity.this); // 加载资源
		}
	}

	private void getMySelfInfo() {

		// No user id is added; the request carries only the base params and the cookies configured
		// below.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_user_main/my", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The top-bar spinner shows while the request runs and is hidden in both
						// the success and the failure path.
						topbar_process.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {

						showShortToast(R.string.request_faild);
						topbar_process.setVisibility(View.GONE);
						
						// Fall back to the last saved successful reply for this uid; nothing is
						// drawn when none was stored.
						if(pUtil != null) {
							String result = pUtil.getString("http://api.app.example/api_user_main/my" + uid, "");
							if(result != null && !result.equals("")) {
								parseSetData(result);
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						topbar_process.setVisibility(View.GONE);
						String result = info.result;
						// The reply is parsed first, since parseSetData makes its own ret check.
						// Only a ret "0" reply is saved, so a rejected one never replaces the
						// cache.
						parseSetData(result);
						if(pUtil != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									pUtil.saveString("http://api.app.example/api_user_main/my"
											+ uid, result);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Pulls the user fields out of data.user into a new PersonalInfo and redraws the switches; a
	 * ret other than "0" or unparsable text leaves the screen unchanged.
	 */
	private void parseSetData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ret = jsonObject.optString("ret");
			jsonObject.optString("msg");
			if ("0".equalsIgnoreCase(ret)) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				JSONObject userObject = dataObject.optJSONObject("user");
				// These locals shadow the uid field and the key constants; neither field is
				// changed here.
				String uid = userObject.optString("uid");
				String mobile = userObject.optString("mobile");
				String nickname = userObject.optString("nickname");
				String birthday = userObject.optString("birthday");
				String province = userObject.optString("province");
				String city = userObject.optString("city");
				String face = userObject.optString("face");
				String signature = userObject.optString("signature");
				String lv = userObject.optString("lv");
				String scores = userObject.optString("scores");
				String like_msg = userObject.optString("like_msg");
				String follow_msg = userObject.optString("follow_msg");
				String rec_msg = userObject.optString("rec_msg");
				String sys_msg = userObject.optString("sys_msg");
				personalInfo = new PersonalInfo(uid, mobile, nickname,
						province, city, face, birthday, signature, lv, scores,
						like_msg, follow_msg, rec_msg, sys_msg);
				initUI();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exactly "1" means on; any other value, including an empty or missing field, draws the switch
	 * off and clears its flag.
	 */
	private void initUI() {
		if (typedArray == null) {
			return;
		}
		if ("1".equals(personalInfo.getLike_msg())) {
			// Index 1 of the skin attributes gives the theme's "on" image, and switch_on is used
			// when that attribute is unset.
			likeMsgIV.setBackgroundResource(typedArray.getResourceId(1,
					R.drawable.switch_on));
			isLikeMsg = true;
		} else {
			likeMsgIV.setBackgroundResource(R.drawable.switch_off);
			isLikeMsg = false;
		}

		if ("1".equals(personalInfo.getFollow_msg())) {
			isFollowMsg = true;
			followMsgIV.setBackgroundResource(typedArray.getResourceId(1,
					R.drawable.switch_on));
		} else {
			isFollowMsg = false;
			followMsgIV.setBackgroundResource(R.drawable.switch_off);
		}

		if ("1".equals(personalInfo.getRec_msg())) {
			isRecMsg = true;
			recMsgIV.setBackgroundResource(typedArray.getResourceId(1,
					R.drawable.switch_on));
		} else {
			isRecMsg = false;
			recMsgIV.setBackgroundResource(R.drawable.switch_off);
		}

		if ("1".equals(personalInfo.getSys_msg())) {
			isSysMsg = true;
			sysMsgIV.setBackgroundResource(typedArray.getResourceId(1,
					R.drawable.switch_on));

		} else {
			isSysMsg = false;
			sysMsgIV.setBackgroundResource(R.drawable.switch_off);
		}
	}

	/**
	 * Posts one setting change, with type as the parameter name and state as "0" or "1".
	 */
	private void updateData(final String type, final String state) {
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put(type, state);
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api_user_main/update", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						showShortToast(R.string.request_faild);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A null typedArray means onDestroy has run, so the reply is dropped.
						if (typedArray == null) {
							return;
						}
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String msg = jsonObject.optString("msg");
							String ret = jsonObject.optString("ret");
							// On ret "0" the switch named by type takes the posted state.
							// Otherwise the server's msg is shown and the flag keeps its old
							// value, so the next tap asks for the same change again.
							if ("0".equalsIgnoreCase(ret)) {
								if (type.equals(rec_msg)) {
									if ("0".equals(state)) {
										isRecMsg = false;
										recMsgIV.setBackgroundResource(R.drawable.switch_off);
									} else {
										isRecMsg = true;
										recMsgIV.setBackgroundResource(typedArray
												.getResourceId(1,
														R.drawable.switch_on));
									}
								} else if (type.equals(like_msg)) {
									if ("0".equals(state)) {
										isLikeMsg = false;
										likeMsgIV
												.setBackgroundResource(R.drawable.switch_off);
									} else {
										isLikeMsg = true;
										likeMsgIV
												.setBackgroundResource(typedArray
														.getResourceId(1,
																R.drawable.switch_on));
									}
								} else if (type.equals(follow_msg)) {
									if ("0".equals(state)) {
										isFollowMsg = false;
										followMsgIV
												.setBackgroundResource(R.drawable.switch_off);
									} else {
										isFollowMsg = true;
										followMsgIV
												.setBackgroundResource(typedArray
														.getResourceId(1,
																R.drawable.switch_on));
									}
								} else if (type.equals(sys_msg)) {
									if ("0".equals(state)) {
										isSysMsg = false;
										sysMsgIV.setBackgroundResource(R.drawable.switch_off);
									} else {
										isSysMsg = true;
										sysMsgIV.setBackgroundResource(typedArray
												.getResourceId(1,
														R.drawable.switch_on));
									}
								}
							} else {
								showShortToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
