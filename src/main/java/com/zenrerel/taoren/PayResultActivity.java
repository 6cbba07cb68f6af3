/*
 * Shows the result of a purchase by fetching the order for the "id" extra and filling the success
 * layout. onCreate binds the views, shows the success layout and hides the failure layout, then
 * initSuccData shows a non-cancelable progress dialog and sends a GET to getbuy. When ret is "0",
 * rinitView fills the order fields and calls initQRCode, which fetches the order's code image and
 * reveals the QR views. The back button and the back key both go through back(), which, while the
 * success layout is visible, also finishes ForBuyActivity through QueenActivity.
 */
package com.zenrerel.taoren;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.listener.AnimateFirstDisplayListener;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.GetBuyBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果页面
 */
public class PayResultActivity extends BaseActivity {

	private Button backBtn;
	private TextView titleTV;

	private String id;
	private Dialog dialog;

	// 成功布局
	private RelativeLayout pay_succ_info;
	// 订单成功界面
	private TextView theme_title_tv, order_num_tv, order_time_tv, item_cost_tv, et_num, item_totalcost_tv, remark_et;
	private ImageView qrcode_iv;
	private TextView qrcode_tv;
	private ImageLoader imageLoader;
	// 失败布局
	private RelativeLayout pay_fail_info;

	private GetBuyBean gtBuyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		QueenActivity.addActivity(this);

		setContentView(R.layout.pay_result);
		imageLoader = ImageLoader.getInstance();
		// With an intent but no "id" extra, getStringExtra returns null, so the empty string is
		// used only when the intent itself is null.
		id = getIntent() != null ? getIntent().getStringExtra("id") : "";

		initView();

		// Nothing shown here changes these visibilities later, so back() finds the success layout
		// visible.
		pay_fail_info.setVisibility(View.GONE);
		pay_succ_info.setVisibility(View.VISIBLE);
		initSuccData();

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away so that a still-showing dialog does
		// not outlive the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		QueenActivity.finishSingleActivity(PayResultActivity.this);
	}

	/**
	 * 支付成功结果
	 */
	private void initSuccData() {
		dialog = new Dialog(this, R.style.Dialog);
		// The dialog cannot be cancelled by the user. Only the two request callbacks below close
		// it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog_lite);
		dialog.show();

		// The request is the base parameters from RequestParamsUtils plus "id", sent as GET
		// parameters along with the stored cookies.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		HttpUtils http = HttpHelper.getInstance();
		http.configCookieStore(Utils.getCookie(this));

		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api_info_buy/getbuy", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				dialog.dismiss();
				ToastUtil.showToast(PayResultActivity.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				String result = arg0.result;
				Utils.Log("info getbuy data " + result);
				dialog.dismiss();
				gtBuyBean = GsonTools.changeGsonToBean(result, GetBuyBean.class);
				// A null bean is treated as an unreadable response, and the user is sent to the
				// order list instead.
				if (gtBuyBean == null) {
					ToastUtil.showToast(PayResultActivity.this, "订单详情拉取异常，请到订单列表查看该订单详情!");
				} else if ("0".equals(gtBuyBean.ret)) {
					// 支付成功-初始化界面
					rinitView(gtBuyBean.data);
				} else {
					// Any ret other than "0" shows the server's msg.
					ToastUtil.showToast(PayResultActivity.this, gtBuyBean.msg);
				}
			}
		});

	}

	private void rinitView(GetBuyBean.GtBuyData data) {

		// The QR request is asynchronous, so it starts before the text fields are filled and runs
		// alongside them.
		initQRCode(data.order_sn);

		theme_title_tv.setText(data.title);
		order_num_tv.setText("订单号：" + data.order_sn);
		order_time_tv.setText("订单时间：" + data.dateline);
		// The price is wrapped in a red font tag. A unit that contains "/" is appended as it is,
		// and any other unit gets "元/" in front. For example, price 99 with unit "人" becomes
		// "99元/人", and unit "元/次" gives "99元/次".
		String item_cost = "<font color='#FF5373'>" + data.price+ "</font>" + (data.unit != null && data.unit.contains("/") ? data.unit : "元/" + data.unit);
		item_cost_tv.setText(Html.fromHtml(item_cost));
		et_num.setText(data.nums);
		item_totalcost_tv.setText(data.amount);
		remark_et.setText(data.remark);
	}

	/**
	 * 拉取二维码
	 */
	private void initQRCode(String order_sn) {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("order_sn", order_sn);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		HttpUtils http = HttpHelper.getInstance();
		http.configCookieStore(Utils.getCookie(this));

		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api_user_order/code", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				ToastUtil.showToast(PayResultActivity.this, "拉取订单二维码异常，你可以到订单详情查看!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Utils.Log("info order code data " + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					// On ret "0", data.codeimg is loaded into qrcode_iv, and the image and its
					// label, hidden in initView, are shown. Otherwise the server msg is shown.
					if ("0".equalsIgnoreCase(ret)) {
						String codeimg = jsonObject.optJSONObject("data").optString("codeimg");
						qrcode_iv.setVisibility(View.VISIBLE);
						qrcode_tv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(codeimg, qrcode_iv, ImageLoaderUtils.getDisplayImageOptions("picture"), new AnimateFirstDisplayListener());
					} else {
						ToastUtil.showToast(PayResultActivity.this, msg);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("支付结果");

		pay_fail_info = (RelativeLayout) findViewById(R.id.pay_fail_info);
		pay_succ_info = (RelativeLayout) findViewById(R.id.pay_succ_info);
		qrcode_iv = (ImageView) findViewById(R.id.qrcode_iv);
		// The QR views start hidden and appear only after a successful code response.
		qrcode_iv.setVisibility(View.GONE);
		qrcode_tv = (TextView) findViewById(R.id.qrcode_tv);
		qrcode_tv.setVisibility(View.GONE);
		theme_title_tv = (TextView) findViewById(R.id.theme_title_tv);
		order_num_tv = (TextView) findViewById(R.id.order_num_tv);
		order_time_tv = (TextView) findViewById(R.id.order_time_tv);
		item_cost_tv = (TextView) findViewById(R.id.item_cost_tv);
		et_num = (TextView) findViewById(R.id.et_num);
		item_totalcost_tv = (TextView) findViewById(R.id.item_totalcost_tv);
		remark_et = (TextView) findViewById(R.id.remark_et);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key is consumed and goes through back(), exactly like the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	private void back() {
		// While the success layout is shown, any ForBuyActivity tracked by QueenActivity is closed
		// as well before this activity finishes.
		if (pay_succ_info.getVisibility() == View.VISIBLE) {
			QueenActivity.finishSingleActivityByClass(ForBuyActivity.class);

			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
