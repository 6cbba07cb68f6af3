/*
 * Shows the detail screen of one theme or event, identified by the "id" argument. It loads a
 * header with the theme's description, counters, join state and member avatars, and a paged topic
 * list that can be sorted by new, hot, essence or near. A search bar finds users in the theme by
 * nickname and can then list one user's topics. Successful header and list responses are cached in
 * PreferenceUtil under the endpoint plus id and replayed when a request fails. Broadcast receivers
 * patch the in-memory lists after comments, likes, follows, deletions and new posts. A bound
 * LovesService is polled to show the background-posting banner.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.adapter.SquareListAdapter;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.entity.TopicDetails;
import com.zenrerel.listener.AnimateFirstDisplayListener;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.HDDetailActivity;
import com.zenrerel.taoren.LoversActivity;
import com.zenrerel.taoren.LovesService;
import com.zenrerel.taoren.MainActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.WebViewAct;
import com.zenrerel.taoren.bean.FindThemeUser;
import com.zenrerel.taoren.bean.ThemeDetailBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields shared across callbacks: the page counters p, np and tp, the current
 * sort stype, the lists squareList and sUserTopics behind their adapters, and the last known
 * coordinates. Network callbacks, scroll listeners and broadcast receivers all read and write
 * these fields, so a change to one must keep the others in step.
 */
public class HDFragmentItem extends BaseFragment implements View.OnClickListener, TencentLocationListener {
    /**
     * Set in onAttach, which runs before onCreate, so onCreate and every later callback can use it
     * as the context.
     */
    Activity activity;
    private LinearLayout love_detail_user_ll;
    private TextView love_detail_desc_tv;
    private TextView ldur_all_user_tv;
    private TextView ldur_user_count_tv;
    private TextView love_detail_look_tv;
    private TextView love_detail_topic_tv;
    private TextView love_detail_like_tv;
    private ImageView love_detail_like_iv;
    private RelativeLayout posting_rl;
    private TextView post_num_tv;
    private ImageView post_type_iv;

    private Button backBtn;
    protected LinearLayout loadfailView;
    private LayoutInflater mInflater;
    private PullToRefreshListView ptrLv;// 话题列表视图
    private String stype;
    protected String toTopicUid;
    /**
     * One-based page number of the main topic list. A refresh resets it to 1, a load-more
     * increments it, and a failed load-more decrements it again, so a retry asks for the same
     * page.
     */
    private int p = 1;
    private SquareListAdapter sladapter = null;
    private SquareListAdapter stopicAdapter = null;
    /**
     * Used only by initList on load-more. The first empty load-more page clears this flag without
     * disabling further loading; only a later empty page sets "no more data".
     */
    private boolean isFirst = true;
    /**
     * Last first-visible position seen while scrolling the main list. It is compared with the new
     * position to tell scroll direction for the release button, and it is updated only when the
     * position changes.
     */
    private int lastvisibleItem = 0;
    private ImageView love_main_img_iv;
    private Button releaseBtn;
    private Button comm_topic_tip;

    /**
     * Read by onLoaded to decide between hiding the loading overlay and showing the retry view.
     */
    public boolean isLoadSuccess = true;

    private ImageLoader imageLoader;
    LovesService mService;
    private TextView top_title_tv;
    private String id;
    private String title;
    private TextView s_iv;// 找人按钮
    private RelativeLayout sbarRL;// 搜索条
    private EditText searchBar;// 搜索框内容
    private String scontent;
    private TextView sBtn;// 搜索按钮
    private TencentLocationManager mLocationManager;

    private View loveHeaderView;
    private View loveHeaderUserView;
    private ImageView queen_icon;
    private ImageView lv_detail_user_icon;
    private ProgressBar topbar_process;

    private FrameLayout btn_new;
    private FrameLayout btn_hot;
    private FrameLayout btn_essence;
    private FrameLayout btn_near;
    private TextView btn_new_tv;
    private TextView btn_hot_tv;
    private TextView btn_essence_tv;
    private TextView btn_near_tv;
    private LinearLayout stypeLL;
    private AlphaAnimation alphaAnimation;
    private TranslateAnimation translateAnimation;
    private ArrayList<String> tags;
    private ArrayList<String> doyen;
    /**
     * A value of 0 for either coordinate means "unknown". Request builders then reload both
     * coordinates from the preferences written by onLocationChanged.
     */
    private double longitude = 0;
    private double latitude = 0;
    private JSONObject squareObject;
    private ArrayList<SquareItem> squareList;
    private JSONArray tagsArray;
    private JSONArray doyenArray;
    private JSONArray newlikeArr;
    private JSONArray newCommentArr;
    private JSONObject newlikeObject;
    private JSONObject newCommentObject;
    private ArrayList<HashMap<String, String>> newComment;
    /**
     * One-based page number of the nickname search; its page size is 20.
     */
    private int np = 1;
    protected ProgressBar pb_loading;
    private InputMethodManager inputMethodManager;
    private ListView sptrLv;
    private ArrayList<SquareItem> sUserTopics;
    private SquareItem sTopic;
    private JSONArray sTopicArr;
    private FindThemeUser findThemeUser;
    List<Map<String, String>> sUsers;
    private SimpleAdapter suadapter;
    /**
     * True while the search list shows users, false once a user's topics are shown. It selects
     * what an item click does and which request the search list's load-more sends.
     */
    private boolean isSuser = true;
    private View loadingMoreView;
    private Button bt_load;
    private PostServiceCV postReceiver;
    /**
     * Read from preferences in onCreate. It defaults to true when the key is missing, so the topic
     * tip shows only until initHeaderView stores false.
     */
    Boolean isFirstIn = false;
    PreferenceUtil pUtil;
    private JSONArray thumbArr;
    private ThemeDetailBean themeDetailBean;
    /**
     * Set by parseListData on its first run. After that, a failed list request no longer replays
     * the cached list over data already on screen.
     */
    boolean isLoadData = false;
    protected View loadingView;

