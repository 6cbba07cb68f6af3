/*
 * Shows one circle's page: a header with a rolling ad banner, dot indicators and a title, above a
 * pull-to-refresh list of themes loaded page by page. initData, a pull-down and a tap on the
 * failure view each start two independent GET requests, one for ads and one for themes; each
 * response is parsed into a bean and pushed into the views. If a request fails, it falls back to a
 * response cached in preferences under the endpoint URL plus the circle id. Both paths end in
 * onLoaded, so the loading or failure overlay reflects whichever request finishes last. Tapping a
 * list row or a banner page opens NewLoveDetail with that theme's title and id.
 */
package com.zenrerel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrerel.adapter.FoundThemeAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.FoundThemeBean;
import com.zenrerel.taoren.bean.QuanAdBean;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.RollViewPager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveItem extends BasePage {
	private RollViewPager mViewPager;
	/**
	 * imgurls and titles are parallel lists: index i holds the picture and title of the same ad,
	 * and both are refilled together in parseAdData.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();

	private LinearLayout dotLl;
	private LinearLayout mViewPagerLay;

	private ArrayList<View> dotList;// 装点的ArrayList
	private QuanAdBean quanAdBean;
	private FoundThemeBean foundThemeBean;
	private FoundThemeAdapter themeAdapter;
	/**
	 * Backs the adapter as the same list instance, so clearing or appending here followed by
	 * notifyDataSetChanged updates the list view.
	 */
	private ArrayList<FoundThemeBean.ThemeData> themeDatas;
	protected ProgressBar pb_loading;
	private PreferenceUtil pUtil;
	public boolean isLoadSuccess;
	private LinearLayout loadfailView;
	private TextView topAdTitle;
	private PullToRefreshListView ptrLv;
	private View loadingView;
	/**
	 * Current 1-based theme page. It is reset to 1 for a fresh load, incremented before a
	 * load-more request, and decremented if that request fails.
	 */
	private int p = 1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set once any theme response has been parsed; after that, a failed request no longer
	 * re-parses the cache over the list already shown.
	 */
	boolean isLoadData = false;
	private View headview;
	String id;
	String text;
	private TextView title_tv;
	Context mContext;

	/**
	 * id is the circle id sent with both requests and appended to the cache keys; text becomes the
	 * header title in initData.
	 */
	public LoveItem(Context context, String id, String text) {
		super(context);
		this.id = id;
		this.text = text;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater
				.inflate(R.layout.love_item_frag, null);
		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		ptrLv = (PullToRefreshListView) view
				.findViewById(R.id.lv_item_loves);
		// Further pages come from scrolling to the end rather than from a pull-up gesture.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads the ads and page 1 of the themes.
				getAdDataList();
				initThemeList(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initThemeList(true);
			}
		});

		// Leaving the adapter null makes the first successful initList create and attach a new
		// adapter.
		themeAdapter = null;

		// The header is added to the list here, before any adapter is set on it.
		initHeaderUI(inflater);
		initLoading();
		return view;
	}

	@Override
	public void initData() {
		pUtil = PreferenceUtil.getInstance(ct);
		// title_tv is assigned in initHeaderUI, so this depends on initView having run first.
		title_tv.setText(text+"の圈子");
		getAdDataList();
		initThemeList(false);
	}

	@Override
	protected void processClick(View v) {

	}

	/**
	 * Sends the circle id, a page size of 20 and page p. Example: the first load sends p=1 and two
	 * scroll loads send p=2 and p=3; if p=3 fails, p drops back to 2, so the next scroll asks for
	 * page 3 again.
	 */
	private void initThemeList(final boolean isLoadMore) {
		if (isLoadMore == false) {
			p = 1;
		} else
			p++;
		HashMap<String,String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id+"");
		paraMap.put("ps", "20");
		paraMap.put("p",p+"");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(ct));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_theme/list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isLoadMore) {
							p--;
						}
						// pUtil is only assigned in initData; without it no cache can be read, so
						// the failure is reported directly.
						if (pUtil == null) {
							isLoadSuccess = false;
							onLoaded();
						} else {
							// fall back to the cached response for this circle
							String result = pUtil.getString(
									"http://api.app.example/api_find_theme/list"+id, "");
							if (result != null && !result.equals("")) {
								// Cached themes are shown only if nothing has been shown yet, and
								// always as a fresh page 1; otherwise the current list stays and
								// the overlay is hidden.
								if (!isLoadData) {
									parseThemeData(result, false);
								} else {
									isLoadSuccess = true;
									onLoaded();
								}
							} else {
								isLoadSuccess = false;
								onLoaded();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Utils.Log("theme data :" + result);
						parseThemeData(result, isLoadMore);
						// Only a successful, non-empty first page is cached, so the stored
						// response is always page 1 for this circle.
						if (pUtil != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									JSONArray listArr = jsonObject
											.optJSONObject("data").optJSONArray(
													"list");
									if (!isLoadMore && listArr.length() > 0) {
										pUtil.saveString(
												"http://api.app.example/api_find_theme/list"+id,
												result);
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
	 * An unparseable result gives a null bean and only ends the refresh animations, without
	 * touching isLoadSuccess; a non-zero ret shows the server message and reports failure.
	 */
	private void parseThemeData(String result, boolean isLoadMore) {
		isLoadData = true;
		foundThemeBean = GsonTools.changeGsonToBean(result,
				FoundThemeBean.class);
		if (foundThemeBean != null && ptrLv != null) {
			if ("0".equals(foundThemeBean.ret)) {
				if (!isLoadMore) {
					if (themeDatas == null) {
						themeDatas = new ArrayList<FoundThemeBean.ThemeData>();
					} else
						themeDatas.clear();
				}
				// Example: page 1 with 20 items leaves 20 entries, and page 2 with 20 more makes
				// 40.
				for (int i = 0; i < foundThemeBean.data.list.size(); i++) {
					themeDatas.add(foundThemeBean.data.list.get(i));
				}
				initList(foundThemeBean, isLoadMore);
			} else {
				ToastUtil.showToast(ct, foundThemeBean.msg);
				isLoadSuccess = false;
				onLoaded();
			}
		}else
			onLoaded();
	}

	private void initList(FoundThemeBean foundThemeBean, boolean isLoadMore) {
		Utils.Log(">>activity:" + ct);
		Utils.Log(">>themeAdapter:" + themeAdapter);
		Utils.Log(">>themeDatas:" + themeDatas + " , " + themeDatas.size());
		if (themeAdapter == null) {
			themeAdapter = new FoundThemeAdapter(ct, imageLoader, themeDatas);
			ptrLv.getRefreshableView().setAdapter(themeAdapter);
		} else if (themeAdapter != null) {
			themeAdapter.notifyDataSetChanged();
		}
		isLoadSuccess = true;
		onLoaded();

		// Fewer than 5 items on a page stops further scroll loading. For example, a page of 3
		// turns it off, while a full page of 20 keeps it on.
		if (foundThemeBean.data.list.size() < 5) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}
		// The listener is set again after each load; it reads themeDatas when the click happens.
		ptrLv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						Intent intent = new Intent();
						intent.setClass(ct, NewLoveDetail.class);
						// The header view takes list position 0, so position 1 maps to themeDatas
						// index 0.
						intent.putExtra("title",
								themeDatas.get(position - 1).title);
						intent.putExtra("id", themeDatas.get(position - 1).id);
						ct.startActivity(intent);
					}
				});
		setLastUpdateTime();
	}

	private void initHeaderUI(LayoutInflater inflater) {
		headview = inflater.inflate(
				R.layout.found_love_theme_header, null);
		
		topAdTitle = (TextView) headview.findViewById(R.id.top_news_title);
		// A gray shadow with radius 4, offset 3 by 3, keeps the title readable over banner images.
		topAdTitle.setShadowLayer(4, 3, 3, Color.GRAY);

		mViewPagerLay = (LinearLayout) headview.findViewById(R.id.top_news_viewpager);
		dotLl = (LinearLayout) headview.findViewById(R.id.dots_ll);
		title_tv = (TextView) headview.findViewById(R.id.title_tv);
		ptrLv.getRefreshableView().addHeaderView(headview);
	}

	/**
	 * Follows the same pattern as initThemeList, but cached ads are parsed on every failure, and
	 * any successful non-empty ad list replaces the cache.
	 */
	private void getAdDataList() {
		HashMap<String,String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id+"");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(ct));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_quan/ad",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (pUtil == null) {
							isLoadSuccess = false;
							onLoaded();
						} else {
							// fall back to the cached ads for this circle
							String result = pUtil.getString(
									"http://api.app.example/api_find_quan/ad"+id, "");
							if (result != null && !result.equals("")) {
								parseAdData(result);
							} else {
								isLoadSuccess = false;
								onLoaded();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Utils.Log("ad data :" + result);
						parseAdData(result);
						if (pUtil != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									JSONArray listArr = jsonObject
											.optJSONObject("data")
											.optJSONArray("ad");
									if (listArr.length() > 0) {
										pUtil.saveString(
												"http://api.app.example/api_find_quan/ad"+id,
												result);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// A tap on the failure view shows the progress bar again and retries both requests from
		// page 1.
		if (v == loadfailView) {
			initLoading();
			getAdDataList();
			initThemeList(false);
		}
	}

	private void initLoading() {
		// loadingView is null until initView runs, so nothing is shown before then.
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The lists are cleared before the ret check, so a server error empties them. Either way the
	 * ad request reports success, so it shows the failure view only when it fails with no cache.
	 */
	private void parseAdData(String result) {
		quanAdBean = GsonTools.changeGsonToBean(result, QuanAdBean.class);
		if (quanAdBean != null) {
			imgurls.clear();
			titles.clear();
			if ("0".equals(quanAdBean.ret)) {
				for (int i = 0; i < quanAdBean.data.ad.size(); i++) {
					imgurls.add(quanAdBean.data.ad.get(i).picture);
					titles.add(quanAdBean.data.ad.get(i).title);
				}
				initAdData(quanAdBean);
			} else {
				ToastUtil.showToast(ct, quanAdBean.msg);
			}
			isLoadSuccess = true;
			onLoaded();
		}
	}

	/**
	 * A new RollViewPager is built on every call and replaces the previous one in mViewPagerLay. A
	 * banner click opens the ad's themeid, not a list row.
	 */
	private void initAdData(final QuanAdBean quanAdBean) {
		initDot(quanAdBean.data.ad.size());// 初始化小点
		mViewPager = new RollViewPager(ct, dotList,
				R.drawable.dot_select, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {
					@Override
					public void onPagerClick(int position) {
						Intent intent = new Intent();
						intent.setClass(ct, NewLoveDetail.class);
						intent.putExtra("title",
								quanAdBean.data.ad.get(position).title);
						intent.putExtra("id",
								quanAdBean.data.ad.get(position).themeid);
						ct.startActivity(intent);
					}
				});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mViewPager.setUriList(imgurls);// 为RollViewPager设置图片地址
		mViewPager.setTitle(topAdTitle, titles);// 设置顶部标题栏
		mViewPager.startRoll();// 开始轮播
		
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);
		if (ptrLv != null) {
			// The header is added again only when the list has no header at all.
			if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
				ptrLv.getRefreshableView().addHeaderView(headview);
			}
		}
	}

	/**
	 * 初始化广告小点
	 */
	private void initDot(int size) {
		// Rebuilds one dot per ad, each 6dp square with 5px side margins; the first dot starts
		// selected and the rest start normal.
		dotList = new ArrayList<View>();
		dotLl.removeAllViews();

		// 获取小点
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(ct, 6), DisplayUtil.dip2px(ct, 6));
			pl.setMargins(5, 0, 5, 0);
			View view = new View(ct);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_select);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			view.setLayoutParams(pl);
			dotLl.addView(view);
			dotList.add(view);
		}
	}

	/**
	 * On success the whole overlay is hidden; on failure the overlay stays and shows the failure
	 * view instead of the progress bar. Both refresh completions are called, since either gesture
	 * may have started the load.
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
	 * Stamps the refresh header with Utils.getStringDate at setup and after each list update.
	 */
	private void setLastUpdateTime() {
		String text = Utils.getStringDate();
		if (ptrLv != null) {
			ptrLv.setLastUpdatedLabel(text);			
		}
	}
}
