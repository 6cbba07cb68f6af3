/*
 * Shows a paged list of the user's orders, fetched over HTTP for the type given in the "t"
 * argument (default "my"), in a pull-to-refresh list. A pull-down or a tap on the failure view
 * reloads page 1 and replaces the list, and onPullUpToRefresh requests the next page and appends
 * it. Each response becomes an OrderListBean, and a ret of "0" means success. The single orders
 * list is handed to OrderItemAdapter once and then changed in place before notifyDataSetChanged. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy updates the state of one
 * matching order without a network call.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenrerel.adapter.OrderItemAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.OrderListBean;
import com.zenrerel.taoren.bean.OrderListBean.Order;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.pullrefreshview.PullToRefreshBase;
import com.zenrerel.widget.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class MyBuyFragment extends BaseFragment{
	Activity activity;
	private PullToRefreshListView ptrLv;
	private OrderItemAdapter adapter;
	/**
	 * Page last requested: 1 after a fresh load and incremented before a load more. A failed load
	 * more rolls it back, so with pages 1 and 2 loaded a failed request for 3 leaves p at 2 and
	 * the retry asks for 3 again.
	 */
	private int p= 0;
	private ArrayList<Order> orders;
	private LinearLayout loadfailView;
	private View loadingView;
	private RelativeLayout defaultBg;
	private ProgressBar pb_loading;
	private OrderListBean orderList;
	/**
	 * Set on every response path just before onLoaded, which reads it to choose between hiding the
	 * overlay and showing the retry view.
	 */
	public boolean isLoadSuccess = true;
	private String type;
	private RefreshOrderStat mReceiver;
	IWXAPI msgApi = null;
	PayReq req;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initReceiver();
		// Uses the activity saved in onAttach, which the fragment lifecycle runs before onCreate.
		msgApi = WXAPIFactory.createWXAPI(activity, null);
		msgApi.registerApp("YOUR_WX_APP_ID");
		req = new PayReq();
		// The type goes out as the "t" request parameter and is also given to the adapter.
		type = getArguments() != null? getArguments().getString("t","my"):"my";
	}
	
	@Override
	public void onClick(View v) {
		// A tap on the failure view always restarts from page 1.
		if(v == loadfailView){
			initLoading();
			getmybuyList(false);
		}
	}
	
	private void initLoading() {
		// Does nothing until onCreateView has found the views.
		if(loadingView != null){
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(R.layout.love_item_frag, null);
		defaultBg = (RelativeLayout) view.findViewById(R.id.default_null_tips);
		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.lv_item_loves);
		// Manual pull-up is off; scroll loading is on for fetching further pages.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getmybuyList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getmybuyList(true);
			}

		});
		// Page 1 is requested as soon as the view is built.
		getmybuyList(false);
		return view;
	}
	
	
	private void getmybuyList(final boolean loadMore){
		// After this step p already names the page being requested.
		if(!loadMore) p = 1;
		else p ++;
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("t", type);
		// Page size 25, matching the threshold parseListData uses to decide whether more pages
		// exist.
		paraMap.put("ps", "25");
		paraMap.put("p", p+"");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		
		// The cookie store is set on the shared HttpUtils instance before every send.
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET, "http://api.shop.example/api_user_order/list", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				// Undo the increment so the same page is requested again next time.
				if(loadMore) p--;
				isLoadSuccess = false;
				onLoaded();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Utils.Log("orderlist data :" + result);
				parseListData(result, loadMore);
			}
		});
	}
	
	private void parseListData(String result,boolean loadMore){
		// The empty tips stay hidden unless a fresh first load returns no orders while no adapter
		// exists yet.
		defaultBg.setVisibility(View.GONE);
		orderList = GsonTools.changeGsonToBean(result, OrderListBean.class);
		// A null bean, when the text could not be parsed, counts as a failed load.
		if(orderList == null) {
			isLoadSuccess = false;
			onLoaded();
			return;
		}
		if("0".equals(orderList.ret)){
			// A fresh load empties the existing list instead of replacing the field, so the
			// instance passed to OrderItemAdapter stays the one being filled; a load more appends
			// to it.
			if(!loadMore){
				if(orders == null){
					orders = new ArrayList<Order>();
				}else{
					orders.clear();
				}
			}
			for(int i =0;i<orderList.data.list.size();i++){
				orders.add(orderList.data.list.get(i));
			}
			
			// The adapter is made only once, on the first successful load with at least one order.
			// An empty first result shows the tips and returns early, skipping the has-more and
			// update-time steps, and leaves the adapter null so a later load can still create it.
			if(ptrLv != null && adapter== null){
				if(orders != null && orders.size() == 0){
					defaultBg.setVisibility(View.VISIBLE);
					isLoadSuccess = true;
					onLoaded();
					return;
				}
				adapter = new OrderItemAdapter(activity, orders, msgApi, req, type);
				ptrLv.getRefreshableView().setAdapter(adapter);
			}else if(adapter!= null){
				adapter.notifyDataSetChanged();
			}
			
			isLoadSuccess = true;
			onLoaded();
			// On a load more, any non-empty page keeps loading enabled and an empty page stops it.
			if(loadMore){
				if(orderList.data.list.size() == 0){
					if(ptrLv != null){
						ptrLv.setHasMoreData(false);
					}
				}else{
					if(ptrLv != null){
						ptrLv.setHasMoreData(true);
					}
				}
			}else{
				// On a fresh load, fewer than 25 orders means there is no next page. For example,
				// 18 orders turns loading off, while exactly 25 keeps it on and a later empty page
				// turns it off.
				if(ptrLv != null && orderList.data.list.size()<25){
					ptrLv.setHasMoreData(false);
				}else if(ptrLv != null){
					ptrLv.setHasMoreData(true);
				}
			}
			setLastUpdateTime();
			
		}else{
			// A non-zero ret shows the server's msg and is treated as a failure.
			ToastUtil.showToast(activity, orderList.msg);
			isLoadSuccess = false;
			onLoaded();
		}
		
	}
	/**
	 * Success hides the whole overlay but leaves the spinner visible for the next initLoading.
	 * Failure shows the retry view with the spinner hidden. Both paths end the pull states on the
	 * list.
	 */
	private void onLoaded(){
		if(loadingView != null){
			if(isLoadSuccess){
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}else{
				pb_loading.setVisibility(View.GONE);
				loadfailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		if(ptrLv != null){
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}
	
	private void setLastUpdateTime() {
		String text = Utils.getStringDate();
		if(ptrLv != null){
			ptrLv.setLastUpdatedLabel(text);
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			activity.unregisterReceiver(mReceiver);
		}
	}
	
	private void initReceiver(){
		// Registered on the activity, so onDestroy must unregister it through the same activity.
		mReceiver = new RefreshOrderStat();
		IntentFilter mFilter = new  IntentFilter("REFRESH_ORDER_STAT");
		activity.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Finds the first order whose order_sn matches the broadcast and rewrites its state fields by
	 * "stype". Each branch breaks or returns, so at most one order changes.
	 */
	class RefreshOrderStat extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("REFRESH_ORDER_STAT")) {
				String stype = intent.getStringExtra("stype");
				String mfrom = intent.getStringExtra("mfrom");
				String order_sn = intent.getStringExtra("order_sn");
				// orders is still null until the first list has been loaded
				for (int i = 0; orders != null && i < orders.size(); i++) {
					if (order_sn.equals(orders.get(i).order_sn)) {
						// The stype values map to state codes as follows: "payed" sets is_pay "1"
						// and state "2", "cancel" sets "4", "evaluate" sets "6" and "reply" sets
						// "5".
						if("payed".equals(stype)){
							orders.get(i).is_pay = "1";
							orders.get(i).state = "2";
							orders.get(i).state_name = "未消费";
							break;
						}else if("cancel".equals(stype)){
							orders.get(i).state = "4";
							orders.get(i).state_name = "已取消";
							break;
						}else if("evaluate".equals(stype)){
							orders.get(i).state = "6";
							orders.get(i).state_name = "已评价";
							break;
						}else if("reply".equals(stype)){
							orders.get(i).state = "5";
							orders.get(i).state_name = "已完成";
							break;
						}else if("pushgt".equals(stype)){
							// "pushgt" builds an Order holding only the order_sn, passes it to
							// initOrderDT and returns without notifyDataSetChanged.
							Order od = new OrderListBean.Order();
							od.order_sn= order_sn;
							adapter.initOrderDT(od,"");
							Utils.Log( stype+ "----------" + mfrom);
							return;
						}
					}
				}
				// No adapter exists until a non-empty list has loaded.
				if(adapter == null) return;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
}
