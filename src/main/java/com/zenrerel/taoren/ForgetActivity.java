/*
 * Runs the password reset screen on the registration layout: the user asks for an SMS code for a
 * phone number, then submits the code with a new password. getAuthCode sends the number to the
 * mobile endpoint and, when ret is "0", starts a 60-second countdown on the code button and shows
 * a confirmation dialog. The top-bar submit text calls resetPsw, which sends mobile, code and the
 * MD5 hash of the password, saves the reply's cookies, and closes the screen once the user
 * confirms the success dialog. The countdown is kept in a field so onDestroy can cancel it.
 */
package com.zenrerel.taoren;

import android.content.DialogInterface;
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

public class ForgetActivity extends BaseActivity {

	private Button backBtn;
	private EditText phoneNumEt;
	private EditText passwordEt;
	private Button phoneNumBtn;
	private EditText codeEt;
	private TextView topBarTV;
	private TextView nextBtn;
	private TextView showPassword;
	/**
	 * When toggled to true the field is masked, and when toggled to false the password is shown;
	 * the first tap therefore reveals it.
	 */
	private boolean isshowpsw = true;
	/**
	 * Kept so onDestroy can stop the ticks from updating the button after the screen is gone.
	 */
	private CountDownTimer countDownTimer;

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
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration layout is reused, so hints, title and the submit text are changed below
		// to fit a reset.
		setContentView(R.layout.register_activity);
		QueenActivity.addActivity(this);

		phoneNumEt = (EditText) findViewById(R.id.phone_num_et);
		phoneNumEt.setHint("注册时的手机号码");
		codeEt = (EditText) findViewById(R.id.auth_code_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		passwordEt.setHint("请输入新密码");
		phoneNumBtn = (Button) findViewById(R.id.phone_num_btn);
		phoneNumBtn.setOnClickListener(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		showPassword = (TextView) findViewById(R.id.show_password_tx);
		showPassword.setOnClickListener(this);
		topBarTV = (TextView) findViewById(R.id.top_title_tv);
		topBarTV.setText(R.string.activity_password_reset);

		nextBtn = (TextView) findViewById(R.id.s_iv);
		nextBtn.setText("提交");
		nextBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.phone_num_btn) {
			String phoneNum = phoneNumEt.getText().toString().trim();
			if (StringUtils.isEmpty(phoneNum)) {
				this.showShortToast("请输入电话号码");
			} else {
				hideInputBoard();
				getAuthCode(phoneNum);
			}
		} else if (v.getId() == R.id.backBtn) {
			this.finish();
		} else if (v == nextBtn) {
			String password = passwordEt.getText().toString().trim();
			String code = codeEt.getText().toString().trim();
			String mobile = phoneNumEt.getText().toString().trim();
			// No field is checked here; empty values are sent as is and the server's msg is shown
			// on a non-zero ret.
			resetPsw(mobile,password, code);
		}else if (v.getId() == R.id.show_password_tx) {
			isshowpsw = !isshowpsw;
			if (isshowpsw) {
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPassword.setText(R.string.activity_item_show_password);
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text.
				Selection.setSelection(passwordEt.getText(), passwordEt
						.getText().length());
			} else {
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPassword.setText(R.string.activity_item_hidn_password);
				Selection.setSelection(passwordEt.getText(), passwordEt
						.getText().length());
			}
		}
	}

	private void getAuthCode(String phoneNum) {
		// Disabled to block repeat requests; it is enabled again on network failure, on an error
		// ret, on a parse error, or when the countdown ends.
		phoneNumBtn.setEnabled(false);
		HttpUtils httpUtils = HttpHelper.getInstance();
		String uriAPI = "http://api.shop.example/api_member/mobile";
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("mobile", phoneNum);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(ForgetActivity.this,R.string.request_faild);
						phoneNumBtn.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {// 成功
								// Counts down 60 seconds in 1-second ticks; the label shows whole
								// seconds left, e.g. 59999 ms gives "重新获取59".
								countDownTimer = new CountDownTimer(60 * 1000, 1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										phoneNumBtn.setText("重新获取"+millisUntilFinished/1000);
									}

									@Override
									public void onFinish() {
										phoneNumBtn.setText("获取验证码");
										phoneNumBtn.setEnabled(true);
									}
								}.start();

								LovesDialog.Builder buidler = new LovesDialog.Builder(
										ForgetActivity.this);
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
								ToastUtil.showToast(ForgetActivity.this,msg);
							}

						} catch (Exception e) {
							// A reply that is not valid JSON only re-enables the button, with no
							// message.
							phoneNumBtn.setEnabled(true);
						}
					}
				});
	}

	private void resetPsw(String mobile , String password, String code) {
		HttpUtils httpUtils = HttpHelper.getInstance();
		String uriAPI = "http://api.shop.example/api_member/forget";
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("mobile", mobile);
		paraMap.put("code", code);
		// Only the MD5 hash of the new password is sent, not the typed text.
		paraMap.put("password", MD5.md5(password));
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showShortToast(R.string.request_faild);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cookies from the reply are saved before parsing, whatever the ret value
						// turns out to be.
						Utils.saveCookie(ForgetActivity.this,responseInfo.getAllHeaders());
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							String ret = object.optString("ret");
							String msg = object.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								LovesDialog.Builder buidler = new LovesDialog.Builder(
												ForgetActivity.this);
								buidler.setMessage("您的密码已重置，请用新密码登陆");
								buidler.setTitle("温馨提示");
								buidler.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Closing the screen waits for the user to confirm
												// the success dialog.
												ForgetActivity.this.finish();
											}
										});
								buidler.create().show();

							} else {
								showShortToast(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("TAG", responseInfo.result);
						Log.v("TAG", responseInfo.result);
						Log.v("TAG", responseInfo.result);
					}
				});
	}

}
