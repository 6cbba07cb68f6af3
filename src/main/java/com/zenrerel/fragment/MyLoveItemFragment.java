/*
 * Shows a paged list of topics with pull-to-refresh and scroll-to-load. onCreateView first fills
 * the list from the last cached server response, then requests page 1, and each later load
 * requests the next page of 25. Every response goes through parseListData, which rebuilds or
 * extends squareList, and then initList, which binds or refreshes the adapter and decides whether
 * more pages exist. Broadcast receivers patch squareList in place when likes, comments, follows or
 * posts change elsewhere. A bound LovesService is polled every 100 ms to show posting progress in
 * FoundMainFragment, and scrolling toggles a back-to-top button and slides MainActivity's bottom
 * bar.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenrerel.adapter.SquareListAdapter;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.entity.TopicDetails;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.LovesService;
import com.zenrerel.taoren.MainActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注页的话题列表
 */
public class MyLoveItemFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Scratch slots that parseListData overwrites for each list entry, so after a parse they hold
	 * the last entry's values. uid starts as the logged-in user's id from preferences, and every
	 * parse then overwrites it with item uids.
	 */
	public String id, uid, dateline, comments, likes, content, islike, isfollow, nickname, face, distance, location, typeId, lv, themeid, themetitle;
	public ArrayList<String> thumb, tags, doyen;
	public JSONArray thumbArr, newlikeArr, doyenArray, tagsArray, newCommentArr;
	public JSONObject squareObject, newlikeObject, newCommentObject;
	public SquareItem square;
	public HashMap<String, String> map;

	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already use it to read
	 * preferences.
	 */
	Activity activity;
	private PreferenceUtil pUtil;

	/**
	 * The same list object is handed to the adapter. Parsing and the receivers change it in place,
	 * so the adapter only needs notifyDataSetChanged to see updates.
	 */
	private ArrayList<SquareItem> squareList;
	private SquareListAdapter sladapter;

	private ImageLoader imageLoader;

	private PullToRefreshListView ptrLv;
	private View headerView;
	private ImageView backTop;

	String text;
	private TranslateAnimation translateAnimation;

	private View loadingView;
	private LinearLayout loadfailView;
	/**
	 * Every load path sets this before calling onLoaded, which uses it to choose between hiding
	 * the overlay and showing the retry view.
	 */
	public boolean isLoadSuccess = true;
	protected ProgressBar pb_loading;

	private RefreshCommentlist mReceiver1;
	private RefreshForNewRelease mReceiver2;
	private RefreshLikeslist mReceiver3;
	public ArrayList<HashMap<String, String>> newComment;
	public ArrayList<HashMap<String, String>> newLike;
	private RefreshTopicList mReceiver4;
	private PostServiceCV postReceiver;

	// 页码数--初始值
	private int p = 0;
	/**
	 * Read once from preferences in onCreate and sent as the lat and long query parameters; a
	 * missing key gives 0.0.
	 */
	private double longitude = 0;
	private double latitude = 0;

	/**
	 * An empty load-more page only turns paging off when this is already false, so the first empty
	 * load-more response just clears the flag and the second one stops paging.
	 */
	private boolean isFirst = true;
	/**
	 * First visible row seen at the previous scroll callback, compared in onScroll to tell the
	 * scroll direction.
	 */
	private int lastvisibleItem = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(activity);
		pUtil = PreferenceUtil.getInstance(activity);
		imageLoader = ImageLoader.getInstance();

		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		// The stored strings must parse as doubles; absent keys fall back to "0.0".
		longitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
		latitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));

		// Created on the main thread, so updateThread and the delayed REFRESH_RELEASE broadcast
		// both run on the UI thread.
		handler = new Handler();

	}

	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(R.layout.love_item_frag, null);

		backTop = (ImageView) view.findViewById(R.id.backTop);
		backTop.setOnClickListener(this);

		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

		ptrLv = (PullToRefreshListView) view.findViewById(R.id.lv_item_loves);
		// 设置刷新相关属性
		ptrLv.setPullLoadEnabled(false);
		// More rows load when the list is scrolled to its end, not through a pull-up gesture. Both
		// callbacks go to getLovesList, and its flag chooses between resetting to page 1 and
		// moving to the next page.
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				getLovesList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				getLovesList(true);
			}
		});

		// Forces initList to create an adapter and set it on this new ListView, instead of only
		// notifying one bound to an earlier view.
		sladapter = null;
		// The cached response fills the list at once. The page-1 request that follows replaces it,
		// because a non-load-more parse clears squareList first.
		initListDataCache();
		getLovesList(false);

		// 为话题列表的滚动绑定事件
		ptrLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The button appears once more than six rows have scrolled past: firstVisibleItem
				// 7 shows it, 6 hides it. The visibility checks keep the animation from restarting
				// on every scroll callback.
				if (firstVisibleItem > 6 && backTop.getVisibility() == View.GONE) {
					backTop.setVisibility(View.VISIBLE);
					startAnimationView();
				} else if (firstVisibleItem < 7 && backTop.getVisibility() == View.VISIBLE) {
					backTop.clearAnimation();
					backTop.setVisibility(View.GONE);
				}

				// 切换页卡栏处理
				if (firstVisibleItem > lastvisibleItem) {
					if (MainActivity.bottomLL == null)
						return;
					if (MainActivity.bottomLL.getVisibility() == View.VISIBLE) {
						// fillAfter keeps the bar at its end offset after the animation, and its
						// visibility is switched right after the animation starts.
						translateAnimation = new TranslateAnimation(0, 0, 0, Utils.dipToPx(activity, 62));// 向上滚动
						translateAnimation.setDuration(500);
						translateAnimation.setFillAfter(true);
						MainActivity.bottomLL.startAnimation(translateAnimation);
						MainActivity.bottomLL.setVisibility(View.GONE);
						clearAnim(translateAnimation, MainActivity.bottomLL);
					}
					// Example: moving from 3 to 5 hides the bar and stores 5. A later callback
					// with 4 then takes the second branch and brings the bar back.
					lastvisibleItem = firstVisibleItem;
				}
				if (lastvisibleItem > firstVisibleItem) {
					if (MainActivity.bottomLL.getVisibility() == View.GONE) {
						translateAnimation = new TranslateAnimation(0, 0, Utils.dipToPx(activity, 62), 0);// 向下滚动
						translateAnimation.setDuration(500);
						translateAnimation.setFillAfter(true);
						MainActivity.bottomLL.startAnimation(translateAnimation);
						MainActivity.bottomLL.setVisibility(View.VISIBLE);
						clearAnim(translateAnimation, MainActivity.bottomLL);
					}
					lastvisibleItem = firstVisibleItem;
				}

			}
		});
		initReceiver();
		initHeaderView(inflater);
		return view;
	}

	/**
	 * Bounces the button 10 px, reversing endlessly every 500 ms, while it fades in over 500 ms
	 * after a 200 ms delay. onScroll stops it with clearAnimation when the button is hidden.
	 */
	private void startAnimationView() {
		final int timePiece = 500;
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 10, 0);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setDuration(timePiece);

		AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimationIn.setDuration(timePiece);
		alphaAnimationIn.setStartOffset(200);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimationIn);
		animationSet.addAnimation(translateAnimation);
		backTop.startAnimation(animationSet);
	}

	private void initHeaderView(LayoutInflater inflater) {
		headerView = inflater.inflate(R.layout.dyn_header_layout, null);
		headerView.setOnClickListener(this);
		if (ptrLv != null) {
			// Adds the header only if the ListView has none yet, so it cannot be added twice.
			// Tapping it opens the post gallery in onClick.
			if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1)
				ptrLv.getRefreshableView().addHeaderView(headerView);	
		}
	}

	// 解析缓存客户端信息
	private void initListDataCache() {
		if (pUtil != null) {
			// The request URL is used as the cache key. An empty default means nothing is cached,
			// and then nothing is parsed.
			String result = pUtil.getString("http://api.topics.example/api_topic_main/all", "");
			if (result != null && !result.equals("")) {
				parseListData(result, false);
			}
		}
	}

	// p 默认从第一页开始
	private void getLovesList(final boolean loadMore) {
		// A refresh always asks for page 1. Load-more increments p before the request, and
		// onFailure undoes that, so a failed request for page 3 leaves p at 2 and the next attempt
		// asks for page 3 again.
		if (!loadMore)
			p = 1;
		else
			p++;

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("p", p + "");
		paraMap.put("ps", "25");// 每页数量
		paraMap.put("lat", latitude + "");
		paraMap.put("long", longitude + "");

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		HttpUtils httpUtils = HttpHelper.getInstance();
		// Sets the session cookie on the shared HttpUtils before each request.
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.topics.example/api_topic_main/all", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
											super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loadMore)
					p--;
				isLoadSuccess = false;
				onLoaded();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String result = responseInfo.result;
				Utils.Log("DYN_TO_LIST:" + result);
				// Parsing for the list happens on the UI thread inside the callback. The response
				// is parsed a second time only to decide whether to cache it in the background.
				parseListData(result, loadMore);
				try {
					final JSONObject jsonObject = new JSONObject(result);

					new AsyncTask<Object, Object, Object>() {
						protected Object doInBackground(Object... params) {
							String ret = jsonObject.optString("ret");
							// 拉取数据
							if ("0".equalsIgnoreCase(ret)) {
								JSONObject data = jsonObject.optJSONObject("data");
								JSONArray listArr = data.optJSONArray("list");
								// Only responses with ret "0" and a non-empty list are saved, so
								// an empty page never replaces the cache. Load-more pages are
								// saved under the same key as well.
								if (pUtil != null && listArr.length() > 0)
									pUtil.saveString("http://api.topics.example/api_topic_main/all", result);
							}
							return null;
						}
					}.execute();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void parseListData(String result, boolean loadMore) {
		try {

			// This happens before ret is checked, so a refresh empties squareList even when the
			// response reports an error.
			if (loadMore == false) {
				if (squareList == null)
					squareList = new ArrayList<SquareItem>();
				else
					squareList.clear();
			}
			JSONObject jsonObject = new JSONObject(result);

			String ret = jsonObject.optString("ret");
			String msg = jsonObject.optString("msg");
			// 拉取数据成功
			if ("0".equalsIgnoreCase(ret)) {
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray listArr = data.optJSONArray("list");

				for (int i = 0; i < listArr.length(); i++) {
					squareObject = listArr.optJSONObject(i);
					id = squareObject.optString("id");
					uid = squareObject.optString("uid");
					thumbArr = squareObject.optJSONArray("thumb");
					thumb = new ArrayList<String>();
					for (int j = 0; j < thumbArr.length(); j++) {
						thumb.add(thumbArr.optString(j));
					}
					dateline = squareObject.optString("dateline");
					comments = squareObject.optString("comments");
					likes = squareObject.optString("likes");
					newlikeArr = squareObject.optJSONArray("new_like");

					// Each item gets its own new lists, because the like and comment receivers
					// later change them per item.
					newLike = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < newlikeArr.length(); j++) {
						newlikeObject = newlikeArr.optJSONObject(j);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("uid", newlikeObject.optString("uid"));
						map.put("face", newlikeObject.optString("face"));
						// 添加到最新点赞用户中
						newLike.add(map);
					}

					newCommentArr = squareObject.optJSONArray("new_comment");
					newComment = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < newCommentArr.length(); j++) {
						newCommentObject = newCommentArr.optJSONObject(j);
						map = new HashMap<String, String>();
						map.put("uid", newCommentObject.optString("uid"));
						map.put("nickname", newCommentObject.optString("nickname"));
						map.put("face", newCommentObject.optString("face"));
						map.put("content", newCommentObject.optString("content"));
						// 添加到最新评论用户中
						newComment.add(map);
					}
					content = squareObject.optString("content");
					islike = squareObject.optString("islike");
					isfollow = squareObject.optString("isfollow");
					tagsArray = squareObject.optJSONArray("tags");
					tags = new ArrayList<String>();
					for (int j = 0; j < tagsArray.length(); j++) {
						tags.add(tagsArray.optString(j));
					}
					doyenArray = squareObject.optJSONArray("doyen");
					doyen = new ArrayList<String>();
					for (int j = 0; j < doyenArray.length(); j++) {
						doyen.add(doyenArray.optString(j));
					}

					nickname = squareObject.optString("nickname");
					face = squareObject.optString("face");
					distance = squareObject.optString("distance");
					location = squareObject.optString("location");
					typeId = squareObject.optString("typeid");
					lv = squareObject.optString("lv");
					themeid = squareObject.optString("themeid");
					themetitle = squareObject.optString("theme_name");
					// The arguments follow the constructor's positional order.
					square = new SquareItem(id, uid, thumb, dateline, comments, likes, newLike, newComment, content, islike, isfollow, tags, doyen, nickname, face, typeId,
							distance, "", "", lv, location, themeid, themetitle);
					// contains uses SquareItem.equals to skip an entry already in the list.
					if (squareList != null && !squareList.contains(square))
						squareList.add(square);
				}
				// 添加到列表并刷新
				initList(listArr, loadMore);

			} else {
				// A non-zero ret shows the server's msg as a toast and switches to the retry view.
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

	// 将话题列表填入ListView，并刷新
	private void initList(JSONArray listArr, boolean loadMore) {
		Utils.Log("sladapter:" + sladapter);
		// The adapter is created on the first successful parse, over squareList itself. Later
		// parses only notify it, and skip that when the list is empty.
		if (sladapter == null) {
			if (activity != null) {
				sladapter = new SquareListAdapter(activity, activity, squareList, imageLoader, "MyLoveItemFragment");
				if (ptrLv != null)
					ptrLv.getRefreshableView().setAdapter(sladapter);
			}

		} else {
			if (squareList != null && squareList.size() > 0) {
				sladapter.notifyDataSetChanged();
			}

		}
		isLoadSuccess = true;
		onLoaded();
		setLastUpdateTime();

		// For load-more, the first empty page only clears isFirst, the second sets no more data,
		// and any non-empty page keeps paging on.
		if (loadMore) {
			if (listArr != null && listArr.length() == 0) {
				if (!isFirst && ptrLv != null) {
					ptrLv.setHasMoreData(false);
				}

				isFirst = false;
			} else if (ptrLv != null) {
				ptrLv.setHasMoreData(true);
			}
		} else {
			// After a refresh, fewer than 8 rows means there is no next page. For example, 5 rows
			// turns scroll-loading off, while 25 rows keeps it on.
			if (listArr.length() < 8) {
				if (ptrLv != null) {
					ptrLv.setHasMoreData(false);
				}
			} else if (ptrLv != null) {
				ptrLv.setHasMoreData(true);
			}
		}

	}

	public void onClick(View v) {
		// Retry shows the spinner, shows the cached list again and then requests page 1.
		if (v == loadfailView) {
			initLoading();
			initListDataCache();
			getLovesList(false);
		} else if (v == backTop) {
			// Jumps straight to row 0 without a smooth scroll.
			ptrLv.getRefreshableView().setSelection(0);
		} else if (v == headerView) {
			// 判断是否有话题在后台发布
			if (mService != null && mService.isTopicPosting()) {
				ToastUtil.showToast(activity, "请待后台话题发布完后再试...");
				return;
			} else if (mService != null && mService.isCommPosting()) {
				ToastUtil.showToast(activity, "请待后台评论发布完后再试...");
				return;
			}
			// 清空选择图片列表
			App.getInstance().getSelectedImageList().clear();
			App.getInstance().getReleaseImages().clear();

			Intent intent = new Intent();
			intent.setClass(activity, GallerySelectActivity.class);
			intent.putExtra("gtype", "tpost");
			intent.putExtra("loveid", "96");
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	private void initLoading() {
		// After success the whole overlay is hidden. After failure the spinner is hidden and the
		// retry layout is shown inside the overlay.
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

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
		// Both completion calls run every time, so whichever gesture started the load stops its
		// indicator.
		if (ptrLv != null) {
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}

	private void setLastUpdateTime() {
		String text = Utils.getStringDate();
		if (ptrLv != null)
			ptrLv.setLastUpdatedLabel(text);
	}

	// 注册广播监听器
	private void initReceiver() {
		// Receivers are registered only once per fragment instance, even if onCreateView runs
		// again. onDestroy unregisters them.
		if (mReceiver1 != null)
			return;
		// 过滤器1
		mReceiver1 = new RefreshCommentlist();
		IntentFilter mFilter1 = new IntentFilter("REFRESH_COMMENT");
		registerAppReceiver(mReceiver1, mFilter1);

		// 过滤器2
		mReceiver2 = new RefreshForNewRelease();
		IntentFilter mFilter2 = new IntentFilter("REFRESH_RELEASE");
		registerAppReceiver(mReceiver2, mFilter2);

		// 过滤器3
		mReceiver3 = new RefreshLikeslist();
		IntentFilter mFilter3 = new IntentFilter("REFRESH_LIKE");
		registerAppReceiver(mReceiver3, mFilter3);

		// 过滤器4
		mReceiver4 = new RefreshTopicList();
		IntentFilter mFilter4 = new IntentFilter("REFRESH_SQUARELIST");
		registerAppReceiver(mReceiver4, mFilter4);

		// 过滤器5
		postReceiver = new PostServiceCV();
		IntentFilter mFilter5 = new IntentFilter("SERVICE_POST_BC");
		registerAppReceiver(postReceiver, mFilter5);
	}

	private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered. Earlier versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			return getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Reloads page 1. PostServiceCV sends this action one second after a topic is posted.
	 */
	class RefreshForNewRelease extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("REFRESH_RELEASE")) {
				getLovesList(false);
			}
		}
	}

	/**
	 * For like "0", entries with the matching uid are removed from newLike, the count drops by one
	 * and islike becomes "0". Otherwise a {uid, face} entry is put first if it is not already
	 * there, and the count rises, for example from "4" to "5". The likes string must be numeric
	 * for Integer.valueOf.
	 */
	class RefreshLikeslist extends BroadcastReceiver {
		private HashMap<String, String> map;

		@Override
		public void onReceive(Context context, Intent intent) {
			String tid = intent.getStringExtra("tid");
			String uid = intent.getStringExtra("uid");
			String like = intent.getStringExtra("like");
			String face = intent.getStringExtra("face");
			String mfrom = intent.getStringExtra("mfrom");
			if (squareList != null) {
				for (int i = 0; i < squareList.size(); i++) {
					if (squareList.get(i).getId().equals(tid)) {
						if ("0".equals(like)) {
							for (int j = 0; j < squareList.get(i).getNewLike().size(); j++) {
								if (uid.equals(squareList.get(i).getNewLike().get(j).get("uid"))) {
									squareList.get(i).getNewLike().remove(j);
									squareList.get(i).setLikes((Integer.valueOf(squareList.get(i).getLikes()) - 1) + "");
									squareList.get(i).setIslike("0");
								}
							}
						} else {
							map = new HashMap<String, String>();
							map.put("uid", uid);
							map.put("face", face);
							// HashMap equality compares contents, so an identical uid and face
							// pair is not added twice.
							if (!squareList.get(i).getNewLike().contains(map)) {
								squareList.get(i).getNewLike().add(0, map);
								squareList.get(i).setLikes((Integer.valueOf(squareList.get(i).getLikes()) + 1) + "");
								squareList.get(i).setIslike("1");
							}
						}
						// The adapter is notified only when the broadcast's mfrom is not
						// "MyLoveItemFragment".
						if (!mfrom.equals("MyLoveItemFragment"))
							sladapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	/**
	 * For dotype "0", the topic's follow flag is set from fwtype ("0" clears it, anything else
	 * sets it). Any other dotype removes the topic from the list. The return stops the loop at the
	 * first match.
	 */
	class RefreshTopicList extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("REFRESH_SQUARELIST")) {
				String tid = intent.getStringExtra("tid");
				String dotype = intent.getStringExtra("dotype");
				String fwtype = intent.getStringExtra("fwtype");
				if (squareList != null) {
					for (int i = 0; i < squareList.size(); i++) {
						if (squareList.get(i).getId().equals(tid)) {
							if (dotype.equals("0")) {// 关注
								if (fwtype.equals("0"))
									squareList.get(i).setIsfollow("0");
								else
									squareList.get(i).setIsfollow("1");
							} else {// 屏蔽时移出话题列表
								squareList.remove(i);
							}
							sladapter.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * Keeps at most two recent comments per topic. With [A, B], a new C gives [C, A], and with [A]
	 * it gives [C, A]. The comment count is replaced by the comment_num extra.
	 */
	class RefreshCommentlist extends BroadcastReceiver {
		private HashMap<String, String> map;

		@Override
		public void onReceive(Context context, Intent intent) {
			String tid = intent.getStringExtra("tid");
			String comments = intent.getStringExtra("comment_num");
			TopicDetails topic = (TopicDetails) intent.getSerializableExtra("comment");
			if (squareList != null) {
				for (int i = 0; i < squareList.size(); i++) {
					if (squareList.get(i).getId().equals(tid)) {
						map = new HashMap<String, String>();
						map.put("uid", topic.getUid());
						map.put("face", topic.getFace());
						map.put("content", topic.getContent());
						if (squareList.get(i).getNewComment().size() > 1) {
							squareList.get(i).getNewComment().remove(squareList.get(i).getNewComment().size() - 1);
						}
						squareList.get(i).getNewComment().add(0, map);
						squareList.get(i).setComments(comments);
						sladapter.notifyDataSetChanged();
					}
				}

			}
		}
	}

	// 服务发话题广播监听器
	class PostServiceCV extends BroadcastReceiver {
		/**
		 * type 0 means a topic and stat 1 means success. On success it may share first, then sends
		 * REFRESH_RELEASE one second later. On failure it shows the reason. Afterwards the posting
		 * banner in FoundMainFragment is hidden, then shown again with the pending count if the
		 * service is still posting.
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SERVICE_POST_BC")) {
				// 0：话题
				int type = intent.getIntExtra("type", 0);
				// 1：成功
				int stat = intent.getIntExtra("stat", 0);
				if (type == 0) {
					String reason = intent.getStringExtra("reason");
					boolean isShare = intent.getBooleanExtra("isShare", false);
					if (stat == 1) {
						if (isShare)
							initShareData(activity, reason);
						handler.postDelayed(new Runnable() {
							public void run() {
								// 发布话题成功,发消息刷新话题列表
								Intent intent = new Intent("REFRESH_RELEASE");
								activity.sendBroadcast(intent);
							}
						}, 1000);
					} else {
						ToastUtil.showToast(activity, reason);
					}
					FoundMainFragment.posting_rl.setVisibility(View.GONE);
					if (mService.isTopicPosting()) {
						FoundMainFragment.posting_rl.setVisibility(View.VISIBLE);
						FoundMainFragment.post_num_tv.setText(mService.getPosts().size() + "");
					}
				}
			}
		}
	}

	/**
	 * Null until onServiceConnected runs after bindService.
	 */
	LovesService mService;
	private Handler handler;

	/**
	 * Gives the service the application context, then removes any queued updateThread before
	 * posting it, so only one polling loop runs.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			LovesService.LocalBinder binder = (LovesService.LocalBinder) service;
			mService = binder.getService();
			mService.setContext(activity.getApplicationContext());
			// 开启线程刷新
			handler.removeCallbacks(updateThread);
			handler.post(updateThread);
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * Reposts itself every 100 ms until onPause or onDestroy removes it, copying the service's
	 * posting state into FoundMainFragment's banner.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (mService.isTopicPosting()) {
				FoundMainFragment.posting_rl.setVisibility(View.VISIBLE);
				FoundMainFragment.post_num_tv.setText(mService.getPosts().size() + "");
			} else {
				FoundMainFragment.posting_rl.setVisibility(View.GONE);
			}
			handler.postDelayed(updateThread, 100);
		}
	};

	/**
	 * startService keeps the service running apart from the binding. If a connection already
	 * exists, polling restarts here; otherwise onServiceConnected starts it.
	 */
	public void onResume() {
		super.onResume();
		// 启动服务
		Intent intent = new Intent(activity.getApplicationContext(), LovesService.class);
		activity.startService(intent);
		activity.bindService(intent, mConnection, Activity.BIND_AUTO_CREATE);
		if (mService != null) handler.post(updateThread);
	};

	public void onPause() {
		super.onPause();
		// Stops the polling loop while the fragment is paused.
		handler.removeCallbacks(updateThread);
	};

	public void onDestroy() {
		// Unregisters the receivers registered in initReceiver and unbinds the service before
		// stopping the poll.
		if (mReceiver1 != null) {
			activity.unregisterReceiver(mReceiver1);
		}
		if (mReceiver2 != null) {
			activity.unregisterReceiver(mReceiver2);
		}
		if (mReceiver3 != null) {
			activity.unregisterReceiver(mReceiver3);
		}
		if (mReceiver4 != null) {
			activity.unregisterReceiver(mReceiver4);
		}
		if (postReceiver != null) {
			activity.unregisterReceiver(postReceiver);
		}
		if (mConnection != null) {
			activity.unbindService(mConnection);
		}
		handler.removeCallbacks(updateThread);
		Utils.Log("----------关注页销毁------------");
		super.onDestroy();
	}
}
