/*
 * Runs a phone-number sign-up screen. The user first requests a verification code for a number,
 * then submits the number, code and password, and on success moves on to a personal-info screen.
 * onCreate binds the views and routes every click to onClick, which dispatches to getAuthCode or
 * register. Both requests use the shared HttpUtils instance with the stored cookie store attached,
 * and their results arrive in asynchronous callbacks that update this activity's views. The code
 * button stays disabled from the request until a failure, a rejection, or the end of a 60-second
 * countdown, and onDestroy cancels that countdown.
 */
package com.zenrerel.taoren;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.StringUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText phoneNumEt;
	private EditText codeEt;
	private EditText passwordEt;

	private Button phoneNumBtn;
	private Button backBtn;
	private TextView nextBtn;
	private TextView topBarTV;
	private TextView showPassword;
	/**
	 * Flipped before it is read, so the first tap on the toggle runs the plain-text branch.
	 */
	private boolean isshowpsw = true;
	/**
	 * Set only after the server accepts a code request, and kept so onDestroy can stop it.
	 */
	private CountDownTimer codeTimer;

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
		// This is still null if no code was ever sent successfully.
		if (codeTimer != null) {
			// Cancelling stops onTick and onFinish from writing to the button after the activity
			// is gone.
			codeTimer.cancel();
		}
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(this);
		setContentView(R.layout.register_activity);
		
		phoneNumEt = (EditText) findViewById(R.id.phone_num_et);
		codeEt = (EditText) findViewById(R.id.auth_code_et);
		passwordEt = (EditText) findViewById(R.id.password_et);

		phoneNumBtn = (Button) findViewById(R.id.phone_num_btn);
		// Every clickable view uses this activity as its listener, and onClick tells them apart.
		phoneNumBtn.setOnClickListener(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		nextBtn = (TextView) findViewById(R.id.s_iv);
		nextBtn.setText("下一步");
		nextBtn.setOnClickListener(this);

		topBarTV = (TextView) findViewById(R.id.top_title_tv);
		topBarTV.setText("注册");

		showPassword = (TextView) findViewById(R.id.show_password_tx);
		showPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.phone_num_btn) {
			// Only emptiness is checked after trimming, so "  " becomes "" and shows the toast
			// without sending a request.
			String phoneNum = phoneNumEt.getText().toString().trim();
			if (StringUtils.isEmpty(phoneNum)) {
				showShortToast("请输入电话号码");
				return;
			}
			hideInputBoard();
			getAuthCode(phoneNum);
		} else if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v == nextBtn) {
			String password = passwordEt.getText().toString().trim();
			String code = codeEt.getText().toString().trim();
			String mobile = phoneNumEt.getText().toString().trim();
			// The fields are not checked here, so empty values are sent and any rejection is
			// reported through the server's msg.
			register(mobile, password, code);
		} else if (v.getId() == R.id.show_password_tx) {
			isshowpsw = !isshowpsw;
			if (isshowpsw) {
				// masked password input
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPassword.setText(R.string.activity_item_show_password);
				// Puts the caret after the last character once the input type has changed.
				Selection.setSelection(passwordEt.getText(), passwordEt
						.getText().length());
			} else {
				// plain-text password input
				passwordEt
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPassword.setText(R.string.activity_item_hidn_password);
				Selection.setSelection(passwordEt.getText(), passwordEt
						.getText().length());
			}
		}
	}

	private void getAuthCode(String phoneNum) {
		// The button is disabled before sending so repeated taps can't fire duplicate requests. It
		// is enabled again on failure, on a non-zero ret, on a parse error, or when the timer
		// finishes.
		phoneNumBtn.setEnabled(false);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// Attaches the cookie store from Utils.getCookie so this request carries the stored
		// cookies.
		httpUtils.configCookieStore(Utils.getCookie(this));
		String uriAPI = "http://api.appserver.example/api_member/mobile";
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("mobile", phoneNum);
		// The base parameters plus mobile are sent as GET query parameters.
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.request_faild);
						phoneNumBtn.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// optString gives "" for a missing key, so a response without ret
							// falls into the else branch.
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								// Runs for 60000 ms with a 1000 ms tick. onTick shows whole
								// seconds left, so 59400 ms shows 59.
								codeTimer = new CountDownTimer(60000L,
										1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										phoneNumBtn.setText("重新获取"
												+ millisUntilFinished / 1000);
									}

									@Override
									public void onFinish() {
										phoneNumBtn.setText("获取验证码");
										phoneNumBtn.setEnabled(true);
									}

								}.start();
								LovesDialog.Builder buidler = new LovesDialog.Builder(RegisterActivity.this);
								buidler.setMessage("验证码已成功发送至您的手机");

								buidler.setTitle("提示");
								buidler.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								buidler.create().show();
							} else {
								phoneNumBtn.setEnabled(true);
								ToastUtil.showToast(RegisterActivity.this, msg);
							}
						} catch (Exception e) {
							phoneNumBtn.setEnabled(true);
						}
					}
				});
	}

	/**
	 * 注册账号
	 */
	private void register(final String mobile, final String password,
			String code) {
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		String uriAPI = "http://api.appserver.example/api_member/register";
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("mobile", mobile);
		paraMap.put("code", code);
		// The password is sent as the result of MD5.md5, while mobile and code are sent unchanged.
		paraMap.put("password", MD5.md5(password));
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// Unlike getAuthCode, there is no button state to restore here.
						showShortToast(Integer.valueOf(R.string.request_faild));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response headers go to Utils.saveCookie before the body is parsed,
						// whatever ret turns out to be.
						Utils.saveCookie(RegisterActivity.this, responseInfo.getAllHeaders());
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							String ret = object.optString("ret");
							String msg = object.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								Intent intent = new Intent();
								intent.setClass(RegisterActivity.this, CreatePersonalInfoActivity.class);
								startActivity(intent);
								// finish removes this screen, so going back from the personal-info
								// screen doesn't return here.
								finish();
							} else {
								showShortToast(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This runs after success, after rejection and after a caught parse
						// exception.
						Log.v("TAG", responseInfo.result);
						Log.v("TAG", responseInfo.result);
						Log.v("TAG", responseInfo.result);
					}
				});
	}
}
