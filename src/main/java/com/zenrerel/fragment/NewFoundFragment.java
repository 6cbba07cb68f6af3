/*
 * Shows a tabbed pager with one LoveItem page for each entry of a list fetched from a quan
 * endpoint. initData first renders any response cached in PreferenceUtil under a fixed key, then
 * requests fresh data. A successful response is rendered and, when ret is "0" and the list is
 * non-empty, stored as the new cache. Each render rebuilds the pages, the adapter and the
 * indicator from qAData, and each page loads its own content when it is first selected. initData
 * and the rendering code rely on the views and pUtil that initView sets up.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.QuanListBean;
import com.zenrerel.taoren.bean.QuanListBean.QaListData;
import com.zenrerel.taoren.bean.QuanListBean.QuanData;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.pagerindicator.TabPageIndicator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFoundFragment extends BasePage{
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;
	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.loading_view)
	private View loadingView;
	@ViewInject(R.id.pb_loading)
	private ProgressBar pb_loading;
	@ViewInject(R.id.ll_load_fail)
	private LinearLayout loadfailView;
	
	@ViewInject(R.id.backBtn)
	private Button backBtn;
	private LovesPagerAdapter adapter;
	private int curIndex = 0;
	private PreferenceUtil pUtil;
	
	/**
	 * The latest parsed data. The adapter's getCount and getPageTitle read it directly, so it is
	 * assigned before initIndicator attaches the adapter.
	 */
	QaListData qAData;
	/**
	 * The same list instance is shared with LovesPagerAdapter and the page-change listener, so
	 * clearing it in initIndicator affects both.
	 */
	private ArrayList<LoveItem> pages = new ArrayList<LoveItem>();
	
	public NewFoundFragment(Context ct) {
		super(ct);
	}
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.new_found_fragment, null);
		ViewUtils.inject(this, view);
		loadfailView.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		pUtil = PreferenceUtil.getInstance(ct);
		return view;
	}
	
	@Override
	public void initData() {
		// The cached copy is rendered first so the tabs appear before the network reply, which
		// then rebuilds them.
		if(pUtil != null){
			String result = pUtil.getString("http://api.zenrerel.com/api_find_quan/all", "");
			if(result != null && !result.equals("")){
				parseQuanData(result);
			}
		}
		initssData();
	}
	@Override
	protected void processClick(View v) {
	}
	private void initLoading() {
		if(loadingView != null){
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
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
	}
	private void initssData(){
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(ct));
		httpUtils.send(HttpMethod.GET, "http://api.shop.example/api_find_quan/all", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				// The retry view appears only when no cache exists; otherwise the tabs already
				// rendered from the cache stay on screen.
				if(pUtil == null){
					isLoadSuccess = false;
					onLoaded();
				}else{
					String result = pUtil.getString("http://api.zenrerel.com/api_find_quan/all", "");
					if(result == null || result.equals("")){
						isLoadSuccess = false;
						onLoaded();
					}
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Utils.Log("allquan data :" + result);
				parseQuanData(result);
				if(pUtil != null){
					// cache the response only when it holds a non-empty list
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.optString("ret");
						// ret is compared to "0" without regard to case.
						if("0".equalsIgnoreCase(ret)){
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray listArr = dataObject.optJSONArray("list");
							if(listArr.length() > 0){
								pUtil.saveString("http://api.zenrerel.com/api_find_quan/all", result);
							}
						}
					} catch (JSONException e) {
						// Malformed JSON leaves the stored cache as it was.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void parseQuanData(String result){
		QuanListBean quanListBean = GsonTools.changeGsonToBean(result, QuanListBean.class);
		// A null bean means the text could not be parsed into QuanListBean, so a toast and the
		// retry view follow.
		if(quanListBean == null){
			ToastUtil.showToast(ct, "数据加载失败");
			isLoadSuccess = false;
			onLoaded();
		}else{
			isLoadSuccess = true;
			onLoaded();
			qAData = quanListBean.data;
			initIndicator();
		}
	}
	
	private void initIndicator(){
		// Starting from an empty list means a cache render followed by a network render replaces
		// the tabs instead of duplicating them.
		pages.clear();
		for(QuanData qd : qAData.list){
			pages.add(new LoveItem(ct, qd.id, qd.title));
		}
		adapter = new LovesPagerAdapter(ct, pages);
		// Clears page views left from an earlier adapter before the new one is attached.
		pager.removeAllViews();
		pager.setAdapter(adapter);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				LoveItem page = pages.get(pos);
				// Pages load lazily, and a page that already loaded successfully is not reloaded
				// when revisited.
				if(!page.isLoadSuccess){
					page.initData();
				}
				curIndex = pos;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Page 0 is loaded here directly rather than through the listener.
		if(!pages.isEmpty()){
			pages.get(0).initData();
		}
		indicator.setViewPager(pager);
		// curIndex holds the last selected tab, so a rebuild keeps the same position.
		indicator.setCurrentItem(curIndex);
		indicator.setVisibility(View.VISIBLE);
		isLoadSuccess = true;
	}
	
	class LovesPagerAdapter extends PagerAdapter {
		private ArrayList<LoveItem> pages;
		public LovesPagerAdapter(Context ct, ArrayList<LoveItem> pages) {
			this.pages = pages;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Positions beyond the current pages list are skipped, since the list may have been
			// refilled with fewer entries.
			if(position < pages.size()){
				((ViewPager) container).removeView(pages.get(position).getContentView());
			}
		}
		@Override
		public CharSequence getPageTitle(int position) {
			int size = qAData.list.size();
			// The modulo keeps the index in range; with 4 entries, position 5 gives the title of
			// entry 1.
			return qAData.list.get(position % size).title;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position).getContentView(), 0);
			return pages.get(position).getContentView();
		}
		@Override
		public int getCount() {
			// Counts qAData.list, which has the same size as pages once initIndicator has filled
			// pages from it.
			return qAData.list.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the content view itself as the key, so an identity check
			// matches it.
			return object == view;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Casts ct to Activity, so the page must be built with an Activity context.
		if(v == backBtn){
			((Activity)ct).finish();
		}else if(v == loadfailView){
			// Retrying shows the spinner, then reruns initData, which renders the cache first and
			// then the network reply.
			initLoading();
			initData();
		}
	}
	
}
