/*
 * Shows a paged list of the users who liked a topic. The topic id and the like count arrive as
 * intent extras. onCreate wires the views and requests page 1. getAttenttionList sends a GET with
 * the topic id, page p, page size 25 and the stored coordinates, turns each returned row into a
 * FoundDoyen and passes the list to initUIData, which installs or refreshes the adapter. The
 * scroll listener asks for the next page once the last position is visible. The fields p,
 * isRefreshing, listArr and isLoadSuccess carry state between the request callbacks, that listener
 * and the loading overlay driven by onLoaded and initLoading.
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
 * 点赞用户的列表
 * 
 */
public class LikeUsersActivity extends BaseActivity {

	private LayoutInflater inflater;
	private View loadingView;// 加载
	private LinearLayout loadfailView;// 加载失败时按钮
	private PullToRefreshListView lv;
	private RelativeLayout defaultBg;
	private PreferenceUtil pUtil;// 首选项
	private TextView titleTv;
	private Button backBtn;
	/**
	 * Set by the scroll listener before a load-more request and cleared in that request's
	 * callbacks, so scrolling starts at most one load-more at a time.
	 */
	private boolean isRefreshing = false;
	/**
	 * A new list is made on each first-page request, and load-more appends to it; this is the list
	 * object the adapter received on the first page.
	 */
	private ArrayList<FoundDoyen> attentionList;
	DoyenListAdapter adapter;
	private View loadingMoreView;
	private Button bt_load;
	/**
	 * Rows of the latest successful page; the scroll listener treats null or empty as no further
	 * pages.
	 */
	JSONArray listArr = null;
	/**
	 * 1-based page number sent as "p"; a failed load-more rolls it back, so the next scroll asks
	 * for the same page again.
	 */
	private int p = 1;
	private ProgressBar topbar_process;
	private ProgressBar pb_loading;
	private String likes = "0";
	private String tid = "";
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
	 * After a good load this hides the overlay; after a failed one it shows the overlay with the
	 * retry view and without the spinner. Nothing happens if the layout has no loading view.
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
	 * Puts the overlay back into its spinning state before a retry request.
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
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		loadingView = findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		// Without a "tid" extra the request sends an empty topic id.
		if (getIntent() != null && getIntent().hasExtra("tid")) {
			tid = getIntent().getStringExtra("tid");
		}

		if (getIntent() != null && getIntent().hasExtra("likes")) {
			likes = getIntent().getStringExtra("likes");
		}

		// The like count is shown as received, e.g. "12" gives "12人觉得很赞".
		titleTv.setText(likes + "人觉得很赞");
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		defaultBg = (RelativeLayout) findViewById(R.id.default_null_tips);
		lv.setOnScrollListener(new MyOnScrollListener());
		inflater = LayoutInflater.from(this);
		// The footer is inflated once here and attached to the list later by initUIData.
		loadingMoreView = inflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		getAttenttionList(false);
	}

	@Override
	protected void onDestroy() {
		QueenActivity.finishSingleActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backBtn) {
			finish();
		} else if (v == loadfailView) {
			// A retry reloads from page 1 and drops any rows already fetched.
			initLoading();
			getAttenttionList(false);
		}
	}

	/**
	 * 请求点赞用户列表
	 * 
	 * @param loadMore
	 *            是否加载更多
	 */
	public void getAttenttionList(final boolean loadMore) {
		// A first-page request resets p to 1 and starts a fresh list. Load-more advances p before
		// sending, e.g. from 2 to 3.
		if (!loadMore) {
			p = 1;
			attentionList = new ArrayList<FoundDoyen>();
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("tid", tid);
		paraMap.put("p", p + "");
		// Page size 25 pairs with the check below, where a shorter page is taken as the last one.
		paraMap.put("ps", "25");
		paraMap.put("long",
				pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
		paraMap.put("lat",
				pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// 加上这句就可以有cookie了
		httpUtils.configCookieStore(Utils.getCookie(LikeUsersActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api_topic_main/getlike",
				params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the page increment and clears the guard, so a later scroll can try again.
				if (loadMore) {
					p--;
					isRefreshing = false;
				}
				// Any failure, load-more included, marks the load failed, so onLoaded shows the
				// retry overlay.
				isLoadSuccess = false;
				onLoaded();
				showShortToast(R.string.request_faild);
				topbar_process.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					// ret "0" means success; any other ret only shows the server's msg as a toast.
					if ("0".equalsIgnoreCase(ret)) {
						JSONObject data = jsonObject.optJSONObject("data");

						// The field is replaced with this page's rows, or with null when "data"
						// has no "list".
						listArr = data.optJSONArray("list");
						// e.g. a page of 10 rows sets the footer text to the end-of-list message.
						if (listArr != null && listArr.length() < 25) {
							bt_load.setText("没有更多内容了");
						}
						for (int i = 0; listArr != null && i < listArr.length(); i++) {
							JSONObject attentionObject = listArr
									.optJSONObject(i);
							String id = attentionObject.optString("id");
							String uid = attentionObject.optString("uid");
							String nickname = attentionObject
									.optString("nickname");
							String face = attentionObject.optString("face");
							String signature = attentionObject
									.optString("signature");
							String sex = attentionObject.optString("sex");
							String isfollow = attentionObject
									.optString("isfollow");

							String province = attentionObject
									.optString("province");
							String city = attentionObject.optString("city");
							String distance = attentionObject
									.optString("distance");
							String logintime = attentionObject
									.optString("logintime");
							String lv = attentionObject.optString("lv");

							FoundDoyen doyen = new FoundDoyen(uid, nickname,
									face, province, city, sex, isfollow, lv,
									distance, logintime, signature);

							// Rows are appended to the same list object the adapter was built
							// with, for both the first page and load-more.
							attentionList.add(doyen);
						}
						initUIData(loadMore);
					} else {
						showShortToast(msg);
						if (loadMore) {
							// A rejected load-more keeps p on the last page that succeeded.
							p--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error, load-more rolls the page back, while a first page is
					// marked failed so onLoaded shows the retry view.
					if (loadMore) {
						p--;
					} else {
						isLoadSuccess = false;
					}
				}
				// Runs after every parsed outcome, successful or not.
				topbar_process.setVisibility(View.GONE);
				if (loadMore) {
					isRefreshing = false;
				}
				onLoaded();
			}
		});
	}

	/**
	 * 初始化数据以及UI
	 * 
	 * @param loadMore
	 */
	private void initUIData(boolean loadMore) {
		defaultBg.setVisibility(View.GONE);
		// The count check keeps a single footer across repeated loads.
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
			// An empty first page shows the default background and removes the footer, so no
			// load-more text is shown.
			if (null == attentionList || attentionList.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				if (lv.getFooterViewsCount() > 0) {
					lv.removeFooterView(loadingMoreView);
				}
			}

			// A new adapter is built on every first-page load, replacing any earlier one.
			adapter = new DoyenListAdapter(LikeUsersActivity.this, attentionList);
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
		 * The trigger is the last visible position equal to getCount() - 1. With the footer
		 * attached, 25 rows give a count of 26, so the trigger is position 25.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// 根据listview的滚动位置判断是否该加载更多
			if (attentionList != null
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& listArr != null && listArr.length() != 0) {
				// 正在刷新
				if (!isRefreshing) {
					// Set before the call, so scroll events that arrive before the reply do not
					// send a second request.
					isRefreshing = true;
					getAttenttionList(true);
				}
			}
			// Runs on every state change and can overwrite the text set after a short page: it
			// shows the loading text while the last page had rows, and the end message otherwise.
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
