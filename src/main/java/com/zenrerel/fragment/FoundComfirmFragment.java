/*
 * Shows a pull-to-refresh list of discovery theme items. On view creation it first renders a
 * cached JSON response from preferences, then requests page 1 (25 items, typeid 2) from the server
 * and renders that too. Both paths go through parseCofirmData, which refills the shared comfirms
 * list, creates the adapter once and afterwards only notifies it, then calls onLoaded to switch
 * the loading or failure overlay and end any pull-down refresh. A successful response with a
 * non-empty list replaces the cache. Scrolling slides MainActivity's bottom bar out or back in,
 * and tapping the failure view retries the request.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenrerel.adapter.ComfirmItemAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.HDDetailActivity;
import com.zenrerel.taoren.MainActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.ComfrimBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.pullrefreshview.PullToRefreshBase;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;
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

public class FoundComfirmFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Host activity captured in onAttach and used as the context for preferences, cookies, the
	 * adapter, toasts and intents, so every later step relies on onAttach having run first.
	 */
	Activity activity;
	private ComfrimBean comfrimBean;
	private ComfirmItemAdapter comfirmItemAdapter;
	private RelativeLayout defaultBg;
	protected View loadingView;
	protected LinearLayout loadfailView;
	protected ProgressBar pb_loading;
	/**
	 * Read by onLoaded: true hides the whole loading overlay, false shows the retry view inside
	 * it; set by the request failure callback and by parseCofirmData.
	 */
	public boolean isLoadSuccess = true;
	private PullToRefreshListView ptrLv;
	private TranslateAnimation translateAnimation;
	/**
	 * Compared with each new first-visible index to tell the scroll direction; it only changes
	 * when the index moves, so equal indices trigger nothing.
	 */
	private int lastvisibleItem = 0;//记录上次处理滚到某一个位置时候的变化
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
	 * created on the first parse keeps showing current data.
	 */
	private ArrayList<ComfrimBean.ComfrimData> comfirms;
	PreferenceUtil pUtil;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(activity);
		// Fetched here, before onCreateView, so initCacheData and the success callback can read
		// and write the cache.
		pUtil = PreferenceUtil.getInstance(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.found_comfirm_frag, null);
		defaultBg = (RelativeLayout) view.findViewById(R.id.default_null_tips);
		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout)view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar)view.findViewById(R.id.pb_loading);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.fd_comfirm_vw);
		// Only pull-down is used and the request always asks for page 1, so pull-up and scroll
		// loading stay off and onPullUpToRefresh is empty.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getinitComfirm();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		// Reset so the first parse after the view is (re)created builds a new adapter for this
		// view's ListView instead of notifying one bound to an older view.
		comfirmItemAdapter = null;
		//首先读取缓存数据，再进行网络连接
		initCacheData();
		// Runs right after the cache render; when it succeeds its items replace the cached ones in
		// the same list.
		getinitComfirm();
		ptrLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//隐藏:向上滑，Tab开始移动到屏幕外面
				if(firstVisibleItem > lastvisibleItem){
					// Example: lastvisibleItem 3, new first index 5, bar visible, so it slides
					// down by 62 dp over 500 ms and is marked GONE, and lastvisibleItem becomes 5;
					// the visibility check keeps later scroll events from restarting the slide.
					if(MainActivity.bottomLL.getVisibility()==View.VISIBLE){
						translateAnimation = new TranslateAnimation(
								0, 
								0, 
								0,
								Utils.dipToPx(activity, 62));
			            //动画时间
			            translateAnimation.setDuration(500);
			            //保持动画结束时的状态
			            translateAnimation.setFillAfter(true);
			            //开始动画
			            MainActivity.bottomLL.startAnimation(translateAnimation);
			            // Visibility changes at once while the animation runs; setFillAfter keeps
			            // the bar drawn at the end offset.
			            MainActivity.bottomLL.setVisibility(View.GONE);
			            //监听动画事件
			            clearAnim(translateAnimation, MainActivity.bottomLL);
					}
					//修改状态
					lastvisibleItem = firstVisibleItem;
				}
				//显示:向下滑，Tab开始移动到屏幕内
				if(lastvisibleItem > firstVisibleItem){
					// Mirror of the hide branch: only a bar that is currently GONE slides back
					// from the 62 dp offset to 0.
					if(MainActivity.bottomLL.getVisibility()==View.GONE){
						translateAnimation = new TranslateAnimation(
								0, 
								0, 
								Utils.dipToPx(activity, 62),
								0);
			            //动画时间
			            translateAnimation.setDuration(500);
			            //保持动画结束时的状态
			            translateAnimation.setFillAfter(true);
			            //开始动画
			            MainActivity.bottomLL.startAnimation(translateAnimation);
			            MainActivity.bottomLL.setVisibility(View.VISIBLE);
			          //监听动画事件
			            clearAnim(translateAnimation, MainActivity.bottomLL);
					}
					//修改状态
					lastvisibleItem = firstVisibleItem;
				}
			}
		});
		return view;
	}
	
	/**
	 * Renders the last stored response before any network data so the list is filled while the
	 * request is in flight; a missing or empty cache string skips parsing.
	 */
	private void initCacheData() {
		if(pUtil != null){
			String comfirmJsonStr = pUtil.getString(activity, "http://api.zenrerel.com/api_find_theme/rec2", "");
			if(comfirmJsonStr != null && !"".equals(comfirmJsonStr)){
				parseCofirmData(comfirmJsonStr);
			}
		}
	}

	/**
	 * 获取fragment:发现临时活动
	 */
	private void getinitComfirm() {
		// Page 1 with 25 items and typeid 2 are added on top of the shared base parameters.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("p", "1");
		paraMap.put("ps", "25");
		paraMap.put("typeid", "2");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// Attaches the cookie store from Utils.getCookie, so the request carries those cookies.
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.app.example/api_find_theme/rec",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Any list already rendered from cache stays on screen; onLoaded then
						// shows the retry view.
						isLoadSuccess = false;
						onLoaded();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Utils.Log("首页活动:" + result);
						// Parsed before the cache check, so a response with a nonzero ret still
						// reaches the UI as a toast but is never stored.
						parseCofirmData(result);
						//这里只有加载成功了，才会保存Json文件
						if(pUtil != null){
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if("0".equalsIgnoreCase(ret)){
									JSONObject jsonList = jsonObject.optJSONObject("data");
									JSONArray listArr = jsonList.optJSONArray("list");
									// Only ret "0" with at least one list item overwrites the
									// cache, so an empty result never replaces earlier cached
									// data.
									if(listArr.length() >0){
										pUtil.saveString("http://api.zenrerel.com/api_find_theme/rec2", result);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	private void parseCofirmData(String result) {
		// If this yields null, the whole body is skipped, including onLoaded, so the loading
		// overlay and refresh header keep their state.
		comfrimBean = GsonTools.changeGsonToBean(result, ComfrimBean.class);
		// The empty-state background is hidden first and shown again below only when the first
		// parse yields zero items.
		defaultBg.setVisibility(View.GONE);
		if (comfrimBean != null) {
			if ("0".equals(comfrimBean.ret)) {
				if (comfirms == null) {
					comfirms = new ArrayList<ComfrimBean.ComfrimData>();
				}else{
					comfirms.clear();
				}
				for (int i = 0; i < comfrimBean.data.list.size(); i++) {
					comfirms.add(comfrimBean.data.list.get(i));
				}
				// The first successful parse creates and attaches the adapter, and later ones
				// (cache, then network) only refresh it. An empty first result returns early
				// without an adapter, so the next parse takes this branch again.
				if (ptrLv != null && comfirmItemAdapter == null) {
					if (comfirms !=null && comfirms.size() == 0) {
						defaultBg.setVisibility(View.VISIBLE);
						isLoadSuccess = true;
						onLoaded();
						return;
					}
					comfirmItemAdapter = new ComfirmItemAdapter(activity, comfirms);
					ptrLv.getRefreshableView().setAdapter(comfirmItemAdapter);

				} else {
					comfirmItemAdapter.notifyDataSetChanged();

				}
			} else {
				ToastUtil.showToast(activity, comfrimBean.msg);
			}
			isLoadSuccess = true;
			onLoaded();
			// The click listener is set again on every parsed bean; it reads comfirms at click
			// time, so positions match the current data.
			if (ptrLv != null) {
				// 单击跳转详情
				ptrLv.getRefreshableView().setOnItemClickListener(
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {
								// Only an item whose themeid equals the first item's opens
								// HDDetailActivity with its title and id; every other item shows
								// an "activity ended" toast.
								if(comfirms.get(pos).themeid.equals(comfirms.get(0).themeid)){
									Intent intent = new Intent();
									intent.setClass(activity, HDDetailActivity.class);
									intent.putExtra("title", comfirms.get(pos).title);
									intent.putExtra("id", comfirms.get(pos).themeid);
									activity.startActivity(intent);
								}else{
									ToastUtil.showToast(activity, "该活动已结束！");
								}
							}
						});
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Tapping the failure view brings back the spinner and repeats the same request.
		if(v == loadfailView){
			initLoading();
			getinitComfirm();
		}
	}
	/**
	 * Guarded on loadingView because the views exist only after onCreateView.
	 */
	private void initLoading(){
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * On success the spinner is left VISIBLE while the overlay hides, so a later initLoading shows
	 * it at once. Both refresh-complete calls run whether or not a pull started the load.
	 */
	private void onLoaded() {
		if (loadingView != null) {
			if (isLoadSuccess) {
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}else{
				pb_loading.setVisibility(View.GONE);
				loadfailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		if (ptrLv != null) {
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}
	/**
	 * 设置上次刷新的时间
	 */
	private void setLastUpdateTime() {
		// Called only from onCreateView here, so the label keeps the time the view was built.
		String text = Utils.getStringDate();
		if (ptrLv != null)
			ptrLv.setLastUpdatedLabel(text);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Only the parsed bean is dropped; comfirms and the adapter stay referenced.
		comfrimBean = null;
		super.onDestroy();
	}
}
