/*
 * Shows a paged, filterable list of user info entries, with an optional rotating ad banner,
 * pull-to-refresh and load-more. On creation it starts a one-shot location fix and reads the tag
 * and iscate arguments. onCreateView builds the views, paints the last cached response for the
 * current tag, then requests page 1. Each list response goes through parseListData into the shared
 * infos list and then initList, which sets the adapter, the empty view and the has-more state;
 * onLoaded then settles the loading indicators. The filter dialog, the top menu and a like
 * broadcast change the shared filter fields or items, then re-request or redraw the list.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.InfosAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.ActDetailActivity;
import com.zenrerel.taoren.HDDetailActivity;
import com.zenrerel.taoren.InfoSearchActivity;
import com.zenrerel.taoren.MainActivity;
import com.zenrerel.taoren.MyInfoActivity;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.OrderListActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.WalletActivity;
import com.zenrerel.taoren.WebViewAct;
import com.zenrerel.taoren.bean.InfoBanner;
import com.zenrerel.taoren.bean.UserInfoBean;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;
import com.zenrerel.widget.RollViewPager;
import com.zenrerel.widget.pullrefreshview.PullToRefreshBase;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;
import com.zenrerel.zxing.CaptureActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场模块(用户详情列表)
 */
public class SquareFragment extends BaseFragment implements TencentLocationListener{
	
	/**
	 * Static, so one reference is shared by every instance and replaced each time a view is
	 * inflated.
	 */
	public static ProgressBar topbar_proc;
	/**
	 * Set in onAttach, which runs before onCreate, so later lifecycle methods and callbacks here
	 * can use it as the context.
	 */
	Activity activity;
    PreferenceUtil pUtil;
    private UserInfoBean userinfo;
    private InfosAdapter infosAdapter;
    private PullToRefreshListView ptrLv;
    private Button filterBtn,backBtn;	//顶部筛选按钮,back返回按钮
    private RollViewPager mViewPager;	//广告头部ViewPaager
    private ArrayList<String> imgurls;  //轮播图url
    private ArrayList<String> titles;	//标题
    private ImageLoader imageLoader;		//加载图片
    private ArrayList<UserInfoBean.InfoList> infos;
    private ArrayList<View> dotList;	//轮播下面的点
	private LinearLayout dotLl;			//装点的容器
    private LinearLayout mViewPagerLay;	//viewpager的容器
    private View headview;
    private TextView topAdTitle;		//滚动图片的标题
    private InfoBanner banner;			//广告banner
    private Dialog dialog;				//筛选对话框
    private Button cancleBtn,menBtn,womenBtn,allBtn,freeBtn,myBtn;
    private LinearLayout loadfailView;	//请求失败显示的view
    private View loadingView;			//加载中显示的view
    private ProgressBar pb_loading;		//底部加载显示的条
    private RelativeLayout defaultBg;	//没有用户信息时
    /**
     * Zero means no fix yet; getUsersInfo then falls back to the coordinates saved in preferences.
     */
    private double longitude = 0.0;
	private double latitude = 0.0;
    private TranslateAnimation translateAnimation;	//动画
    /**
     * Index of the first visible row at the last change of scroll direction; hidenBottomBar
     * compares it with the current first row to tell scrolling down from scrolling up.
     */
    private int lastvisibleItem = 0;
    /**
     * Sent as p. getUsersInfo resets it to 1 for a refresh, increments it for load-more, and
     * undoes the increment when a load-more request fails.
     */
    private int page = 1;
    /**
     * Outcome of the latest list handling; onLoaded reads it to choose between the normal state
     * and the failure view.
     */
    private boolean isLoadSuccess = true;
    /**
     * Lets the first empty load-more result pass without ending paging; only a later empty page
     * marks the list as having no more data.
     */
    private boolean isFirst = true;
    private TextView top_title_tv;
    private Dialog pdialog;
    /**
     * Category argument, added to the list request only when non-empty.
     */
    private String iscate;
    private AlphaAnimation alphaAnimation; 
    private String tag="";	//上个页面带的搜索标签
    private String sex = "";	//性别，空是全部,1是男，2是女
    private String dis = "";	 //地区
    private String uid = "";	//用户id
    private String myid = "";	//自己的id
    private String isfree = "";	//免费的
    private LinearLayout me_ll,order_ll,wallet_ll,filter_ll;
    private TextView my_filter_tv;
    /**
     * Records which of the two list scopes the top menu's filter item currently shows; each click
     * flips it after updating uid.
     */
    private boolean ismy = false;	//判断是否是我的爱心
    private TencentLocationManager mLocationManager;
    private RefreshInfoLikes mReceiver;		//刷新爱心列表传的广播
    private ImageView search_icon_iv,btn_sq_menu,btn_sq_menu_pop;
    private LinearLayout qrcode_ll,sq_menu;
    private String uLv;
    
