/*
 * Shows a paged list of withdrawal records and a total withdrawn amount fetched by an xUtils GET
 * request. onCreateView builds the views, wires pull-to-refresh and starts the first load.
 * getWithDrawList sends the page held in p, and parseData either rebuilds or appends the shared
 * withdraws list behind a single adapter. onLoaded then sets the loading or failure overlay from
 * isLoadSuccess and ends both refresh animations. Tapping the failure view reloads from page 1.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.WithDrawItemAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.WithdrawBean;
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

public class WithdrawFragment extends BaseFragment {
	/**
	 * Set in onAttach and used for inflating, cookies, toasts and the adapter, so loads depend on
	 * the fragment being attached first.
	 */
	private Activity activity;
	private RelativeLayout defaultBg;
	/**
	 * Written just before each onLoaded call, which reads it to pick the overlay state.
	 */
	public boolean isLoadSuccess = true;
	private View loadingView;
	private ProgressBar pb_loading;
	private LinearLayout loadfailView;
	private PullToRefreshListView ptrLv;
	
	private TextView sum_fits;
	private TextView sum_draw_fit;
	private TextView avlb_fit;
	private TextView drawBtn;
	private WithdrawBean withdrawBean;
	/**
	 * Shared with the adapter. A refresh clears it in place instead of replacing it, so the
	 * adapter keeps seeing the same list.
	 */
	private ArrayList<WithdrawBean.DrawDetail> withdraws;
	private WithDrawItemAdapter adapter;
	/**
	 * Current page number: 0 before any request, set to 1 by every refresh and raised by each
	 * load-more.
	 */
	private int p = 0;
	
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
		// Retry path: shows the spinner again and reloads from page 1.
		if (v == loadfailView) {
			initLoading();
			getWithDrawList(false);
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
		View v = LayoutInflater.from(activity).inflate(R.layout.wallet_frag,
				null);
		defaultBg = (RelativeLayout) v.findViewById(R.id.default_null_tips);
		loadingView = v.findViewById(R.id.loading_view);
		
		loadfailView = (LinearLayout) v.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		initView(v);
		// Found after initView, and initLoading and onLoaded check only loadingView for null
		// before using it.
		pb_loading = (ProgressBar) v.findViewById(R.id.pb_loading);
		ptrLv = (PullToRefreshListView) v.findViewById(R.id.lv_item_loves);
		// Pull-up is off but scroll-load is on, so reaching the bottom of the list triggers
		// onPullUpToRefresh and loads the next page.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getWithDrawList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getWithDrawList(true);
			}
		});
		getWithDrawList(false);
		return v;
	}
	/**
	 * The layout is shared with other wallet screens. Here the total, available amount and button
	 * are hidden, and only the withdrawn total is shown.
	 */
	private void initView(View view) {
		
		sum_fits=(TextView)view.findViewById(R.id.sum_fits);
		avlb_fit=(TextView)view.findViewById(R.id.avlb_fit);
		sum_fits.setVisibility(View.GONE);
		avlb_fit.setVisibility(View.GONE);
		sum_draw_fit=(TextView)view.findViewById(R.id.sum_draw_fit);
		sum_draw_fit.setVisibility(View.VISIBLE);
		drawBtn=(TextView)view.findViewById(R.id.drawBtn);
		drawBtn.setVisibility(View.GONE);
	}


	private void getWithDrawList(final boolean loadMore) {
		// a refresh restarts at page 1, loading more moves to the next page
		if (!loadMore) {
			p = 1;
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// Every request asks for 25 rows per page.
		paraMap.put("ps", "25");
		paraMap.put("p", p + "");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/api_user_capital/withdraw", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failed load-more rolls p back so the next attempt asks for the same
						// page. For example, p goes from 2 to 3, the request fails, p returns to
						// 2, and the next scroll asks for 3 again.
						if (loadMore) {
							p--;
						}
						isLoadSuccess = false;
						onLoaded();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						Utils.Log("WITHDRAW_RECORD data :" + data);
						parseData(data, loadMore);
					}

				});
	}

	/**
	 * A response that doesn't parse, or a ret other than "0" (which toasts msg), ends the loading
	 * state and leaves the list untouched.
	 */
	private void parseData(String data, boolean loadMore) {
		// The empty tip is hidden on every response and shown again only when the first adapter
		// creation finds no rows.
		defaultBg.setVisibility(View.GONE);
		withdrawBean = GsonTools.changeGsonToBean(data, WithdrawBean.class);
		if (withdrawBean != null) {
			if ("0".equals(withdrawBean.ret)) {
				// The total is updated before the list is handled, so it changes even when the
				// list turns out empty.
				sum_draw_fit.setText("累计已提现总额：￥"+withdrawBean.data.withdraw);
				if (!loadMore) {
					if (withdraws == null) {
						withdraws = new ArrayList<WithdrawBean.DrawDetail>();
					} else {
						withdraws.clear();
					}
				}
				for (int i = 0; i < withdrawBean.data.list.size(); i++) {
					withdraws.add(withdrawBean.data.list.get(i));
				}
				// The adapter is created once. If the first result is empty, the early return
				// leaves the adapter null and skips the paging flag and update time, so the next
				// successful load tries again to create it.
				if (ptrLv != null&&adapter==null) {
					if (withdraws!=null&&withdraws.size() == 0) {
						defaultBg.setVisibility(View.VISIBLE);
						isLoadSuccess = true;
						onLoaded();
						return;
					}
					adapter = new WithDrawItemAdapter(activity, withdraws);
					ptrLv.getRefreshableView().setAdapter(adapter);
				} else if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				isLoadSuccess = true;
				onLoaded();
				if (loadMore) {
					// For load-more, an empty page ends paging and any rows keep it on.
					if (withdrawBean.data.list.size() == 0) {
						if (ptrLv != null) {
							ptrLv.setHasMoreData(false);
						}
					} else {
						if (ptrLv != null) {
							ptrLv.setHasMoreData(true);
						}
					}
				} else if (ptrLv != null) {
					// After a refresh, fewer than 20 rows ends paging. For example, 19 rows stops
					// it, while 20 to 25 rows turn it on.
					if (withdrawBean.data.list.size() < 20) {
						ptrLv.setHasMoreData(false);
					} else {
						ptrLv.setHasMoreData(true);
					}
				}
				setLastUpdateTime();
			} else {
				ToastUtil.showToast(activity,withdrawBean.msg);
				isLoadSuccess = false;
				onLoaded();
			}
		} else {
			isLoadSuccess = false;
			onLoaded();
		}
	}

	/**
	 * On success the loading overlay is hidden. On failure the spinner gives way to the retry view
	 * and the overlay is shown. Both refresh indicators are always reset.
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
			// Both indicators are reset because either a pull-down or a scroll-load may be the one
			// running.
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}

	private void setLastUpdateTime() {
		// The label text comes from Utils.getStringDate and is applied only once ptrLv exists.
		String text = Utils.getStringDate();
		if (ptrLv != null) {
			ptrLv.setLastUpdatedLabel(text);
		}
	}
	
}
