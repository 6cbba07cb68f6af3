/*
 * Binds order rows and drives each row's action button, whose behaviour depends on the numeric
 * order state and on the list origin passed as from. For the "my" origin, state 1 starts a
 * payment: doPay fetches payment data from the server, and doWeiChatPay fills the shared PayReq,
 * hands it to the WeChat API and records the order number in App. State 2 loads a code image into
 * static views on OrderListActivity. Closing that image calls initOrderDT, which rereads the order
 * and, if it has reached state 3, updates the matching row in place and redraws. One
 * non-cancelable progress dialog is shared by the payment and code requests.
 */
package com.zenrerel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.listener.AnimateFirstDisplayListener;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.OrderDetailActivity;
import com.zenrerel.taoren.OrderListActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.BuyInfoBean;
import com.zenrerel.taoren.bean.OrderDetailBean;
import com.zenrerel.taoren.bean.OrderListBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from the base adapter's list, which initOrderDT also changes in place.
 */
public class OrderItemAdapter extends LVSBaseAdapter<OrderListBean.Order, ListView> {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String MCH_ID = "YOUR_WECHAT_PARTNER_ID";

	ImageLoader imageLoader;
	/**
	 * Supplied by the caller; doWeiChatPay overwrites the fields of this one PayReq on every
	 * payment.
	 */
	IWXAPI msgApi;
	PayReq req;
	/**
	 * Origin of the list: only "my" shows action buttons, and "buy" changes how one state name is
	 * shown.
	 */
	String mfrom;
	/**
	 * Built once in the constructor and not cancelable, so only the request callbacks can close
	 * it; every exit path of a request has to call dismiss.
	 */
	private Dialog dialog;
	public OrderItemAdapter(Context context, List<OrderListBean.Order> list,
                            IWXAPI msgApi, PayReq request, String from) {
		super(context, list);
		this.msgApi = msgApi;
		this.req = request;
		this.mfrom = from;

		imageLoader = ImageLoader.getInstance();
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog_lite);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.order_list_item, null);
			holder.u_face = (ImageView) convertView.findViewById(R.id.u_face);
			holder.order_stat = (TextView) convertView.findViewById(R.id.order_stat);
			holder.order_mng_btn = (Button) convertView.findViewById(R.id.order_mng_btn);
			holder.order_title = (TextView) convertView
					.findViewById(R.id.order_title);
			holder.order_num = (TextView) convertView.findViewById(R.id.order_num);
			holder.order_cost = (TextView) convertView.findViewById(R.id.order_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderListBean.Order order = list.get(position);
		imageLoader.displayImage(order.face, holder.u_face,
				ImageLoaderUtils.getDisplayImageOptions("round"));
		holder.order_title.setText(order.title);
		holder.order_cost.setText(order.amount);
		holder.order_num.setText(order.nums);
		// 在"买到的"订单中, "已评价" 显示为 "待回复"
		if("buy".equals(mfrom)&&"已评价".equals(order.state_name)){
			holder.order_stat.setText("待回复");
		}else{
			// Any other origin or state name shows the server's label unchanged.
			holder.order_stat.setText(order.state_name);
		}
		// Must run on every bind, including recycled rows, because it resets the visibility and
		// listener that the previous row left on the button.
		initMNGBtn(order, holder);
		// A new listener on each bind captures this row's order, so a recycled view opens the
		// right detail.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("order_sn", order.order_sn);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	private void initMNGBtn(final OrderListBean.Order order,
			ViewHolder holder) {
		// The state arrives as a string and is parsed as a decimal integer; a non-numeric value
		// throws NumberFormatException out of getView.
		int stata = Integer.valueOf(order.state);
		// Example: state "2" with origin "my" shows the code button, while state "2" from any
		// other origin hides it.
		if (stata == 1 && "my".equals(mfrom)) {
			holder.order_mng_btn.setVisibility(View.VISIBLE);
			holder.order_mng_btn.setText("支 付");
			holder.order_mng_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					doPay(order.order_sn);
				}
			});
		} else if ((stata == 2) && "my".equals(mfrom)) {
			holder.order_mng_btn.setVisibility(View.VISIBLE);
			holder.order_mng_btn.setText("验 码");
			holder.order_mng_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					verifyQR(order);
				}
			});
		} else if (stata == 3 && "my".equals(mfrom)) {
			holder.order_mng_btn.setVisibility(View.VISIBLE);
			holder.order_mng_btn.setText("评 价");
			holder.order_mng_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("order_sn", order.order_sn);
					context.startActivity(intent);
				}
			});
		} else {
			// Any other state or origin lands here; GONE also removes the button's space from the
			// row.
			holder.order_mng_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server for payment data for one order number. A reply with ret "0" passes its data
	 * to doWeiChatPay, and a null parse or any other ret shows a toast. Both callbacks dismiss the
	 * dialog first.
	 */
	private void doPay(final String order_sn) {
		dialog.show();
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("order_sn", order_sn);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// Attaches the stored cookie to the shared HttpUtils before each send, as all three
		// requests do.
		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "https://api.shop.example/api_pay/doPay", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.showToast(context, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String result = responseInfo.result;
						Utils.Log("dopay data " + result);
						// Stored in the field rather than a local, so the last parsed reply stays
						// on the adapter.
						buyInfoBean = GsonTools.changeGsonToBean(result,
								BuyInfoBean.class);
						if (buyInfoBean == null) {
							ToastUtil.showToast(context, "发起订购请求失败...请稍后再试!");
						} else {
							if ("0".equals(buyInfoBean.ret)) {
								doWeiChatPay(buyInfoBean.data, order_sn);
							} else {
								ToastUtil.showToast(context, buyInfoBean.msg);
							}
						}
					}
				});
	}
 
	/**
	 * Shows a toast and stops when the package com.tencent.mm is not installed. Otherwise it
	 * copies the server's prepay fields into req along with the fixed app and merchant ids,
	 * registers the app id, sends the request and records the order in App.
	 */
	private void doWeiChatPay(BuyInfoBean.BuyInfoData data, String out_trade_no) {
		// 是否安装微信
		boolean isFlag = Utils.isInstallAppByPackageName(context, "com.tencent.mm");
		if (!isFlag) {
			ToastUtil.showToast(context, "您似乎还未安装微信呃~");
		} else {
			req.appId = APP_ID;
			req.partnerId = MCH_ID;
			// The prepay fields come straight from the doPay reply, so data.paydata is expected to
			// be present here.
			req.prepayId = data.paydata.prepayid;
			req.packageValue = data.paydata.packageValue;
			req.nonceStr =data.paydata.noncestr;
			req.timeStamp = data.paydata.timestamp;
			req.sign = data.paydata.sign;
			Utils.Log(req.appId);
			Utils.Log(req.partnerId);
			Utils.Log(req.prepayId);
			Utils.Log(req.packageValue);
			Utils.Log(req.nonceStr);
			Utils.Log(req.timeStamp);
			Utils.Log(req.sign);
			// 将该app注册到微信
			msgApi.registerApp(APP_ID);
			msgApi.sendReq(req);
			// Runs after sendReq and tags the order number with the "odlistWX" origin in the
			// application object.
			App.getInstance().setPayinfoId(out_trade_no);
			App.getInstance().setPayfrom("odlistWX");
		}
	}

	/**
	 * Caches the row's child views on the view tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView u_face;
		public TextView order_stat;
		public TextView order_cost;
		public TextView order_title;
		public TextView order_num;
		public Button order_mng_btn;
	}

	/**
	 * Written by doPay's success callback; holds the most recent parsed payment reply, or null if
	 * that parse failed.
	 */
	protected BuyInfoBean buyInfoBean;


    // 拉取二维码
    protected void verifyQR(final OrderListBean.Order order) {
        // Each exit path below dismisses the dialog; the image path does so only after the image
        // has finished loading or has failed.
        dialog.show();
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("order_sn", order.order_sn);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(context));
        httpUtils.send(HttpMethod.GET, "https://api.shop.example/api_user_order/code", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showToast(context, "拉取订单二维码异常，你可以到订单详情查看!");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Utils.Log("info order code data " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String ret = jsonObject.optString("ret");
                            String msg = jsonObject.optString("msg");
                            // Needs ret "0" and an existing close button on OrderListActivity.
                            // Otherwise it falls back to initOrderDT with the server message, so
                            // that message is shown only if the order has not reached state 3.
                            if("0".equalsIgnoreCase(ret) && OrderListActivity.qrdelBtn != null){
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                // optString returns an empty string when codeimg is absent.
                                String codeimg = dataObject.optString("codeimg");
                                // 显示二维码
							    	OrderListActivity.qrcodeRL.setVisibility(View.VISIBLE);
								    // The image and close button stay hidden until loading
								    // completes, so only the container shows in the meantime.
								    OrderListActivity.qrcodeIV.setVisibility(View.GONE);
								    OrderListActivity.qrdelBtn.setVisibility(View.GONE);
                                imageLoader.displayImage(codeimg,
                                        OrderListActivity.qrcodeIV,
                                        new AnimateFirstDisplayListener() {
                                            @Override
                                            public void onLoadingFailed(
                                                    String imageUri, View view,
                                                    FailReason failReason) {
                                                // On a load failure the whole container is hidden
                                                // again.
                                                OrderListActivity.qrcodeRL.setVisibility(View.GONE);
                                                ToastUtil.showToast(context, "拉取订单二维码异常，你可以到订单详情查看!");
                                                dialog.dismiss();
                                            }
                                            @Override
                                            public void onLoadingComplete(
                                                    String imageUri, View view,
                                                    Bitmap loadedImage) {
                                                OrderListActivity.qrcodeIV.setVisibility(View.VISIBLE);
                                                OrderListActivity.qrdelBtn.setVisibility(View.VISIBLE);
                                                // The close handler is set anew each time a code
                                                // loads. It calls initOrderDT with an empty message,
                                                // so no toast appears if the order is unchanged.
                                                OrderListActivity.qrdelBtn.setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        OrderListActivity.qrcodeRL.setVisibility(View.GONE);
                                                        //点击后刷新一下列表，看是否订单状态变化
                                                        initOrderDT(order,"");
                                                    }
                                                });
                                                dialog.dismiss();
                                            }
                                        });
                            }else{
                                initOrderDT(order,msg);
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only logs the stack trace and
                            // dismisses the dialog.
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Rereads one order's detail. If its state is now "3", it marks the matching list entry as
     * state "3" with the matching label and redraws. Every other outcome, including a network
     * failure, shows msg unless msg is empty.
     */
    public void initOrderDT(final OrderListBean.Order od,final String msg) {
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("order_sn", od.order_sn);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(context));
        httpUtils.send(HttpMethod.GET, "https://api.shop.example/api_user_order/detail", params,
                new RequestCallBack<String>() {
                    // Held per callback, and each call creates a fresh callback.
                    private OrderDetailBean orderDetail;
                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
						if(!"".equals(msg))
							ToastUtil.showToast(context, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Utils.Log("order detail data " + result);
                        orderDetail = GsonTools.changeGsonToBean(result, OrderDetailBean.class);
                        if (orderDetail == null){
                        	if(!"".equals(msg))
                        		ToastUtil.showToast(context, msg);
                        }else {
                            if ("0".equals(orderDetail.ret)){
                                if("3".equals(orderDetail.data.order.state)){
                                    // Example: with five orders where the third matches, index 2
                                    // is updated and the loop stops. If no entry matches, the list
                                    // stays unchanged but is still redrawn.
                                    for(int i = 0; i < list.size(); i++){
                                        if(od.order_sn.equals(list.get(i).order_sn)){
                                            list.get(i).state = "3";
                                            list.get(i).state_name = "待评价";
                                            break;
                                        }
                                    }
                                    // The qualified this points to the adapter, not the anonymous
                                    // callback. The redraw reruns initMNGBtn, which turns the
                                    // row's button into the review button for "my" lists.
                                    OrderItemAdapter.this.notifyDataSetChanged();
                                }else{
                                	if(!"".equals(msg))
                                		ToastUtil.showToast(context, msg);
                                }
                            }else{
                            	if(!"".equals(msg))
                            		ToastUtil.showToast(context, msg);
                            }
                        }
                    }
                });
    }
}
