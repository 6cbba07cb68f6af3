/*
 * Shows an order screen for an item whose details arrive as a JSON string in the launching intent,
 * lets the user pick a quantity, and pays for it through the WeChat SDK. onCreate reads the
 * "forbuydata" and "id" extras, binds the views, then initDatas parses the JSON, fills the screen
 * and caches the unit price in singlePrice. The minus and plus buttons and losing focus on the
 * quantity field update num and the shown total. The pay button runs payWeiChat, which posts the
 * order to dobuy. A nonzero total then goes through doPay to doWeiChatPay, which hands a PayReq to
 * WeChat, while a zero total opens PayResultActivity directly. The progress dialog shown in
 * payWeiChat is dismissed on every ending path of that chain.
 */
package com.zenrerel.taoren;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.BuyInfoBean;
import com.zenrerel.taoren.bean.DoBuyBean;
import com.zenrerel.taoren.bean.ForBuyBean;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

public class ForBuyActivity extends BaseActivity{

	private Button backBtn;
	private TextView titleTV;
	private TextView s_iv;
	
	private ImageView addbuyer;
	private TextView addbuyer_name;
	private ImageView me_iv;
	private TextView me_name;
	private TextView forbuy_title;
	private TextView item_cost_tv;
	
	private ImageView btn_minus;
	private EditText et_num;
	private ImageView btn_plus;
	private TextView item_totalcost_tv;
	private EditText remark_et;
	
	
	private Button btn_payweichat;
	/**
	 * Created once in onCreate and refilled in doWeiChatPay with the prepay data for each payment.
	 */
	PayReq req;
	
	private ForBuyBean buyBean;
	private String forbuydata = "";
	private ImageLoader imageLoader;
	/**
	 * Quantity last parsed from et_num; it stays null until refreshNum, minus or plus runs, which
	 * is why the pay button calls refreshNum before payWeiChat reads it.
	 */
	private Integer num;
	private DecimalFormat df;
	/**
	 * Unit price kept as the server's string and parsed with Double.valueOf each time a total is
	 * computed.
	 */
	private String singlePrice;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private Dialog dialog;
	
