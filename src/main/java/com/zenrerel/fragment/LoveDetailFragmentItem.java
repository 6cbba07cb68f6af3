/*
 * Shows one theme's detail screen: a header with the theme picture, counters, description, join
 * state and up to seven member avatars, above a pull-to-refresh list of its posts that switches
 * between a full list and a picture grid. Three GET requests feed parse methods that fill
 * squareList or topicList and their adapters. A successful response is also cached in preferences
 * under a key built from the endpoint path and the theme id, and a failed request falls back to
 * that cache. Broadcast receivers patch the in-memory lists when comments, likes, follows or new
 * posts happen elsewhere. While the screen is resumed, a bound service is polled every 100 ms to
 * show a background-posting banner.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.adapter.LoveDetailAdapter;
import com.zenrerel.adapter.SquareListAdapter;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.entity.ActivitiesDetailTopicPicture;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.entity.TopicDetails;
import com.zenrerel.listener.AnimateFirstDisplayListener;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.LoversActivity;
import com.zenrerel.taoren.LovesService;
import com.zenrerel.taoren.MainActivity;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.ReleaseActivity;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.bean.ThemeDetailBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.pullrefreshview.PullToRefreshBase;
import com.zenrerel.widget.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button it wires up, and as the Tencent location listener
 * that takes a single fix per refreshLocation call.
 */