    @Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
	public void onPause() {
		super.onPause();
	}
    
    
	/**
	 * Releases the location listener and the broadcast receiver registered during creation, so
	 * neither keeps calling into this fragment after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		if (mReceiver != null) {
			activity.unregisterReceiver(mReceiver);
		}
	}
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	/**
	 * Removes any earlier registration of this listener before requesting updates at a two-minute
	 * interval, so repeated calls never stack listeners. onLocationChanged removes the listener
	 * after its first callback, so each call yields a single fix.
	 */
	private void refreshLocation() {
		mLocationManager = TencentLocationManager.getInstance(getActivity());
		mLocationManager.removeUpdates(this);
		mLocationManager.setCoordinateType(0);
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setInterval(2 * 60 * 1000);
		mLocationManager.requestLocationUpdates(request, this);
	}

	/**
	 * On success the coordinates go both into preferences, as strings, so getUsersInfo can reuse
	 * them when the fields are zero, and into the fields. Updates are removed whatever the error
	 * code, so a failed fix is not retried until refreshLocation runs again, and the fields keep
	 * their previous values.
	 */
	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		if (error == TencentLocation.ERROR_OK) {
			/* 定位成功 */
			Utils.Log("longitude:" + location.getLongitude() + " , "
					+ "latitude:" + location.getLatitude());
			if (pUtil != null) {
				pUtil.saveString("SP_LOCATION_LONGITUDE",
						location.getLongitude() + "");
				pUtil.saveString("SP_LOCATION_LATITUDE",
						location.getLatitude() + "");
			}
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

    /**
     * Reads the tag and iscate arguments here, before onCreateView, because initTopView and the
     * cache key both depend on tag. Missing arguments default to empty strings, which selects the
     * normal square mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QueenActivity.addActivity(activity);
        imageLoader = ImageLoader.getInstance();
        imgurls = new ArrayList<String>();
        titles = new ArrayList<String>();
        pUtil = PreferenceUtil.getInstance(activity);
        // Own user id, used as the uid filter when the menu switches to the user's own entries.
        myid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
        // 标签
        tag = getArguments() != null ? getArguments().getString("tag", "") : "";
        iscate = getArguments() != null ? getArguments().getString("iscate", "") : "";
        
        
        refreshLocation();
    }
	
	/**
	 * 用户详情列表
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(R.layout.user_infos_frag, null);
		defaultBg = (RelativeLayout) view.findViewById(R.id.default_null_tips);
		topbar_proc = (ProgressBar) view.findViewById(R.id.topbar_process);
		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.lv_item_loves);
		
		// Must run after ptrLv is found, because in normal mode it installs the scroll listener on
		// the list.
		initTopView(view);
		// Pulling up is off and scroll loading is on; the pull-up callback below still asks
		// getUsersInfo for the next page.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down refresh reloads page 1 and, only in normal mode (empty tag), the
				// banner as well.
				getUsersInfo(false);
				if(tag != null && "".equals(tag)){
					getAdDataList();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getUsersInfo(true);
			}
		});
		initFilterDialog();
		initliteDialog(); // 初始化加载框
		initReciver(); // 初始化广播接收者
		// Paints the last saved response for this tag at once. The network result from the next
		// call then replaces it, because a page-1 parse clears the list first.
		getInfoFromCache(); // 从缓存读取
		getUsersInfo(false); // 请求数据
		return view;
	}
	
	/**
	 * 广告头部初始化
	 */
	private void initAdView(LayoutInflater inflater) {
		// The header is only inflated here; initAdData adds it to the list once banner data
		// arrives.
		headview = inflater.inflate(R.layout.tr_header_layout, null);
		topAdTitle = (TextView) headview.findViewById(R.id.top_news_title);
		topAdTitle.setShadowLayer(4, 3, 3, Color.GRAY);
		mViewPagerLay = (LinearLayout) headview.findViewById(R.id.top_news_viewpager);
		dotLl = (LinearLayout) headview.findViewById(R.id.dots_ll);
	}
	
	/**
	 * Cache
	 */
	private void getInfoFromCache() {
		if (pUtil != null) {
			// The cache key is the list endpoint plus the tag, so each search tag keeps its own
			// saved response; an empty tag uses the bare endpoint.
			String result = pUtil.getString("http://api.square-app.example/api_info_main/list"+tag, "");
			if(result != null && !result.equals("")){
				parseListData(result, false);
			}
		}
	}
	
	/**
	 * 初始化接收刷新爱心状态的广播接收者
	 */
	private void initReciver() {
		// Guard so a second onCreateView on the same instance does not register a second receiver.
		if (mReceiver != null) {
			return;
		}
		mReceiver = new RefreshInfoLikes();
		IntentFilter mFilter = new IntentFilter("REFRESH_INFO_LIKE");
		getActivity().registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * 加载进度框
	 */
	private void initliteDialog() {
		// Not cancelable, so the user cannot dismiss it while checkAdd is pending; both checkAdd
		// callbacks dismiss it.
		pdialog = new Dialog(activity, R.style.Dialog);
		pdialog.setCancelable(false);
		pdialog.setContentView(R.layout.progress_dialog_lite);
	}
	
	
	/**
	 * 下面弹出的筛选菜单
	 */
	private void initFilterDialog() {
		// Bottom-anchored, full-width sheet with 6dp side padding; its buttons route to onClick,
		// which applies a filter and reloads page 1.
		dialog = new Dialog(activity,R.style.Dialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(DisplayUtil.dip2px(activity, 6),0,DisplayUtil.dip2px(activity, 6),0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=ViewGroup.LayoutParams.MATCH_PARENT;//设置宽度
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.bottomDialogWindowAnim); 
		window.setGravity(Gravity.BOTTOM);
		dialog.setContentView(R.layout.filter_operation);
		cancleBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		menBtn = (Button) dialog.findViewById(R.id.men_btn);
		womenBtn = (Button) dialog.findViewById(R.id.women_btn);
		allBtn = (Button) dialog.findViewById(R.id.all_btn);
		freeBtn = (Button) dialog.findViewById(R.id.free_btn);
		myBtn = (Button) dialog.findViewById(R.id.myr_btn);
		
		cancleBtn.setOnClickListener(this);
		menBtn.setOnClickListener(this);
		womenBtn.setOnClickListener(this);
		allBtn.setOnClickListener(this);
		freeBtn.setOnClickListener(this);
		myBtn.setOnClickListener(this);
	}
	
	/**
	 * 顶部的筛选
	 */
	private void initTopView(View view) {
		backBtn = (Button) view.findViewById(R.id.backBtn);
		filterBtn = (Button) view.findViewById(R.id.filterBtn);
		// In normal mode this listener is replaced below by one that opens the filter dialog; in
		// tag mode the button is hidden.
		filterBtn.setOnClickListener(this);
		search_icon_iv = (ImageView) view.findViewById(R.id.search_icon_iv);
		sq_menu = (LinearLayout) view.findViewById(R.id.sq_menu);
		// Consumes every touch on the open menu overlay and closes the menu, so touches do not
		// reach the list beneath.
		sq_menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissMenu();
				return true;
			}
		});
		btn_sq_menu = (ImageView) view.findViewById(R.id.btn_sq_menu);
		btn_sq_menu.setOnClickListener(this);
		btn_sq_menu_pop = (ImageView) view.findViewById(R.id.btn_sq_menu_pop);
		qrcode_ll = (LinearLayout) view.findViewById(R.id.qrcode_ll);
		me_ll = (LinearLayout) view.findViewById(R.id.me_ll);
		order_ll = (LinearLayout) view.findViewById(R.id.order_ll);
		wallet_ll = (LinearLayout) view.findViewById(R.id.wallet_ll);
		filter_ll = (LinearLayout) view.findViewById(R.id.filter_ll);
		my_filter_tv = (TextView) view.findViewById(R.id.my_filter_tv);
		qrcode_ll.setOnClickListener(this);
		me_ll.setOnClickListener(this);
		order_ll.setOnClickListener(this);
		wallet_ll.setOnClickListener(this);
		filter_ll.setOnClickListener(this);
		
		top_title_tv = (TextView) view.findViewById(R.id.top_title_tv);
		// A non-empty tag opens the screen as a search result. It shows a back button and uses the
		// tag as the title, and hides the filter, menu and search icon. It also skips the banner
		// and the bottom-bar behaviour.
		if(tag != null && !"".equals(tag)){
			backBtn.setVisibility(View.VISIBLE);
			filterBtn.setVisibility(View.GONE);
			btn_sq_menu.setVisibility(View.GONE);
			search_icon_iv.setVisibility(View.GONE);
			top_title_tv.setBackgroundResource(0);
			top_title_tv.setTextColor(getResources().getColor(R.color.white));
			top_title_tv.setText(tag);
			backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.finish();
					QueenActivity.finishSingleActivity(activity);
				}
			});
		}else{
			backBtn.setVisibility(View.GONE);
			filterBtn.setVisibility(View.VISIBLE);
			btn_sq_menu.setVisibility(View.VISIBLE);
			filterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMenu();
					dialog.show();
				}
			});
			top_title_tv.setText("淘人");
			top_title_tv.setTextSize(12);
			top_title_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(activity, InfoSearchActivity.class));
					activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					dismissMenu();
					dialog.dismiss();
				}
			});
			// Only normal mode hides the bottom bar on scroll and loads the banner.
			hidenBottomBar();
			initAdView(activity.getLayoutInflater());
			getAdDataList();
		}
	}
	// 关闭菜单
	private void dismissMenu(){
		btn_sq_menu_pop.setVisibility(View.INVISIBLE);
		btn_sq_menu.setImageResource(R.drawable.icon_sq_menu);
		sq_menu.setVisibility(View.GONE);
	}
	
	/**
	 * 上下滑动隐藏底部操作栏
	 */
	private void hidenBottomBar() {
		// Example: scrolling so the first row goes from 0 to 2 slides MainActivity.bottomLL 62dp
		// down, hides it and stores 2. Scrolling back to row 1 slides it up, shows it and stores
		// 1. Equal indexes change nothing.
		ptrLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem>lastvisibleItem){
					if(MainActivity.bottomLL == null){
						return;
					}
					if(MainActivity.bottomLL.getVisibility() == View.VISIBLE){
						translateAnimation = new TranslateAnimation(0, 0, 0, Utils.dipToPx(activity, 62));
						translateAnimation.setDuration(500);
						translateAnimation.setFillAfter(true);
						MainActivity.bottomLL.startAnimation(translateAnimation);
						MainActivity.bottomLL.setVisibility(View.GONE);
						clearAnim(translateAnimation, MainActivity.bottomLL);
					}
					lastvisibleItem = firstVisibleItem;  
				}
				if(lastvisibleItem > firstVisibleItem){
					if(MainActivity.bottomLL.getVisibility() == View.GONE){
						translateAnimation = new TranslateAnimation(0, 0, Utils.dipToPx(activity, 62), 0);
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
	}
	/**
	 * 获取用户详情
	 */
	public void getUsersInfo(boolean loadMore){
		// Each call sends the current filter fields, so callers set sex, dis, uid or isfree first
		// and then call with false to start again from page 1. The page size is fixed at 25.
		if(!loadMore){
			page = 1;
		}else{
			page ++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("p", page+"");
		paraMap.put("ps", "25");
		paraMap.put("tag", tag);			//搜索标签
		if(iscate != null && !"".equals(iscate)){
			paraMap.put("iscate", iscate);
		}
		// Reloads saved coordinates if either is still zero; "0.0" is the default when none were
		// ever saved.
		if(pUtil != null && (longitude == 0.0 || latitude == 0.0)){
			longitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LONGITUDE", "0.0"));
			latitude = Double.parseDouble(pUtil.getString("SP_LOCATION_LATITUDE", "0.0"));
		}
		paraMap.put("lat", latitude+"");
		paraMap.put("long", longitude+"");
		paraMap.put("sex", sex);	// 筛选条件
		paraMap.put("dis", dis);
		paraMap.put("uid", uid);
		paraMap.put("isfree", isfree);
		
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// Attaches the stored session cookies to the shared client before each request.
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.square-app.example/api_info_main/list", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.Log("-----------"+R.string.request_faild);
				ToastUtil.showToast(activity, R.string.request_faild);
				// Rolls back the page increment so the next load-more asks for the same page
				// again; for example, a failed request for page 3 leaves page at 2.
				if(loadMore && page > 1){
					page --;
				}
				isLoadSuccess = false;
				onLoaded();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Utils.Log(tag+" :用户信息列表:"+result);
				
				//Bean解析
				parseListData(result, loadMore);
				// Caches the raw response only when ret is "0" and the list is non-empty, so an
				// empty or error reply never overwrites the last good cache.
				if(pUtil != null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.optString("ret");
						if("0".equalsIgnoreCase(ret)){
							JSONObject datajsonObject = jsonObject.optJSONObject("data");
							JSONArray infoList = datajsonObject.optJSONArray("list");
							if(infoList.length() > 0){
								pUtil.saveString("http://api.square-app.example/api_info_main/list"+tag, result);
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
	 * 解析详情数据
	 */
	private void parseListData(String result, boolean loadMore) {
		// A parse failure marks the load failed and shows the failure view. A ret other than "0"
		// does the same and also toasts the server message. On success, a first page clears the
		// list, the new items are appended, and initList takes over.
		userinfo = GsonTools.changeGsonToBean(result, UserInfoBean.class);
		if(userinfo != null){
			if("0".equals(userinfo.ret)){
				if(loadMore == false){
					if(infos == null){
						infos = new ArrayList<UserInfoBean.InfoList>();
					}else{
						infos.clear();
					}
				}
				// Appends in server order to the same list object the adapter holds, so on
				// load-more the new rows follow the existing ones without a new adapter.
				for (int i = 0; i < userinfo.data.list.size(); i++) {
					infos.add(userinfo.data.list.get(i));
				}
				initList(loadMore);
			}else{
				ToastUtil.showToast(activity, userinfo.msg);
				isLoadSuccess = false;
				onLoaded();
			}
		}else{
			isLoadSuccess = false;
			onLoaded();
		}
	}
	
	/**
	 * 加载Listview
	 */
	private void initList(boolean loadMore) {
		// The adapter is created once on the first successful load; later loads only notify it.
		defaultBg.setVisibility(View.GONE);
		if(ptrLv != null && infosAdapter == null){
			infosAdapter = new InfosAdapter(activity, imageLoader, infos);
			ptrLv.getRefreshableView().setAdapter(infosAdapter);
		}else{
			infosAdapter.notifyDataSetChanged();
		}
		// The empty tip shows only when the merged list is empty, for example when a filter has no
		// matches.
		if(infos != null){
			if(infos.size() == 0){
				defaultBg.setVisibility(View.VISIBLE);
			}
		}
		
		isLoadSuccess = true;
		onLoaded();
		// Paging rule: on page 1, fewer than 5 items ends paging (3 items means no more data). On
		// load-more, an empty page ends paging except the very first time, which only clears
		// isFirst. A non-empty page re-enables paging.
		if(loadMore){
			if (userinfo.data.list.size() == 0) {
				if(ptrLv != null && isFirst == false){
					ptrLv.setHasMoreData(false);
				}
				isFirst = false;
			} else {
				if(ptrLv != null){
					ptrLv.setHasMoreData(true);
				}
			}
		}else{
			if(ptrLv != null && userinfo.data.list.size() < 5){ //少于5条数据
				ptrLv.setHasMoreData(false);
			}else if(ptrLv != null){
				ptrLv.setHasMoreData(true);
			}
		}
		setLastUpdateTime();
	}
	
	/**
	 * 异步请求数据之后的处理
	 */
	private void onLoaded() {
		// Success hides the overlay and the failure view. Failure shows the overlay with its retry
		// view, whose click re-requests page 1. Both pull indicators are finished either way, so
		// neither keeps spinning after a reply.
		if(loadingView != null){
			if(isLoadSuccess){
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}else{
				pb_loading.setVisibility(View.GONE);
				loadfailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		if(ptrLv != null){
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Retry from the failure view: show the loading state, then reload the first page.
		if(v == loadfailView){
			initLoading();
			getUsersInfo(false);
		}else if(v == btn_sq_menu){
			// Toggles the top menu by the pop icon's visibility. Visible means open, so the menu
			// fades out over 300 ms; invisible means closed, so it fades in. A GONE pop icon
			// matches neither branch.
			if(btn_sq_menu_pop.getVisibility() == View.VISIBLE){
				btn_sq_menu.setImageResource(R.drawable.icon_sq_menu);
				btn_sq_menu_pop.setVisibility(View.INVISIBLE);
				alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setFillAfter(true);
				sq_menu.startAnimation(alphaAnimation);
				sq_menu.setVisibility(View.GONE);
				clearAnim(alphaAnimation, sq_menu);
			}else if(btn_sq_menu_pop.getVisibility() == View.INVISIBLE){
				btn_sq_menu.setImageResource(R.drawable.icon_sq_menu_cancel);
				btn_sq_menu_pop.setVisibility(View.VISIBLE);
				alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setFillAfter(true);
				sq_menu.startAnimation(alphaAnimation);
				
				sq_menu.setVisibility(View.VISIBLE);
				clearAnim(alphaAnimation, sq_menu);
			}
			
		}else if(v == qrcode_ll){
			startActivity(new Intent(activity, CaptureActivity.class));
			dismissMenu();
		}else if(v == me_ll){
			dismissMenu();
			// Shows the blocking progress dialog, which checkAdd dismisses in both of its
			// callbacks.
			pdialog.show();
			checkAdd();
		}else if(v == order_ll){
			startActivity(new Intent(activity, OrderListActivity.class));
			dismissMenu();
		}else if(v == wallet_ll){
			startActivity(new Intent(activity, WalletActivity.class));
			dismissMenu();
		}else if(v == filter_ll){
			dismissMenu();
			// Flips between all entries (empty uid) and only the user's own (uid = myid); the
			// label shows the scope the next click will switch to. Other filters are cleared and
			// the visible list emptied before page 1 is fetched, so old rows do not show while
			// waiting.
			if(ismy){
				my_filter_tv.setText("我的");
				uid = "";
				if(infos != null){
					infos.clear();
					infosAdapter.notifyDataSetChanged();
				}
			}else{
				my_filter_tv.setText("全部");
				uid = myid;
				if(infos != null){
					infos.clear();
					infosAdapter.notifyDataSetChanged();
				}
			}
			sex = "";
			dis = "";
			isfree = "";
			ismy = ismy == true ? false :true;
			getUsersInfo(false);
		}else if(v == cancleBtn){
			dialog.dismiss();
		}else if(v == menBtn){
			// Each gender, all and free button resets the other filter fields so only one filter
			// is active, clears the visible list and requests page 1.
			sex = "1";
			dis = "";
			uid = "";
			isfree = "";
			if(infos != null) { infos.clear(); infosAdapter.notifyDataSetChanged(); }
			getUsersInfo(false);
			dialog.dismiss();
		}
		else if(v == womenBtn){
			sex = "2";
			dis = "";
			uid = "";
			isfree = "";
			if(infos != null) { infos.clear(); infosAdapter.notifyDataSetChanged(); }
			getUsersInfo(false);
			dialog.dismiss();
		}
		
		else if(v == allBtn){
			sex = "";
			dis = "";
			uid = "";
			isfree = "";
			if(infos != null) { infos.clear(); infosAdapter.notifyDataSetChanged(); }
			getUsersInfo(false);
			dialog.dismiss();
		}
		else if(v == freeBtn){
			sex = "";
			uid = "";
			dis = "";
			isfree = "1";
			if(infos != null) { infos.clear(); infosAdapter.notifyDataSetChanged(); }
			getUsersInfo(false);
			dialog.dismiss();
		}
		else if(v == myBtn){
			// This button opens the search screen instead of filtering.
			startActivity(new Intent(activity, InfoSearchActivity.class));
			activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			dialog.dismiss();
		}
	}
	
	/**
	 * 设置初始加载状态
	 */
	private void initLoading() {
		// Puts the screen back into its loading state before a retry.
		if(loadingView != null){
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 下拉刷新处理时间
	 */
	private void setLastUpdateTime() {
		String text = Utils.getStringDate();
		if(ptrLv != null){
			ptrLv.setLastUpdatedLabel(text);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9 is the one checkAdd uses to open the entry editor; a successful return
		// reloads page 1 so the new or edited entry appears.
		if (resultCode == activity.RESULT_OK) {
			if (requestCode == 9) { // 修改发布信息
				getUsersInfo(false);
			}
		}
	}
	
	/** 检查是否可以发布信息 */
	
	private void checkAdd() {

		// Asks the server whether the user may publish another entry, using only the base
		// parameters and the session cookies.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.square-app.example/api_info_main/checkadd",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(activity, R.string.request_faild);
						pdialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						pdialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								JSONObject dataJsonObject = jsonObject.optJSONObject("data");
								// "1" opens the editor with an empty iid and request code 9; any
								// other value shows a dialog explaining the publishing limit.
								String isadd = dataJsonObject.optString("isadd");
								// 是否允许增加信息
								if ("1".equals(isadd)) {
									Intent intent = new Intent(activity,
											MyInfoActivity.class);
									intent.putExtra("iid", "");
									startActivityForResult(intent, 9);
								} else {
									// The level is read from preferences and defaults to "1".
									// Below 3 the dialog states a one-entry limit; otherwise it
									// states a five-entry limit.
									uLv = pUtil.getString("SP_LOGIN_USERINFO_FOR_LV", "1");
									if(uLv != null){
										LovesDialog.Builder buidler = new LovesDialog.Builder(activity);
										int lv = Integer.parseInt(uLv);
										Utils.Log("lv ------- " + lv);
										if(lv < 3){
											buidler.setMessage("发布数量已达上限,等级Lv3以下只能发布1条服务信息。");
										}else{
											buidler.setMessage("发布数量已达上限,最多只能发布5条服务信息。");
										}
										buidler.setTitle("温馨提示");
										buidler.setPositiveButton("确定",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										buidler.create().show();
									}
								}
							} else {
								ToastUtil.showToast(activity, msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 获取广告数据
	 */
	private void getAdDataList() {
		// Failures are ignored, so the banner keeps whatever it last showed.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.square-app.example/api_info_main/banner", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Utils.Log("API_INFO_BANNER ad data :"+result);
				parseAdData(result);
			}
		});
	}
	
	/**
	 * 解析广告数据
	 */
	private void parseAdData(String result) {
		//Bean解析
		banner = GsonTools.changeGsonToBean(result, InfoBanner.class);
		// A missing or empty banner leaves the existing slides untouched and skips onLoaded.
		if(banner == null || banner.data.banner == null || banner.data.banner.size() == 0){
			return;
		}
		
		// Both lists are cleared and refilled in step, so index i in imgurls and titles refers to
		// the same banner item and to the pager position reported on click.
		imgurls.clear();
		titles.clear();
		if("0".equals(banner.ret)){
			for (int i = 0; i < banner.data.banner.size(); i++) {
				imgurls.add(banner.data.banner.get(i).picture);
				titles.add(banner.data.banner.get(i).ad_name);
			}
			initAdData(banner);
		}else{
			ToastUtil.showToast(activity, banner.msg);
		}
		// Calls onLoaded only when the list itself has not failed, so a banner reply cannot hide
		// the failure view.
		if(isLoadSuccess){
			onLoaded();
		}
	}

	private void initAdData(final InfoBanner banner) {
		// The dots are built first because the pager receives the dot list and switches their
		// drawables as it rolls.
		initDot(banner.data.banner.size());
		// Clicks are routed by the ad_type of the item at the clicked position. ad_value is passed
		// as the id, topic id, URL or user id that the target screen reads; unknown types do
		// nothing.
		mViewPager = new RollViewPager(activity, dotList, R.drawable.dot_select, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback(){
					@Override
					public void onPagerClick(int position) {
						 //1、活动 2、话题 3、爱心 4、网页  5、直达活动详情 6、直达用户首页
						if("1".equals(banner.data.banner.get(position).ad_type)){
							Intent intent = new Intent();
							intent.setClass(activity, HDDetailActivity.class);
							intent.putExtra("title", banner.data.banner.get(position).ad_name);
							intent.putExtra("id", banner.data.banner.get(position).ad_value);
							activity.startActivity(intent);
						}else if("2".equals(banner.data.banner.get(position).ad_type)){
							Intent intent = new Intent();
							intent.setClass(activity, TopicDetailActivity.class);
							intent.putExtra("tid", banner.data.banner.get(position).ad_value);
							activity.startActivity(intent);
						}else if("3".equals(banner.data.banner.get(position).ad_type)){
							Intent intent = new Intent();
							intent.setClass(activity, NewLoveDetail.class);
							intent.putExtra("title", banner.data.banner.get(position).ad_name);
							intent.putExtra("id", banner.data.banner.get(position).ad_value);
							activity.startActivity(intent);
						}else if("4".equals(banner.data.banner.get(position).ad_type)){
							Intent intent = new Intent();
							intent.setClass(activity, WebViewAct.class);
							intent.putExtra("hasMore", true);
							intent.putExtra("title", banner.data.banner.get(position).ad_name);
							intent.putExtra("url", banner.data.banner.get(position).ad_value);
							startActivity(intent);
						}else if("5".equals(banner.data.banner.get(position).ad_type)){
							Intent intent = new Intent();
							intent.setClass(activity, ActDetailActivity.class);
							intent.putExtra("id", banner.data.banner.get(position).ad_value);
							startActivity(intent);
						}else if("6".equals(banner.data.banner.get(position).ad_type)){
							Intent intent = new Intent();
							intent.setClass(activity, UserDetailActivity.class);
							intent.putExtra("uid", banner.data.banner.get(position).ad_value);
							startActivity(intent);
						}
			}});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mViewPager.setUriList(imgurls);
		mViewPager.setTitle(topAdTitle, titles);
		mViewPager.startRoll();
		// Replaces any earlier pager, so repeated banner loads do not stack pagers.
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);
		try {
			// The header is added only once; later loads only swap the pager inside it.
			if(ptrLv != null && ptrLv.getRefreshableView().getHeaderViewsCount()<1){
				ptrLv.getRefreshableView().addHeaderView(headview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 动态加载下面点点
	 */
	private void initDot(int size){
		// Builds a fresh dot list each time: one 6dp view per slide with 5px side margins. The
		// first dot starts selected to match the pager's first page.
		dotList = new ArrayList<View>();
		dotLl.removeAllViews();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 6));
			layoutParams.setMargins(5, 0, 5, 0);
			View dotItem = new View(activity);
			if(i == 0){
				dotItem.setBackgroundResource(R.drawable.dot_select);
			}else{
				dotItem.setBackgroundResource(R.drawable.dot_normal);
			}
			dotItem.setLayoutParams(layoutParams);
			dotLl.addView(dotItem);
			dotList.add(dotItem);
		}
	}
	
	/**
	 * Keeps like state in sync with other screens. A REFRESH_INFO_LIKE broadcast carrying id, like
	 * and likenum updates every item with that id and redraws the list. Broadcasts without an id,
	 * or arriving before any list has loaded, are ignored.
	 */
	class RefreshInfoLikes extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String like = intent.getStringExtra("like");
			String likenum = intent.getStringExtra("likenum");
			
			if (infos != null && (id != null && !"".equals(id))) {
				int insize = infos.size();
				for (int i = 0; i < insize; i++) {
					if (infos.get(i).id.equals(id)) {
						infos.get(i).islike = like;
						infos.get(i).likes = likenum;
						infosAdapter.notifyDataSetChanged();
					}
				}

			}
		}

	}
}
