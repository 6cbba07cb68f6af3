/*
 * Resets the payment password for the bank card identified by the "bid" extra. On create, a GET
 * loads the stored card: the holder name and card number appear only as hints, and the bank name
 * is filled in and locked. The user requests a verification code, which locks the code button for
 * 60 seconds, then fills in the fields and submits. Submit checks each field locally and POSTs
 * them with the password hashed. The flag loadsucc carries load failures through to submit, and
 * onDestroy cancels the countdown timer that the code request may have started.
 */
package com.zenrerel.taoren;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.CapBankBean;
import com.zenrerel.taoren.bean.GetForgetBean;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.utils.CardAuthUtils;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.QueenActivity;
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

public class FindDrawalPassActivity extends BaseActivity {

	private Button backBtn;
	private Button submit_btn;
	private Button authcode_btn;
	private TextView titleTV;
	private TextView showPassword;
	/**
	 * Card identifier read from the launching intent and sent with both the load and the reset
	 * requests; if it is null or empty, nothing is loaded.
	 */
	private String bid;
	private EditText carduser_et;
	private EditText bankname_et;
	private EditText cardnum_et;
	private EditText txpwd_et;
	private EditText authcode_et;
	protected NormalBean normalBean;
	protected CapBankBean capBankBean;
	protected GetForgetBean getForgetBean;
	/**
	 * Created only after a code request succeeds; it drives the code button's label and re-enables
	 * the button when it finishes.
	 */
	private CountDownTimer authTimer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating authcode_btn after the screen is destroyed;
		// the field is null if no code was ever sent.
		if (authTimer != null) {
			authTimer.cancel();
		}
		// Removes this screen from the QueenActivity registry, pairing with addActivity in
		// onCreate.
		QueenActivity.finishSingleActivity(this);
	}

	/**
	 * True means the password field is masked; it starts true and each tap on showPassword flips
	 * it.
	 */
	private boolean isshowpsw = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_drawalpass_activity);
		QueenActivity.addActivity(this);
		if (getIntent() != null) {
			bid = getIntent().getStringExtra("bid");
		} else {
			bid = "";
		}
		// initView must run first because the load callback in initData writes into the edit texts
		// it looks up.
		initView();
		initData();
	}

	private void initData() {
		// Without a card id no request is sent; loadsucc is set false so submit refuses with the
		// same message.
		if (bid == null || "".equals(bid)) {
			ToastUtil.showToast(this, "加载异常，请退出当前页面后重试");
			loadsucc = false;
			return;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("bid", bid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// The stored cookie is attached so the request runs in the user's session; the other two
		// requests do the same.
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample-app.example/api_user_capital/getforget",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(FindDrawalPassActivity.this,
								R.string.request_faild);
						loadsucc = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						Utils.Log("API_CAPITAL_GETFORGET data " + data);
						getForgetBean = GsonTools.changeGsonToBean(data,
								GetForgetBean.class);
						if (getForgetBean != null) {
							// A ret of "0" marks success; any other value shows the server's msg
							// and blocks submit.
							if ("0".equals(getForgetBean.ret)) {
								loadsucc = true;
								// Holder name and card number are shown only as hints, so the user
								// must type them; the bank name is real text and cannot be edited.
								carduser_et
										.setHint(getForgetBean.data.bank.account_name);
								bankname_et
										.setText(getForgetBean.data.bank.bank_name);
								bankname_et.setEnabled(false);
								cardnum_et
										.setHint(getForgetBean.data.bank.account);
							} else {
								loadsucc = false;
								ToastUtil.showToast(
										FindDrawalPassActivity.this,
										getForgetBean.msg);
							}
						}
					}
				});

	}

	/**
	 * Starts true, so submit is allowed until a load fails; a successful load response sets it
	 * true again.
	 */
	private boolean loadsucc = true;

	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("忘记支付密码");
		carduser_et = (EditText) findViewById(R.id.carduser_et);
		bankname_et = (EditText) findViewById(R.id.bankname_et);
		cardnum_et = (EditText) findViewById(R.id.cardnum_et);
		// When the card field loses focus, a non-empty number is checked by
		// CardAuthUtils.checkBankCard; this only warns, and submit checks the number again.
		cardnum_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String cardnum = cardnum_et.getText().toString().trim();
					if (cardnum != null && !"".equals(cardnum)
							&& !CardAuthUtils.checkBankCard(cardnum)) {
						ToastUtil.showToast(FindDrawalPassActivity.this, "银行卡号输入有误");
					}
				}
			}
		});
		txpwd_et = (EditText) findViewById(R.id.txpwd_et);
		authcode_et = (EditText) findViewById(R.id.authcode_et);
		showPassword = (TextView) findViewById(R.id.show_password_tx);
		showPassword.setOnClickListener(this);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		authcode_btn = (Button) findViewById(R.id.authcode_btn);
		authcode_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing the clicked view with the stored button and text
		// references.
		if (v == backBtn) {
			finish();
		} else if (v == showPassword) {
			isshowpsw = !isshowpsw;
			// Masked state uses the password input type and offers "show"; unmasked uses the
			// visible-password type and offers "hide".
			if (isshowpsw) {
				// 隐藏密码
				txpwd_et
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPassword
						.setText(R.string.activity_item_show_password);
				// 切换后将光标置在最后
				Selection.setSelection(txpwd_et
						.getText(), txpwd_et
						.getText().length());
			} else {
				// 显示密码
				txpwd_et
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPassword
						.setText(R.string.activity_item_hidn_password);
				// 切换后将光标置在最后
				Selection.setSelection(txpwd_et
						.getText(), txpwd_et
						.getText().length());
			}

		} else if (v == submit_btn) {
			// A failed or refused card load blocks submit, because the request needs a valid card
			// id.
			if (!loadsucc) {
				ToastUtil.showToast(this, "加载异常，请退出当前页面后重试");
				return;
			}
			// 校验字段
			String realUser = carduser_et.getText().toString().trim();
			if (Utils.isEmpty(realUser)) {
				ToastUtil.showToast(this, "持卡人不能为空");
				return;
			}
			String bankname = bankname_et.getText().toString().trim();
			if (Utils.isEmpty(bankname)) {
				ToastUtil.showToast(this, "银行名称不能为空");
				return;
			}
			String cardnum = cardnum_et.getText().toString().trim();
			if (Utils.isEmpty(cardnum)) {
				ToastUtil.showToast(this, "银行卡号不能为空");
				return;
			}
			if (!CardAuthUtils.checkBankCard(cardnum)) {
				ToastUtil.showToast(this, "银行卡号输入有误");
				return;
			}
			String authcode = authcode_et.getText().toString().trim();
			if (Utils.isEmpty(authcode)) {
				ToastUtil.showToast(this, "验证码不能为空");
				return;
			}
			// The password is not trimmed, so leading or trailing spaces count as part of it,
			// unlike the other fields.
			String pass = txpwd_et.getText().toString();
			if (Utils.isEmpty(pass)) {
				ToastUtil.showToast(this, "请输入新的支付密码");
				return;
			}
			resetDrawalPass(bid, realUser, bankname, cardnum, authcode, pass);
		} else if (v == authcode_btn) {
			getAuthCode();
		}
	}

	/**
	 * Sends the reset as a POST; the password goes as its MD5 digest and the other values as
	 * typed.
	 */
	private void resetDrawalPass(String bid, String realUser, String bankname,
			String cardnum, String authcode, String pass) {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("bid", bid);
		paraMap.put("realname", realUser);
		paraMap.put("bank_name", bankname);
		paraMap.put("account", cardnum);
		paraMap.put("code", authcode);
		paraMap.put("password", MD5.md5(pass));
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/api_user_capital/forget", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(FindDrawalPassActivity.this,
								R.string.request_faild);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						Utils.Log("API_DOBANK data " + data);
						normalBean = GsonTools.changeGsonToBean(data,
								NormalBean.class);
						// An unparseable response gives a generic error, and the screen stays open
						// so the user can retry.
						if (normalBean == null) {
							ToastUtil.showToast(FindDrawalPassActivity.this, "系统异常,请稍后再试");
							return;
						}
						// On success the screen closes; otherwise it stays open and shows the
						// server's message.
						if ("0".equals(normalBean.ret)) {
							ToastUtil
									.showToast(FindDrawalPassActivity.this, "恭喜！密码重置成功");
							finish();
						} else {
							ToastUtil
									.showToast(FindDrawalPassActivity.this, normalBean.msg);
						}
					}
				});

	}

	private void getAuthCode() {
		// The button is disabled before the request so repeated taps send nothing more; each
		// failure path re-enables it, and on success only the timer's onFinish does.
		authcode_btn.setEnabled(false);
		HttpUtils httpUtils = HttpHelper.getInstance();
		String uriAPI = "http://api.sample-app.example/api_user_main/code";
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// The request carries only the base parameters and the session cookie, with no bid or
		// phone number.
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						authcode_btn.setEnabled(true);
						ToastUtil.showToast(FindDrawalPassActivity.this,
								R.string.request_faild);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(data);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								// 60 秒倒计时后才可重新获取验证码
								authTimer = new CountDownTimer(60000, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
										// Integer division shows whole seconds left; for example,
										// 59500 ms shows 59.
										authcode_btn.setText("重新获取"
												+ millisUntilFinished / 1000);

									}

									@Override
									public void onFinish() {
										authcode_btn.setText("获取验证码");
										authcode_btn.setEnabled(true);
									}
								}.start();
								// Confirms the code was sent; the OK button only dismisses the
								// dialog.
								LovesDialog.Builder buidler = new LovesDialog.Builder(
										FindDrawalPassActivity.this);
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
								ToastUtil.showToast(
										FindDrawalPassActivity.this, msg);
								authcode_btn.setEnabled(true);
							}
						} catch (Exception e) {
							authcode_btn.setEnabled(true);
							ToastUtil.showToast(FindDrawalPassActivity.this,
									R.string.request_faild);
						}
					}
				});
	}

	/**
	 * onResume and onPause only call through to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