public class LoveDetailFragmentItem extends BaseFragment implements
		OnClickListener, TencentLocationListener {

	private View loveHeaderView;// 头部视图
	private ImageView love_main_img_iv;// 主图
	private ImageView love_detail_like_iv;// 关注取消
	private TextView love_detail_like_tv;// 关注取消
	private TextView love_detail_topic_tv;// 话题数
	private TextView love_detail_look_tv;// 游览数
	private TextView love_detail_desc_tv;// 话题描述
	private TextView ldur_user_count_tv;// 成员数
	private TextView ldur_all_user_tv;// 话题所有用户
	/**
	 * Row that initTopData empties and refills with one inflated avatar view per member shown.
	 */
	private LinearLayout love_detail_user_ll;
	/**
	 * Together with the two fields below, reassigned on each pass of the avatar loop in
	 * initTopData, so after a refresh these hold only the last avatar row built.
	 */
	private View loveHeaderUserView;// 头像列表
	private ImageView lv_detail_user_icon;
	private ImageView queen_icon;// 女王标志

	/**
	 * Loading overlay views; initLoading shows the spinner, and onLoaded either hides the overlay
	 * or swaps the spinner for the tap-to-retry failure view.
	 */
	protected LinearLayout loadfailView;
	protected View loadingView;
	protected ProgressBar pb_loading;

	/**
	 * Set just before each onLoaded call; onLoaded reads it to choose between hiding the overlay
	 * and showing the failure view.
	 */
	public boolean isLoadSuccess = true;

	/**
	 * Theme id from the fragment arguments; sent as "id" on every request and appended to each
	 * preference cache key.
	 */
	private String id;// 主题id
	/**
	 * Sort type sent as "stype" with both list requests; starts as "new" and is changed by the
	 * four tab buttons.
	 */
	private String stype;// 分类
	/**
	 * One-based page number shared by list and grid mode. A refresh resets it to 1, a load-more
	 * increments it, and a failed load-more decrements it again so the next attempt asks for the
	 * same page.
	 */
	private int p = 1;// 分页
	/**
	 * Grid-mode items built by parseRectData; the comment, like and topic receivers also edit it
	 * in place.
	 */
	private ArrayList<ActivitiesDetailTopicPicture> topicList;
	/**
	 * Grid adapter; null means the next initTopicToPicture builds a new one and attaches it to the
	 * ListView.
	 */
	private LoveDetailAdapter mAdapter = null;

	private ImageLoader imageLoader;

	private String title;

	private TextView top_title_tv;
	private Button releaseBtn;
	private Button backBtn;
	private ImageView rect_iv;// 切换列表/宫格视图

	private PullToRefreshListView ptrLv;
	/**
	 * Lets the first empty load-more pass without turning off "more data"; from the second empty
	 * load-more on, setHasMoreData(false) is called.
	 */
	private boolean isFirst = true;

	private TranslateAnimation translateAnimation = null;

	private LinearLayout stypeLL;
	private FrameLayout btn_new;
	private FrameLayout btn_hot;
	private FrameLayout btn_essence;
	private FrameLayout btn_near;
	private TextView btn_new_tv;
	private TextView btn_hot_tv;
	private TextView btn_essence_tv;
	private TextView btn_near_tv;

	private AlphaAnimation alphaAnimation = null;

	/**
	 * List-mode adapter; setting it to null makes the next initList create and attach a fresh
	 * adapter.
	 */
	private SquareListAdapter sladapter = null;

	/**
	 * List-mode items built by parseListData; a refresh clears it rather than replacing it, so an
	 * adapter already holding this list sees the new content.
	 */
	private ArrayList<SquareItem> squareList;

	/**
	 * Receivers are kept in fields so that initReceiver and onDestroy can unregister the exact
	 * instances that were registered.
	 */
	private RefreshForNewRelease mReceiver2;
	private RefreshLikeslist mReceiver3;
	private RefreshCommentlist mReceiver1;
	private RefreshTopicList mReceiver4;
	private PostServiceCV postReceiver;

	private ProgressBar topbar_process;

	private ImageView post_type_iv;

	private TextView post_num_tv;

	/**
	 * Banner shown while the bound service reports a topic being posted; post_num_tv shows how
	 * many posts the service holds.
	 */
	private RelativeLayout posting_rl;

	PreferenceUtil pUtil;

	private LayoutInflater mInflater;

	/**
	 * First-visible index from the last scroll that moved in a new direction; comparing it with
	 * the current index decides whether the release button slides out or back in.
	 */
	private int lastvisibleItem = 0;

	/**
	 * 0.0 means no coordinate is known yet; the list requests then reload both values from
	 * preferences before sending them.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;

	private TencentLocationManager mLocationManager; // 定位SDK的管理器

	/**
	 * Reads id and title from the arguments (both "" when there are none), starts on the "new"
	 * sort, and asks for a location fix. onAttach has already stored activity by this point, which
	 * PreferenceUtil needs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		id = b != null ? b.getString("id") : "";
		title = b != null ? b.getString("title") : "";
		stype = "new";

		imageLoader = ImageLoader.getInstance();
		pUtil = PreferenceUtil.getInstance(activity);
		refreshLocation(); // 刷新定位
	}

	/**
	 * 刷新地图定位
	 */
	private void refreshLocation() {
		// Removing this listener before requesting again keeps repeated calls from registering it
		// twice. The 1000 * 60 * 2 interval is 120000 ms, but onLocationChanged removes updates
		// after its first callback, so each call yields at most one fix.
		mLocationManager = TencentLocationManager.getInstance(getActivity());
		// 停止位置更新
		mLocationManager.removeUpdates(this);

		// 设置坐标系为 WGS-84
		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_WGS84);
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setInterval(1000 * 60 * 2);
		mLocationManager.requestLocationUpdates(request, this);
	}
	/**
	 * On a successful fix the coordinates go into the fields and, as strings, into preferences
	 * under the two keys that getLovesList and getTopicToPicture read back when the fields are
	 * still 0.0. Updates are removed whatever the error code, so a failed fix also ends this
	 * request.
	 */
	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		if (error == TencentLocation.ERROR_OK) {
			Utils.Log("longitude:" + location.getLongitude() + " , latitude:" + location.getLatitude());
			if(pUtil != null){
				pUtil.saveString("SP_LOCATION_LONGITUDE", String.valueOf(location.getLongitude()));
				pUtil.saveString("SP_LOCATION_LATITUDE", String.valueOf(location.getLatitude()));
			}
			this.longitude = location.getLongitude();
			this.latitude = location.getLatitude();
		}
		mLocationManager.removeUpdates(this);
	}

	/**
	 * Required by the listener interface; status changes are ignored.
	 */
	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	
	}

	/**
	 * Host activity stored in onAttach; it is the context for requests, toasts, receivers and
	 * service binding, including callbacks that arrive after the view is gone.
	 */
	Activity activity;

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so the field is set before onCreate runs.
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * Builds the title bar, sort tabs, loading overlay, list and header, then starts the first
	 * list-mode load and the header request and registers the receivers. Both adapters are dropped
	 * here so the first results after a recreated view attach a new adapter to the new ListView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// 填充fragement布局
		View view = inflater.inflate(R.layout.theme_detail_frag, null);
		initTitleView(view);
		initStypeView(view);

		// 加载等待界面
		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

		ptrLv = (PullToRefreshListView) view.findViewById(R.id.lv_item_loves);
		// 是否可以上拉加载
		ptrLv.setPullLoadEnabled(false);
		// 是否滑动到底部自动加载
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		// Both directions go to whichever mode isRect selects: pull-down reloads page 1, and
		// pull-up (fired by scrolling to the bottom, since scroll loading is on) asks for the next
		// page.
		ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (isRect) {
					getTopicToPicture(false);
				} else {
					getLovesList(false);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRect) {
					getTopicToPicture(true);
				} else {
					getLovesList(true);
				}
			}
		});

		// The header is inflated before its data is requested so its views exist when the response
		// arrives; initTopData adds it to the ListView only after a successful parse.
		initHeaderView(inflater);
		initHeaderData();

		if (sladapter != null) {
			sladapter = null;
		}
		if (mAdapter != null) {
			mAdapter = null;
		}

		// The first load is in list mode, matching the list page size and the initial rect_iv
		// state.
		getLovesList(false);
		initReceiver();

		// Drives two effects from the first visible index: the sort tabs fade in or out, and the
		// release button slides in or out.
		ptrLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Index 0 is the header, so the tabs fade in over 300 ms once the header scrolls
				// off and fade out when it returns. The visibility checks keep a new animation
				// from starting on every scroll callback.
				if (firstVisibleItem > 0) {
					if (stypeLL.getVisibility() == View.GONE) {
						alphaAnimation = new AlphaAnimation(0, 1);
						alphaAnimation.setDuration(300);
						alphaAnimation.setFillAfter(true);
						stypeLL.startAnimation(alphaAnimation);
						stypeLL.setVisibility(View.VISIBLE);
						clearAnim(alphaAnimation, stypeLL);

					}
				} else {
					if (stypeLL.getVisibility() == View.VISIBLE) {
						alphaAnimation = new AlphaAnimation(1, 0);
						alphaAnimation.setDuration(300);
						alphaAnimation.setFillAfter(true);
						stypeLL.startAnimation(alphaAnimation);
						stypeLL.setVisibility(View.GONE);
						clearAnim(alphaAnimation, stypeLL);

					}
				}

				// Scrolling down (index grows, e.g. 3 to 5) slides the release button 80 dp down
				// over 500 ms and stores 5. Scrolling back (5 to 4) slides it up again and stores
				// 4. Equal indexes change nothing.
				if (firstVisibleItem > lastvisibleItem) {

					if (releaseBtn.getVisibility() == View.VISIBLE) {
						translateAnimation = new TranslateAnimation(0, 0, 0,
								Utils.dipToPx(activity, 80));
						translateAnimation.setDuration(500);
						translateAnimation.setFillAfter(true);
						releaseBtn.startAnimation(translateAnimation);
						releaseBtn.setVisibility(View.GONE);
						clearAnim(translateAnimation, releaseBtn);

					}
					lastvisibleItem = firstVisibleItem;
				}
				if (lastvisibleItem > firstVisibleItem) {
					if (releaseBtn.getVisibility() == View.GONE) {
						translateAnimation = new TranslateAnimation(0, 0,
								Utils.dipToPx(activity, 80), 0);
						translateAnimation.setDuration(500);
						translateAnimation.setFillAfter(true);
						releaseBtn.startAnimation(translateAnimation);
						releaseBtn.setVisibility(View.VISIBLE);
						clearAnim(translateAnimation, releaseBtn);
					}
					lastvisibleItem = firstVisibleItem;
				}

			}
		});
		return view;
	}

	/**
	 * Null until onServiceConnected. The long-click and click handlers check for null, while
	 * updateThread only starts after the service is set.
	 */
	LovesService mService;

	/**
	 * Removing pending callbacks before posting keeps a single polling chain running, because both
	 * onServiceConnected and onResume call this.
	 */
	private void initService() {
		handler.removeCallbacks(updateThread);
		handler.post(updateThread);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; the polling runnable and the
	 * delayed broadcast run there.
	 */
	Handler handler = new Handler();

	/**
	 * Reposts itself every 100 ms until onPause removes it, showing the banner with the service's
	 * post count while a topic is posting and hiding it otherwise.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			if (mService.isTopicPosting()) {
				posting_rl.setVisibility(View.VISIBLE);
				post_num_tv.setText(mService.getPosts().size() + "");
			} else {
				posting_rl.setVisibility(View.GONE);
			}
			handler.postDelayed(updateThread, 100);
		}
	};

	/**
	 * On connect, takes the service from the local binder, hands it the application context and
	 * starts polling. Disconnects are ignored, so mService keeps its last reference.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LovesService, cast the IBinder and get
			// LovesService instance
			LovesService.LocalBinder binder = (LovesService.LocalBinder) service;
			mService = binder.getService();
			mService.setContext(activity.getApplicationContext());
			initService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

		}
	};

	/**
	 * 初始化左右状态选项
	 * 
	 * @param view
	 */
	private void initStypeView(View view) {
		stypeLL = (LinearLayout) view.findViewById(R.id.stype_ll);
		btn_new = (FrameLayout) view.findViewById(R.id.btn_new);
		btn_hot = (FrameLayout) view.findViewById(R.id.btn_hot);
		btn_essence = (FrameLayout) view.findViewById(R.id.btn_essence);
		btn_near = (FrameLayout) view.findViewById(R.id.btn_near);
		btn_new_tv = (TextView) view.findViewById(R.id.btn_new_tv);
		btn_hot_tv = (TextView) view.findViewById(R.id.btn_hot_tv);
		btn_essence_tv = (TextView) view.findViewById(R.id.btn_essence_tv);
		btn_near_tv = (TextView) view.findViewById(R.id.btn_near_tv);

		// All four tabs go to onClick, which sets stype and reloads page 1 of the current mode.
		btn_new.setOnClickListener(this);
		btn_essence.setOnClickListener(this);
		btn_near.setOnClickListener(this);
		btn_hot.setOnClickListener(this);
	}

	/**
	 * 初始化顶部栏标题
	 * 
	 * @param view
	 */
	private void initTitleView(View view) {
		rect_iv = (ImageView) view.findViewById(R.id.rect_iv);
		backBtn = (Button) view.findViewById(R.id.backBtn);
		releaseBtn = (Button) view.findViewById(R.id.release_in_btn);
		rect_iv.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		releaseBtn.setOnClickListener(this);
		// A long press opens ReleaseActivity with hasPic false, while a short press goes through
		// the gallery picker. Both are refused with a toast while the service is posting a topic
		// or a comment. Returning true consumes the press, so the click listener does not fire as
		// well, even when mService is still null.
		releaseBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mService == null) {
					return true;
				}
				if (mService.isTopicPosting()) {
					ToastUtil.showToast(activity, "\u8bf7\u5f85\u540e\u53f0\u8bdd\u9898\u53d1\u5e03\u5b8c\u540e\u518d\u8bd5...");
				} else if (mService.isCommPosting()) {
					ToastUtil.showToast(activity, "\u8bf7\u5f85\u540e\u53f0\u8bc4\u8bba\u53d1\u5e03\u5b8c\u540e\u518d\u8bd5...");
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, ReleaseActivity.class);
					intent.putExtra("loveid", id);
					intent.putExtra("hasPic", false);
					startActivity(intent);
				}
				return true;
			}
		});
		topbar_process = (ProgressBar) view.findViewById(R.id.topbar_process);
		top_title_tv = (TextView) view.findViewById(R.id.top_title_tv);
		top_title_tv.setText(title);

		posting_rl = (RelativeLayout) view.findViewById(R.id.posting_rl);
		post_num_tv = (TextView) view.findViewById(R.id.post_num_tv);
		post_type_iv = (ImageView) view.findViewById(R.id.post_type_iv);

	}

	/**
	 * Any receivers left from an earlier call are unregistered first, so a recreated view does not
	 * leave duplicates attached. Then five receivers are registered on the host activity for their
	 * actions; onDestroy unregisters them.
	 */
	private void initReceiver() {
		if (mReceiver1 != null) {
			getActivity().unregisterReceiver(mReceiver1);
		}
		if (mReceiver2 != null) {
			getActivity().unregisterReceiver(mReceiver2);
		}
		if (mReceiver3 != null) {
			getActivity().unregisterReceiver(mReceiver3);
		}
		if (mReceiver4 != null) {
			getActivity().unregisterReceiver(mReceiver4);
		}
		if (postReceiver != null) {
			getActivity().unregisterReceiver(postReceiver);
		}
		mReceiver1 = new RefreshCommentlist();
		IntentFilter mFilter1 = new IntentFilter("REFRESH_COMMENT");
		getActivity().registerReceiver(mReceiver1, mFilter1);

		mReceiver2 = new RefreshForNewRelease();
		IntentFilter mFilter2 = new IntentFilter("REFRESH_RELEASE");
		getActivity().registerReceiver(mReceiver2, mFilter2);

		mReceiver3 = new RefreshLikeslist();
		IntentFilter mFilter3 = new IntentFilter("REFRESH_LIKE");
		getActivity().registerReceiver(mReceiver3, mFilter3);

		mReceiver4 = new RefreshTopicList();
		IntentFilter mFilter4 = new IntentFilter("REFRESH_SQUARELIST");
		getActivity().registerReceiver(mReceiver4, mFilter4);

		postReceiver = new PostServiceCV();
		IntentFilter mFilter5 = new IntentFilter("SERVICE_POST_BC");
		getActivity().registerReceiver(postReceiver, mFilter5);
	}

	/**
	 * Handles REFRESH_RELEASE, which PostServiceCV also sends after a successful post. It reloads
	 * page 1 of the current mode and the header, whose counters may have changed.
	 */
	class RefreshForNewRelease extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// 更新,响应被激发后执行的代码
			if (intent.getAction().equals("REFRESH_RELEASE")) {
				if (isRect) {
					getTopicToPicture(false);
					initHeaderData();
				} else {
					getLovesList(false);
					initHeaderData();
				}
			}
		}
	}

	/**
	 * Expects extras "tid", "comment_num" and a serialized TopicDetails under "comment". Each item
	 * whose id equals tid is updated, since neither loop breaks after a match.
	 */
	class RefreshCommentlist extends BroadcastReceiver {
		private HashMap<String, String> map;

		public void onReceive(Context context, Intent intent) {
			// 更新,响应被激发后执行的代码

			String tid = intent.getStringExtra("tid");
			String comments = intent.getStringExtra("comment_num");
			TopicDetails topic = (TopicDetails) intent
					.getSerializableExtra("comment");

			for (int i = 0; squareList != null && i < squareList.size(); i++) {
				if (squareList.get(i).getId().equals(tid)) {
					map = new HashMap<String, String>();
					map.put("uid", topic.getUid());
					map.put("face", topic.getFace());
					map.put("content", topic.getContent());
					// Keeps the preview list from growing once it has two or more entries. With 2
					// entries, one is removed and one added, so 2 remain; with 0 or 1 it grows by
					// one. The newest comment always goes first.
					if (squareList.get(i).getNewComment().size() > 1) {
						squareList.get(i).getNewComment()
								.remove(squareList.get(i).getNewComment().size() - 1);
					}
					squareList.get(i).getNewComment().add(0, map);
					squareList.get(i).setComments(comments);
					if (sladapter != null) {
						sladapter.notifyDataSetChanged();
					}
				}
			}

			for (int i = 0; topicList != null && i < topicList.size(); i++) {
				if (topicList.get(i) instanceof ActivitiesDetailTopicPicture) {
					ActivitiesDetailTopicPicture udct = (ActivitiesDetailTopicPicture) topicList
							.get(i);
					if (udct.getId().equals(tid)) {
						udct.setComments(comments);
						// Removing and re-adding at the same index puts the same object back in
						// place; the adapter is then told to redraw.
						topicList.remove(i);
						topicList.add(i, udct);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	}

	/**
	 * Expects "tid", "uid", "like", "face" and "mfrom". A like value of "0" means unlike; any
	 * other value means like.
	 */
	class RefreshLikeslist extends BroadcastReceiver {
		private HashMap<String, String> map;
		private ActivitiesDetailTopicPicture udct;
		private Integer currlks;

		public void onReceive(Context context, Intent intent) {
			// 更新,响应被激发后执行的代码
			String tid = intent.getStringExtra("tid");
			String uid = intent.getStringExtra("uid");
			String like = intent.getStringExtra("like");
			String face = intent.getStringExtra("face");
			String mfrom = intent.getStringExtra("mfrom");

			for (int i = 0; squareList != null && i < squareList.size(); i++) {
				if (squareList.get(i).getId().equals(tid)) {

					// Unlike drops the preview entries with this uid, lowers the count by one per
					// entry removed and clears islike.
					if ("0".equals(like)) {

						for (int j = 0; j < squareList.get(i).getNewLike()
								.size(); j++) {
							if (uid.equals(squareList.get(i).getNewLike()
									.get(j).get("uid"))) {
								squareList.get(i).getNewLike().remove(j);
								squareList.get(i).setLikes(
										(Integer.valueOf(squareList.get(i)
												.getLikes()) - 1) + "");
								squareList.get(i).setIslike("0");
							}
						}
					} else {
						map = new HashMap<String, String>();
						map.put("uid", uid);
						map.put("face", face);
						// HashMap equality compares entries, so a {uid, face} pair already in the
						// preview is neither added again nor counted twice.
						if (!squareList.get(i).getNewLike().contains(map)) {
							squareList.get(i).getNewLike().add(0, map);
							squareList.get(i).setLikes(
									(Integer.valueOf(squareList.get(i)
											.getLikes()) + 1) + "");
							squareList.get(i).setIslike("1");
						}
					}
					// No redraw when mfrom equals "NewLoveDetail", the same tag initList passes to
					// SquareListAdapter; mfrom must be present, because equals is called on it.
					if (!mfrom.equals("NewLoveDetail") && sladapter != null) {
						sladapter.notifyDataSetChanged();
					}
				}
			}

			for (int i = 0; topicList != null && i < topicList.size(); i++) {
				if (topicList.get(i) instanceof ActivitiesDetailTopicPicture) {
					udct = (ActivitiesDetailTopicPicture) topicList.get(i);
					if (udct.getId().equals(tid)) {
						// Grid items only carry a count, so it moves by one whatever the earlier
						// state: "12" with like "1" becomes "13", and with like "0" becomes "11".
						currlks = Integer.valueOf(udct.getLikes());
						if ("0".equals(like)) {
							currlks = currlks - 1;
						} else {
							currlks = currlks + 1;
						}
						udct.setLikes(currlks + "");
						topicList.remove(i);
						topicList.add(i, udct);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	}

	/**
	 * Expects "tid", "dotype" and "fwtype". In list mode, dotype "0" sets the follow flag from
	 * fwtype ("0" stays "0", anything else gives "1"), and any other dotype removes the item. Only
	 * the first match is handled.
	 */
	class RefreshTopicList extends BroadcastReceiver {
		private ActivitiesDetailTopicPicture udct;

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("REFRESH_SQUARELIST")) {
				// 更新,响应被激发后执行的代码
				String tid = intent.getStringExtra("tid");
				String dotype = intent.getStringExtra("dotype");
				String fwtype = intent.getStringExtra("fwtype");
				for (int i = 0; squareList != null && i < squareList.size(); i++) {
					if (squareList.get(i).getId().equals(tid)) {
						if (dotype.equals("0")) {
							if (fwtype.equals("0")) {
								squareList.get(i).setIsfollow("0");
							} else {
								squareList.get(i).setIsfollow("1");
							}
						} else {
							squareList.remove(i);
						}
						if (sladapter != null) {
							sladapter.notifyDataSetChanged();
						}
						break;
					}
				}

				// Grid items carry no follow flag, so only dotype "1" changes anything here: the
				// first matching item is removed and the method returns.
				for (int i = 0; topicList != null && i < topicList.size(); i++) {
					if (topicList.get(i) instanceof ActivitiesDetailTopicPicture) {
						udct = (ActivitiesDetailTopicPicture) topicList.get(i);
						if (udct.getId().equals(tid)) {
							if (dotype.equals("1")) {
								topicList.remove(i);
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only type 0 results are handled. With stat 1 the share step runs when isShare is set, and
	 * one second later REFRESH_RELEASE is broadcast so RefreshForNewRelease reloads the screen.
	 * Any other stat shows the reason text.
	 */
	class PostServiceCV extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// 更新,响应被激发后执行的代码
			if (intent.getAction().equals("SERVICE_POST_BC")) {

				int type = intent.getIntExtra("type", 0);
				int stat = intent.getIntExtra("stat", 0);
				if (type == 0) {
					String reason = intent.getStringExtra("reason");
					boolean isShare = intent.getBooleanExtra("isShare", false);
					if (stat == 1) {
						if(isShare){
							initShareData(activity, reason);
						}
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent("REFRESH_RELEASE");
								activity.sendBroadcast(intent);
							}
						}, 1000);
					} else {
						ToastUtil.showToast(activity, reason);
					}
					// The banner is hidden first and shown again only if the service still reports
					// a topic posting, with its remaining count.
					posting_rl.setVisibility(View.GONE);
					if (mService.isTopicPosting()) {
						posting_rl.setVisibility(View.VISIBLE);
						post_num_tv.setText(mService.getPosts().size() + "");
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the identity of the clicked view; every branch compares against a field set
	 * while building the views.
	 */
	@Override
	public void onClick(View v) {
		// The failure view acts as retry: show the spinner, then reload the header and page 1 of
		// the current mode.
		if (v == loadfailView) {
			initLoading();
			initHeaderData();
			if (isRect) {
				getTopicToPicture(false);
			} else {
				getLovesList(false);
			}

		} else if (v == ldur_all_user_tv) {
			Intent intent = new Intent();
			intent.setClass(activity, LoversActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		} else if (v == this.love_detail_like_iv) {
			// The button stays disabled until joinTheme's callback re-enables it, so taps cannot
			// overlap. The label flips before the request, and joinTheme's failure path flips it
			// back.
			love_detail_like_iv.setEnabled(false);
			if ("关注".equals(love_detail_like_tv.getText().toString())) {
				love_detail_like_tv.setText("取消");
				joinTheme("/api_find_theme/join");
			} else {
				love_detail_like_tv.setText("关注");
				joinTheme("/api_find_theme/quit");
			}

		} else if (v == backBtn) {
			// When the static MainActivity.bottomLL is null, MainActivity is started before this
			// screen closes. The cast requires the host activity to be a NewLoveDetail.
			if (MainActivity.bottomLL == null) {
				startActivity(new Intent(activity, MainActivity.class));
			}
			((NewLoveDetail) activity).finish();
		} else if (v == releaseBtn && mService != null) {
			if (mService.isTopicPosting()) {
				ToastUtil.showToast(activity, "\u8bf7\u5f85\u540e\u53f0\u8bdd\u9898\u53d1\u5e03\u5b8c\u540e\u518d\u8bd5...");
			} else if (mService.isCommPosting()) {
				ToastUtil.showToast(activity, "\u8bf7\u5f85\u540e\u53f0\u8bc4\u8bba\u53d1\u5e03\u5b8c\u540e\u518d\u8bd5...");
			} else {
				App.getInstance().getSelectedImageList().clear();
				App.getInstance().getReleaseImages().clear();
				Intent intent = new Intent();
				intent.setClass(activity, GallerySelectActivity.class);
				intent.putExtra("gtype", "tpost");
				intent.putExtra("loveid", id);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}

		} else if (v == rect_iv) {
			// Switches modes by dropping the target mode's adapter so the loaded page attaches a
			// fresh one to the ListView, replacing the other adapter. isRect flips after the
			// request is sent, but the response is handled asynchronously, so later callbacks see
			// the new mode.
			if (isRect) {
				rect_iv.setBackgroundResource(R.drawable.love_rect_view_btn);
				sladapter = null;
				getLovesList(false);
				isRect = false;
			} else {
				rect_iv.setBackgroundResource(R.drawable.love_list_view_btn);
				mAdapter = null;
				getTopicToPicture(false);
				isRect = true;
			}
		} else if (v == btn_near) {
			// Each tab resets all four labels to gray, highlights itself, stores its sort type and
			// reloads.
			initStypeTextColor();
			btn_near_tv
					.setTextColor(getResources().getColor(R.color.title_top_bar_color));
			stype = "near";
			initData();
		} else if (v == btn_new) {
			initStypeTextColor();
			btn_new_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
			stype = "new";
			initData();
		} else if (v == btn_hot) {
			initStypeTextColor();
			btn_hot_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
			stype = "hot";
			initData();
		} else if (v == btn_essence) {
			initStypeTextColor();
			btn_essence_tv
					.setTextColor(getResources().getColor(R.color.title_top_bar_color));
			stype = "essence";
			initData();
		} 
	}

	/**
	 * Reloads page 1 of the current mode after dropping its adapter, so results for a new sort
	 * type attach to a new adapter.
	 */
	private void initData() {
		if (isRect) {
			mAdapter = null;
			getTopicToPicture(false);
		} else {
			sladapter = null;
			getLovesList(false);
		}
	}

	private void initStypeTextColor() {
		btn_new_tv.setTextColor(getResources().getColor(R.color.deep_gray));
		btn_hot_tv.setTextColor(getResources().getColor(R.color.deep_gray));
		btn_essence_tv.setTextColor(getResources().getColor(R.color.deep_gray));
		btn_near_tv.setTextColor(getResources().getColor(R.color.deep_gray));
	}

	/**
	 * 加入话题/退出话题
	 */
	private void joinTheme(final String themeApi) {
		// themeApi is the path suffix for either joining or quitting. On ret "0" the header is
		// reloaded, and initTopData then sets the label from the server's isjoin value. On another
		// ret the message is shown and the flipped label stays. A failure restores the label that
		// was shown before the tap. The button is re-enabled in every case, including a
		// JSONException.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET,
				"http://api.backend.example" + themeApi, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						topbar_process.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						topbar_process.setVisibility(View.GONE);
						ToastUtil.showToast(activity, R.string.request_faild);
						love_detail_like_tv.setText(themeApi.equals("/api_find_theme/join") ? "关注" : "取消");
						love_detail_like_iv.setEnabled(true);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equals(ret)) {
								if(themeApi.equals("/api_find_theme/join")){
									ToastUtil.showToast(activity, R.string.join_something_success_string);
								}else{
									ToastUtil.showToast(activity, R.string.cancel_something_success_string);
								}
								initHeaderData();
								loveHeaderView.invalidate();
							} else {
								ToastUtil.showToast(activity, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						love_detail_like_iv.setEnabled(true);
						topbar_process.setVisibility(View.GONE);

					}
				});
	}

	/**
	 * Checks loadingView because onDestroy sets it to null.
	 */
	private void initLoading() {
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(LinearLayout.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化HeadView
	 */
	private void initHeaderView(LayoutInflater inflater) {
		// Inflated without a parent; it is attached as a list header only by initTopData.
		loveHeaderView = inflater.inflate(R.layout.love_detail_header, null);
		love_main_img_iv = (ImageView) loveHeaderView
				.findViewById(R.id.love_main_img_iv);
		love_detail_like_iv = (ImageView) loveHeaderView
				.findViewById(R.id.love_detail_like_iv);
		love_detail_like_iv.setOnClickListener(this);
		love_detail_like_tv = (TextView) loveHeaderView
				.findViewById(R.id.love_detail_like_tv);
		love_detail_topic_tv = (TextView) loveHeaderView
				.findViewById(R.id.love_detail_topic_tv);
		love_detail_look_tv = (TextView) loveHeaderView
				.findViewById(R.id.love_detail_look_tv);
		love_detail_desc_tv = (TextView) loveHeaderView
				.findViewById(R.id.love_detail_desc_tv);
		ldur_user_count_tv = (TextView) loveHeaderView
				.findViewById(R.id.ldur_user_count_tv);
		ldur_all_user_tv = (TextView) loveHeaderView
				.findViewById(R.id.ldur_all_user_tv);
		ldur_all_user_tv.setOnClickListener(this);
		love_detail_user_ll = (LinearLayout) loveHeaderView
				.findViewById(R.id.love_detail_user_ll);
	}

	/**
	 * Last parsed header response, from either the network or the cache.
	 */
	private ThemeDetailBean themeDetailBean;

	/**
	 * 获取顶部头数据
	 */
	private void initHeaderData() {
		// On success, the response is shown through initTopData and cached only when ret is "0",
		// so error replies never replace a good cached copy. On failure, the cached copy is shown
		// when there is one.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET,
				"http://api.backend.example/api_find_theme/detail",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						topbar_process.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						topbar_process.setVisibility(View.GONE);
						if (pUtil != null) {
							String result = pUtil.getString("http://api.zenrerel.com"
									+ "/api_find_theme/detail" + id, "");
							if (result != null && !result.equals("")) {
								initTopData(result);
							}
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Utils.Log("header data :" + result);
						initTopData(result);
						topbar_process.setVisibility(View.GONE);
						if (pUtil != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									pUtil.saveString(
											"http://api.zenrerel.com"
													+ "/api_find_theme/detail"
													+ id,
											result);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * A response Gson cannot parse gives a null bean and is ignored. A non-"0" ret shows the
	 * server message. An isjoin of "0" shows the join label; any other value shows the quit label.
	 */
	private void initTopData(String result) {
		themeDetailBean = GsonTools.changeGsonToBean(result,
				ThemeDetailBean.class);
		if (themeDetailBean != null) {
			if ("0".equals(themeDetailBean.ret)) {
				if ("0".equals(themeDetailBean.data.theme.isjoin)) {
					love_detail_like_tv.setText("关注");
				} else {
					love_detail_like_tv.setText("取消");
				}
				love_detail_topic_tv.setText(Utils
						.topicPicture(themeDetailBean.data.theme.topics));
				love_detail_look_tv.setText(Utils
						.lookNumber(themeDetailBean.data.theme.hits));
				love_detail_desc_tv.setText(themeDetailBean.data.theme.tdesc);
				ldur_user_count_tv.setText("("
						+ Utils.formatHits(themeDetailBean.data.theme.joins)
						+ ")");
				imageLoader.displayImage(
						themeDetailBean.data.theme.picture + Constant.IMAGE_WEBP,
						love_main_img_iv,
						ImageLoaderUtils.getDisplayImageOptions("picture"),
						new AnimateFirstDisplayListener());

				Utils.Log("themeDetailBean.data.theme.user.size()"
						+ themeDetailBean.data.theme.user.size());
				// Clearing first keeps repeated header loads from stacking avatar rows.
				love_detail_user_ll.removeAllViews();
				for (int i = 0; i < themeDetailBean.data.theme.user.size(); i++) {
					// Caps the row at seven avatars, indexes 0 to 6.
					if (i == 7) {
						break;
					}

					final ThemeDetailBean.User user = themeDetailBean.data.theme.user
							.get(i);
					loveHeaderUserView = mInflater.inflate(
							R.layout.love_detail_header_user, null);
					lv_detail_user_icon = (ImageView) loveHeaderUserView
							.findViewById(R.id.lv_detail_user_icon);
					queen_icon = (ImageView) loveHeaderUserView
							.findViewById(R.id.lv_detail_user_icon_header);
					queen_icon.setVisibility(View.GONE);
					// The first two members get distinct badge images; everyone else has the badge
					// hidden.
					if (i == 0) {
						queen_icon.setVisibility(View.VISIBLE);
						queen_icon.setImageResource(R.drawable.queen_01);
					} else if (i == 1) {
						queen_icon.setVisibility(View.VISIBLE);
						queen_icon.setImageResource(R.drawable.queen_02);
					}

					imageLoader.displayImage(
							user.face + Constant.IMAGE_WEBP_W60,
							lv_detail_user_icon,
							ImageLoaderUtils.getDisplayImageOptions("round"));
					love_detail_user_ll.addView(loveHeaderUserView);
					// user is final and local to each pass, so each avatar's click opens
					// UserDetailActivity for its own member.
					lv_detail_user_icon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(activity,
									UserDetailActivity.class);
							intent.putExtra("uid", user.uid);
							activity.startActivity(intent);
						}
					});
				}
				// Adds the header only while the list has none, so later header loads reuse the
				// header already attached.
				if (ptrLv != null && ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
					ptrLv.getRefreshableView().addHeaderView(loveHeaderView);
				}
			} else {
				ToastUtil.showToast(activity, themeDetailBean.msg);
			}
		}
	}

	/**
	 * false means list mode with sladapter; true means grid mode with mAdapter. The refresh
	 * listener, receivers and retry read it to choose a loader.
	 */
	boolean isRect = false;

	/**
	 * Requests 50 posts per page with the current sort and coordinates, then hands the response to
	 * parseListData. Page bookkeeping follows the rule on field p.
	 */
	private void getLovesList(final boolean loadMore) {
		if (!loadMore) {
			p = 1;
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);
		paraMap.put("p", p + "");
		paraMap.put("ps", "50");
		// If either coordinate is still 0.0, both are reloaded from preferences; with nothing
		// stored the "0.0" default is sent.
		if(longitude == 0.0 || latitude == 0.0){
			if(pUtil != null){
				longitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
				latitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));
			}
		}
		paraMap.put("lat", latitude + "");
		paraMap.put("long", longitude + "");
		paraMap.put("stype", stype);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET,
				"http://api.backend.example/api_find_theme/topic/type-list", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						topbar_process.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (loadMore) {
							p--;
						}
						ToastUtil.showToast(activity, R.string.request_faild);
						topbar_process.setVisibility(View.GONE);
						// Without preferences the load simply fails. With a cached copy, it is
						// parsed only if nothing has been parsed yet. Otherwise the content
						// already on screen is kept and the load reported as successful, so the
						// overlay hides.
						if (pUtil == null) {
							isLoadSuccess = false;
							onLoaded();
						} else {
							String result = pUtil
									.getString("http://api.zenrerel.com"
											+ "/api_find_theme/topic/type-list"
											+ id, "");
							if (result != null && !result.equals("")) {
								if (!isLoadData) {
									parseListData(result, loadMore);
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
						Utils.Log("getLovesList:" + result);
						parseListData(result, loadMore);
						if (pUtil != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									JSONArray listArr = jsonObject
											.optJSONObject("data").optJSONArray(
													"topic");
									// Only responses holding at least one topic are cached, so the
									// cached copy is the most recent non-empty page of any number.
									if (listArr != null && listArr.length() > 0) {
										pUtil.saveString("http://api.zenrerel.com"
												+ "/api_find_theme/topic/type-list"
												+ id, result);

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						topbar_process.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Set by the first parseListData call; afterwards a failed request keeps the shown list
	 * instead of replacing it with the cached copy.
	 */
	boolean isLoadData = false;

	/**
	 * A refresh empties squareList before parsing; a load-more appends. Any exception while
	 * parsing, such as a topic missing one of the nested arrays, lands in the catch and marks the
	 * load failed. Items added before the exception stay in the list.
	 */
	private void parseListData(String result, boolean loadMore) {
		isLoadData = true;
		HashMap<String, String> map;
		try {
			if (!loadMore) {
				if (squareList == null) {
					squareList = new ArrayList<SquareItem>();
				} else {
					squareList.clear();
				}
			}
			JSONObject jsonObject = new JSONObject(result);
			String ret = jsonObject.optString("ret");
			String msg = jsonObject.optString("msg");
			if ("0".equalsIgnoreCase(ret)) {
				JSONArray listArr = jsonObject.optJSONObject("data")
						.optJSONArray("topic");
				for (int i = 0; i < listArr.length(); i++) {
					JSONObject squareObject = listArr.optJSONObject(i);
					// This local id is the post's own id and shadows the theme id field within the
					// loop.
					String id = squareObject.optString("id");
					String uid = squareObject.optString("uid");
					JSONArray thumbArr = squareObject.optJSONArray("thumb");
					ArrayList<String> thumb = new ArrayList<String>();
					for (int j = 0; j < thumbArr.length(); j++) {
						thumb.add(thumbArr.optString(j));
					}
					String dateline = squareObject.optString("dateline");
					String comments = squareObject.optString("comments");
					String likes = squareObject.optString("likes");
					JSONArray newlikeArr = squareObject.optJSONArray("new_like");
					ArrayList<HashMap<String, String>> newLike = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < newlikeArr.length(); j++) {
						JSONObject newlikeObject = newlikeArr.optJSONObject(j);
						map = new HashMap<String, String>();
						map.put("uid", newlikeObject.optString("uid"));
						map.put("face", newlikeObject.optString("face"));
						newLike.add(map);
					}
					JSONArray newCommentArr = squareObject
							.optJSONArray("new_comment");
					ArrayList<HashMap<String, String>> newComment = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < newCommentArr.length(); j++) {
						JSONObject newCommentObject = newCommentArr
								.optJSONObject(j);
						map = new HashMap<String, String>();
						map.put("uid", newCommentObject.optString("uid"));
						map.put("nickname", newCommentObject.optString("nickname"));
						map.put("face", newCommentObject.optString("face"));
						map.put("content", newCommentObject.optString("content"));
						newComment.add(map);
					}
					String content = squareObject.optString("content");
					String islike = squareObject.optString("islike");
					String isfollow = squareObject.optString("isfollow");
					JSONArray tagsArray = squareObject.optJSONArray("tags");
					ArrayList<String> tags = new ArrayList<String>();
					for (int j = 0; j < tagsArray.length(); j++) {
						tags.add(tagsArray.optString(j));
					}
					JSONArray doyenArray = squareObject.optJSONArray("doyen");
					ArrayList<String> doyen = new ArrayList<String>();
					for (int j = 0; j < doyenArray.length(); j++) {
						doyen.add(doyenArray.optString(j));
					}
					String nickname = squareObject.optString("nickname");
					String face = squareObject.optString("face");
					String distance = squareObject.optString("distance");
					String location = squareObject.optString("location");
					String typeId = squareObject.optString("typeid");
					String lv = squareObject.optString("lv");
					SquareItem square = new SquareItem(id, uid, thumb, dateline,
							comments, likes, newLike, newComment, content,
							islike, isfollow, tags, doyen, nickname, face,
							typeId, distance, "", "", lv, location, "", "");
					// contains relies on SquareItem's equals, so an item matching one already
					// loaded is not added twice.
					if (squareList != null && !squareList.contains(square)) {
						squareList.add(square);
					}
				}

				initList(listArr, loadMore);
			} else {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				isLoadSuccess = false;
				onLoaded();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isLoadSuccess = false;
			onLoaded();
		}

	}

	/**
	 * Creates and attaches the adapter if there is none, otherwise redraws when the list is
	 * non-empty, then ends the loading state. More data is assumed unless a refresh returns fewer
	 * than 8 topics (5 topics stops load-more, 50 allows it), or a load-more returns none after
	 * the first empty load-more.
	 */
	private void initList(JSONArray listArr, boolean loadMore) {
		Utils.Log("sladapter:" + sladapter);
		if (sladapter == null) {
			if (ptrLv != null && activity != null) {
				sladapter = new SquareListAdapter(activity, activity, squareList,
						imageLoader, "NewLoveDetail");
				ptrLv.getRefreshableView().setAdapter(sladapter);
			}
		} else {
			if (squareList != null && squareList.size() > 0) {
				sladapter.notifyDataSetChanged();
			}
		}
		isLoadSuccess = true;
		onLoaded();

		if (loadMore) {
			if (listArr != null && listArr.length() == 0) {
				if (ptrLv != null) {
					if (!isFirst) {
						ptrLv.setHasMoreData(false);
					}
				}
				isFirst = false;
			} else {
				if (ptrLv != null) {
					ptrLv.setHasMoreData(true);
				}
			}
		} else {
			if (ptrLv != null) {
				if (listArr.length() < 8) {
					ptrLv.setHasMoreData(false);
				} else {
					ptrLv.setHasMoreData(true);
				}
			}
		}
		setLastUpdateTime();
	}

	/**
	 * Grid twin of getLovesList: 30 posts per page from the picture endpoint, parsed by
	 * parseRectData, with its own cache key and isRectLoadData flag.
	 */
	private void getTopicToPicture(final boolean loadMore) {
		if (!loadMore) {
			p = 1;
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);
		paraMap.put("p", p + "");
		paraMap.put("ps", "30");
		if(longitude == 0.0 || latitude == 0.0){
			if(pUtil != null){
				longitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
				latitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));
			}
		}
		paraMap.put("lat", latitude + "");
		paraMap.put("long", longitude + "");
		paraMap.put("stype", stype);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET,
				"http://api.backend.example/api_find_theme/topic/type-pic", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						topbar_process.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (loadMore) {
							p--;
						}
						ToastUtil.showToast(activity, R.string.request_faild);
						topbar_process.setVisibility(View.GONE);
						if (pUtil == null) {
							isLoadSuccess = false;
							onLoaded();
						} else {
							String result = pUtil
									.getString("http://api.zenrerel.com"
											+ "/api_find_theme/topic/type-pic"
											+ id, "");
							if (result != null && !result.equals("")) {
								if (!isRectLoadData) {
									parseRectData(result, loadMore);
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
						Utils.Log("rect data :" + result);
						parseRectData(result, loadMore);
						topbar_process.setVisibility(View.GONE);
						if (pUtil != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									JSONArray listArr = jsonObject
											.optJSONObject("data").optJSONArray(
													"topic");
									if (listArr != null && listArr.length() > 0) {
										pUtil.saveString("http://api.zenrerel.com"
												+ "/api_find_theme/topic/type-pic"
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
	 * Grid-mode counterpart of isLoadData, set by the first parseRectData call.
	 */
	boolean isRectLoadData = false;

	/**
	 * A refresh empties topicList before parsing; a load-more appends. Each topic becomes one flat
	 * picture item, and on ret "0" the list goes to initTopicToPicture.
	 */
	private void parseRectData(String result, boolean loadMore) {
		isRectLoadData = true;
		String topicId, uid, thumb, comments, likes, face, pics;
		ActivitiesDetailTopicPicture topic;
		try {
			if (!loadMore) {
				if (topicList == null) {
					topicList = new ArrayList<ActivitiesDetailTopicPicture>();
				} else {
					topicList.clear();
				}
			}
			JSONObject jsonObject = new JSONObject(result);
			String ret = jsonObject.optString("ret");
			if ("0".equalsIgnoreCase(ret)) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				JSONArray listArr = dataObject.optJSONArray("topic");
				for (int i = 0; i < listArr.length(); i++) {

					JSONObject topicObject = listArr.optJSONObject(i);
					topicId = topicObject.optString("id");
					uid = topicObject.optString("uid");
					thumb = topicObject.optString("thumb");
					comments = topicObject.optString("comments");
					likes = topicObject.optString("likes");
					face = topicObject.optString("face");
					pics = topicObject.optString("pics");
					topic = new ActivitiesDetailTopicPicture(topicId, uid,
							thumb, comments, likes, face, pics);
					topicList.add(topic);
				}
				initTopicToPicture(topicList, listArr);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter is the topicList field itself. An empty page disables more data only after the
	 * first empty page has passed, as with isFirst; any non-empty page, refresh or load-more,
	 * keeps load-more enabled.
	 */
	private void initTopicToPicture(
			ArrayList<ActivitiesDetailTopicPicture> topicList, JSONArray listArr) {
		Utils.Log("mAdapter:" + mAdapter);
		if (ptrLv != null && mAdapter == null) {
			mAdapter = new LoveDetailAdapter(activity, topicList);
			ptrLv.getRefreshableView().setAdapter(mAdapter);
		} else {
			if (topicList != null && topicList.size() > 0) {
				mAdapter.notifyDataSetChanged();
			}

		}

		isLoadSuccess = true;
		onLoaded();

		if (listArr != null && listArr.length() == 0) {
			if (ptrLv != null) {
				if (!isFirst) {
					ptrLv.setHasMoreData(false);
				}
			}
			isFirst = false;
		} else {
			if (ptrLv != null) {
				ptrLv.setHasMoreData(true);
			}
		}

		setLastUpdateTime();
	}

	/**
	 * 数据加载完成,解除等待界面和上拉刷新状态.
	 */
	private void onLoaded() {
		// On success the overlay is hidden with its spinner left visible for the next initLoading.
		// On failure the overlay stays with the spinner hidden and the retry view shown. Both
		// refresh directions are completed either way, so no refresh indicator is left running.
		if (loadingView != null) {
			if (isLoadSuccess) {
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(LinearLayout.GONE);
				loadingView.setVisibility(View.GONE);
			} else {
				pb_loading.setVisibility(View.GONE);
				loadfailView.setVisibility(LinearLayout.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		if (ptrLv != null) {
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}

	/**
	 * 设置最后刷新时间
	 */
	private void setLastUpdateTime() {
		// Stamps the pull header with the time text from Utils.getStringDate.
		String text = Utils.getStringDate();

		if (ptrLv != null) {
			ptrLv.setLastUpdatedLabel(text);
		}
	}

	/**
	 * Drops both adapters so that loads after the view is rebuilt attach new adapters to the new
	 * ListView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (sladapter != null) {
			sladapter = null;
		}
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

	/**
	 * The service is started before it is bound, so it keeps running after this fragment unbinds.
	 * If it is already connected, polling restarts, since onPause stopped it. App-wide posting
	 * state (selected images, topic post bean, post text) is reset each time the screen comes
	 * back.
	 */
	@Override
	public void onResume() {
		// Bind to LovesService
		Intent intent = new Intent(activity.getApplicationContext(), LovesService.class);
		activity.startService(intent);
		activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		if (mService != null) initService();

		App.getInstance().getSelectedImageList().clear();
		App.getInstance().setTopicPostBean(null);
		App.getInstance().postString = "";
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the 100 ms polling while the screen is not visible.
		handler.removeCallbacks(updateThread);
	}

	/**
	 * Unbinds the service and unregisters each receiver through the host activity. Then the view,
	 * bean and polling references are dropped; the polling runnable was already removed in
	 * onPause.
	 */
	@Override
	public void onDestroy() {
		Utils.Log("----------主题详情页销毁------------");
		if(mConnection != null){
			activity.unbindService(mConnection);
		}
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
		if(postReceiver != null){
			activity.unregisterReceiver(postReceiver);
		}

		if (loadingView != null) {
			loadingView = null;
		}
		themeDetailBean = null;
		if (ptrLv != null) {
			ptrLv = null;
		}
		updateThread = null;
		super.onDestroy();
	}

}
