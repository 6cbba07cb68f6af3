/*
 * Shows a user's fans page by page. getFansList either restarts at page 1 with a fresh list or
 * advances p, then requests 25 rows. parseData appends the parsed rows to fansList and keeps the
 * raw page in listArr. initUIData either binds a new adapter for the first page or notifies the
 * existing one. The scroll listener asks for the next page when the last row is visible, the last
 * page was non-empty and no page request is pending; onLoadFailed undoes the page step or shows
 * the retry view.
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

import com.zenrerel.adapter.FansAdapter;
import com.zenrerel.entity.Fans;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * uid 的粉丝列表，每页 25 条，滚到底部加载下一页。
 * ismyself 为 true 时（自己的粉丝）每行显示关注按钮。
 */
public class FansActivity extends BaseActivity {
	private Button backBtn;
	private TextView titleTv;
	private PullToRefreshListView lv;
	private RelativeLayout defaultBg;
	private View loadingView;
	private LinearLayout loadfailView;
	private ProgressBar pb_loading, topbar_process;
	private View loadingMoreView;
	private Button bt_load;

	private FansAdapter adapter;
	private ArrayList<Fans> fansList = new ArrayList<Fans>();
	private String uid = "";
	private boolean isMySelf = false;
	/**
	 * Set by the scroll listener before a next-page request and cleared when that request ends, so
	 * only one page load runs at a time.
	 */
	private boolean isRefreshing = false;
	/** 最近一页的数据，长度为 0 表示没有更多 */
	private JSONArray listArr = null;
	/**
	 * Sent as the p parameter; it is bumped before a next-page request and rolled back if that
	 * request fails, so the next attempt asks for the same page.
	 */
	private int p = 1; //第几页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout);
		QueenActivity.addActivity(this);
		titleTv = (TextView) findViewById(R.id.top_title_tv);
		titleTv.setText(R.string.activity_title_fans_list);
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		if (getIntent().hasExtra("uid")) {
			uid = getIntent().getStringExtra("uid");
		}
		isMySelf = getIntent().getBooleanExtra("ismyself", false);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		lv.setOnScrollListener(new MyOnScrollListener());
		defaultBg = (RelativeLayout) findViewById(R.id.default_null_tips);
		loadingMoreView = LayoutInflater.from(this).inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		getFansList(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backBtn) {
			finish();
		} else if (v == loadfailView) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			getFansList(false);
		}
	}

	/**
	 * loadMore 为 false 时从第 1 页重新加载，否则加载下一页并追加。
	 */
	private void getFansList(final boolean loadMore) {
		// A first-page load starts from a new empty list, which initUIData later hands to a new
		// adapter.
		if (!loadMore) {
			p = 1;
			fansList = new ArrayList<Fans>();
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("uid", uid);
		paraMap.put("p", p + "");
		paraMap.put("ps", "25");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_user_relation/getfans", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						topbar_process.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(FansActivity.this.getApplicationContext(), R.string.request_faild);
						topbar_process.setVisibility(View.GONE);
						// Only next-page requests set isRefreshing, so only they clear it.
						if (loadMore) {
							isRefreshing = false;
						}
						onLoadFailed(loadMore);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						topbar_process.setVisibility(View.GONE);
						if (loadMore) {
							isRefreshing = false;
						}
						parseData(responseInfo.result, loadMore);
					}
				});
	}

	private void parseData(String result, boolean loadMore) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ret = jsonObject.optString("ret");
			String msg = jsonObject.optString("msg");
			if ("0".equals(ret)) {
				listArr = jsonObject.optJSONObject("data").optJSONArray("list");
				if (listArr == null) {
					listArr = new JSONArray();
				}
				// A page shorter than 25 rows means the server has no more, and the footer says
				// so. A full page may still be followed by an empty one, whose empty listArr then
				// stops paging.
				if (listArr.length() < 25) {
					bt_load.setText("没有更多内容了");
				}
				// Rows are appended before the UI update; a page that fails to convert adds
				// nothing but still counts as loaded.
				List<Fans> page = GsonTools.changeGsonToList(listArr.toString(), Fans.class);
				if (page != null) {
					fansList.addAll(page);
				}
				initUIData(loadMore);
			} else {
				showShortToast(msg);
				// A ret other than "0" shows msg and is handled like a network failure.
				onLoadFailed(loadMore);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onLoadFailed(loadMore);
		}
	}

	/** 第 1 页失败时显示重试；下一页失败时页码退回，下次再取同一页 */
	private void onLoadFailed(boolean loadMore) {
		if (loadMore) {
			// Example: p is 3 while page 3 loads; on failure it returns to 2, so the next scroll
			// to the end asks for page 3 again.
			p--;
		} else {
			pb_loading.setVisibility(View.GONE);
			loadfailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 第 1 页换新的 adapter；之后的页追加到同一个列表。
	 */
	private void initUIData(boolean loadMore) {
		defaultBg.setVisibility(View.GONE);
		// The load-more footer is added once and reused across pages.
		if (lv.getFooterViewsCount() < 1) {
			lv.addFooterView(loadingMoreView);
		}
		if (loadMore) {
			// An empty next page changes nothing on screen, and its empty listArr also stops
			// further scroll-triggered loads.
			if (listArr.length() != 0) {
				adapter.notifyDataSetChanged();
			}
		} else {
			// No fans on the first page shows the empty-state background and removes the footer,
			// while an empty adapter is still set.
			if (fansList.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				lv.removeFooterView(loadingMoreView);
			}
			adapter = new FansAdapter(this, fansList, isMySelf);
			lv.setAdapter(adapter);
		}
		loadfailView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到最后一项时加载更多
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// The footer is included in getCount, so reaching the last position means the
				// footer row has come into view.
				if (listArr != null && listArr.length() != 0 && !isRefreshing) {
					isRefreshing = true;
					getFansList(true);
				}
			}
			// The footer text follows the last page: non-empty means more may come, empty means
			// the end.
			if (listArr != null && listArr.length() != 0) {
				bt_load.setText("正在加载更多内容...");
			} else {
				bt_load.setText("没有更多内容了");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}
}
