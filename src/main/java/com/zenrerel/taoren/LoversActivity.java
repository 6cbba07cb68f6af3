/*
 * Shows a paged list of users linked to an id from the intent. A cached reply is shown before the
 * server responds. getFansList sends a GET for page p with page size 25 and the stored
 * coordinates. Both the cached reply and the network reply go through parseData, which builds
 * FoundDoyen rows into foundDoyenList and calls initUIData to install or refresh the adapter. A
 * successful first page with rows is saved back to preferences under a fixed prefix plus the id.
 * The scroll listener fetches later pages, sharing p, isRefreshing, listArr and isLoadSuccess with
 * the callbacks and the loading overlay.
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

/**
 * 对用户的爱慕列表
 * 
 */
public class LoversActivity extends BaseActivity {

	private LayoutInflater inflater;
	private View loadingView;// 加载
	private LinearLayout loadfailView;// 加载失败时按钮
	private PullToRefreshListView lv;
	private RelativeLayout defaultBg;
	private PreferenceUtil pUtil;// 首选项
	private TextView titleTv;
	private Button backBtn;
	/**
	 * Starts non-null and is replaced only when parseData reads a first page with ret "0".
	 */
	private ArrayList<FoundDoyen> foundDoyenList = new ArrayList<FoundDoyen>();
	/**
	 * Sent as "id" and appended to the cache key, so each id keeps its own cached page.
	 */
	private String id = "";
	private boolean isRefreshing = false;
	DoyenListAdapter adapter;
	private View loadingMoreView;
	private Button bt_load;
	/**
	 * Rows of the page parsed last, from cache or network; null or empty tells the scroll listener
	 * there are no more pages.
	 */
	JSONArray listArr = null;
	/**
	 * 1-based page number; a failed load-more rolls it back.
	 */
	private int p = 1;
	private ProgressBar topbar_process;
	private ProgressBar pb_loading;
	public boolean isLoadSuccess = true;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * After a good load this hides the overlay; after a failed one it shows the retry view without
	 * the spinner.
	 */
	private void onLoaded() {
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

	/**
	 * Puts the overlay back into its spinning state before a retry.
	 */
	private void initLoading() {
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout);
		QueenActivity.addActivity(this);
		pUtil = PreferenceUtil.getInstance(this);
		titleTv = (TextView) findViewById(R.id.top_title_tv);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		titleTv.setText(R.string.activity_title_lover_list);
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		lv = (PullToRefreshListView) findViewById(R.id.lv);

		// Without an "id" extra, both the request and the cache key use an empty id.
		if (getIntent().hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
		lv.setOnScrollListener(new MyOnScrollListener());
		inflater = LayoutInflater.from(this);
		loadingMoreView = inflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		defaultBg = (RelativeLayout) findViewById(R.id.default_null_tips);
		// The cached list is shown first, so the screen has content before the network reply.
		// getFansList(false) then requests the first page, and its reply replaces the list.
		getCacheFans();
		getFansList(false);
	}

	/**
	 * Parses the stored reply exactly like a network first page. A missing entry reads as "" and
	 * is skipped, so the screen waits for the network.
	 */
	private void getCacheFans() {
		if (pUtil != null) {
			String result = pUtil.getString("http://api.app.example/api_find_theme/user" + id, "");
			if (result != null && !result.equals("")) {
				parseData(result, false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == loadfailView) {
			initLoading();
			// A retry reloads from page 1.
			getFansList(false);
		}
	}

	/**
	 * 请求爱慕用户列表
	 * 
	 * @param loadMore
	 */
	private void getFansList(final boolean loadMore) {
		// No list is reset here: parseData replaces foundDoyenList only when a first-page reply
		// has ret "0", so a rejected reply leaves the shown rows in place.
		if (!loadMore) {
			p = 1;
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);
		paraMap.put("p", p + "");
		paraMap.put("ps", "25");
		paraMap.put("long",
				pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
		paraMap.put("lat",
				pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// 加上这句就可以有cookie了
		httpUtils.configCookieStore(Utils.getCookie(LoversActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api_find_theme/user", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						topbar_process.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showShortToast(R.string.request_faild);
						topbar_process.setVisibility(View.GONE);
						// Undoes the page increment and clears the guard, so a later scroll can
						// retry.
						if (loadMore) {
							p--;
							isRefreshing = false;
						}
						// The failure overlay appears only when no cached reply exists for this
						// id; otherwise the cached rows from onCreate stay on screen.
						if (pUtil == null) {
							isLoadSuccess = false;
							onLoaded();
						} else {
							String result = pUtil.getString("http://api.app.example/api_find_theme/user"
									+ id, "");
							if (result == null || result.equals("")) {
								isLoadSuccess = false;
								onLoaded();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						Utils.Log(result);
						// The reply is shown before the cache check below, whether or not it gets
						// saved.
						parseData(result, loadMore);
						if (loadMore) {
							isRefreshing = false;
						}
						topbar_process.setVisibility(View.GONE);
						if (pUtil != null) {
							try {
								// The reply is parsed a second time only to decide whether to
								// cache it; a JSONException here skips the save.
								JSONObject jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									JSONObject data = jsonObject
											.optJSONObject("data");
									// This local shadows the listArr field, so the check does not
									// change what the scroll listener reads.
									JSONArray listArr = data == null ? null : data
											.optJSONArray("list");
									// Only a first page with rows replaces the cached entry.
									if (!loadMore && listArr != null && listArr.length() > 0) {
										pUtil.saveString("http://api.app.example/api_find_theme/user"
												+ id, result);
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
	 * This appends to foundDoyenList (a fresh one for a first page) and records the page in the listArr field. The scroll
	 * listener and initUIData read that field to decide whether more pages may exist.
	 */
	private void parseData(String result, final boolean loadMore) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ret = jsonObject.optString("ret");
			String msg = jsonObject.optString("msg");
			JSONObject datas = null;
			JSONArray listArr = null;
			// On a ret other than "0" only the msg toast appears; the list, listArr and the
			// overlay are left as they were.
			if ("0".equalsIgnoreCase(ret)) {
				if (!loadMore) {
					foundDoyenList = new ArrayList<FoundDoyen>();
				}
				datas = jsonObject.optJSONObject("data");
				listArr = datas == null ? null : datas.optJSONArray("list");
				// The field is set even when the page is null or empty, which stops further
				// load-more requests.
				this.listArr = listArr;
				// e.g. a page of 7 rows sets the footer text to the end-of-list message.
				if (listArr != null && listArr.length() < 25) {
					bt_load.setText("目前只有这些哦");
				}
				for (int i = 0; listArr != null && i < listArr.length(); i++) {

					JSONObject doyenObject = listArr.optJSONObject(i);
					String uid = doyenObject.optString("uid");
					String face = doyenObject.optString("face");
					String nickname = doyenObject.optString("nickname");
					String province = doyenObject.optString("province");
					String city = doyenObject.optString("city");
					String sex = doyenObject.optString("sex");
					String isfollow = doyenObject.optString("isfollow");
					String lv = doyenObject.optString("lv");
					String distance = doyenObject.optString("distance");
					String logintime = doyenObject.optString("logintime");
					String signature = doyenObject.optString("signature");
					FoundDoyen doyen = new FoundDoyen(uid, nickname, face,
							province, city, sex, isfollow, lv, distance,
							logintime, signature);
					foundDoyenList.add(doyen);
				}
				// Runs for both cache and network replies, so a network first page rebuilds the
				// adapter over the cached one.
				initUIData(loadMore);
			} else {
				showShortToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed load-more reply is dropped silently; a malformed first page, from cache
			// or network, shows the retry overlay.
			if (!loadMore) {
				isLoadSuccess = false;
				onLoaded();
			}
		}
	}

	/**
	 * 初始化数据以及UI
	 * 
	 * @param loadMore
	 */
	private void initUIData(boolean loadMore) {
		defaultBg.setVisibility(View.GONE);
		// The count check keeps a single footer across cache and network loads.
		if (lv.getFooterViewsCount() < 1) {
			lv.addFooterView(loadingMoreView);
		}
		if (loadMore) {
			// An empty next page leaves the adapter as it is.
			if (null == listArr || listArr.length() == 0) {
			} else {
				// The new rows were appended to the list object the adapter received on the first
				// page.
				adapter.notifyDataSetChanged();
			}
		} else {
			// An empty first page shows the default background and removes the footer.
			if (null == foundDoyenList || foundDoyenList.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				if (lv.getFooterViewsCount() > 0) {
					lv.removeFooterView(loadingMoreView);
				}
			}

			// A new adapter is built on every first-page parse, replacing the one built from
			// cache.
			adapter = new DoyenListAdapter(LoversActivity.this, foundDoyenList);
			lv.setAdapter(adapter);
		}
		isLoadSuccess = true;
		onLoaded();
	}

	/**
	 * Starts load-more requests from scroll-state changes and updates the footer text.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * The trigger is the last visible position equal to getCount() - 1, a count that includes
		 * the footer.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// 根据listview的滚动位置判断是否该加载更多
			if (foundDoyenList != null
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& listArr != null && listArr.length() != 0) {
				// 正在刷新
				if (!isRefreshing) {
					// Set before the call, so scroll events that arrive before the reply do not
					// send a second request.
					isRefreshing = true;
					getFansList(true);
				}
			}
			// Overwrites the footer text on every state change: it shows the loading text while
			// the last page had rows, and the end message otherwise.
			if (listArr != null && listArr.length() != 0) {
				bt_load.setText("正在加载更多内容...");
			} else {
				bt_load.setText("目前只有这些哦");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

}
