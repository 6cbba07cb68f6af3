/*
 * Shows the user's capital records: total income and withdrawable amount above a paged list in a
 * pull-to-refresh ListView. onCreateView wires the views and requests page 1. Pulling down reloads
 * page 1, and scrolling to the bottom requests the next page. Each response goes through
 * parseData, which fills records and the adapter, and then onLoaded switches the loading or
 * failure views and ends the refresh. Tapping the failure view retries, and the withdraw button
 * opens WithdrawalActivity with request code 101; a RESULT_OK reply for that code reloads page 1.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.RecordItemAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.WithdrawalActivity;
import com.zenrerel.taoren.bean.CapRecordBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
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

public class CapRecordFragment extends BaseFragment {

	private PullToRefreshListView ptrLv;
	private Activity activity;
	private ArrayList<CapRecordBean.Detail> records;
	private RecordItemAdapter adapter;
	private CapRecordBean capRecordBean;
	private RelativeLayout defaultBg;
	private TextView sum_fits, avlb_fit, drawBtn, sum_draw_fit;
	private View loadingView;
	private LinearLayout loadfailView;
	private ProgressBar pb_loading;
	/**
	 * Current page number: 0 before the first request, then 1-based.
	 */
	private int p = 0;
	/**
	 * Set before every onLoaded call to choose between hiding the loading overlay and showing the
	 * failure view.
	 */
	public boolean isLoadSuccess = true; // 加载是否完成

	public CapRecordFragment() {
	}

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

	}

	@Override
	public void onClick(View v) {
		// Retry shows the progress state again and requests page 1 from scratch.
		if (v == loadfailView) {
			initLoading();
			getRecordList(false);
		} else if (v == drawBtn) {
			Intent intent1 = new Intent(activity, WithdrawalActivity.class);
			// Request code 101 is the one onActivityResult checks before reloading.
			startActivityForResult(intent1, 101);
		}
	}

	private void initLoading() {
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.wallet_frag, null);
		defaultBg = (RelativeLayout) view.findViewById(R.id.default_null_tips);
		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		// Needs the view already inflated; it binds the summary texts and the withdraw button's
		// click listener.
		initView(view);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

		ptrLv = (PullToRefreshListView) view.findViewById(R.id.lv_item_loves);
		// Pull-up loading is off, but scroll loading still fires onPullUpToRefresh when the list
		// reaches its end.
		ptrLv.setPullLoadEnabled(false);// 禁止上拉刷新
		ptrLv.setScrollLoadEnabled(true);// 可以滑倒最下面刷新
		setLastUpdateTime();

		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				getRecordList(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				getRecordList(true);
			}
		});
		getRecordList(false);
		return view;

	}

	private void initView(View view) {
		sum_fits = (TextView) view.findViewById(R.id.sum_fits);
		avlb_fit = (TextView) view.findViewById(R.id.avlb_fit);
		sum_fits.setVisibility(View.VISIBLE);
		avlb_fit.setVisibility(View.VISIBLE);
		sum_draw_fit = (TextView) view.findViewById(R.id.sum_draw_fit);
		sum_draw_fit.setVisibility(View.GONE);
		drawBtn = (TextView) view.findViewById(R.id.drawBtn);
		drawBtn.setVisibility(View.VISIBLE);
		drawBtn.setOnClickListener(this);
	}

	/**
	 * A refresh resets p to 1, and each load-more adds one. For example, a refresh followed by two
	 * load-mores asks for p=1, 2, then 3. A failed load-more steps p back, so the next attempt
	 * asks for the same page again.
	 */
	private void getRecordList(final boolean loadMore) {
		if (!loadMore) {
			p = 1;
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// Page size sent to the server is 25 items.
		paraMap.put("ps", "25");
		paraMap.put("p", p + "");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api_user_capital/record", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						if (loadMore) {
							p--;
						}
						isLoadSuccess = false;
						onLoaded();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						Utils.Log("CAPITAL_RECORD data :" + result);
						parseData(result, loadMore);
					}

				});
	}

	/**
	 * 下拉刷新 loadMore设置为false ,上拉刷新loadMore设置为true
	 * 
	 * @param result
	 * @param loadMore
	 */
	private void parseData(String result, boolean loadMore) {
		// The empty-state background is hidden first and shown again below only when a first load
		// returns no items.
		defaultBg.setVisibility(View.GONE);
		capRecordBean = GsonTools
				.changeGsonToBean(result, CapRecordBean.class);
		if (capRecordBean != null) {
			if ("0".equals(capRecordBean.ret)) {
				sum_fits.setText("累计收入总额：￥" + capRecordBean.data.capital.income);
				avlb_fit.setText("可提现金额：￥" + capRecordBean.data.capital.withdraw);
				// A refresh empties records before adding; a load-more appends to the existing
				// list.
				if (!loadMore) {
					if (records == null) {
						records = new ArrayList<CapRecordBean.Detail>();
					} else {
						records.clear();
					}
				}
				for (int i = 0; i < capRecordBean.data.list.size(); i++) {
					records.add(capRecordBean.data.list.get(i));
				}
				// The adapter is created once. If the first successful load is empty, the method
				// returns before creating it and skips the has-more flag and timestamp, so the
				// next success tries again.
				if (ptrLv != null && adapter == null) {
					if (records != null && records.size() == 0) {
						defaultBg.setVisibility(View.VISIBLE);
						isLoadSuccess = true;
						onLoaded();
						return;
					}
					adapter = new RecordItemAdapter(activity, records);
					ptrLv.getRefreshableView().setAdapter(adapter);
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				isLoadSuccess = true;
				onLoaded();
				// On a load-more, an empty page ends paging. On a refresh, fewer than 20 items
				// ends paging: 18 items sets no more data, and 25 items leaves more data on.
				if (loadMore) {
					if (capRecordBean.data.list.size() == 0) {
						if (ptrLv != null)
							ptrLv.setHasMoreData(false);
					} else {
						if (ptrLv != null)
							ptrLv.setHasMoreData(true);
					}
				} else {
					/**
					 * 首页数据少于20条时设置listview为没有更多数据
					 */
					if (ptrLv != null && capRecordBean.data.list.size() < 20) {
						ptrLv.setHasMoreData(false);
					} else if (ptrLv != null) {
						ptrLv.setHasMoreData(true);
					}
				}
				setLastUpdateTime();
			} else {
				ToastUtil.showToast(activity, capRecordBean.msg);
				isLoadSuccess = false;
				onLoaded();
			}
		} else {
			isLoadSuccess = false;
			onLoaded();
		}
	}

	/**
	 * On success the whole loading overlay is hidden. On failure the overlay stays visible with
	 * the progress bar hidden and the clickable failure view shown. Both refresh-complete calls
	 * run whichever gesture started the load.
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
		if (ptrLv != null) {
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the withdrawal screen reloads, which refreshes the
		// balances and the list from page 1.
		if(resultCode == Activity.RESULT_OK && requestCode == 101){
			getRecordList(false);
		}
	}

	/**
	 * Labels the pull-to-refresh header with the current date string from Utils; it is called at
	 * setup and after each successful load.
	 */
	private void setLastUpdateTime() {
		String text = Utils.getStringDate();
		if (ptrLv != null)
			ptrLv.setLastUpdatedLabel(text);
	}

}
