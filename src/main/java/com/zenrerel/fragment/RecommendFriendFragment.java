/*
 * Searches users by keyword and shows the results in a list with a "load more" footer, 25 results
 * per page. A search-button click stores the keyword and requests page 1. When a scroll-state
 * change finds the last row visible, the scroll listener requests the next page with the stored
 * keyword, and isRefreshing blocks overlapping requests. onSuccess turns data.result into
 * SearchUserInfo entries appended to userList. initUIDataToUser then binds a new adapter or
 * refreshes the existing one, and listArr from the last page decides whether more loading is
 * tried.
 */
package com.zenrerel.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.adapter.SearchUserAdapter;
import com.zenrerel.entity.SearchUserInfo;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.RecommendFriendActivity;
import com.zenrerel.utils.HttpHelper;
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

public class RecommendFriendFragment extends BaseFragment {

	private TextView searchBtn;
	private EditText contentEt;
	private PullToRefreshListView lv;
	private RelativeLayout defaultBg;

	private SearchUserAdapter adapter;
	private ArrayList<SearchUserInfo> userList;

	/**
	 * The scroll listener sets it before a load-more request, and both callbacks clear it. The
	 * search-button path does not set it.
	 */
	private boolean isRefreshing = false;
	private Button bt_load;

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recommend_friend_fragment, container, false);

		searchBtn = (TextView) rootView.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		contentEt = (EditText) rootView.findViewById(R.id.content_et);
		lv = (PullToRefreshListView) rootView.findViewById(R.id.lv);
		lv.setOnScrollListener(new MyOnScrollListener());
		
		// The footer is inflated once here, and initUIDataToUser attaches it to the list later.
		loadingMoreView = inflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);

		defaultBg = (RelativeLayout) rootView.findViewById(R.id.default_null_tips);
		return rootView;
	}

	/**
	 * Holds the last submitted query. Load-more reuses it, so later pages match the first even if
	 * the text field has changed since.
	 */
	private String keyword;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == searchBtn) {
			keyword = contentEt.getText().toString();
			// An empty field shows a toast instead of searching.
			if (!TextUtils.isEmpty(keyword)) {
				searchUser(keyword, false);
			} else {
				Toast.makeText(getActivity(), "\u8bf7\u8f93\u5165\u5173\u952e\u5b57", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	// current page index
	private int p = 1;
	
	/**
	 * Refresh resets p to 1 and starts a new userList, and load-more increments p. Example: the
	 * first search sends p=1, scrolling to the end sends p=2, and a failure reverts p to 1.
	 */
	private void searchUser(String keyword, final boolean isLoadMore) {
		if (!isLoadMore) {
			p = 1;
			userList = new ArrayList<SearchUserInfo>();
		} else {
			++p;
		}
		
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(getActivity()));

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("p", p + "");
		paraMap.put("ps", "25");
		paraMap.put("keyword", keyword);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.social-app.example/api_search/index/type-user",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						RecommendFriendActivity.topbar_process
								.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException arg0, String msg) {
						if (isLoadMore) {
							--p;
						}
						// Cleared so a later scroll can try the page again.
						isRefreshing = false;
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_faild,
									Toast.LENGTH_SHORT).show();
						}

						if (RecommendFriendActivity.topbar_process != null) {
							RecommendFriendActivity.topbar_process
									.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isRefreshing = false;
						String result = responseInfo.result;
						Utils.Log(result);

						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								
								JSONObject dataObject = jsonObject.optJSONObject("data");
								// A missing data object or result array leaves listArr null, so
								// the loop adds nothing.
								listArr = dataObject != null ? dataObject.optJSONArray("result") : null;
								// Fewer than 25 results means this is the last page, so the footer
								// is switched to its end-of-results text.
								if (listArr != null && listArr.length() < 25) {
									bt_load.setText("\u6ca1\u6709\u66f4\u591a\u5185\u5bb9\u4e86");
								}
								for (int i = 0; listArr != null && i < listArr.length(); i++) {
									JSONObject oBject = listArr.optJSONObject(i);
									String uid = oBject.optString("uid");
									String nickname = oBject.optString("nickname");
									String face = oBject.optString("face");
									SearchUserInfo userInfo = new SearchUserInfo(
											uid, nickname, face);
									userList.add(userInfo);
								}
								// Also called when no results came back, so an empty first search
								// shows the placeholder.
								initUIDataToUser(isLoadMore);

							} else if (getActivity() != null) {
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.request_faild,
										Toast.LENGTH_SHORT).show();
							}
						}

						// The spinner is hidden after every outcome of onSuccess.
						if (RecommendFriendActivity.topbar_process != null) {
							RecommendFriendActivity.topbar_process
									.setVisibility(View.GONE);
						}
					}
				});
	}
	
	/**
	 * Holds the last page's array. The scroll listener requests more only while it is non-empty,
	 * so an empty page stops further paging.
	 */
	JSONArray listArr = null;

	/**
	 * Shows the search results, appending to the list when loading more.
	 * @param isLoadMore
	 */
	private void initUIDataToUser(boolean isLoadMore) {
		// The footer count check keeps repeated searches from adding the footer twice. On an empty
		// first page the footer is removed, but a new adapter is still set so the old results are
		// cleared.
		defaultBg.setVisibility(View.GONE);
		if (lv.getFooterViewsCount() < 1) {
			lv.addFooterView(loadingMoreView);
		}
		if (isLoadMore) {
			if (listArr != null && listArr.length() != 0) {
				// The adapter shares userList, so appended users appear after a notify.
				adapter.notifyDataSetChanged();
			}
		} else {
			if (userList == null || userList.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				if (lv.getFooterViewsCount() > 0) {
					lv.removeFooterView(loadingMoreView);
				}
			}
			adapter = new SearchUserAdapter(getActivity(), userList);
			lv.setAdapter(adapter);
		}
	}

	/**
	 * Loads the next page when the list is scrolled to its end.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Triggers when the last position is visible at a scroll-state change. For example,
			// with getCount() at 26, position 25 must be visible.
			if (userList != null
					&& view.getLastVisiblePosition() == view.getCount() - 1) {

				if (listArr !=null && listArr.length() != 0 && !isRefreshing) {
					isRefreshing = true;
					searchUser(keyword, true);
				}

			}

			// The footer text is refreshed on every state change from the last page's size,
			// whether or not a request was sent.
			if (listArr !=null && listArr.length() != 0) {
				bt_load.setText("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u5185\u5bb9...");
			} else {
				bt_load.setText("\u6ca1\u6709\u66f4\u591a\u5185\u5bb9\u4e86");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}
  
	private View loadingMoreView;
}
