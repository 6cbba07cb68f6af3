/*
 * Shows a paged list of the users followed by the uid passed in the intent. onCreate first shows
 * the cached reply for page 1, if there is one, and then requests page 1 from the network.
 * getAttenttionList sends a GET for page p with 25 entries per page. On success, parseData appends
 * each entry to attentionList as a FoundDoyen. initUIData then builds a new adapter for page 1, or
 * refreshes the existing one for later pages. Scrolling to the last row loads the next page, as
 * long as the last page had entries and no request is running. The loading-failed view appears
 * only when nothing can be shown, and tapping it reloads page 1.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.DoyenListAdapter;
import com.zenrerel.entity.FoundDoyen;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionActivity extends BaseActivity{
	/**
	 * Built for each page-1 load. Later pages only notify it, because it already wraps
	 * attentionList.
	 */
	DoyenListAdapter adapter ;
	private Button backBtn = null;
	private TextView titleTv = null;
	private PullToRefreshListView lv;
    /**
     * Replaced with a new list on every page-1 request. Later pages are appended to it.
     */
    private ArrayList<FoundDoyen> attentionList = new ArrayList<FoundDoyen>();
    private PreferenceUtil pUtil;
    private String uid = "";
    private LayoutInflater inflater;
    private RelativeLayout defaultBg;
    /**
     * Stops the scroll listener from sending a second next-page request. It is set true there and
     * cleared in both network callbacks.
     */
    private boolean isRefreshing = false;
    /**
     * Holds the array from the last page parsed. Its length tells the scroll listener whether
     * another page may exist.
     */
    JSONArray listArr = null;
    private View loadingMoreView;
    private Button bt_load;
    /**
     * Next page to request. The first page is 1.
     */
    private int p = 1; //第几页
    private ProgressBar pb_loading, topbar_process;
    private LinearLayout loadfailView;
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	//加载界面是否显示成功
		public boolean isLoadSuccess = true;
		//根据加载结果显示页面内容
		private void onLoaded() {

			// Does nothing if loadingView is not set. On failure it hides the spinner and shows
			// the loading view with the failure message.
			if (loadingView != null) {
				if (isLoadSuccess) {
					pb_loading.setVisibility(View.VISIBLE);
					loadfailView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
				} else {
					pb_loading.setVisibility(View.GONE);
					loadfailView.setVisibility(View.VISIBLE);	
					loadingView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		//初始显示加载页面
    private void initLoading() {
			// Shows the loading view with its spinner and hides the failure message. This runs
			// before a retry.
			if (loadingView != null) {
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	/** 正在加载 **/
	private View loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout);
		QueenActivity.addActivity(this);
		 pUtil = PreferenceUtil.getInstance(this); 
		titleTv = (TextView)findViewById(R.id.top_title_tv);
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
 		// If there is no uid extra, uid stays "". Both the request and the cache key then use "".
 		if(getIntent() != null) {
			if(getIntent().hasExtra("uid")) {
				uid = getIntent().getStringExtra("uid");
			}
		}	
		titleTv.setText(R.string.activity_title_attention_list);
		lv =(PullToRefreshListView)findViewById(R.id.lv);
		defaultBg = (RelativeLayout)findViewById(R.id.default_null_tips);
		lv.setOnScrollListener(new MyOnScrollListener());
		inflater = LayoutInflater.from(this);
		// The footer is inflated with no parent. initUIData adds it to the list once data arrives.
		loadingMoreView = inflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		/**得到缓存中的数据*/
		getCacheAtten();
		//请求数据
		getAttenttionList(false);
	}
	private void getCacheAtten(){
		if (pUtil != null) {
			// The cache key is the endpoint followed by uid, so each user has one cached first
			// page.
			String result=pUtil.getString("http://api.app.example/api_user_relation/getfollow"+uid, "");
			if(result!=null && !result.equals("")){
				parseData(result,false);
			}
		}
	}
	@Override
	protected void onDestroy() {
		QueenActivity.finishSingleActivity(this);
		super.onDestroy();
	}
	    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Compares view references, not ids.
		if(v==backBtn) {
			finish();
		}else if (v == loadfailView) {
			// A retry always starts again from page 1.
			initLoading();
			getAttenttionList(false);
		}
	}
	/**
	 * When b is false, page 1 is loaded into a new list. When b is true, the next page is
	 * requested and appended. p is incremented before the request and is restored if it fails.
	 */
	public void getAttenttionList(boolean b) {
		if (b == false) {
			p = 1;
			attentionList = new ArrayList<FoundDoyen>();
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("uid", uid);
		paraMap.put("p", p+"");
		// The page size is 25, which matches the check in parseData that treats a shorter page as
		// the last one.
		paraMap.put("ps", "25");
		// If no location has been saved, both coordinates are sent as "0.0".
		paraMap.put("long", pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
		paraMap.put("lat", pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		// The callbacks read flag, a final copy of b.
		final boolean flag = b;
		httpUtils.send(HttpRequest.HttpMethod.GET,"http://api.app.example/api_user_relation/getfollow", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				 // Undoes the increment so the next scroll asks for the same page again. For
				 // example, p goes from 2 to 3 for the request, and a failure sets it back to 2.
				 if (flag) {
					 p--;
				 }
				 isRefreshing = false;
				 ToastUtil.showToast(AttentionActivity.this.getApplicationContext(),R.string.request_faild);
				 topbar_process.setVisibility(View.GONE);
				 // The failure view appears only when there is no cached reply. Otherwise the
				 // cached list stays on screen.
				 if (pUtil == null) {
						isLoadSuccess = false;
						onLoaded();
					} else {
						String result = pUtil.getString("http://api.app.example/api_user_relation/getfollow"
								+ uid, "");
						if (result == null || result.equals("")) {
							isLoadSuccess = false;
							onLoaded();
						}
					}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				// Parsing happens before caching. Only a reply with ret "0" and a non-empty list
				// is saved, so an empty reply never replaces the cache. The key has no page
				// number, so only a non-empty first page is stored.
				parseData(result, flag);
				isRefreshing = false;
				topbar_process.setVisibility(View.GONE);
				if (pUtil != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.optString("ret");
						if("0".equalsIgnoreCase(ret)){
						// This local listArr hides the field, so the cache check here leaves the
						// field as parseData set it.
						JSONArray listArr = jsonObject.optJSONObject("data")
								.optJSONArray("list");
						if (!flag && listArr != null && listArr.length() > 0) {
							pUtil.saveString(
									"http://api.app.example/api_user_relation/getfollow"
											+ uid, result);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
		  }
		});
		
		
		 
	 }	
	/**
	 * A ret other than "0" shows msg as a toast. Both that case and a JSON parse error go to
	 * onParseFailed. flag is passed through to initUIData as isMore.
	 */
	private void parseData(String result,boolean flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ret = jsonObject.optString("ret");
			String msg = jsonObject.optString("msg");
			if("0".equalsIgnoreCase(ret)){
			listArr = jsonObject.optJSONObject("data").optJSONArray("list");
	            // A page with fewer than 25 entries is the last one. For example, 12 entries set
	            // the footer text to "no more content".
	            if (listArr!=null&&listArr.length()<25) {
   				bt_load.setText("没有更多内容了");
   			}
			// optString gives "" for any key that is missing, so an incomplete entry still becomes
			// a FoundDoyen.
			for (int i = 0; listArr != null && i < listArr.length(); i++) {
				JSONObject attentionObject = listArr.optJSONObject(i);
				// This local uid hides the field only inside the loop.
				String uid = attentionObject.optString("uid");
				String nickname = attentionObject.optString("nickname");
				String face = attentionObject.optString("face");
				String signature = attentionObject.optString("signature");
				String sex = attentionObject.optString("sex");
				String isfollow = attentionObject.optString("isfollow");
				String province = attentionObject.optString("province");
				String city = attentionObject.optString("city");
				String distance = attentionObject.optString("distance");
				String logintime = attentionObject.optString("logintime");
				String lv = attentionObject.optString("lv");
				FoundDoyen doyen = new FoundDoyen(uid,nickname,face, province, city,
						sex, isfollow, lv,distance,logintime,signature);
				attentionList.add(doyen);
			 }
			// Runs even when the page is empty, so the empty-state view can be shown.
			initUIData(flag);
			}else{
				showShortToast(msg);
				onParseFailed();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onParseFailed();
		}
		
	}

	/**
	 * 根据加载的数据初始化UI数据 第二页以后的数据为上拉加载更多的数据 将这块数据添加到UI上
	 */
	private void initUIData(boolean isMore) {
		defaultBg.setVisibility(View.GONE);// 默认无数据图片隐藏

		// The footer count check keeps the footer from being added twice.
		if (lv.getFooterViewsCount() < 1) {
			lv.addFooterView(loadingMoreView);
		}
		if (isMore) {
			if (listArr != null && listArr.length() != 0) {
				// 显示更多
				adapter.notifyDataSetChanged();
			} 
			
		} else {
			// An empty first page shows the default background and removes the footer. An adapter
			// is still set on the empty list.
			if (attentionList == null || attentionList.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);// 默认界面显示
				if (lv.getFooterViewsCount() > 0) {
					lv.removeFooterView(loadingMoreView);
				}				
			} 
			 adapter = new DoyenListAdapter(this,attentionList);
			lv.setAdapter(adapter);
			
		}
		// Both paths count as a successful load and hide the loading view.
		isLoadSuccess=true;
		onLoaded();
	}
	
	private void onParseFailed() {
		// A failure shows the failure view only when no adapter exists yet. If data is already on
		// screen, it stays.
		if (adapter == null) {
			isLoadSuccess = false;
			onLoaded();
		}
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int arg1) {
			// 滚动到最后一项时
			if (attentionList != null
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// Another page is requested only if the last page had entries and no request is
				// running.
				if (listArr != null && listArr.length() != 0 && !isRefreshing) {
					isRefreshing = true;
					// 加载更多
					getAttenttionList(true);
				}
			}
			
			// The footer text is set again on every scroll state change, based on whether the last
			// page had any entries.
			if (listArr != null && listArr.length() != 0) {
				bt_load.setText("正在加载更多内容...");
			} else {
				bt_load.setText("没有更多内容了");
			}

			}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

	}
}
