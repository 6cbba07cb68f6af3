/*
 * Search screen with two modes. When the keyword is empty it shows three grids of tags from the
 * gettag endpoint. That reply is cached in PreferenceUtil under its URL and read at start-up and
 * on network failure. Each edit to a non-blank keyword posts a first-page search. Scrolling to the
 * end posts the next page, 25 rows per page, into a ListView through SInfoAdapter. A reply whose
 * keyword no longer matches mKeyword is dropped. The footer button text doubles as paging state,
 * and "没有更多内容了~" stops further page requests. Tapping a tag or a result opens UserInfoTagActivity
 * with that tag name.
 */
package com.zenrerel.taoren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrerel.adapter.SInfoAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.InfoTag;
import com.zenrerel.taoren.bean.SInfoBean;
import com.zenrerel.taoren.bean.SInfoTag;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ScreenUtil;
import com.zenrerel.utils.SkinUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoSearchActivity extends BaseActivity {
	
	private TextView c_tv;
	private EditText search_bar;
	private ImageView del_iv;
	private RelativeLayout load_tips ;
	private RelativeLayout s_tips;
	private ListView s_lv;
	private View loadingMoreView;
	private Button bt_load;
	private GridView hot_gv;
	private GridView hob_gv;
	private GridView skill_gv;
	
	private Handler handler;
	private InputMethodManager inputMethodManager;
	
	private ArrayList<InfoTag.Tag> tag;
	private List<Map<String,Object>> hot_list ;
	private List<Map<String,Object>> hob_list ;
	private List<Map<String,Object>> fw_list ;
	private SimpleAdapter hadapter;
	private SimpleAdapter hobadpter;
	private SimpleAdapter fwadpter;
	protected SInfoTag stag;
	private int themes=R.style.redTheme;
	
	/**
	 * Current 1-based page. It is reset to 1 for a new keyword, incremented for load-more, and
	 * decremented when a load-more for the same keyword fails.
	 */
	private int p = 1;
	protected CharSequence mKeyword = "";
	
	protected ArrayList<SInfoBean.SInfo> mList = new ArrayList<SInfoBean.SInfo>();
	private SInfoAdapter adapter;
	private SInfoBean _sinfo;
	/**
	 * Blocks overlapping page requests. The scroll listener sets it, and any load-more reply
	 * clears it, success or failure.
	 */
	private boolean isRefreshing = false;
	protected PreferenceUtil pUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		themes=SkinUtils.getAppTheme(this);
		setTheme(themes);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_search_activity);
		QueenActivity.addActivity(this);
		ScreenUtil.setStatusStyle(this);
		
		pUtil = PreferenceUtil.getInstance(this);
		
		handler = new Handler();
		hot_list = new ArrayList<Map<String,Object>>();
		hob_list = new ArrayList<Map<String,Object>>();
		fw_list = new ArrayList<Map<String,Object>>();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		// Cached tags are parsed before the network request, so the grids can fill at once. The
		// later reply only adds tag names that are not already listed.
		initDataCache();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
	}
	
	private void initView() {
		
		c_tv = (TextView) findViewById(R.id.c_tv);
		c_tv.setOnClickListener(this);
		del_iv = (ImageView) findViewById(R.id.del_iv);
		del_iv.setOnClickListener(this);
		s_tips = (RelativeLayout) findViewById(R.id.s_tips);
		load_tips = (RelativeLayout) findViewById(R.id.load_tips);
		s_lv = (ListView) findViewById(R.id.s_lv);
		s_lv.setOnScrollListener(new MyOnScrollListener());
		// Inflated once here and added as the list footer only when the first search reply is
		// parsed.
		loadingMoreView = getLayoutInflater().inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		hot_gv = (GridView) findViewById(R.id.hot_gv);
		hob_gv = (GridView) findViewById(R.id.hob_gv);
		skill_gv = (GridView) findViewById(R.id.skill_gv);
		search_bar = (EditText) findViewById(R.id.search_bar);
		
		search_bar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { // 实时
				mKeyword = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A blank or whitespace-only keyword clears the results and shows the tag tips.
				// Otherwise every edit sends a new first-page search. For example, typing "ab"
				// sends "a" and then "ab", and the "a" reply is dropped in mSearch because
				// mKeyword no longer matches.
				if (mKeyword.length() <= 0
						|| "".equals(mKeyword.toString()
								.trim())) {
					mList.clear();
					showSTips();
				} else {
					mSearch(false);
					showSData();
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				
			}

		});
		
	}
	
	private void initDataCache() {
		if (pUtil != null) {
			// The endpoint URL itself is the preference key for the cached reply.
			String _rresult = pUtil.getString(
					"http://api.service.example/api_info_main/gettag", "");
			if (_rresult != null && !_rresult.equals("")) {
				parseTag(_rresult);
			}
		}
	}
	private void initData() {  
		HashMap<String, String> map = RequestParamsUtils.getBaseMapParams();  
		
		RequestParams params = RequestParamsUtils.getGetParamas(map);  
		HttpUtils httpUtils = HttpHelper.getInstance();  
		httpUtils.configCookieStore(Utils.getCookie(this)); 
		httpUtils.send(HttpRequest.HttpMethod.GET,"http://api.service.example/api_info_main/gettag", params, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {  
			// On failure the cached reply is used instead. The toast appears only when there is no
			// preference store or no cached text.
			if(pUtil == null){
				ToastUtil.showToast(InfoSearchActivity.this, "获取热门标签失败");
				return;
			}
			String _rresult = pUtil.getString("http://api.service.example/api_info_main/gettag", "");
			if(_rresult != null && !_rresult.equals("")){
				parseTag(_rresult);
				return;
			}

			ToastUtil.showToast(InfoSearchActivity.this, "获取热门标签失败");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) { 

			Utils.Log("API_INFO_HOTTAG>>"+responseInfo.result);
			// The reply is parsed before caching. It is cached only when ret is "0" and data.list
			// is non-empty, so an empty reply never replaces earlier cached tags.
			parseTag(responseInfo.result); 
			
			//缓存默认的热部标签
			if (pUtil != null) {
				try {		
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String ret=jsonObject.optString("ret");
					if("0".equalsIgnoreCase(ret)){			
						JSONObject data_json=jsonObject.optJSONObject("data");
						JSONArray listArr = data_json.optJSONArray("list");
						if (listArr.length() > 0) {
							pUtil.saveString("http://api.service.example/api_info_main/gettag",
									responseInfo.result);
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
	 * Needs ret "0", otherwise it returns without touching the grids. data.list index 0 fills
	 * hot_list, 1 fills hob_list, 2 fills fw_list, and later indices are ignored. A null tag list
	 * at any index ends the loop, so later groups stay as they were.
	 */
	private void parseTag(String result) {
		stag = GsonTools.changeGsonToBean(result, SInfoTag.class);
		 

		if(stag != null){
			if(!"0".equals(stag.ret)){
				
				return;
			}
			
			for(int i = 0;i < stag.data.list.size();i++){
				if(i == 0){
					tag = stag.data.list.get(i).tag;
					if(tag != null){
						for(int j = 0;j < tag.size();j++){
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("text", tag.get(j).tagname);
							// HashMap equality compares entries, so a tagname already present is
							// skipped. This lets the cached and network replies both be parsed
							// without duplicates.
							if(!hot_list.contains(map)){
								hot_list.add(map);
							}
						}
					}else{
						break;
					}
				}
				
				if(i == 1){
					tag = stag.data.list.get(i).tag;
					if(tag != null){
						for(int j = 0;j < tag.size();j++){
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("text", tag.get(j).tagname);
							if(!hob_list.contains(map)){
								hob_list.add(map);
							}
						}
					}else{
						break;
					}
				}

				if(i == 2){
					tag = stag.data.list.get(i).tag;
					if(tag != null){
						for(int j = 0;j < tag.size();j++){
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("text", tag.get(j).tagname);
							if(!fw_list.contains(map)){
								fw_list.add(map);
							}
						}
					}else{
						break;
					}
				}
				
			}
			initHotLab();
		}
	}
	
	/**
	 * Adapters are created once over the same list objects. Later calls only notify them, because
	 * parseTag changes those lists in place.
	 */
	private void initHotLab() {
		
		String[] from = {"text"};
		int[] to = {R.id.text};

		if(hadapter  == null){
			hadapter = new SimpleAdapter(this, hot_list, R.layout.grid_item, from, to);
			hot_gv.setAdapter(hadapter);
		}else{
			hadapter.notifyDataSetChanged();
		}
		
		// 热门标签
		initClick(hot_gv, 1);
		
		if(hobadpter  == null){
			// 热部标签
			hobadpter  = new SimpleAdapter(this, hob_list, R.layout.grid_item, from, to);
			hob_gv.setAdapter(hobadpter);
		}else{
			hobadpter.notifyDataSetChanged();
		}
		
		initClick(hob_gv, 2);
		if(fwadpter  == null){
			fwadpter  = new SimpleAdapter(InfoSearchActivity.this, fw_list, R.layout.grid_item, from, to);
			skill_gv.setAdapter(fwadpter);
		}else{
			fwadpter.notifyDataSetChanged();
		}
		
		initClick(skill_gv, 3);
	}
	
	/**
	 * i picks which list the clicked position indexes: 1 for hot_list, 2 for hob_list, 3 for
	 * fw_list. Grid taps add "iscate" = "1", and result-row taps do not.
	 */
	private void initClick(GridView gv,final int i) {
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), UserInfoTagActivity.class);
				if(i == 1){
					intent.putExtra("tag", ""+hot_list.get(position).get("text"));
				}else if(i == 2){
					intent.putExtra("tag", ""+hob_list.get(position).get("text"));
				}else if(i == 3){
					intent.putExtra("tag", ""+fw_list.get(position).get("text"));
				}
				intent.putExtra("iscate", "1");
				startActivity(intent);

				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}
	
	private void mSearch(final boolean loadMore) {

		Utils.Log("当前搜索的关键字:" + mKeyword.toString().trim());

		if (!loadMore) {
			p = 1;
		} else {
			p++;
		}

		HashMap<String, String> map = RequestParamsUtils.getBaseMapParams();
		// The trimmed keyword is captured when the request is sent, so the callbacks can tell
		// whether the text changed while it was in flight.
		final String keyword = mKeyword.toString().trim();
		map.put("keyword", mKeyword.toString().trim());
		// Page size 25 matches the "< 25" checks in parseSInfo that detect the last page.
		map.put("ps", "25");
		map.put("p", "" + p);

		RequestParams params = RequestParamsUtils.getPostParamas(map);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://api.service.example/api_search/index/type-info",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (loadMore) {
							isRefreshing = false;
							// The page is rolled back only for the same keyword, because a newer
							// search has already reset p to 1.
							if (keyword.equals(mKeyword.toString().trim())) {
								p--;
							}
						}
						// The 1000 ms delay keeps the loading panel visible. This runnable runs
						// even for replies that turn out to be stale.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								load_tips.setVisibility(View.GONE);
								s_lv.setVisibility(View.VISIBLE);
								ToastUtil.showToast(getApplicationContext(), R.string.request_faild);
							}
						}, 1000);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								load_tips.setVisibility(View.GONE);
								s_lv.setVisibility(View.VISIBLE);
							}
						}, 1000);

						

						String result = responseInfo.result;
						Utils.Log("API_SEARCH_INFO_INDEX :" + result);
						if (loadMore) {
							isRefreshing = false;
						}
						// A stale reply still clears isRefreshing and schedules the panel swap,
						// but its rows are discarded.
						if (!keyword.equals(mKeyword.toString().trim())) {
							return;
						}
						parseSInfo(result,loadMore);

					}

				});
	}
	
	private void parseSInfo(String result,boolean loadMore) {
		_sinfo = GsonTools.changeGsonToBean(result, SInfoBean.class);
		if(_sinfo == null){
			return;
		}
		// Adding the footer only once avoids stacking a duplicate footer on every reply.
		if (s_lv.getFooterViewsCount() < 1) {
			s_lv.addFooterView(loadingMoreView);
		}
		if ("0".equals(_sinfo.ret)) {

			if (!loadMore) {

				// A first page empties the existing list in place, because the adapter holds this
				// same instance.
				if (mList == null) {
					mList = new ArrayList<SInfoBean.SInfo>();
				} else {
					mList.clear();
				}
				bt_load.setText("正在加载更多内容...");
			}
				
			int sifSize = _sinfo.data.list.size();
			
			for (int i = 0; i < sifSize; i++) {
				
				// Rows whose infos equals "0" are skipped. contains relies on SInfo's equals to
				// avoid re-adding a row already shown.
				if(!"0".equals(_sinfo.data.list.get(i).infos)){
					if (!mList.contains(_sinfo.data.list.get(i)))
						mList.add(_sinfo.data.list.get(i));
				}
			}
			
			// Runs only on the first successful reply. Its footer text is set from the page size:
			// 0 rows shows "no results", and 1 to 24 rows shows "no more".
			if ((s_lv != null && adapter == null)) {
				adapter = new SInfoAdapter(this,mList);
				s_lv.setAdapter(adapter);
				
				if (_sinfo.data.list.size() == 0) {
					bt_load.setText("没有查询到任何内容...");
				}else if(_sinfo.data.list.size() < 25){
					bt_load.setText("没有更多内容了~");
				}
				
			} else {
				// On later replies, 0 rows counts as "no results" only on a first page. For
				// example, a load-more page returning 10 rows sets "没有更多内容了~", and the scroll
				// listener then stops paging.
				if (_sinfo.data.list.size() < 25) {
					
					if (_sinfo.data.list.size() == 0
							&& !loadMore) {
						bt_load.setText("没有查询到任何内容...");
					} else {
						bt_load.setText("没有更多内容了~");
					}
				}

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			// The listener is set again on every successful reply. The size check ignores taps on
			// the footer row, whose position equals mList.size().
			s_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position >= mList.size()) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), UserInfoTagActivity.class);
					intent.putExtra("tag", mList.get(position).tagname);
					startActivity(intent);

					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
			});

		}else{
			// A non-"0" ret shows the server's msg and leaves the list unchanged.
			ToastUtil.showToast(this, _sinfo.msg);
			return;
		}
		
	}
	// listview滑动事件监听
		class MyOnScrollListener implements AbsListView.OnScrollListener {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// A next page is requested only when scrolling changes state with the last row
				// visible, including the footer, the list is not empty and the end is not reached.
				if (mList != null && mList.size() != 0 && !isRefreshing
						&& !"没有更多内容了~".equals(bt_load.getText().toString())
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					isRefreshing = true;
					mSearch(true);
				}
				// Once the footer says "no more", it keeps saying so on every scroll until a new
				// first page resets it in parseSInfo. An empty list also forces the "no more"
				// text.
				if (mList != null && mList.size() != 0 && !"没有更多内容了~".equals(bt_load.getText().toString())) {
					bt_load.setText("正在加载更多内容...");
					
				} else {
					bt_load.setText("没有更多内容了~");
				}
			}
		}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
		
	@Override
	public void onClick(View v) {
		// The c_tv button closes the screen with the same zoom animation as back, then hides the
		// keyboard.
		if (v == c_tv) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} else if (v == del_iv) { // 搜索栏内的清除按钮
			// Clearing the text fires the watcher, which empties the results and shows the tag
			// tips.
			search_bar.setText("");
		}
	}
	
	@Override
	protected void onDestroy() {
		QueenActivity.finishSingleActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Shows only the loading panel and the clear button. The list reappears when a reply's delayed
	 * runnable hides the panel.
	 */
	private void showSData() {
		s_tips.setVisibility(View.GONE);
		s_lv.setVisibility(View.GONE);
		del_iv.setVisibility(View.VISIBLE);
		load_tips.setVisibility(View.VISIBLE);
	}

	private void showSTips() {
		s_lv.setVisibility(View.GONE);
		del_iv.setVisibility(View.GONE);
		s_tips.setVisibility(View.VISIBLE);
		load_tips.setVisibility(View.GONE);
	}
}