	private BuyInfoBean buyInfoBean;
	private String id;
	private DoBuyBean doBuyBean;
	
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
		// The dialog only exists once payment has started, so it may be null here; dismissing a
		// showing dialog keeps it from outliving the window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.for_buy_activity);
		QueenActivity.addActivity(this);
		// Registers the app id with the SDK before any sendReq; doWeiChatPay registers it again
		// right before sending.
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		req = new PayReq();
		// Totals print with at most two decimals and no trailing zeros, e.g. 12.5 × 3 shows "37.5"
		// and 10 × 2 shows "20".
		df = new DecimalFormat("#.##");
		imageLoader = ImageLoader.getInstance();
		forbuydata = getIntent()!=null?getIntent().getStringExtra("forbuydata"):"";
		id = getIntent()!=null?getIntent().getStringExtra("id"):"";
		initViews();
		initDatas();
	}


	private void initDatas() {
		
		// The return is needed because finish() does not stop the rest of the method from running
		// against missing data.
		if("".equals(forbuydata)){
			ToastUtil.showToast(ForBuyActivity.this,getString(R.string.error_data_load_later_try_string));
			finish();
			return;
		}
		
		
		buyBean = GsonTools.changeGsonToBean(forbuydata, ForBuyBean.class);
		if(buyBean == null){
			ToastUtil.showToast(ForBuyActivity.this,getString(R.string.error_data_load_later_try_string));
			finish();
			return;
		}
		
		// A ret of "0" means the server succeeded; any other value is handled like a parse
		// failure.
		if("0".equals(buyBean.ret)){
			imageLoader.displayImage(buyBean.data.adduser.face, addbuyer, ImageLoaderUtils.getDisplayImageOptions("round"));
			addbuyer_name.setText(buyBean.data.adduser.nickname);
			imageLoader.displayImage(buyBean.data.me.face, me_iv, ImageLoaderUtils.getDisplayImageOptions("round"));
			me_name.setText(buyBean.data.me.nickname);
			
			// The price is red through Html.fromHtml; a unit already containing "/" is appended as
			// is, otherwise "元/" is put in front, e.g. price "30" with unit "次" gives "30元/次".
			String item_cost = "<font color='#FF5373'>"+buyBean.data.price+"</font>"+((buyBean.data.unit!=null && buyBean.data.unit.contains("/"))?buyBean.data.unit:"元/"+buyBean.data.unit);
			forbuy_title.setText(buyBean.data.title);
			item_cost_tv.setText(Html.fromHtml(item_cost));
			singlePrice = buyBean.data.price;
			// Until the quantity changes, the total shows the unit price string unformatted.
			item_totalcost_tv.setText(singlePrice);
		}else{
			ToastUtil.showToast(ForBuyActivity.this,getString(R.string.error_data_load_later_try_string));
			finish();
			return;
		}
	}



	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("订单支付");
		s_iv = (TextView) findViewById(R.id.s_iv);
		s_iv.setText("说明");
		s_iv.setOnClickListener(this);
		
		
		addbuyer = (ImageView) findViewById(R.id.addbuyer);//添加用户头像
		addbuyer_name = (TextView) findViewById(R.id.addbuyer_name);//添加用户名字
		
		me_iv = (ImageView) findViewById(R.id.me_iv);
		me_name = (TextView) findViewById(R.id.me_name);
		forbuy_title = (TextView) findViewById(R.id.forbuy_title);
		item_cost_tv = (TextView) findViewById(R.id.item_cost_tv);
		
		btn_minus = (ImageView) findViewById(R.id.btn_minus);
		et_num = (EditText) findViewById(R.id.et_num);
		btn_plus = (ImageView) findViewById(R.id.btn_plus);
		item_totalcost_tv = (TextView) findViewById(R.id.item_totalcost_tv);
		remark_et = (EditText) findViewById(R.id.remark_et);
		btn_payweichat = (Button) findViewById(R.id.btn_payweichat);

		btn_minus.setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		btn_payweichat.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		// Typed quantities have no text watcher, so the total is recomputed only when the field
		// loses focus.
		et_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					refreshNum();
				}
			}
		});
		
	}
	
	
	/**
	 * An empty field counts as 1, and 0 is reset to 1 and written back; with unit price "12.5" and
	 * "3" typed, the total shows 37.5, while a negative number leaves the total unchanged.
	 */
	private void refreshNum(){
		num = Integer.valueOf("".equals(et_num.getText().toString())?"1":et_num.getText().toString());
		if(num==0){
			num=1;
			et_num.setText(""+num);
		}
		if(num>0){
			item_totalcost_tv.setText(df.format(Double.valueOf(singlePrice) * (float) num));
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == backBtn){
			finish();
		}else if(v == btn_minus){
			num = Integer.valueOf("".equals(et_num.getText().toString())?"1":et_num.getText().toString());
			// Only values of 2 or more are decremented, so the minimum quantity stays 1.
			if(num<2){
				ToastUtil.showToast(ForBuyActivity.this,"购买数量至少需要1份");
			}else{
				num = num - 1;
				et_num.setText(""+num);
				item_totalcost_tv.setText(df.format(Double.valueOf(singlePrice) * (float) num));
			}
		}else if(v == btn_plus){
			// An empty field is read as 1 before the increment, so pressing plus on it gives 2.
			num = Integer.valueOf("".equals(et_num.getText().toString())?"1":et_num.getText().toString());
			num = num + 1;
			et_num.setText(""+num);
			item_totalcost_tv.setText(df.format(Double.valueOf(singlePrice) * (float) num));
		}else if(v == btn_payweichat){
			// Parsing here picks up text typed while the field still has focus, since the focus
			// listener has not fired yet.
			refreshNum();
			payWeiChat();
		}else if(v == s_iv){
			Intent intent = new Intent();
			intent.setClass(ForBuyActivity.this, WebViewAct.class);
			intent.putExtra("hasMore", false);
			intent.putExtra("title", "说明");
			// Opens a fixed description page in WebViewAct with the title "说明".
			intent.putExtra("url", "http://dwz.cn/ylr_fwdesc");
			startActivity(intent);
		}
		
	}


	/**
	 * Shows a non-cancelable progress dialog, then posts the order with item id, quantity, amount,
	 * first payment option and remark; the reply decides between doPay, the free-order result
	 * screen, or a toast.
	 */
	private void payWeiChat() {
		dialog = new Dialog(ForBuyActivity.this,R.style.Dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog_lite);
		dialog.show();
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);
		paraMap.put("nums", ""+num);
		// The amount is rounded to two places with HALF_EVEN, stripped of trailing zeros and
		// written without exponent, e.g. 9.9 × 3 = 29.700000000000003 becomes "29.7".
		paraMap.put("amount", BigDecimal.valueOf(Double.valueOf(singlePrice) * (float) num).setScale(2, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString());
		// Only the first payment option is sent, so the pay list must hold at least one entry.
		paraMap.put("payid", buyBean.data.pay.get(0).payid);
		paraMap.put("remark", remark_et.getText().toString());

		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);

		HttpUtils httpUtils = HttpHelper.getInstance();
		// Attaches the saved cookies so the request runs in the user's session; doPay does the
		// same.
		httpUtils.configCookieStore(Utils.getCookie(ForBuyActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api_info_buy/dobuy", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.showToast(ForBuyActivity.this,"网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						Utils.Log("info dopay data " + data);
						doBuyBean = GsonTools.changeGsonToBean(data, DoBuyBean.class);
						if (doBuyBean == null) {
							dialog.dismiss();
							ToastUtil.showToast(ForBuyActivity.this,"发起订购请求失败...请稍后再试!");
						} else {
							if ("0".equals(doBuyBean.ret) && doBuyBean.data.order_sn != null) {
								// A zero total needs no payment, so the order goes straight to
								// PayResultActivity with the item id.
								if (Double.valueOf(singlePrice) * (float) num != 0) {
									doPay(doBuyBean.data.order_sn);
								} else {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(ForBuyActivity.this, PayResultActivity.class);
									intent.putExtra("id", id);
									startActivity(intent);
								}
							} else {
								dialog.dismiss();
								ToastUtil.showToast(ForBuyActivity.this,doBuyBean.msg);
							}
						}

					}
				});
		
	}
	
	
	/**
	 * Fetches the WeChat prepay parameters for the order number returned by dobuy and passes them
	 * to doWeiChatPay when ret is "0".
	 */
	private void doPay(String order_sn) {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("order_sn", order_sn);
		
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(ForBuyActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api_pay/doPay", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.showToast(ForBuyActivity.this,"网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Every outcome of this request ends the wait, so the dialog is dismissed
						// before the reply is parsed.
						dialog.dismiss();
						String data = responseInfo.result;
						Utils.Log("dopay data " + data);
						buyInfoBean = GsonTools.changeGsonToBean(data, BuyInfoBean.class);
						if (buyInfoBean == null) {
							ToastUtil.showToast(ForBuyActivity.this,"发起订购请求失败...请稍后再试!");
						} else {
							if ("0".equals(buyInfoBean.ret)) {
								doWeiChatPay(buyInfoBean.data);
							} else {
								ToastUtil.showToast(ForBuyActivity.this,buyInfoBean.msg);
							}
						}
					}
				});
		
	}
	

	
	//订单支付
	private void doWeiChatPay(BuyInfoBean.BuyInfoData data) {
		// Checks for the WeChat package before building the request and only shows a toast when it
		// is missing.
		if (!Utils.isInstallAppByPackageName(ForBuyActivity.this,"com.tencent.mm")) {
			ToastUtil.showToast(ForBuyActivity.this,"您似乎还未安装微信呃~");
		} else {
			// App and partner ids are constants; the prepay id, package, nonce, timestamp and sign
			// come unchanged from the doPay reply.
			req.appId = "WX_APP_ID_PLACEHOLDER";  
			req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";  
			req.prepayId = data.paydata.prepayid;  
			req.packageValue = data.paydata.packageValue;  
			req.nonceStr = data.paydata.noncestr;  
			req.timeStamp = data.paydata.timestamp;  
			req.sign = data.paydata.sign;
			
			Utils.Log(req.appId);
			Utils.Log(req.partnerId);  
			Utils.Log(req.prepayId);  
			Utils.Log(req.packageValue);  
			Utils.Log(req.nonceStr);  
			Utils.Log(req.timeStamp);  
			Utils.Log(req.sign);
			
			msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
			msgApi.sendReq(req);
			// After sending, the item id and the source "newWX" are recorded on the App instance.
			App.getInstance().setPayinfoId(id);
			App.getInstance().setPayfrom("newWX");
		}
	}
	
	
}
