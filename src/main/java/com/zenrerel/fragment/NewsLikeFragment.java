/*
 * Shows the signed-in user's "like" notifications in a pull-to-refresh list, fetched 25 per page
 * from a GET endpoint. getNewsLikes sets the page counter p and sends the request. A successful
 * reply goes to parseData, which appends NewsLike entries to newsLikeList, and then to initUIDate,
 * which binds or refreshes the adapter. A reply with a non-empty list is also cached in
 * preferences under a key built from the endpoint and uid. On failure that cache is parsed only if
 * nothing has been parsed yet. onLoaded turns isLoadSuccess into the loading and failure views and
 * always ends the refresh animations.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrerel.adapter.NewsLikeAdapter;
import com.zenrerel.entity.NewsLike;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.MainActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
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

public class NewsLikeFragment extends BaseFragment {

	/**
	 * Set in onAttach and used as the context for inflating, preferences and toasts, so it must be
	 * attached before onCreateView runs.
	 */
	Activity activity;
	private RelativeLayout defaultBg;

	NewsLikeAdapter newsLikeAdapter;
	private PullToRefreshListView ptrLv;
	/**
	 * Replaced by a new list on refresh and appended to on load-more. The adapter holds this same
	 * instance, so notifyDataSetChanged is enough to show appended rows.
	 */
	private ArrayList<NewsLike> newsLikeList;
	/**
	 * Holds only the most recently parsed page. initUIDate reads its length to decide whether more
	 * pages exist.
	 */
	JSONArray listArr = null;
	private PreferenceUtil pUtil;

	// current page index
	private int p = 1;
	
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

	 
	 private LinearLayout loadfailView;
		private View loadingView;
		private ProgressBar pb_loading;
		
		/**
		 * On success it hides the overlay and failure view. On failure it shows the overlay with
		 * the failure view and hides the spinner. Both refresh states are ended in either case, so
		 * the pull indicator stops even when the overlay views are absent.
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

		/**
		 * Shows the overlay with only the spinner, before a retry request.
		 */
		private void initLoading() {
			if (loadingView != null) {
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}

			/**
			 * Registered on loadfailView in onCreateView. A retry always reloads from page 1.
			 */
			@Override
			public void onClick(View v) {
				if (v == loadfailView) { // retry after a failed load
					initLoading();
					getNewsLikes(false);
				}
		}
	 
			/**
			 * Written just before each onLoaded call, which reads it to pick the views to show.
			 */
			public boolean isLoadSuccess = true;
			private void setLastUpdateTime() {
				String text = Utils.getStringDate();
				if (ptrLv != null) {
					ptrLv.setLastUpdatedLabel(text);
				}
			}
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = LayoutInflater.from(activity).inflate(R.layout.love_item_frag, null);

			pUtil = PreferenceUtil.getInstance(activity);
			// The uid is appended to the cache key so each signed-in user has a separate cached
			// response. It is empty when none is stored.
			uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
			
			loadingView = rootView.findViewById(R.id.loading_view);
			loadfailView = (LinearLayout) rootView.findViewById(R.id.ll_load_fail);
			loadfailView.setOnClickListener(this);
			pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

			defaultBg = (RelativeLayout) rootView.findViewById(R.id.default_null_tips);

			ptrLv = (PullToRefreshListView) rootView.findViewById(R.id.lv_item_loves);

			ptrLv.setPullLoadEnabled(true);
			ptrLv.setScrollLoadEnabled(true);
			setLastUpdateTime();

			ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					getNewsLikes(false);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					getNewsLikes(true);
				}
			});
			
			// The first page is requested as soon as the view is built.
			getNewsLikes(false);
	        return rootView;
	    }
	    

	    
		/**
		 * A refresh resets p to 1 and starts a fresh list. Load-more increments p before sending.
		 * Example: after two pages p is 2, a pull-up sends p=3, and if that fails onFailure puts p
		 * back to 2.
		 */
		private void getNewsLikes(final boolean isLoadMore) {
			if (!isLoadMore) {
				p = 1;
				newsLikeList = new ArrayList<NewsLike>();
			} else {
				++p;
			}
			
			HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
			paraMap.put("p", p + "");
			paraMap.put("ps", "25");
			RequestParams params =  RequestParamsUtils.getGetParamas(paraMap);
			
			HttpUtils httpUtils = HttpHelper.getInstance();
			// The cookie store is configured on the shared HttpUtils before each send so the
			// request carries the session cookies.
			httpUtils.configCookieStore(Utils.getCookie(activity));
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.social-app.example/api_msg_main/like", params, new RequestCallBack<String>() {
				
				@Override
	            public void onStart() {
	                super.onStart();
	                // topbar_process is a static view on NewsFragment and may be null, hence the
	                // checks.
	                if (null != NewsFragment.topbar_process) {
	                	NewsFragment.topbar_process.setVisibility(View.VISIBLE);
					}
	            }
				
				@Override
				public void onFailure(HttpException exception, String msg) {
					if (null != NewsFragment.topbar_process) {
	                	NewsFragment.topbar_process.setVisibility(View.GONE);
					}
					// Undoes the increment so the next pull-up asks for the same page again.
					if (isLoadMore) {
						--p;
					}
					ToastUtil.showToast(activity, R.string.request_faild);
					
					if (pUtil == null) {
						isLoadSuccess = false;
						onLoaded();
					} else {
						// fall back to the cached response of the last successful load
						String result = pUtil.getString("http://api.social-app.example/api_msg_main/like" + uid, "");
						if (result == null || result.equals("")) {
							isLoadSuccess = false;
							onLoaded();
						} else {
							// The cache is replayed only before any parse has happened. Otherwise
							// the list already on screen is kept and reported as success, so the
							// failure overlay does not cover it.
							if (!isLoadData) {
								parseData(result, isLoadMore);
							} else {
								isLoadSuccess = true;
								onLoaded();
							}
						}
					}
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					Utils.Log(result);
					// Parsing comes first, then the spinner, badges and cache are handled.
					parseData(result, isLoadMore);
					
					if (null != NewsFragment.topbar_process) {
						NewsFragment.topbar_process.setVisibility(View.GONE);
					}
					
					initBadge();
					
				
					if (pUtil != null) {
						// cache a non-empty response for use when the request fails
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							if ("0".equalsIgnoreCase(ret)) {
								JSONObject dataObject = jsonObject.optJSONObject("data");
								JSONArray listArray = dataObject.optJSONArray("list");
								// Only a non-empty list is saved, so an empty page never
								// overwrites a useful cached response.
								if (listArray.length() > 0) {
									pUtil.saveString("http://api.social-app.example/api_msg_main/like" + uid, result);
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
		 * Expects ret "0" with data.list, where each item has tid, picture, dateline, nums and an
		 * optional content array of {uid, face}. isLoadData is set before parsing, so even a
		 * malformed reply stops later cache replays. Any other ret shows msg as a toast and counts
		 * as failure, and a JSONException also counts as failure.
		 */
		private void parseData(String result, boolean isLoadMore) {
			isLoadData = true;
			try {
				JSONObject jsonObject = new JSONObject(result);
				String ret = jsonObject.optString("ret");
				String msg = jsonObject.optString("msg");
				if ("0".equalsIgnoreCase(ret)) {
					
					JSONObject dataObject = jsonObject.optJSONObject("data");
					listArr = dataObject.optJSONArray("list");

					for (int i = 0; i < listArr.length(); i++) {
						JSONObject oBject = listArr.optJSONObject(i);
						String tid = oBject.optString("tid");
						String picture = oBject.optString("picture");
						String dateline = oBject.optString("dateline");
						String nums = oBject.optString("nums");
					    JSONArray contentArray = oBject.optJSONArray("content");
					    ArrayList<HashMap<String, String>> content = new ArrayList<HashMap<String, String>>();
					    // The null check in the loop condition gives an item with no content array
					    // an empty list.
					    for (int j = 0; contentArray !=null && j < contentArray.length(); j++) {
					    	String uid = contentArray.optJSONObject(j).optString("uid");
					    	String face = contentArray.optJSONObject(j).optString("face");
					    
					    	HashMap<String, String> map = new HashMap<String, String>();
					    	map.put("uid", uid);
					    	map.put("face", face);
					    	
					    	content.add(map);
						}
					    
					    NewsLike newsLike = new NewsLike(tid, picture, dateline, nums, content);
						newsLikeList.add(newsLike);
					}
					// The response can arrive after the fragment is detached. In that case the
					// list is filled but no view is touched.
					if (isAdded()) {
						initUIDate(isLoadMore);
					}
					
				} else {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					isLoadSuccess = false;
					onLoaded();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isLoadSuccess = false;
				onLoaded();
			}
		}

		/**
		 * hasMoreData follows the page size of 25. With 0 items there are no more pages and a
		 * toast is shown, with 12 items there are no more pages, and with 25 items more pages are
		 * expected.
		 */
		private void initUIDate(boolean isLoadMore) {
			defaultBg.setVisibility(View.GONE);

			if (listArr != null && listArr.length() == 0) {
				ptrLv.setHasMoreData(false);
				ToastUtil.showToast(activity, "\u6ca1\u6709\u66f4\u591a\u5185\u5bb9\u4e86");
			} else if (listArr != null && listArr.length() < 25) {
				ptrLv.setHasMoreData(false);
			} else {
				ptrLv.setHasMoreData(true);
			}
			// On load-more the shared list already holds the new rows, so only a notify is needed.
			if (isLoadMore) {
				if (listArr !=null && listArr.length() != 0) {
					newsLikeAdapter.notifyDataSetChanged();
				}
			} else {
				 // An empty first page shows the placeholder and still counts as success, so the
				 // failure view stays hidden.
				 if (newsLikeList == null || newsLikeList.size() == 0) {
					defaultBg.setVisibility(View.VISIBLE);
					isLoadSuccess = true;
					onLoaded();
					setLastUpdateTime();
					return;
				}
				newsLikeAdapter = new NewsLikeAdapter(activity, newsLikeList);
				ptrLv.getRefreshableView().setAdapter(newsLikeAdapter);
			}
			isLoadSuccess = true;
			onLoaded();
			setLastUpdateTime();
		}
		
		
		
		
		private String uid = "";
		/**
		 * Becomes true at the first parseData call and is never reset in this class.
		 */
		boolean isLoadData = false;
		
	
	/**
	 * Hides the like badges shortly after the list has been loaded.
	 */
	private void initBadge() {
		// Runs only when both badges exist and are visible. The Handler posts to the calling
		// thread's looper and hides both badges 2000 ms later, checking each again for null at
		// that time.
		if ((null != MainActivity.badge) && (null != NewsFragment.likebadge) 
				&& (NewsFragment.likebadge.getVisibility() == View.VISIBLE) 
				&& (MainActivity.badge.getVisibility() == View.VISIBLE)) {
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (null != NewsFragment.likebadge) {
						NewsFragment.likebadge.hide(true);
					}

					if (null != MainActivity.badge) {
						MainActivity.badge.hide(true);
					}
				}
			}, 2000);
		}
	}

}
