/*
 * Removes a bound bank card whose id arrives as the "cardID" extra, after the user enters the
 * withdrawal password. The password is MD5-hashed and sent with the card id and base parameters in
 * a cookie-carrying GET request. A "0" ret sets RESULT_OK and closes the screen; any other ret
 * shows the server's msg.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class UnBindCard extends BaseActivity {
	private View backBtn;
	private EditText pwd;
	private String cardId;
	private InputMethodManager inputMethodManager;
	private TextView titleTV;
	private Button submit_btn;
	protected NormalBean normalBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbind_card_activity);
		QueenActivity.addActivity(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A missing intent leaves cardId as "". A missing extra leaves it null, and submit rejects
		// both.
		cardId = getIntent() != null ? getIntent().getStringExtra("cardID") : "";
		initView();

		// Forces the soft keyboard open so the password can be typed right away.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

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

	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("身份验证");
		pwd = (EditText) findViewById(R.id.editText1);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == submit_btn) {
			// Without a card id, the request cannot name a card, so the screen is closed instead
			// of sending.
			if (cardId == null || "".equals(cardId)) {
				ToastUtil.showToast(this, "信息异常，请稍后再试!");
				finish();
				return;
			}
			String pass = pwd.getText().toString();
			if (Utils.isEmpty(pass)) {
				ToastUtil.showToast(this, "请输入提现密码");
				return;
			}
			// Only the MD5 hash of the password is sent, never the plain text.
			unBind(cardId, MD5.md5(pass));
		}
		// Reached only when no branch above returned early, so an empty-password submit leaves the
		// keyboard open for retyping.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void unBind(String cardId, String ps) {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", cardId);
		paraMap.put("password", ps);
		// The map is turned into GET parameters, so the id and hashed password travel as query
		// parameters.
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance(); // com.zenrerel.utils.HttpHelper
		// Applies the saved cookies so the server can tell which user the request is for.
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_user_capital/delbank", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(UnBindCard.this, R.string.request_faild);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String data = responseInfo.result;
				Utils.Log("API_DELBANK data " + data);
				normalBean = GsonTools.changeGsonToBean(data, NormalBean.class);
				// A null result means the response could not be turned into a NormalBean; a
				// generic error is shown and the screen stays open.
				if (normalBean == null) {
					ToastUtil.showToast(UnBindCard.this, "系统异常,请稍后再试！");
					return;
				}
				if ("0".equals(normalBean.ret)) {
					ToastUtil.showToast(UnBindCard.this, "解除绑定成功");
					// RESULT_OK lets the caller know the card was removed and refresh its list.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showToast(UnBindCard.this, normalBean.msg);
				}
			}
		});
	}

}