    /**
     * Removes any earlier registration of this listener before adding a new one, so the listener
     * is never registered twice. The 120000 ms interval equals 120 s. onLocationChanged
     * unregisters after its first callback, so each call here delivers one location update.
     */
    private void refreshLocation() {
        mLocationManager = TencentLocationManager.getInstance(getActivity());

        // 移除监听位置请求
        mLocationManager.removeUpdates(this);
        // 设置坐标系为 gcj-02
        mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        // 创建定位请求
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(120000); // 设置定位周期(位置监听器回调周期)为120s

        // 注册位置监听器
        mLocationManager.requestLocationUpdates(request, this);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            Utils.Log("longitude:" + location.getLongitude() + " , latitude:" + location.getLatitude());
            // 定位成功
            if (pUtil != null) {
                pUtil.saveString("SP_LOCATION_LONGITUDE", location.getLongitude() + "");
                pUtil.saveString("SP_LOCATION_LATITUDE", location.getLatitude() + "");
            }
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        // 移除监听位置请求
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getArguments();
        id = bundle != null ? bundle.getString("id") : "";
        title = bundle != null ? bundle.getString("title") : "";
        stype = "new";

        imageLoader = ImageLoader.getInstance();
        pUtil = PreferenceUtil.getInstance(activity);

        isFirstIn = pUtil.getBoolean("isFirstIn", true);

        refreshLocation();

    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.hd_frag_item, null);
        initTitleView(view);
        initStypeView(view);
        initSbarView(view);
        loadingView = view.findViewById(R.id.loading_view);
        loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
        loadfailView.setOnClickListener(this);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        ptrLv = (PullToRefreshListView) view.findViewById(R.id.lv_item_loves);
        // Pull-up is off and scroll-load is on, so the next page loads when the list reaches its
        // end, not through a gesture.
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(true);
        setLastUpdateTime();
        // Pull-down reloads page 1 and replaces the list; the scroll-triggered load-more appends
        // the next page.
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getLovesList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getLovesList(true);
            }
        });
        // The header is inflated here but added to the list only when initTopData gets a response
        // with ret "0".
        initHeaderView(inflater);
        initHeaderData();
        // A new ListView is created on every onCreateView, so any old adapter is dropped and
        // initList builds and attaches a fresh one.
        if (null != sladapter) {
			sladapter = null;
        }
        getLovesList(false);
        initReceiver();
        ptrLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // 滚动时切换筛选栏和发布按钮的显隐动画
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first visible position is past 0, the sort bar fades in over 300 ms.
                // When the list returns to position 0, it fades out. The visibility checks keep
                // the animation from restarting on every scroll frame.
                if (firstVisibleItem > 0) {
                    if (stypeLL.getVisibility() == View.GONE) {
                        alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setFillAfter(true);
                        stypeLL.startAnimation(alphaAnimation);
                        stypeLL.setVisibility(View.VISIBLE);
                        clearAnim(alphaAnimation, stypeLL);
                    }
                } else {
                    if (stypeLL.getVisibility() == View.VISIBLE) {
                        alphaAnimation = new AlphaAnimation(1f, 0f);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setFillAfter(true);
                        stypeLL.startAnimation(alphaAnimation);
                        stypeLL.setVisibility(View.GONE);
                        clearAnim(alphaAnimation, stypeLL);
                    }
                }
                // Scrolling down (position rising, for example from 3 to 5) slides the release
                // button 80 dp down over 500 ms and hides it. Scrolling back up (from 5 to 4)
                // slides it back in. lastvisibleItem is updated in both branches, so each change
                // of direction triggers once.
                if (firstVisibleItem > lastvisibleItem) {
                    if (releaseBtn.getVisibility() == View.VISIBLE) {
                        translateAnimation = new TranslateAnimation(0f, 0f, 0f, Utils.dipToPx(activity, 80.0f));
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
                        translateAnimation = new TranslateAnimation(0f, 0f, Utils.dipToPx(activity, 80.0f), 0f);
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
     * The search overlay consumes any touch on itself: it hides the bar, resets the search icon
     * and closes the keyboard. The "load more" footer is inflated once here and added to the
     * search list later by the parsers, only when it has no footer yet.
     */
    private void initSbarView(View view) {
        sbarRL = (RelativeLayout) view.findViewById(R.id.sbar_rl);
        sbarRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sbarRL.setVisibility(View.GONE);
                s_iv.setBackgroundResource(R.drawable.found_search_btn_normal);
                // 隐藏软键盘
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });
        searchBar = (EditText) view.findViewById(R.id.search_bar);
        sBtn = (TextView) view.findViewById(R.id.s_btn);
        sBtn.setOnClickListener(this);
        sptrLv = (ListView) view.findViewById(R.id.s_ptrlv);
        sptrLv.setOnScrollListener(new MyOnScrollListener());
        loadingMoreView = mInflater.inflate(R.layout.get_more, null);
        bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
    }

    /**
     * The four sort tabs share this fragment's onClick. The hot and essence labels are set in
     * code, not in the layout.
     */
    private void initStypeView(View view) {
        stypeLL = (LinearLayout) view.findViewById(R.id.stype_ll);
        btn_new = (FrameLayout) view.findViewById(R.id.btn_new);
        btn_hot = (FrameLayout) view.findViewById(R.id.btn_hot);
        btn_essence = (FrameLayout) view.findViewById(R.id.btn_essence);
        btn_near = (FrameLayout) view.findViewById(R.id.btn_near);
        btn_new_tv = (TextView) view.findViewById(R.id.btn_new_tv);
        btn_hot_tv = (TextView) view.findViewById(R.id.btn_hot_tv);
        btn_hot_tv.setText("人气榜");
        btn_essence_tv = (TextView) view.findViewById(R.id.btn_essence_tv);
        btn_essence_tv.setText("互动榜");
        btn_near_tv = (TextView) view.findViewById(R.id.btn_near_tv);
        btn_new.setOnClickListener(this);
        btn_essence.setOnClickListener(this);
        btn_near.setOnClickListener(this);
        btn_hot.setOnClickListener(this);
    }

    /**
     * The title text comes from the "title" argument read in onCreate. posting_rl and post_num_tv
     * form the banner that updateThread and PostServiceCV show while the service is posting a
     * topic.
     */
    private void initTitleView(View view) {
        // 找人
        s_iv = (TextView) view.findViewById(R.id.s_iv);
        s_iv.setBackgroundResource(R.drawable.found_search_btn_normal);
        s_iv.setOnClickListener(this);
        backBtn = (Button) view.findViewById(R.id.backBtn);
        releaseBtn = (Button) view.findViewById(R.id.release_in_btn);
        backBtn.setOnClickListener(this);
        releaseBtn.setOnClickListener(this);
        topbar_process = (ProgressBar) view.findViewById(R.id.topbar_process);
        top_title_tv = (TextView) view.findViewById(R.id.top_title_tv);
        top_title_tv.setText(title);
        posting_rl = (RelativeLayout) view.findViewById(R.id.posting_rl);
        post_num_tv = (TextView) view.findViewById(R.id.post_num_tv);
        post_type_iv = (ImageView) view.findViewById(R.id.post_type_iv);
    }

    /**
     * Registers five receivers, one per action string. onDestroy unregisters them through the same
     * activity, and must be updated if one is added here.
     */
    private void initReceiver() {
        mReceiver1 = new RefreshCommentlist();
        IntentFilter mFilter1 = new IntentFilter("REFRESH_COMMENT");
        registerAppReceiver(mReceiver1, mFilter1);
        mReceiver2 = new RefreshForNewRelease();
        IntentFilter mFilter2 = new IntentFilter("REFRESH_RELEASE");
        registerAppReceiver(mReceiver2, mFilter2);
        mReceiver3 = new RefreshLikeslist();
        IntentFilter mFilter3 = new IntentFilter("REFRESH_LIKE");
        registerAppReceiver(mReceiver3, mFilter3);
        mReceiver4 = new RefreshTopicList();
        IntentFilter mFilter4 = new IntentFilter("REFRESH_SQUARELIST");
        registerAppReceiver(mReceiver4, mFilter4);
        postReceiver = new PostServiceCV();
        IntentFilter mFilter5 = new IntentFilter("SERVICE_POST_BC");
        registerAppReceiver(postReceiver, mFilter5);
    }

    /**
     * On API 33 and above, a runtime-registered receiver must declare whether it is exported.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older versions use the
     * two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry from the failure view shows the loading state, then reloads both the header and
        // page 1 of the list.
        if (v == loadfailView) {
            initLoading();
            initHeaderData();
            getLovesList(false);
        } else if (v == ldur_all_user_tv) {
            Intent intent = new Intent();
            intent.setClass(activity, LoversActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (v == love_detail_like_iv) {
            love_detail_like_iv.setEnabled(false);
            if ("加入".equals(love_detail_like_tv.getText().toString())) {
                love_detail_like_tv.setText("退出");
                joinTheme("/api_find_theme/join");
            } else {
                love_detail_like_tv.setText("加入");
                joinTheme("/api_find_theme/quit");
            }
        } else if (v == backBtn) {// 返回按钮
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            s_iv.setBackgroundResource(R.drawable.found_search_btn_normal);
            sbarRL.setVisibility(View.GONE);
            sptrLv.setVisibility(View.GONE);
            sTopicArr = null;
            stopicAdapter = null;
            sUsers = null;
            suadapter = null;
            isSuser = true;
            if (MainActivity.bottomLL== null) {
                startActivity(new Intent(activity,MainActivity.class));
            }
            ((HDDetailActivity) activity).finish();
        } else if (v == releaseBtn) {
            // Three checks can block posting: the theme says the user has not joined (isjoin "0"),
            // the service is still posting a topic, or it is still posting a comment. A null
            // isjoin or an unbound service lets the click through.
            if (themeDetailBean != null) {
                if (themeDetailBean.data.theme.isjoin != null) {
                    if ("0".equals(themeDetailBean.data.theme.isjoin)) {
                        ToastUtil.showToast(activity, "请先加入该活动！");
                        return;
                    }
                }
            }
            if (mService != null && mService.isTopicPosting()) {
                ToastUtil.showToast(activity, "请待后台话题发布完后再试...");
                return;
            }
            if (mService != null && mService.isCommPosting()) {
                ToastUtil.showToast(activity, "请待后台评论发布完后再试...");
                return;
            }

            // 图片选择
            App.getInstance().getSelectedImageList().clear();
            App.getInstance().getReleaseImages().clear();
            Intent intent = new Intent();
            intent.setClass(activity, GallerySelectActivity.class);
            intent.putExtra("gtype", "tpost");
            //提交存储id
            intent.putExtra("loveid", id);
            startActivity(intent);
            // 切换动画
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (v == s_iv) {// 找人
            // A second tap on the icon fades the bar out over 300 ms and resets every search
            // field, so the next search starts from page 1 with a new adapter. Opening the bar
            // focuses the input and forces the keyboard open.
            if (sbarRL.getVisibility() == View.VISIBLE) {
                s_iv.setBackgroundResource(R.drawable.found_search_btn_normal);
                alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                sbarRL.startAnimation(alphaAnimation);
                sbarRL.setVisibility(View.GONE);
                clearAnim(alphaAnimation, sbarRL);
                sptrLv.setVisibility(View.GONE);
                sTopicArr = null;
                stopicAdapter = null;
                sUsers = null;
                suadapter = null;
                isSuser = true;
                // 隐藏软键盘
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } else {
                s_iv.setBackgroundResource(R.drawable.found_search_btn_blur);
                alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                sbarRL.startAnimation(alphaAnimation);
                sbarRL.setVisibility(View.VISIBLE);
                clearAnim(alphaAnimation, sbarRL);
                searchBar.setFocusable(true);
                searchBar.setFocusableInTouchMode(true);
                searchBar.requestFocus();
                searchBar.findFocus();
                // 显示键盘
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (v == sBtn) {
            // A blank keyword after trimming only shows a toast. Otherwise the old results are
            // reset and page 1 of the user search is requested.
            scontent = searchBar.getText().toString().trim();
            if (Utils.isEmpty(scontent)) {
                ToastUtil.showToast(activity, "请先输入关键字");
            } else {
                // 隐藏软键盘
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                sTopicArr = null;
                stopicAdapter = null;
                sUsers = null;
                suadapter = null;
                isSuser = true;
                sptrLv.setVisibility(View.VISIBLE);
                sNick(scontent, false);
            }
        } else if (v == btn_near) {
            // Every sort tab does the same three steps: gray out all labels, highlight its own,
            // and set stype. initData then reloads page 1 with that sort.
            initStypeTextColor();
            btn_near_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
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
            btn_essence_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
            stype = "essence";
            initData();
        }  else if (v == love_main_img_iv || v == comm_topic_tip) {
            //活动详情的图片也触发隐藏
            comm_topic_tip.clearAnimation();
            comm_topic_tip.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(activity, WebViewAct.class);
            intent.putExtra("hasMore", true);
            intent.putExtra("title", "活动详情");
            intent.putExtra("url", "http://link.example/hd01");
            startActivity(intent);
        }
    }

    /**
     * 函数：sNick(查询昵称)
     */
    private void sNick(String scontent, boolean b) {
        if (!b) {
            np = 1;
        } else {
            np++;
        }
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", id);
        paraMap.put("keyword", scontent);
        paraMap.put("ps", "20");
        paraMap.put("p", np + "");
        com.lidroid.xutils.http.RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api_find_theme/search", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                isRefreshing = false;
                ToastUtil.showToast(activity, R.string.request_faild);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                isRefreshing = false;
                String result = responseInfo.result;
                Utils.Log("theme find user data :" + result);
                parseFindUserData(result, b);
            }
        });
    }

    /**
     * 函数：parseFindUserData(解析按昵称查询到的用户)
     *
     * @param result
     * @param b      是否加载下一页
     */
    private void parseFindUserData(String result, boolean b) {
        findThemeUser = GsonTools.changeGsonToBean(result, FindThemeUser.class);
        if (findThemeUser == null) {
            ToastUtil.showToast(activity, "没有查询到任何结果~");
            return;
        }
        sptrLv.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        sptrLv.setDividerHeight(DisplayUtil.dip2px(activity, 0.5f));
        if (sptrLv.getFooterViewsCount() < 1) {
            sptrLv.addFooterView(loadingMoreView);
        }
        if ("0".equals(findThemeUser.ret)) {
            if (!b) {
                if (sUsers == null) {
                    sUsers = new ArrayList<Map<String, String>>();
                } else {
                    sUsers.clear();
                }
            }
            for (int i = 0; i < findThemeUser.data.user.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("nickname", findThemeUser.data.user.get(i).nickname);
                map.put("uid", findThemeUser.data.user.get(i).uid);
                sUsers.add(map);
            }
            // The first successful page creates the SimpleAdapter over sUsers, which shows the
            // nickname and uid in the two text lines. Later pages only notify it, because it holds
            // the same sUsers list.
            if (sptrLv != null && suadapter == null) {
                suadapter = new SimpleAdapter(activity, sUsers, android.R.layout.simple_list_item_2, new String[] { "nickname", "uid" },
                        new int[] { android.R.id.text1, android.R.id.text2 });
                sptrLv.setAdapter(suadapter);
                if (findThemeUser.data.user.size() == 0) {
                    bt_load.setText("没有查询到任何内容...");
                } else if (findThemeUser.data.user.size() < 20) {
                    bt_load.setText("没有更多内容了~");
                }
            } else {
                if (findThemeUser.data.user.size() < 20) {
                    if (findThemeUser.data.user.size() == 0 && !b) {
                        bt_load.setText("没有查询到任何内容...");
                    } else {
                        bt_load.setText("没有更多内容了~");
                    }
                }
                if (suadapter != null) {
                    suadapter.notifyDataSetChanged();
                }
            }
            // The listener is set again on every page. A click acts only while users are shown;
            // after the list switches to topics, isSuser is false and clicks do nothing here.
            sptrLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isSuser) {
                        toTopicUid = sUsers.get(position).get("uid");
                        toTopicList(toTopicUid, false);
                    }

                }
            });
        } else {
            ToastUtil.showToast(activity, findThemeUser.msg);
        }
    }

    /**
     * 函数：昵称查询话题
     *
     * @param uid
     * @param b   是否加载下一页
     */
    private void toTopicList(String uid, boolean b) {
        if (!b) {
            tp = 1;
        } else {
            tp++;
        }
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", id);
        paraMap.put("p", tp + "");
        paraMap.put("ps", "25");
        if (latitude == 0 || longitude == 0) {
            if (pUtil != null) {
                longitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
                latitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));
            }
        }
        paraMap.put("lat", latitude + "");
        paraMap.put("long", longitude + "");
        paraMap.put("uid", uid);
        com.lidroid.xutils.http.RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_theme/usertopic/type-list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                isRefreshing = false;
                ToastUtil.showToast(activity, R.string.request_faild);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                isRefreshing = false;
                String result = responseInfo.result;
                Utils.Log("search u topiclist :" + result);
                parseSListData(result, b);
            }
        });
    }

    /**
     * 函数：parseSListData(解析用户的话题列表)
     *
     * @param result
     * @param b      是否加载下一页
     */
    private void parseSListData(String result, boolean b) {
        try {
            if (!b) {
                if (sUserTopics == null) {
                    sUserTopics = new ArrayList<SquareItem>();
                } else {
                    sUserTopics.clear();
                }
            }
            JSONObject jsonObject = new JSONObject(result);
            String ret = jsonObject.optString("ret");
            String msg = jsonObject.optString("msg");
            if ("0".equalsIgnoreCase(ret)) {
                sTopicArr = jsonObject.optJSONObject("data").optJSONArray("topic");
                for (int i = 0; i < sTopicArr.length(); i++) {
                    squareObject = sTopicArr.optJSONObject(i);
                    String id = squareObject.optString("id");
                    String uid = squareObject.optString("uid");
                    thumbArr = squareObject.optJSONArray("thumb");
                    ArrayList<String> thumb = new ArrayList<String>();
                    for (int j = 0; j < thumbArr.length(); j++) {
                        String imgurl = thumbArr.optString(j);
                        thumb.add(imgurl);
                    }
                    String dateline = squareObject.optString("dateline");
                    String comments = squareObject.optString("comments");
                    String likes = squareObject.optString("likes");
                    newlikeArr = squareObject.optJSONArray("new_like");
                    ArrayList<HashMap<String, String>> newLike = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; j < newlikeArr.length(); j++) {
                        HashMap<String, String> map;
                        newlikeObject = newlikeArr.optJSONObject(j);
                        map = new HashMap<String, String>();
                        map.put("uid", newlikeObject.optString("uid"));
                        map.put("face", newlikeObject.optString("face"));
                        newLike.add(map);
                    }
                    newCommentArr = squareObject.optJSONArray("new_comment");
                    newComment = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; j < newCommentArr.length(); j++) {
                        HashMap<String, String> map;
                        newCommentObject = newCommentArr.optJSONObject(j);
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
                    tagsArray = squareObject.optJSONArray("tags");
                    tags = new ArrayList<String>();
                    for (int j = 0; j < tagsArray.length(); j++) {
                        String tag = tagsArray.optString(j);
                        tags.add(tag);
                    }
                    doyenArray = squareObject.optJSONArray("doyen");
                    doyen = new ArrayList<String>();
                    for (int j = 0; j < doyenArray.length(); j++) {
                        String dddd = doyenArray.optString(j);
                        doyen.add(dddd);
                    }
                    String nickname = squareObject.optString("nickname");
                    String face = squareObject.optString("face");
                    String distance = squareObject.optString("distance");
                    String location = squareObject.optString("location");
                    String typeId = squareObject.optString("typeid");
                    String lv = squareObject.optString("lv");
                    // 创建square对象
                    sTopic = new SquareItem(id, uid, thumb, dateline, comments, likes, newLike, newComment, content, islike, isfollow,
                            tags, doyen, nickname, face, typeId, distance, "", "", lv, location, "", "");
                    // 添加一个square对象到sUserTopics
                    sUserTopics.add(sTopic);
                }
                initSList(sTopicArr, b);
            } else {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数：initSList(显示用户的话题列表)
     *
     * @param sTopicArr
     * @param b         是否加载下一页
     */
    private void initSList(JSONArray sTopicArr, boolean b) {
        if (tp == 1 && sTopicArr.length() == 0 && sUserTopics.size() == 0) {
            ToastUtil.showToast(activity, "该用户还没有发布过话题~");
        } else {
            sptrLv.setDivider(null);
            if (sptrLv.getFooterViewsCount() < 1) {
                sptrLv.addFooterView(loadingMoreView);
            }
            if (stopicAdapter == null) {
                if (sptrLv != null && activity != null) {
                    stopicAdapter = new SquareListAdapter(activity, activity, sUserTopics, imageLoader, "TopicSearch");
                    sptrLv.setAdapter(stopicAdapter);
                }
            } else {
                if (sUserTopics != null && sUserTopics.size() > 0) {
                    stopicAdapter.notifyDataSetChanged();
                }
            }
            isSuser = false;
            if (sTopicArr != null && sTopicArr.length() < 25) {
                bt_load.setText("没有更多内容了~");
            }
        }
    }

    /**
     * Load-more for the search list. When the scroll state changes, the last page was non-empty,
     * no request is running, and the last visible position is the last row (the footer), the next
     * page is requested. For example, 20 users plus the footer give a count of 21, so position 20
     * triggers it. The footer then reads "loading" if the last page had results and "no more" if
     * not.
     */
    class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if ((sUsers != null && findThemeUser != null && findThemeUser.data.user != null && findThemeUser.data.user.size() != 0)
                    || (sTopicArr != null && sTopicArr.length() != 0)) {
                if (!isRefreshing) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // 正在刷新
                        isRefreshing = true;
                        if (isSuser) {
                            sNick(scontent, true);
                        } else {
                            toTopicList(toTopicUid, true);
                        }
                    }
                }
            }
            if ((findThemeUser != null && findThemeUser.data.user != null && findThemeUser.data.user.size() != 0)
                    || (sTopicArr != null && sTopicArr.length() != 0)) {
                bt_load.setText("正在加载更多内容...");
            } else {
                bt_load.setText("没有更多内容了~");
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * 函数：initData(按当前筛选类型重新加载列表)
     */
    private void initData() {
        sladapter = null;
        getLovesList(false);
    }

    /**
     * 函数：initStypeTextColor(重置筛选按钮文字颜色)
     */
    private void initStypeTextColor() {
        btn_new_tv.setTextColor(getResources().getColor(R.color.deep_gray));
        btn_hot_tv.setTextColor(getResources().getColor(R.color.deep_gray));
        btn_essence_tv.setTextColor(getResources().getColor(R.color.deep_gray));
        btn_near_tv.setTextColor(getResources().getColor(R.color.deep_gray));
    }

    /**
     * 函数joinTheme 加入或退出活动
     */
    private void joinTheme(final String themeApi) {
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", id);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example" + themeApi, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                topbar_process.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                topbar_process.setVisibility(View.GONE);
                ToastUtil.showToast(activity, R.string.request_faild);
                // Restores the label shown before the click: a failed join returns to the join
                // label, a failed quit to the quit label.
                love_detail_like_tv.setText(themeApi.equals("/api_find_theme/join") ? "加入" : "退出");
                love_detail_like_iv.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> paramResponseInfo) {
                String result = paramResponseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String ret = jsonObject.optString("ret");
                    String msg = jsonObject.optString("msg");
                    if ("0".equals(ret)) {
                        if (themeApi.equals("/api_find_theme/join")) {
                            ToastUtil.showToast(activity, R.string.join_something_success_string);
                        } else {

                            ToastUtil.showToast(activity, "退出成功!");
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

    //  加载过程数据
    private void initLoading() {
        if (loadingView != null) {
            pb_loading.setVisibility(View.VISIBLE);
            loadfailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The avatar row and all counters stay empty until initTopData fills them. The tip is shown
     * and animated only on the very first entry ever, because isFirstIn is saved as false the
     * moment it is shown.
     */
    private void initHeaderView(LayoutInflater inflater) {
        loveHeaderView = inflater.inflate(R.layout.hd_detail_header, null);
        love_main_img_iv = (ImageView) loveHeaderView.findViewById(R.id.love_main_img_iv);
        love_detail_like_iv = (ImageView) loveHeaderView.findViewById(R.id.love_detail_like_iv);
        love_detail_like_iv.setOnClickListener(this);
        love_detail_like_tv = (TextView) loveHeaderView.findViewById(R.id.love_detail_like_tv);
        love_detail_topic_tv = (TextView) loveHeaderView.findViewById(R.id.love_detail_topic_tv);
        love_detail_look_tv = (TextView) loveHeaderView.findViewById(R.id.love_detail_look_tv);
        love_detail_desc_tv = (TextView) loveHeaderView.findViewById(R.id.love_detail_desc_tv);
        ldur_user_count_tv = (TextView) loveHeaderView.findViewById(R.id.ldur_user_count_tv);
        ldur_all_user_tv = (TextView) loveHeaderView.findViewById(R.id.ldur_all_user_tv);
        ldur_all_user_tv.setOnClickListener(this);
        love_detail_user_ll = (LinearLayout) loveHeaderView.findViewById(R.id.love_detail_user_ll);
        love_main_img_iv.setOnClickListener(this);
        comm_topic_tip =  (Button) loveHeaderView.findViewById(R.id.comm_topic_tip);
        comm_topic_tip.setOnClickListener(this);
        if (isFirstIn) {
            comm_topic_tip.setVisibility(View.VISIBLE);
            startAnimationForTopicTipView();
            pUtil.saveBoolean("isFirstIn", false);
        } else {
            comm_topic_tip.setVisibility(View.GONE);
        }
    }

    /**
     * The tip bobs 10 px up and down: the translation reverses every 500 ms with a repeat count of
     * Integer.MAX_VALUE. It also fades in over 500 ms after a 200 ms delay. It keeps running until
     * the click handler calls clearAnimation.
     */
    private void startAnimationForTopicTipView() {
        TranslateAnimation mShowAction = new TranslateAnimation(0, 0, 10, 0);
        mShowAction.setRepeatMode(Animation.REVERSE);
        mShowAction.setRepeatCount(Integer.MAX_VALUE);

        mShowAction.setDuration(500);

        AlphaAnimation alphaAnimationIn = new AlphaAnimation(0, 1);
        alphaAnimationIn.setDuration(500);
        alphaAnimationIn.setStartOffset(200);


        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimationIn);
        animationSet.addAnimation(mShowAction);
        comm_topic_tip.startAnimation(animationSet);

    }

    /**
     * 函数：initHeaderData(加载活动详情头部数据)
     */
    private void initHeaderData() {
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", id);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_theme/detail", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                topbar_process.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                topbar_process.setVisibility(View.GONE);
                //获取缓存数据，如果存在则直接显示
                if (pUtil != null) {
                    String result = pUtil.getString("http://api.app.example/api_find_theme/detail" + id, "");
                    if (result != null && !result.equals("")) {
                        initTopData(result);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> paramResponseInfo) {
                String result = paramResponseInfo.result;
                Utils.Log("header data :" + result);
                initTopData(result);
                topbar_process.setVisibility(View.GONE);
                if (pUtil != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        String ret = jsonObject.optString("ret");
                        if ("0".equalsIgnoreCase(ret)) {
                            pUtil.saveString("http://api.app.example/api_find_theme/detail" + id, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * A body Gson cannot map is ignored silently. For ret "0", the label shows join when isjoin is
     * "0" and quit otherwise, the counters are formatted by Utils, and the main picture is loaded.
     * The avatar row is cleared first, so reloads after join or quit do not duplicate it. Any
     * other ret shows the server message.
     */
    private void initTopData(String result) {
        themeDetailBean = GsonTools.changeGsonToBean(result, ThemeDetailBean.class);
        if (themeDetailBean == null) {
            return;
        }
        if ("0".equals(themeDetailBean.ret)) {
            if ("0".equals(themeDetailBean.data.theme.isjoin)) {
                love_detail_like_tv.setText("加入");
            } else {
                love_detail_like_tv.setText("退出");
            }
            love_detail_topic_tv.setText(Utils.topicPicture(themeDetailBean.data.theme.topics));
            love_detail_look_tv.setText(Utils.lookNumber(themeDetailBean.data.theme.hits));
            love_detail_desc_tv.setText(themeDetailBean.data.theme.tdesc);
            ldur_user_count_tv.setText("(" + Utils.formatHits(themeDetailBean.data.theme.joins) + ")");

            imageLoader.displayImage(themeDetailBean.data.theme.picture + Constant.IMAGE_WEBP, love_main_img_iv,
                    ImageLoaderUtils.getDisplayImageOptions("picture"), new AnimateFirstDisplayListener());
            Utils.Log("themeDetailBean.data.theme.user.size()" + themeDetailBean.data.theme.user.size());
            love_detail_user_ll.removeAllViews();
            // The loop stops at index 7, so at most seven avatars (indices 0 to 6) are shown. For
            // example, 10 members give 7 avatars. The crown overlay is hidden on each one.
            for (int i = 0; i < themeDetailBean.data.theme.user.size(); i++) {
                ThemeDetailBean.User user = themeDetailBean.data.theme.user.get(i);
                // 最多显示7个用户头像
                if (i == 7) {
                    break;
                }
                loveHeaderUserView = mInflater.inflate(R.layout.love_detail_header_user, null);
                lv_detail_user_icon = (ImageView)loveHeaderUserView.findViewById(R.id.lv_detail_user_icon);
                queen_icon = (ImageView)loveHeaderUserView.findViewById(R.id.lv_detail_user_icon_header);
                //隐藏皇冠
                queen_icon.setVisibility(View.GONE);
                //使用异步加载显示用户头像
                imageLoader.displayImage(user.face + Constant.IMAGE_WEBP_W60, lv_detail_user_icon, ImageLoaderUtils.getDisplayImageOptions("round" ));
                //添加到LinearLayout显示内容
                love_detail_user_ll.addView(loveHeaderUserView);
                //添加用户头像监听
                lv_detail_user_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, UserDetailActivity.class);
                        intent.putExtra("uid", user.uid);
                        activity.startActivity(intent);
                    }
                });

            }
            // The header is added only once and only after a successful detail response. Until
            // then the list has no header row.
            if (ptrLv != null && ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
                ptrLv.getRefreshableView().addHeaderView(loveHeaderView);
            }

        } else {
            ToastUtil.showToast(activity, themeDetailBean.msg);
        }
    }

    /**
     * Requests one page of 25 topics for the current stype. It sends the last known coordinates,
     * falling back to preferences when either is 0. The same call serves first load, pull-down
     * refresh, sort changes, retry and the REFRESH_RELEASE broadcast.
     */
    private void getLovesList(final boolean b) {
        if (!b) {
            p = 1;
        } else {
            p++;
        }
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", id);
        paraMap.put("p", p + "");
        paraMap.put("ps", "25");
        if (latitude == 0 || longitude == 0) {
            if (pUtil != null) {
                longitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
                latitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));

            }
        }
        paraMap.put("lat", latitude + "");
        paraMap.put("long", longitude + "");
        paraMap.put("stype", stype);
        com.lidroid.xutils.http.RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_theme/topic/type-list", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                topbar_process.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed load-more takes p back, so the next scroll asks for the same page
                // again.
                if (b) {
                    p--;
                }
                ToastUtil.showToast(activity, R.string.request_faild);
                topbar_process.setVisibility(View.GONE);
                // Fallback on failure. With no cache, the retry view is shown. With a cache and
                // nothing parsed yet, the cached list is shown. With a cache and data already on
                // screen, the current list is kept and only the loading state ends. The cache key
                // has no stype, so the cached list is whatever sort was last saved.
                if (pUtil == null) {
                    isLoadSuccess = false;
                    onLoaded();
                } else {
                    String result = pUtil.getString("http://api.app.example/api_find_theme/topic/type-list" + id, "");
                    if (result == null || result.equals("")) {
                        isLoadSuccess = false;
                        onLoaded();
                    } else {
                        if (!isLoadData) {
                            parseListData(result, b);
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
                Utils.Log("getLovesList:" + result);
                // The response is cached only when ret is "0" and the topic array is non-empty, so
                // an empty page never replaces a usable cache.
                parseListData(result, b);
                if (pUtil != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        String ret = jsonObject.optString("ret");
                        if ("0".equalsIgnoreCase(ret)) {
                            JSONArray listArr = jsonObject.optJSONObject("data").optJSONArray("topic");
                            if (listArr.length() > 0) {
                                pUtil.saveString("http://api.app.example/api_find_theme/topic/type-list" + id, result);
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
     * 函数：parseListData(解析活动话题列表)
     *
     * @param result
     * @param b      是否加载下一页
     */
    private void parseListData(String result, boolean b) {
        isLoadData = true;
        try {
            if (!b) {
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
                JSONArray listArr = jsonObject.optJSONObject("data").optJSONArray("topic");
                for (int i = 0; i < listArr.length(); i++) {
                    // These locals share names with fields written by parseSListData but are
                    // separate variables, so parsing the main list leaves the search-side fields
                    // unchanged.
                    JSONObject squareObject = listArr.optJSONObject(i);
                    String id = squareObject.optString("id");
                    String uid = squareObject.optString("uid");
                    JSONArray thumbArr = squareObject.optJSONArray("thumb");
                    ArrayList<String> thumb = new ArrayList<String>();
                    for (int j = 0; j < thumbArr.length(); j++) {
                        String imgurl = thumbArr.optString(j);
                        thumb.add(imgurl);
                    }
                    String dateline = squareObject.optString("dateline");
                    String comments = squareObject.optString("comments");
                    String likes = squareObject.optString("likes");
                    JSONArray newlikeArr = squareObject.optJSONArray("new_like");
                    ArrayList<HashMap<String, String>> newLike = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; j < newlikeArr.length(); j++) {
                        HashMap<String, String> map;
                        JSONObject newlikeObject = newlikeArr.optJSONObject(j);
                        map = new HashMap<String, String>();
                        map.put("uid", newlikeObject.optString("uid"));
                        map.put("face", newlikeObject.optString("face"));
                        newLike.add(map);
                    }
                    JSONArray newCommentArr = squareObject.optJSONArray("new_comment");
                    ArrayList<HashMap<String, String>> newComment = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; j < newCommentArr.length(); j++) {
                        HashMap<String, String> map;
                        JSONObject newCommentObject = newCommentArr.optJSONObject(j);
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
                        String tag = tagsArray.optString(j);
                        tags.add(tag);
                    }
                    JSONArray doyenArray = squareObject.optJSONArray("doyen");
                    ArrayList<String> doyen = new ArrayList<String>();
                    for (int j = 0; j < doyenArray.length(); j++) {
                        String dddd = doyenArray.optString(j);
                        doyen.add(dddd);
                    }
                    String nickname = squareObject.optString("nickname");
                    String face = squareObject.optString("face");
                    String distance = squareObject.optString("distance");
                    String location = squareObject.optString("location");
                    String typeId = squareObject.optString("typeid");
                    String lv = squareObject.optString("lv");
                    // 创建square对象
                    SquareItem square = new SquareItem(id, uid, thumb, dateline, comments, likes, newLike, newComment, content, islike, isfollow, tags,
                            doyen, nickname, face, typeId, distance, "", "", lv, location, "", "");
                    // 添加一个square对象到squareList
                    if (!squareList.contains(square)) {
                        squareList.add(square);
                    }
                }
                initList(listArr, b);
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
     * 函数：initList(显示活动话题列表)
     *
     * @param listArr
     * @param b       是否加载下一页
     */
    private void initList(JSONArray listArr, boolean b) {
        Utils.Log("sladapter:" + sladapter);
        if (sladapter == null) {
            if (ptrLv != null && activity != null) {
                sladapter = new SquareListAdapter(activity, activity, squareList, imageLoader, "HDFragementDetail_" + stype);
                ptrLv.getRefreshableView().setAdapter(sladapter);
            }
        } else {
            if (squareList != null && squareList.size() > 0) {
                sladapter.setMfrom("HDFragementDetail_" + stype);
                sladapter.notifyDataSetChanged();
            }
        }
        isLoadSuccess = true;
        onLoaded();
        // Load-more: a non-empty page keeps loading enabled. An empty page disables it, but only
        // after the first empty page has been let through by isFirst. Fresh load: fewer than 8
        // topics disables load-more, so 5 topics disable it and 25 keep it on.
        if (b) {
            //如果返回的不是最后一页数据，则需设置true，否则设置为false
            if (listArr != null && listArr.length() == 0) {
                if (ptrLv != null && !isFirst) {
                    ptrLv.setHasMoreData(false);
                }
                isFirst = false;
            } else if (ptrLv != null) {
                ptrLv.setHasMoreData(true);
            }
        } else {
            if (ptrLv != null && listArr.length() < 8) {
                ptrLv.setHasMoreData(false);
            } else if (ptrLv != null) {
                ptrLv.setHasMoreData(true);
            }
        }
        setLastUpdateTime();
    }

    //	加载结束后更新加载视图和刷新状态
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
     * Stamps the pull header with the current time from Utils. It is called at view creation and
     * after each list update.
     */
    private void setLastUpdateTime() {
        String text = Utils.getStringDate();
        if (ptrLv != null) {
            ptrLv.setLastUpdatedLabel(text);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sladapter != null) {
			sladapter = null;
        }
    }

    /**
     * Created and registered in initReceiver and unregistered in onDestroy; all null until the
     * first onCreateView.
     */
    private RefreshCommentlist mReceiver1;
    private RefreshForNewRelease mReceiver2;
    private RefreshLikeslist mReceiver3;
    private RefreshTopicList mReceiver4;
    /**
     * One-based page number of the selected user's topic list in search; its page size is 25.
     */
    private int tp = 1;
    /**
     * Blocks a second search load-more while one is running. MyOnScrollListener sets it, and both
     * search request callbacks clear it.
     */
    private boolean isRefreshing = false;

    @Override
    public void onResume() {
        Intent intent = new Intent(activity.getApplicationContext(), LovesService.class);
        activity.startService(intent);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (mService != null) initService();
        App.getInstance().getSelectedImageList().clear();
        App.getInstance().setTopicPostBean(null);
        App.getInstance().postString = "";
        super.onResume();
    }

    // 监听一个Service
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LovesService.LocalBinder binder = (LovesService.LocalBinder) service;
            mService = binder.getService();
            mService.setContext(activity.getApplicationContext());
            Utils.Log("------------mService------" + mService);
            initService();
        }

    };

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. updateThread and the delayed REFRESH_RELEASE broadcast run there.
     */
    Handler handler = new Handler();

    /**
     * Removing pending runs before posting keeps exactly one polling chain, even when called from
     * both onResume and onServiceConnected.
     */
    private void initService() {
        handler.removeCallbacks(updateThread);
        handler.post(updateThread);
    }

    // 每100ms刷新后台发布状态
    Runnable updateThread = new Runnable() {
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

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(updateThread);
    }

    @Override
    public void onDestroy() {
        Utils.Log("----------主题详情页销毁------------");
        if (mConnection != null) {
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
        if (postReceiver != null) {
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

    //服务POSTBroadcastReceiver
    class PostServiceCV extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("SERVICE_POST_BC")) {
                int type = intent.getIntExtra("type", 0);
                int stat = intent.getIntExtra("stat", 0);
                //话题发布
                if (type == 0) {
                    String reason = intent.getStringExtra("reason");
                    boolean isShare = intent.getBooleanExtra("isShare", false);
                    if (stat == 1) {
                        if (isShare) {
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
     * Updates the topic whose id matches tid in both the main list and the search results. If the
     * comment preview has more than one entry, its last entry is removed, then the new comment
     * goes first: [a, b] becomes [new, a], [a] becomes [new, a], [] becomes [new]. The comment
     * count is replaced with the broadcast's value. The new entry has no nickname key, unlike
     * parsed comments.
     */
    class RefreshCommentlist extends BroadcastReceiver {

        private HashMap<String, String> map;

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String tid = intent.getStringExtra("tid");
            String comments = intent.getStringExtra("comment_num");
            TopicDetails topic = (TopicDetails)intent.getSerializableExtra("comment");
            // 评论后需要将评论数和内容更新到主页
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
            // 评论后搜索结果列表数据也需要刷新
            if (sUserTopics != null) {
                for (int i = 0; i < sUserTopics.size(); i++) {
                    if (sUserTopics.get(i).getId().equals(tid)) {
                        map = new HashMap<String, String>();
                        map.put("uid", topic.getUid());
                        map.put("face", topic.getFace());
                        map.put("content", topic.getContent());
                        if (sUserTopics.get(i).getNewComment().size() > 1) {
                            sUserTopics.get(i).getNewComment().remove(sUserTopics.get(i).getNewComment().size() - 1);
                        }
                        sUserTopics.get(i).getNewComment().add(0, map);
                        sUserTopics.get(i).setComments(comments);
                        if (stopicAdapter != null) {
                            stopicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * A new topic was published: page 1 and the header, with its topic count, are reloaded.
     */
    class RefreshForNewRelease extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals("REFRESH_RELEASE")) {
                getLovesList(false);
                initHeaderData();
            }
        }
    }

    /**
     * For the topic matching tid in each list: like "0" removes the uid's entries from the like
     * preview, lowers the count by one per entry removed and sets islike to "0". Any other value
     * adds {uid, face} at the front unless an equal map is already there, raises the count (for
     * example "12" becomes "13") and sets islike to "1". The count must be an integer string for
     * Integer.valueOf.
     */
    class RefreshLikeslist extends BroadcastReceiver {

        private HashMap<String, String> map;

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String tid = intent.getStringExtra("tid");
            String uid = intent.getStringExtra("uid");
            String like = intent.getStringExtra("like");
            String face = intent.getStringExtra("face");
            String mfrom = intent.getStringExtra("mfrom");
            // 点赞后需要将结果更新到主页
            if (squareList != null) {
                for (int i = 0; i < squareList.size(); i++) {
                    if (squareList.get(i).getId().equals(tid)) {
                        if ("0".equals(like)) {
                            for (int j = 0; j < squareList.get(i).getNewLike().size(); j++) {
                                if (uid.equals(squareList.get(i).getNewLike().get(j).get("uid"))) {
                                    squareList.get(i).getNewLike().remove(j);
                                    squareList.get(i).setLikes(Integer.valueOf(squareList.get(i).getLikes()) - 1 + "");
                                    squareList.get(i).setIslike("0");
                                }
                            }
                        } else {
                            map = new HashMap<String, String>();
                            map.put("uid", uid);
                            map.put("face", face);
                            if (!squareList.get(i).getNewLike().contains(map)) {
                                squareList.get(i).getNewLike().add(0, map);
                                squareList.get(i).setLikes(Integer.valueOf(squareList.get(i).getLikes()) + 1 + "");
                                squareList.get(i).setIslike("1");
                            }
                        }
                        // mfrom carries the adapter tag of the list where the like happened. A
                        // like from this main list does not notify sladapter here; a like from
                        // anywhere else does.
                        if (!mfrom.contains("HDFragementDetail")) {// 如果不是来自主页点赞，则主动刷新主页
                            sladapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            // 点赞后搜索结果列表数据也需要刷新
            if (sUserTopics != null) {
                for (int i = 0; i < sUserTopics.size(); i++) {
                    if (sUserTopics.get(i).getId().equals(tid)) {
                        if ("0".equals(like)) {
                            for (int j = 0; j < sUserTopics.get(i).getNewLike().size(); j++) {
                                if (uid.equals(sUserTopics.get(i).getNewLike().get(j).get("uid"))) {
                                    sUserTopics.get(i).getNewLike().remove(j);
                                    sUserTopics.get(i).setLikes(Integer.valueOf(sUserTopics.get(i).getLikes()) - 1 + "");
                                    sUserTopics.get(i).setIslike("0");
                                }
                            }
                        } else {
                            map = new HashMap<String, String>();
                            map.put("uid", uid);
                            map.put("face", face);
                            if (!sUserTopics.get(i).getNewLike().contains(map)) {
                                sUserTopics.get(i).getNewLike().add(0, map);
                                sUserTopics.get(i).setLikes(Integer.valueOf(sUserTopics.get(i).getLikes()) + 1 + "");
                                sUserTopics.get(i).setIslike("1");
                            }
                        }
                        // Same rule for the search results: a like tagged "TopicSearch" does not
                        // notify stopicAdapter here.
                        if (!mfrom.contains("TopicSearch") && stopicAdapter != null) {// 如果不是来自搜索结果点赞，则主动刷新搜索结果
                            stopicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }

    /**
     * For the first topic matching tid in each list, dotype "0" sets the follow state ("0" when
     * fwtype is "0", "1" otherwise), and any other dotype removes the topic. The loop breaks after
     * the match, so at most one item per list is changed.
     */
    class RefreshTopicList extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals("REFRESH_SQUARELIST")) {
                String tid = arg1.getStringExtra("tid");
                String dotype = arg1.getStringExtra("dotype");
                String fwtype = arg1.getStringExtra("fwtype");
                // 删除或关注某条信息后需要将结果更新到主页
                if (squareList != null) {
                    for (int i = 0; i < squareList.size(); i++) {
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
                            sladapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // 删除或关注某条信息后需要将结果更新到搜索结果
                if (sUserTopics != null) {
                    for (int i = 0; i < sUserTopics.size(); i++) {
                        if (sUserTopics.get(i).getId().equals(tid)) {
                            if (dotype.equals("0")) {
                                if (fwtype.equals("0")) {
                                    sUserTopics.get(i).setIsfollow("0");
                                } else {
                                    sUserTopics.get(i).setIsfollow("1");
                                }
                            } else {
                                sUserTopics.remove(i);
                            }
                            if (stopicAdapter != null) {
                                stopicAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }

    }

}
