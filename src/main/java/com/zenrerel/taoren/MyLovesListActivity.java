/*
 * Shows a paged list of themes for the user whose uid and isSelf flag come in the intent, with
 * isSelf choosing the title. Pages of 25 are fetched by GET. A fresh load resets the shared
 * themeDatas list and at once requests page 2, and later pages, asked for by scroll loading, are
 * appended to that list. initList binds the adapter to the list once and afterwards only notifies
 * it, and onLoaded switches between the loading, failure and content states. A failed next-page
 * request steps pageIndex back so the same page is asked for again.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.UserThemeAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.FoundThemeBean;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyLovesListActivity extends BaseActivity {

	// top bar view
	private Button backBtn;
	private TextView love_top_bar_text_tv;
	boolean isSelf = false;
	private PreferenceUtil pUtil;
	/**
	 * Outcome of the last load, read by onLoaded to choose which views to show.
	 */
	public boolean isLoadSuccess = true;
	private UserThemeAdapter themeAdapter;
	private RelativeLayout defaultBg;
	protected ProgressBar pb_loading;
	private View loadingView;
	private LinearLayout loadfailView;

	/**
	 * Page last requested: 1 on a fresh load, then raised by one for each next-page request.
	 */
	private int pageIndex = 0;
	private ImageLoader imageLoader;
	private ArrayList<FoundThemeBean.ThemeData> list = new ArrayList<FoundThemeBean.ThemeData>();
	/**
	 * Backing list shared with the adapter; cleared on a fresh load and appended to on later
	 * pages.
	 */
	private ArrayList<FoundThemeBean.ThemeData> themeDatas;
	private PullToRefreshListView ptrLv;
	String uid;

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list.clear();
			list = null;
		}
		QueenActivity.finishSingleActivity(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(this);
		setContentView(R.layout.my_loves_list_activities);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		isSelf = getIntent().getBooleanExtra("isSelf", false);
		uid = getIntent().getStringExtra("uid");
		
		imageLoader = ImageLoader.getInstance();
		defaultBg = (RelativeLayout) findViewById(R.id.default_null_tips);
		loadingView = findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		love_top_bar_text_tv = (TextView) findViewById(R.id.top_title_tv);
		if (isSelf) {
			love_top_bar_text_tv.setText(R.string.love_my_loves_string);
		} else {
			love_top_bar_text_tv.setText(R.string.love_her_loves_string);
		}

		ptrLv = (PullToRefreshListView) findViewById(R.id.lv_item_loves);
		// Pull gestures are off and scroll loading is on, so only onPullUpToRefresh triggers a
		// load here, for the next page.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		ptrLv.setPullRefreshEnabled(false);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initThemeList(true);
			}
		});

		// A null adapter makes initList build one from the first non-empty data it gets.
		themeAdapter = null;
		initThemeListCache();
		initThemeList(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initThemeListCache() {

		// Renders a saved reply for this uid as page one, but only when pUtil is set and a
		// non-empty reply was stored.
		if (pUtil != null) {
			String ret = pUtil.getString("http://api.app.example/api_find_theme/my" + uid, "");
			if (!"".equals(ret)) {
				parseThemeData(ret, false);
			}
		}
	}
	private void initThemeList(final boolean isRefresh) {
		
		// Example: the first call sets page 1, its success requests page 2, and a scroll then asks
		// for page 3.
		if(!isRefresh){
			pageIndex = 1;
		}else {
			pageIndex ++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("ps", 25+"");
		paraMap.put("p", pageIndex+"");
		paraMap.put("uid", uid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_theme/my", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						if (isRefresh) {
							// Undo the increment so the next scroll asks for the same page again.
							pageIndex--;
						}
						isLoadSuccess = false;
						onLoaded();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						String result = info.result;
						Utils.Log("mytheme data :" + result);

						parseThemeData(result, isRefresh);
						if (pUtil != null) {
							// Every successful reply is saved under the URL plus uid, whatever
							// page it was for and whatever its ret.
							pUtil.saveString("http://api.app.example/api_find_theme/my" + uid, result);
						}

					}
				});
	}

	private void parseThemeData(String result, boolean isRefresh) {
		FoundThemeBean foundThemeBean = GsonTools.changeGsonToBean(result,
				FoundThemeBean.class);
		if (foundThemeBean != null) {
			if ("0".equals(foundThemeBean.ret)) {
				
				// A fresh load, from the cache or page 1, starts the list over; later pages keep
				// what is already there.
				if(!isRefresh){
					if(themeDatas == null){
						themeDatas = new ArrayList<FoundThemeBean.ThemeData>();
					} else{
						themeDatas.clear();
					}
				} 
				for (int i = 0; i < foundThemeBean.data.list.size(); i++) {
					themeDatas.add(foundThemeBean.data.list.get(i));
				}
				// After page one, page 2 is requested at once, so a fresh load makes two requests.
				if(!isRefresh){
					initThemeList(true);
				}
				initList(foundThemeBean);
			} else {
				ToastUtil.showToast(this, foundThemeBean.msg);
				isLoadSuccess = false;
				onLoaded();
			}

		}
	}

	private void initList(FoundThemeBean foundThemeBean) {

		defaultBg.setVisibility(View.GONE);
		if (themeAdapter == null) {
			// With no adapter and no items, show the empty tip and return without creating an
			// adapter, so a later non-empty page still creates one.
			if (themeDatas != null && themeDatas.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				isLoadSuccess = true;
				onLoaded();
				return;
			} else {
				themeAdapter = new UserThemeAdapter(this, imageLoader,
						themeDatas);
				ptrLv.getRefreshableView().setAdapter(themeAdapter);
			}
		} else {
			// The adapter holds themeDatas itself, so a notify is enough to show the appended
			// items.
			themeAdapter.notifyDataSetChanged();
		}
		isLoadSuccess = true;
		onLoaded();
		// An empty page marks the end; any non-empty page, even one shorter than 25, lets
		// scrolling ask for more.
		if (foundThemeBean.data.list.size() == 0) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}

		setLastUpdateTime();
	}

	@Override
	public void onClick(View v) {
		// Retry shows the loading state and restarts from the cache and page 1.
		if (v == loadfailView) {
			initLoading();
			initThemeListCache();
			initThemeList(false);
		} else if (v == backBtn) {
			finish();
		}
	}

	private void initLoading() {
		pb_loading.setVisibility(View.VISIBLE);
		loadfailView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * On success the failure row and loadingView are hidden; on failure loadingView is shown with
	 * the failure row and without the progress bar. Both pull states are completed either way.
	 */
	private void onLoaded() {
		if (isLoadSuccess) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		} else {
			pb_loading.setVisibility(View.GONE);
			loadfailView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
		}
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	private void setLastUpdateTime() {
		String text = Utils.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}
}
