/*
 * Shows one topic, whose id arrives as the "tid" extra, together with its comments. onCreate
 * builds a list with a header view and a footer, then starts the load chain: getTopicDetail fills
 * topicDetail, initHeaderViewData draws the header and calls getCommentList, and getCommentList
 * pages comments 25 at a time into commentList for TopicDetailsAdapter. Each tap in onClick sends
 * a request through the shared HttpHelper instance with the stored cookie, updates topicDetail and
 * the header in place, and broadcasts REFRESH_* intents carrying the change. A bound LovesService
 * runs background comment posting; updateThread polls it while the screen is resumed, and
 * PostServiceCV receives its results.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.adapter.TopicDetailsAdapter;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.entity.TopicDetail;
import com.zenrerel.entity.TopicDetails;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.recorder.Util;
import com.zenrerel.taoren.bean.ShareBean;
import com.zenrerel.taoren.bean.TopicComment;
import com.zenrerel.taoren.bean.TopicCommentItem;
import com.zenrerel.taoren.bean.TopicPostBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.MathUtil;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ScreenUtil;
import com.zenrerel.utils.SkinUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;
import com.zenrerel.widget.PullToRefreshListView;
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
 * 话题详情页面
 */
public class TopicDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Topic id, read from the "tid" extra in onCreate and sent as "id" by every topic and comment
	 * request.
	 */
	private String tid = "";
	/**
	 * The launching intent, kept so back() can reuse it with its extras when returning to
	 * MainActivity.
	 */
	private Intent intent;

	/**
	 * Holds either the non-cancelable progress dialog or the share sheet; parseShare dismisses the
	 * first before it replaces it with the second.
	 */
	private Dialog dialog;

	private InputMethodManager inputMethodManager;

	private LayoutInflater inflater;

	private Button backBtn;

	private ImageView shareIV;

	private ImageView commentIV;

	private ImageView moreIV;

	private TextView titleTV;

	private ProgressBar topbar_process;
	/**
	 * Total comment count reported by the server, then incremented for each comment posted here.
	 * initCommentUIData numbers the loaded comments downward from it. It is static, so every
	 * instance of this class shares one value.
	 */
	public static int comments = 0;
	/**
	 * Stays null until the detail request succeeds; the like handler checks for this before it
	 * acts.
	 */
	private TopicDetail topicDetail;

	/**
	 * Overlay that covers the content while loading; onLoaded and initLoading switch between its
	 * spinner and its retry view.
	 */
	private View loadingView;//加载进度条
	private LinearLayout loadfailView;
	private ProgressBar pb_loading;

	private LinearLayout shareToQQLL;
	private LinearLayout shareToSina;
	private LinearLayout shareToWechat;
	private LinearLayout shareToFriendCircleLL;

	private LinearLayout imageLL;
	private TextView contentTV;

	private ImageView faceIV;
	private LinearLayout likeContentLL;
	private TextView nicknameTV;

	private Button u_doyen;

	private ImageView u_lv;

	/** 关注按钮*/
	ImageView attentionTV;

	private TextView timeTV;

	private TextView likeNumTV;

	private ImageView distanceIV;

	private TextView distanceTV;

	private ImageView onlookersIV;

	LayoutInflater mInflater;

	private PullToRefreshListView lv;

	private ArrayList<TopicComment.Comment> commentList;

	private TopicDetailsAdapter adapter;


	/**
	 * Preference store; it supplies the coordinates and place name read below, and the logged-in
	 * uid that initHeaderViewData compares with the author.
	 */
	private PreferenceUtil pUtil;
	/**
	 * Longitude and latitude come from preferences as strings, defaulting to "0.0", and are sent
	 * with the detail request.
	 */
	private String longti;
	private String lati;
	/**
	 * Place name from preferences, default ""; sendComment sends it as "location" with every
	 * comment.
	 */
	private String location;
	private RelativeLayout commentRL;
	/**
	 * Public static so it is reachable without an instance; onDestroy sets it to null.
	 */
	public static EditText contentET;
	private Button sendBtn;
	/**
	 * Uid of the user being replied to. sendComment adds it as "cuid" only when it is non-empty,
	 * so an empty value posts a plain comment.
	 */
	public static String cuid;
	public static String cnickname;
	private String distance;

	private String content;
	private TextView attentionTVTxt;

	/**
	 * Picks the branch onLoaded shows: true hides the overlay, false shows the retry view.
	 */
	public boolean isLoadSuccess = true;

	private Button bt_load;

	private View loadingMoreView;

	private RelativeLayout posting_rl;

	private TextView post_num_tv;

	private ImageView post_type_iv;

	/**
	 * Image used when sharing: the first picture of a picture topic, or the thumbnail of a video
	 * topic.
	 */
	private String shareimagurl="";

	/**
	 * Theme resource; onCreate replaces this default with the one from SkinUtils.
	 */
	private int themes=R.style.redTheme;

	/**
	 * Blocks a second next-page request while one is in flight. The scroll listener sets it, and
	 * both outcomes of getCommentList clear it.
	 */
	private boolean isRefreshing =false;

	/**
	 * The last page of comments received. An empty or null page tells the scroll listener to stop
	 * asking for more.
	 */
	ArrayList<TopicComment.Comment> listArr = null;
	/**
	 * Current comment page, 1-based; it is reset, advanced or rolled back only by getCommentList.
	 */
	private int p=1;

	/**
	 * Main-thread handler that schedules updateThread.
	 */
	Handler handler = new Handler();
	/**
	 * Null until onServiceConnected runs.
	 */
	LovesService mService;
	/**
	 * Receiver for "SERVICE_POST_BC", registered in onCreate and unregistered in onDestroy.
	 */
	private PostServiceCV postReceiver;//后台发布结果的广播接收器


	@Override
	protected void onPause() {
		super.onPause();
		// Stops the 100 ms polling while the screen is not in the foreground; onResume or a new
		// service connection starts it again.
		handler.removeCallbacks(updateThread);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, so that the views
		// inflate with it.
		themes = SkinUtils.getAppTheme(TopicDetailActivity.this);
		setTheme(themes);
		super.onCreate(savedInstanceState);
		// Paired with QueenActivity.finishSingleActivity in onDestroy.
		QueenActivity.addActivity(this);
		setContentView(R.layout.topic_detail_activity);
		ScreenUtil.setStatusStyle(this);

		intent = getIntent();		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pUtil = PreferenceUtil.getInstance(TopicDetailActivity.this);
		longti = pUtil.getString("SP_LOCATION_LONGITUDE", "0.0");
		lati = pUtil.getString("SP_LOCATION_LATITUDE", "0.0");
		location = pUtil.getString("SP_LOCATION_DIST", "");
		Utils.Log("location>>>" + location);
		loadingView=this.findViewById(R.id.loading_view);
		loadfailView=(LinearLayout)this.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading=(ProgressBar)this.findViewById(R.id.pb_loading);

		topbar_process = (ProgressBar) this.findViewById(R.id.topbar_process);
		titleTV = (TextView) this.findViewById(R.id.top_title_tv);
		titleTV.setText("话题详情");

		posting_rl = (RelativeLayout) this.findViewById(R.id.posting_rl);
		post_num_tv = (TextView) this.findViewById(R.id.post_num_tv);
		post_type_iv = (ImageView) this.findViewById(R.id.post_type_iv);
		post_type_iv.setImageResource(R.drawable.comment_post_stat);

		lv = (PullToRefreshListView)findViewById(R.id.lv);
		backBtn = (Button) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		commentRL = (RelativeLayout) this.findViewById(R.id.comment_rl);
		// Clears the static reply target, which an earlier instance may have left set.
		cuid = "";
		cnickname = "";
		// Slides the comment bar into view. It runs on every create, so the bar is shown whether
		// or not "isComment" is present.
		initAddCommentUI();
		
		sendBtn = (Button) this.findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		onlookersIV = (ImageView) this.findViewById(R.id.onlookers_iv);
		onlookersIV.setOnClickListener(this);

		contentET = (EditText) this.findViewById(R.id.content_et);

		mInflater = LayoutInflater.from(this);
		// The header is inflated without a parent and added with addHeaderView, so list position 0
		// is the topic header and comments start at position 1.
		View headerView = mInflater.inflate(R.layout.topic_detail_listview_header, null);

		faceIV = (ImageView) headerView.findViewById(R.id.face_iv);
		nicknameTV = (TextView) headerView.findViewById(R.id.nickname_tv);
		u_doyen = (Button) headerView.findViewById(R.id.u_doyen);
		u_lv = (ImageView) headerView.findViewById(R.id.u_lv);
		attentionTV = (ImageView) headerView.findViewById(R.id.attention_iv);
		attentionTV.setOnClickListener(this);
		attentionTVTxt = (TextView) headerView.findViewById(R.id.attention_tv);
		likeNumTV = (TextView) headerView.findViewById(R.id.like_num_tv);
		likeNumTV.setOnClickListener(this);
		timeTV = (TextView) headerView.findViewById(R.id.time_tv);
		imageLL = (LinearLayout) headerView.findViewById(R.id.image_content_ll);
		contentTV = (TextView) headerView.findViewById(R.id.desc_tv);
		likeContentLL = (LinearLayout) headerView.findViewById(R.id.like_content_ll);
		distanceIV = (ImageView) headerView.findViewById(R.id.distance_iv);
		distanceTV = (TextView) headerView.findViewById(R.id.distance_tv);
		commentIV = (ImageView) headerView.findViewById(R.id.comment_iv);
		// The comment icon is hidden, but its click branch in onClick is still wired.
		commentIV.setVisibility(View.GONE);
		moreIV = (ImageView) headerView.findViewById(R.id.more_iv);
		shareIV = (ImageView) headerView.findViewById(R.id.share_iv);

		commentIV.setOnClickListener(this);
		moreIV.setOnClickListener(this);
		shareIV.setOnClickListener(this);

		// Header and footer are added here, before initCommentUIData calls setAdapter; older
		// ListView versions reject addHeaderView once an adapter is set.
		lv.addHeaderView(headerView);
		lv.setOnScrollListener(new MyOnScrollListener());

		inflater = LayoutInflater.from(this);
		loadingMoreView = inflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		// The footer button's text reports paging state; getCommentList and the scroll listener
		// update it.
		lv.addFooterView(loadingMoreView);

		//触摸隐藏键盘
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				}
				return false;
			}
		});



		tid = intent.getStringExtra("tid");
		// With an "isComment" extra the comment bar is shown. Otherwise the keyboard starts hidden
		// and the window resizes when the keyboard opens.
		if (intent!= null && intent.hasExtra("isComment")) {
			commentRL.setVisibility(View.VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}


		// Starts the load chain: detail, then header, then the first page of comments.
		getTopicDetail(); 
		// Tapping any row resets the input to a plain comment by clearing the reply target and
		// restoring the hint.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (contentET != null ) {
					contentET.setHint("添加评论");
				}

				cuid = "";
				cnickname = "";
			}
		});

		//注册监听器
		postReceiver =new PostServiceCV();
		// Listens for the background-post results that PostServiceCV handles.
		IntentFilter mFilter = new IntentFilter("SERVICE_POST_BC");
		registerReceiver(postReceiver, mFilter);

	}




	/**
	 * 
	 * @Title: onLoaded
	 * @Description: 布局加载完毕后...
	 */
	private void onLoaded(){
		if(loadingView!=null){
			if(isLoadSuccess==true){
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}else{
				pb_loading.setVisibility(View.GONE);
				loadfailView.setVisibility(View.VISIBLE);//加载失败
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * @Title: initLoading
	 * @Description: 布局加载中...
	 */
	private void initLoading(){
		// Shows the spinner state of the overlay before a retry.
		if(loadingView!=null){
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removing the callback before posting keeps a second call from starting a second
	 * self-repeating chain.
	 */
	private void initService(){
		handler.removeCallbacks(updateThread);
		handler.post(updateThread);
	}

	/**
	 * 该处将从后台启动服务,执行该服务的代码.
	 *
	 */
	@Override
	protected void onResume() {
		// startService followed by bindService keeps the service running past this binding. On the
		// first resume mService is still null, so polling starts from onServiceConnected instead
		// of here.
		Intent intent = new Intent(getApplicationContext(), LovesService.class);
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		if (mService != null) initService();
		super.onResume();
		// Empties the app-wide selected-image list and post text.
		App.getInstance().getSelectedImageList().clear();
		App.getInstance().postString = "";
	}
	/**
	 * 服务连接后每100毫秒刷新一次后台评论发布状态<br>
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if(mService.isCommPosting()){
				posting_rl.setVisibility(View.VISIBLE);
				post_num_tv.setText(mService.getPosts().size()+"");
			}else{
				posting_rl.setVisibility(View.GONE);
			}
			// The runnable reschedules itself. Only removeCallbacks in onPause, initService or
			// onDestroy stops the loop.
			handler.postDelayed(updateThread, 100);
		}
	};
	/**
	 * 获取后台LovesService实例
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((LovesService.LocalBinder) service).getService();
			mService.setContext(getApplicationContext());
			initService();
		}
		// Leaves mService holding its last reference.
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * 
	 * @Title: getTopicDetail
	 * @Description: 获取话题详情,单个话题详情.
	 */
	private void getTopicDetail() {
		
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", tid);
		paraMap.put("long",longti);
		paraMap.put("lat",lati);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_topic_main/detail", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String message) {
				topbar_process.setVisibility(View.GONE);
				isLoadSuccess=false;
				onLoaded();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Utils.Log("topicdetailresult:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						JSONObject topicObject = jsonObject.optJSONObject("data").optJSONObject("topic");
						String id = topicObject.optString("id");
						String uid = topicObject.optString("uid");
						String nickname = topicObject.optString("nickname");
						String face = topicObject.optString("face");
						JSONArray doyenArray = topicObject.optJSONArray("doyen");
						ArrayList<String> doyen = new ArrayList<String>();
						// Expert labels from "doyen", kept in server order; the header shows only
						// the first one.
						for (int i = 0; i < doyenArray.length(); i++) {
							doyen.add(doyenArray.optString(i));
						}
						String thumb = topicObject.optString("thumb");
						String dateline = topicObject.optString("dateline");
						String typeid = topicObject.optString("typeid");
						// The count arrives as a string. It is stored in the static comments and
						// passed to TopicDetail as a string again.
						comments = Integer.valueOf(topicObject.optString("comments"));
						String likes = topicObject.optString("likes");
						String islike = topicObject.optString("islike");
						String isfollow = topicObject.optString("isfollow");
						ArrayList<HashMap<String, String>> newLikes = new ArrayList<HashMap<String,String>>();
						JSONArray newLikeArray = topicObject.optJSONArray("new_like");
						// Recent likers, as maps with "uid" and "face" keys in server order.
						// getTopicState later adds to the front of this list and removes from it.
						for (int i = 0; i < newLikeArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject newLikeObject = newLikeArray.optJSONObject(i);
							map.put("uid", newLikeObject.optString("uid"));
							map.put("face", newLikeObject.optString("face"));
							newLikes.add(map);
						}
						String content = topicObject.optString("content");
						String distance=topicObject.optString("distance");
						String lv = topicObject.optString("lv");
						String location = topicObject.optString("location");
						ArrayList<String> tags = new ArrayList<String>();
						JSONArray tagArray = topicObject.optJSONArray("tags");
						for (int i = 0; i < tagArray.length(); i++) {
							tags.add(tagArray.optString(i));
						}
						JSONObject data = topicObject.optJSONObject("data");
						//详情
						topicDetail = new TopicDetail(id, uid, nickname, face, doyen, thumb, dateline, typeid, comments + "", likes, islike, isfollow, newLikes, content, tags, data,distance,location,lv);

						initHeaderViewData();
					} else {
						ToastUtil.showToast(TopicDetailActivity.this, msg);
						// A local Handler closes the screen 1000 ms after the toast is shown.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs for success, for a non-zero ret and for a JSON error. onLoaded then reads
				// isLoadSuccess, which initHeaderViewData has set to true on success.
				topbar_process.setVisibility(View.GONE);
				onLoaded();//加载中...提示回归加载完毕
			}
		});
	}

	/**
	 * 初始化头部内容
	 */
	private void initHeaderViewData() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The size suffix from Constant is appended to the avatar URL.
		ImageManager.Display(this,topicDetail.getFace() + Constant.IMAGE_WEBP_W60,faceIV);
		faceIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TopicDetailActivity.this, UserDetailActivity.class);
				intent.putExtra("uid", topicDetail.getUid());
				startActivity(intent);
			}
		});
		content = topicDetail.getContent();
		if (!TextUtils.isEmpty(content)) {
			contentTV.setText(content);
			contentTV.setVisibility(View.VISIBLE);
		} else {
			contentTV.setVisibility(View.GONE);
		}
		nicknameTV.setText(topicDetail.getNickname());
		// The badge and level icon start hidden; initLv and the doyen check below show them only
		// when there is data.
		u_doyen.setVisibility(View.GONE);
		u_lv.setVisibility(View.GONE);
		
		// Level strings "1" to "6" each pick an icon; any other number leaves it hidden.
		initLv(topicDetail.getLv());
		//达人标签
		ArrayList<String> doyens = topicDetail.getDoyen();
		if(doyens!=null && doyens.size()>0){
			u_doyen.setVisibility(View.VISIBLE);
			u_doyen.setText(doyens.get(0));
		}
		String uid = topicDetail.getUid();

		likeNumTV.setText(topicDetail.getLikes());
		initLikeListUI();
		// Turns the topic's "dateline" into a relative time text.
		timeTV.setText(Utils.calculateBeforeDay(topicDetail.getDateline()));
		// Clears earlier content so a second call does not stack media views.
		imageLL.removeAllViews();
		// A typeid of "1" is a picture topic; every other value takes the video branch.
		if ("1".equals(topicDetail.getTypeid())) { // 图片
			try {
				JSONObject dataObject = topicDetail.getData();
				final JSONArray listArray = dataObject.optJSONArray("list");
				final ArrayList<String> thumbList = new ArrayList<String>();
				if (listArray.length() == 0) {
					imageLL.setVisibility(View.GONE);
				} else {
					final RelativeLayout.LayoutParams imgcparams = (RelativeLayout.LayoutParams) imageLL.getLayoutParams();
					// The background step only reads the JSON and edits the layout params object.
					// The view changes happen in onPostExecute on the UI thread. For example, 7
					// pictures give a 300 dp area and 3 pictures give 200 dp.
					new AsyncTask<Object, Object, Object>(){
						@Override
						protected Object doInBackground(Object...params){
							if (listArray.length() > 6) {
								imgcparams.height = DisplayUtil.dip2px(TopicDetailActivity.this, 300);
							} else {
								imgcparams.height = DisplayUtil.dip2px(TopicDetailActivity.this, 200);
							}
							for (int i = 0; i < listArray.length(); i++) {
								thumbList.add(listArray.optJSONObject(i).optString("picture"));
							}
							if(listArray.length()>0)shareimagurl=thumbList.get(0);
							return true;
						}
						@Override
						protected void onPostExecute(Object result){
							imageLL.setLayoutParams(imgcparams);
							imageLL.addView(Utils.initPictureLayout(thumbList, mInflater,TopicDetailActivity.this));
						}
					}.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else { // 视频
			// Video topic: shows the thumbnail and the duration. If "times" is not a number,
			// Long.parseLong throws, and the empty catch below skips adding the video view.
			try {
				JSONObject dataObject = topicDetail.getData();
				final String fileurl = dataObject.optString("fileurl");
				String times = dataObject.optString("times");
				final String thumb = topicDetail.getThumb();
				shareimagurl=thumb;
				View videoLL = mInflater.inflate(R.layout.topic_item_video_type, null);

				imageLoader.displayImage(thumb + Constant.IMAGE_WEBP, (ImageView) videoLL.findViewById(R.id.video_thumb_iv), ImageLoaderUtils.getDisplayImageOptions("picture"));
				TextView tv = (TextView) videoLL.findViewById(R.id.video_time_tv);
				tv.setText(Util.getRecordingTimeFromMillis(Long.parseLong(times)));
				// With no network, offers the network settings. On Wi-Fi, it plays at once. On any
				// other network, it asks for confirmation before opening VideoPlayActivity with
				// the URL, the topic text and the thumbnail.
				videoLL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(Utils.isNetworkAvailable(TopicDetailActivity.this)){

							if(!Utils.isWifi(TopicDetailActivity.this)){
								LovesDialog.Builder buidler = new LovesDialog.Builder(TopicDetailActivity.this);
								buidler.setMessage("当前非wifi，是否继续播放?");
								buidler.setTitle("提示");
								buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent(TopicDetailActivity.this, VideoPlayActivity.class);
										intent.putExtra("videoPath", fileurl);
										intent.putExtra("topicContent", content);
										intent.putExtra("videoThumb", thumb);
										startActivity(intent);
									}
								});
								buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								buidler.create().show();
							}else{
								Intent intent = new Intent(TopicDetailActivity.this, VideoPlayActivity.class);
								intent.putExtra("videoPath", fileurl);
								intent.putExtra("topicContent", content);
								intent.putExtra("videoThumb", thumb);
								startActivity(intent);
							}
						}else{
							// 对话框
							LovesDialog.Builder buidler = new LovesDialog.Builder(TopicDetailActivity.this);
							buidler.setMessage("当前网络不可用，您是否要打开网络设置?");
							buidler.setTitle("提示");
							buidler.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Utils.openSetting(TopicDetailActivity.this);
									dialog.dismiss();
								}
							});
							buidler.setNegativeButton("取消播放", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							buidler.create().show();
						}

					}
				});
				imageLL.addView(videoLL);
			} catch (Exception e) {
			}
		}
		// With no place name, shows only the formatted distance, or a "location not shared" text
		// when the distance is empty. Otherwise shows the distance and the place name, for example
		// "<distance> <place>", or " <place>" when the distance is empty.
		String location = topicDetail.getLocation();
		distance=Utils.formatDistance(topicDetail.getDistance());
		if("".equals(location)){
			String distance = Utils.formatDistance(topicDetail.getDistance());
			if (!TextUtils.isEmpty(distance)) {//有距离
				distanceTV.setText(" " + distance);
				distanceTV.setVisibility(View.VISIBLE);
			}else{
				distanceTV.setText(" 该用户未共享地理位置");
				distanceIV.setVisibility(View.VISIBLE);
			}
		}else{
			distanceTV.setText((TextUtils.isEmpty(distance)?"":distance) + " " + location);
			distanceIV.setVisibility(View.VISIBLE);
		}
		// The author sees the label "删除" (delete); other users see the follow state. onClick
		// branches on this label's text, so the text itself carries the button's state.
		if (uid.equals(PreferenceUtil.getInstance(TopicDetailActivity.this).getString("SP_LOGIN_USERINFO_FOR_UID", ""))) {
			attentionTVTxt.setText("删除");
		} else {
			if ("1".equals(topicDetail.getIsfollow())) {
				attentionTVTxt.setText("已关注");
			} else {
				attentionTVTxt.setText("关注");
			}
		}
		lv.setVisibility(View.VISIBLE);
		isLoadSuccess=true;
		onLoaded();//加载中...提示回归加载完毕
		//下载评论列表
		getCommentList(false);
	}

	/**
	 * Integer.valueOf throws on a non-numeric level.
	 */
	private void initLv(String lv) {
		int iLv=Integer.valueOf(lv);
		switch (iLv) {
		case 1:
			u_lv.setVisibility(View.VISIBLE);
			u_lv.setImageResource(R.drawable.lv1);
			break;
		case 2:
			u_lv.setVisibility(View.VISIBLE);
			u_lv.setImageResource(R.drawable.lv2);
			break;
		case 3:
			u_lv.setVisibility(View.VISIBLE);
			u_lv.setImageResource(R.drawable.lv3);
			break;
		case 4:

			u_lv.setVisibility(View.VISIBLE);
			u_lv.setImageResource(R.drawable.lv4);
			break;
		case 5:
			u_lv.setVisibility(View.VISIBLE);
			u_lv.setImageResource(R.drawable.lv5);
			break;
		case 6:
			u_lv.setVisibility(View.VISIBLE);
			u_lv.setImageResource(R.drawable.lv6);
			break;
		}
	}

	/**
	 * The background step only reads the liker count and converts 30 dp and 5 dp to pixels. The
	 * face views are built in onPostExecute. Each face is a 30×30 dp cell with a 5 dp left margin
	 * and opens that user's profile when tapped.
	 */
	private void initLikeListUI() {
		new AsyncTask<Object, Object, Object>(){
			public int newsListSize;
			public int faceViewHeight;
			public int margin;
			@Override
			protected Object doInBackground(Object... params) {
				newsListSize = topicDetail.getNewLikes().size();
				faceViewHeight= Utils.dipToPx(TopicDetailActivity.this, 30);
				margin= Utils.dipToPx(TopicDetailActivity.this, 5);
				return true;
			}
			@Override
			protected void onPostExecute(Object result) {
				likeContentLL.removeAllViews();
				for (int i = 0; i < newsListSize; i++) {
					HashMap<String, String> map = topicDetail.getNewLikes().get(i);
					String face = map.get("face");
					final String likeUid = map.get("uid");
					RelativeLayout faceView = (RelativeLayout) mInflater.inflate(R.layout.face_layout, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(faceViewHeight, faceViewHeight);
					params.leftMargin = margin;
					faceView.setLayoutParams(params);
					ImageView faceIV = (ImageView) faceView.findViewById(R.id.face_iv);
					ImageManager.Display(TopicDetailActivity.this,face + Constant.IMAGE_WEBP_W60,faceIV);
					faceIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(TopicDetailActivity.this, UserDetailActivity.class);
							intent.putExtra("uid", likeUid);
							startActivity(intent);
						}
					});
					likeContentLL.addView(faceView);
				}
				// When the like count is numeric and above 6, a "see all" cell is added that opens
				// LikeUsersActivity. For example, likes "9" with 6 recent likers gives 6 faces
				// plus that cell.
				if (MathUtil.isNumeric(topicDetail.getLikes())) {
					if (Integer.valueOf(topicDetail.getLikes()) > 6) {
						RelativeLayout faceView = (RelativeLayout) mInflater.inflate(R.layout.faceall_layout, null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(faceViewHeight, faceViewHeight);
						params.leftMargin = margin;
						faceView.setLayoutParams(params);
						likeContentLL.addView(faceView);
						faceView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(TopicDetailActivity.this, LikeUsersActivity.class);
								intent.putExtra("tid", topicDetail.getId());
								intent.putExtra("likes", topicDetail.getLikes());
								startActivity(intent);
							}
						});
					}
				}
			}

		}.execute();

	}

	/**
	 * 获取评论列表
	 * 
	 * @param scrollBottom 是否为滑动到底部加载下一页
	 */
	private void getCommentList(final boolean scrollBottom) {//scrollBottom false没有滑动，true滑动
		
		if (!scrollBottom) {
			p = 1;
			commentList = new ArrayList<TopicComment.Comment>();
		} else {
			p++;
		}
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", tid);
		paraMap.put("p", p + "");
		paraMap.put("ps", "25");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_topic_comment/list", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String message) {
				topbar_process.setVisibility(View.GONE);
				// A failed next-page request moves p back, so the next scroll asks for the same
				// page again.
				if (scrollBottom) p--;
				isRefreshing = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRefreshing = false;
				String result = responseInfo.result;
				Utils.Log("CommList:" + result);
				TopicComment topicComment = GsonTools.changeGsonToBean(result, TopicComment.class);
				if (topicComment != null) {
					Utils.Log("topicComment:" + topicComment.data.list.size());
					if (topicComment.ret.equals("0")) {
						// Replaced by each page. When it comes back empty, the scroll listener
						// stops requesting.
						listArr = topicComment.data.list;
						if(listArr!=null && listArr.size()<25){
							bt_load.setText("没有更多评论勒~");
						}
						for (TopicComment.Comment comm : topicComment.data.list) {
							commentList.add(comm);
						}
						initCommentUIData(scrollBottom);
					}else{
						ToastUtil.showToast(TopicDetailActivity.this, topicComment.msg);
					}
					// The spinner is hidden only when the response parsed into a TopicComment.
					topbar_process.setVisibility(View.GONE);
				}
			}
		}); 

	}

	/**
	 * Numbers every loaded comment downward from comments. For example, with comments = 30 and 3
	 * loaded, lcid becomes "30", "29", "28". true refreshes the existing adapter; false builds a
	 * new adapter over commentList and sets it on the list.
	 */
	private void initCommentUIData(boolean scrollBottom) {
		int commsize = Integer.valueOf(comments);
		for (int i = 0; i < commentList.size(); i++) {
			commentList.get(i).lcid = commsize + "";
			commsize--;
		}
		if (scrollBottom) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new TopicDetailsAdapter(this, commentList, tid);
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles each click by comparing the view's identity with the stored views.
		if (v == loadfailView) {
			initLoading();
			getTopicDetail();
		} else if (v == backBtn) {
			back();
		} else if (v == shareIV) {
			initShareData(tid);
		} else if (v == commentIV) {
			cuid = "";
			initAddCommentUI();
		} else if (v == sendBtn) {
			String content = contentET.getText().toString().trim();
			if (!"".equals(content) && content.length() > 0) {
				// Send stays disabled until sendComment's request finishes; its callbacks enable
				// it again.
				sendBtn.setEnabled(false);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				}
				sendComment(content ,tid);
			} else {
				ToastUtil.showToast(this, "请输入回复内容");
			}
		} else if(v == moreIV){
			// The first listener reports the topic and the second adds it to favorites; both go
			// through getUserTopic with a different path.
			Utils.createMoreOperation(this, new Utils.MoreOperationOnClickListener() {
				@Override
				public void OnClickListenter(Dialog dialog) {
					getUserTopic(tid, "/api_topic_main/report");
					dialog.dismiss();
				}
			},new Utils.MoreOperationOnClickListener() {
				@Override
				public void OnClickListenter(Dialog dialog) {
					getUserTopic(tid, "/api_topic_favorite/add");
					dialog.dismiss();
				}
			},1);
		} else if(v == likeNumTV){ // 点赞
			if(topicDetail!=null){
				// Toggles the like according to the topic's current "islike" flag.
				if ("1".equals(topicDetail.getIslike())) {
					getTopicState(tid, "/api_topic_main/unlike");
				} else {
					getTopicState(tid, "/api_topic_main/like");
				}

			}
		} else if (v == onlookersIV) {
			// Refused while the service is still posting a topic or a comment. Otherwise it stores
			// the reply target, the topic id, the number of loaded comments and the typed text in
			// a TopicPostBean on App, then opens the gallery picker with gtype "tpost".
			if(mService.isTopicPosting()){
				ToastUtil.showToast(TopicDetailActivity.this, "请待后台话题发布完后再试...");
			}else if(mService.isCommPosting()){
				ToastUtil.showToast(TopicDetailActivity.this, "请待后台评论发布完后再试...");
			}else{
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				}
				Intent intent = new Intent();
				TopicPostBean topicPostBean = new TopicPostBean();
				topicPostBean.cuid = cuid;
				topicPostBean.id = tid;
				topicPostBean.size = commentList.size() + "";
				topicPostBean.content = contentET.getText().toString().trim();
				App.getInstance().setTopicPostBean(topicPostBean);
				intent.putExtra("gtype", "tpost");
				intent.setClass(TopicDetailActivity.this, GallerySelectActivity.class);
				startActivityForResult(intent, Constant.LOVE_CODE_FOR_COMMENT_SUCC);
			}
		} else if (v == attentionTV ) {
			/*
			 * 删除话题、关注或者取消关注
			 * */
			attentionTV.setEnabled(false);
			if ("删除".equals(attentionTVTxt.getText().toString())) {

				LovesDialog.Builder buidler = new LovesDialog.Builder(TopicDetailActivity.this); 
				buidler.setMessage("确定要删除这个话题吗?"); 
				buidler.setTitle("提示"); 
				buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss(); 
						deleteTopic(topicDetail.getId());
					} 
				}); 
				buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss(); 
						attentionTV.setEnabled(true);
					} 
				}); 
				buidler.create().show(); 

			} else if ("已关注".equals(attentionTVTxt.getText().toString())) {

				// The label changes before the request is sent. addOrCancelFloow resets it from
				// topicDetail's stored follow flag if the request fails.
				attentionTVTxt.setText("关注"); 

				addOrCancelFloow(topicDetail.getUid(), "/api_user_relation/unfollow");
			} else{

				attentionTVTxt.setText("已关注");

				addOrCancelFloow(topicDetail.getUid(), "/api_user_relation/follow");


			}
		}
	}

	private void back() {
		// When "mfrom" is 1, the launching intent, extras included, is redirected to MainActivity
		// before this screen closes.
		if (intent !=null && intent.hasExtra("mfrom") && intent.getIntExtra("mfrom", 0) == 1) {
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key is always consumed here and goes through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/** 
	 * 初始化要分享的数据
	 * */
	private void initShareData(final String tid) {

		dialog = new Dialog(this,R.style.Dialog);
		dialog.setCancelable(false);//点空白处不能消失 
		dialog.setContentView(R.layout.progress_dialog_lite);
		dialog.show();
		
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", tid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_topic_main/share", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				dialog.dismiss();
				ToastUtil.showToast(TopicDetailActivity.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Utils.Log("share data " + tid + " :" + result);
				parseShare(result);
			}
		});
	}

	/**
	 * A null bean or a missing data.topic shows an error toast. When ret is "0", the progress
	 * dialog is replaced by the share sheet. Any other ret shows the server's msg.
	 */
	private void parseShare(final String result) {

		final ShareBean shareBean = GsonTools.changeGsonToBean(result, ShareBean.class);
		if(shareBean==null || shareBean.data==null || shareBean.data.topic==null ){
			ToastUtil.showToast(this, "分享信息加载异常");
			dialog.dismiss();
			return;
		}else if("0".equals(shareBean.ret)){
			dialog.dismiss();
			dialog = new Dialog(this,R.style.Dialog);
			dialog.setContentView(R.layout.share_dialog);
			dialog.show();
			
			shareToQQLL = (LinearLayout) dialog.findViewById(R.id.share_to_qq_ll);
			shareToSina = (LinearLayout) dialog.findViewById(R.id.share_to_sina_ll);
			shareToWechat = (LinearLayout) dialog.findViewById(R.id.share_to_wechat_ll);
			shareToFriendCircleLL = (LinearLayout) dialog.findViewById(R.id.share_to_friend_circle_ll);

			// Each of the four targets shares the prefixed theme_name as the title, together with
			// the topic's thumbnail, url and content, then closes the sheet.
			shareToQQLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Utils.shareToQQFriends(TopicDetailActivity.this, TopicDetailActivity.this, "一路人·" + shareBean.data.topic.theme_name,
							shareBean.data.topic.thumb, shareBean.data.topic.url, shareBean.data.topic.content);
					dialog.dismiss();
				}
			});
			shareToSina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.shareToSinaWeiBo(TopicDetailActivity.this, "一路人·" + shareBean.data.topic.theme_name + "   #" + shareBean.data.topic.content + shareBean.data.topic.url, 
							shareBean.data.topic.thumb);
					dialog.dismiss();
				}
			});
			shareToWechat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.shareToWeChatFriend(TopicDetailActivity.this, TopicDetailActivity.this, "一路人·" + shareBean.data.topic.theme_name, shareBean.data.topic.thumb, shareBean.data.topic.url, shareBean.data.topic.content);
					dialog.dismiss();
				}
			});
			shareToFriendCircleLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.shareToWechatFriendCircle(TopicDetailActivity.this, TopicDetailActivity.this, "一路人·" + shareBean.data.topic.theme_name, shareBean.data.topic.thumb, shareBean.data.topic.url, shareBean.data.topic.content);
					dialog.dismiss();
				}
			});


		}else{
			ToastUtil.showToast(this, shareBean.msg);
			dialog.dismiss();
		}
	}

	/**
	 * 举报或收藏话题
	 * @param tid
	 */
	public void getUserTopic(String tid,final String address) {
		
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", tid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example" + address, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(TopicDetailActivity.this, R.string.request_faild,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						if (address.equals("/api_topic_main/report")) {
							Toast.makeText(TopicDetailActivity.this, "举报成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TopicDetailActivity.this, "收藏成功",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(TopicDetailActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TopicDetailActivity.this, R.string.request_faild, Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * @Title: addOrCancelFloow
	 * @Description: 关注或者取消关注
	 * @param fuid:目标用户id
	 */
	public void addOrCancelFloow(String fuid,final String api) {
		
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("fuid", fuid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example" + api, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(HttpException error, String arg1) {
				ToastUtil.showToast(TopicDetailActivity.this, R.string.request_faild);
				attentionTVTxt.setText("1".equals(topicDetail.getIsfollow()) ? "已关注" : "关注");
				topbar_process.setVisibility(View.GONE);
				attentionTV.setEnabled(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						if (api.equals("/api_user_relation/follow")) {
							topicDetail.setIsfollow("1");
							Intent intent = new Intent("REFRESH_SQUARELIST");
							intent.putExtra("tid", topicDetail.getId());
							intent.putExtra("dotype", "0");
							intent.putExtra("fwtype", "1");
							sendBroadcast(intent);
						} else {
							topicDetail.setIsfollow("0");
							Intent intent = new Intent("REFRESH_SQUARELIST");
							intent.putExtra("tid", topicDetail.getId());
							intent.putExtra("dotype", "0");
							intent.putExtra("fwtype", "0");
							sendBroadcast(intent);
						}
					}else {
						ToastUtil.showToast(TopicDetailActivity.this, msg);
						attentionTVTxt.setText("1".equals(topicDetail.getIsfollow()) ? "已关注" : "关注");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					attentionTVTxt.setText("1".equals(topicDetail.getIsfollow()) ? "已关注" : "关注");
				}
				attentionTV.setEnabled(true);
				topbar_process.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 点赞或者非点赞
	 * @param tid 目标话题id
	 */
	public void getTopicState(String tid,final String address) {
		
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", tid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example" + address, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(TopicDetailActivity.this, R.string.request_faild,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						if (address.equals("/api_topic_main/unlike")) {
							topicDetail.setIslike("0");
							// The likes string must be numeric, or Integer.parseInt throws.
							int likes = Integer.parseInt(topicDetail.getLikes());
							likes--;
							String likesStr = String.valueOf(likes);
							topicDetail.setLikes(likesStr);
							likeNumTV.setText(likesStr);
							String uid = jsonObject.optJSONObject("data").optJSONObject("user").optString("uid");
							for (int i = 0; i < topicDetail.getNewLikes().size(); i++) {
								if (uid.equals(topicDetail.getNewLikes().get(i).get("uid"))) {
									topicDetail.getNewLikes().remove(i);
								}
							}
							Intent intent = new Intent("REFRESH_LIKE");
							intent.putExtra("tid", tid);
							intent.putExtra("uid", uid);
							intent.putExtra("like", "0");
							intent.putExtra("face", "");
							intent.putExtra("mfrom", "TopicDetailActivity");
							sendBroadcast(intent);
							initLikeListUI();
						} else {
							topicDetail.setIslike("1");
							int likes = Integer.parseInt(topicDetail.getLikes());
							likes++;
							String likesStr = String.valueOf(likes);
							topicDetail.setLikes(likesStr);
							likeNumTV.setText(likesStr);
							JSONObject dataObject = jsonObject.optJSONObject("data");
							String uid = dataObject.optJSONObject("user").optString("uid");
							String face = dataObject.optJSONObject("user").optString("face");

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("uid", uid);
							map.put("face", face);
							topicDetail.getNewLikes().add(0, map);
							Intent intent = new Intent("REFRESH_LIKE");
							intent.putExtra("tid", tid);
							intent.putExtra("uid", uid);
							intent.putExtra("like", "1");
							intent.putExtra("face", face);
							intent.putExtra("mfrom", "TopicDetailActivity");
							sendBroadcast(intent);
							initLikeListUI();
						}
					} else {
						Toast.makeText(TopicDetailActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});


	}

	/**
	 * Moves the comment bar up from one full bar height below its place to its place in 200 ms.
	 */
	private void initAddCommentUI() {
		commentRL.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);        
		translateAnimation.setDuration(200);
		animationSet.addAnimation(translateAnimation);
		commentRL.startAnimation(animationSet);
	}

	/**
	 * 
	 * @param content
	 * @param tid
	 */
	private void sendComment(String content, String tid) {
		
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", tid);
		if (!TextUtils.isEmpty(cuid)) {
			paraMap.put("cuid", cuid);
		}
		paraMap.put("content", content);
		paraMap.put("location", location);
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api_topic_comment/add", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(HttpException error, String arg1) {
				topbar_process.setVisibility(View.GONE);
				sendBtn.setEnabled(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;

				Utils.Log("resultBack:" + result);
				TopicCommentItem topicCommentItem = GsonTools.changeGsonToBean(result, TopicCommentItem.class);
				if (topicCommentItem != null) {
					if (topicCommentItem.ret.equals("0")) {
						if (commentList == null) commentList = new ArrayList<TopicComment.Comment>();
						// initCommentUIData renumbers the whole list from comments right after
						// this. For example, comments 30 becomes 31, the new comment gets "31" and
						// the older ones follow.
						topicCommentItem.data.lcid = (commentList.size() + 1) + "";
						comments++;
						commentList.add(0, topicCommentItem.data);
						contentET.setText("");
						// Creates the adapter if the comment list was never loaded; otherwise
						// refreshes the existing one.
						initCommentUIData(adapter != null);
						// 广播通知其他页面更新评论数据
						Intent intent = new Intent("REFRESH_COMMENT");
						TopicDetails topic = new TopicDetails(tid, topicCommentItem.data.uid, topicCommentItem.data.nickname, topicCommentItem.data.face, topicCommentItem.data.dateline, topicCommentItem.data.content,cuid,cnickname,location);
						intent.putExtra("tid", tid);
						intent.putExtra("comment", topic);
						// "comment_num" is the number of loaded comments, not the server total.
						intent.putExtra("comment_num", commentList.size()+"");
						sendBroadcast(intent);
					}else{
						ToastUtil.showToast(TopicDetailActivity.this, topicCommentItem.msg);
					}
					topbar_process.setVisibility(View.GONE);
					sendBtn.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the static fields so they do not keep this screen's view or reply target after it
		// is gone.
		contentET=null;
		cnickname=null;
		cuid=null;
		// Polling is stopped before the service is unbound, so no queued run can follow.
		handler.removeCallbacks(updateThread);
		updateThread=null;
		if (mConnection!= null)unbindService(mConnection);//断开连接
		if(postReceiver!=null)unregisterReceiver(postReceiver);
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
		
	}

	/**
	 * On success, broadcasts REFRESH_SQUARELIST with dotype "1", shows a toast and closes the
	 * screen. The button is enabled again after any parsed response or a failure.
	 */
	private void deleteTopic(String topicId) {
		
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(TopicDetailActivity.this));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", topicId);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_topic_main/delete", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String arg1) {
				Toast.makeText(TopicDetailActivity.this, R.string.request_faild,
						Toast.LENGTH_SHORT).show();
				attentionTV.setEnabled(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						Intent intent = new Intent("REFRESH_SQUARELIST");
						intent.putExtra("tid", topicDetail.getId());
						intent.putExtra("dotype", "1");
						intent.putExtra("fwtype", "1");
						sendBroadcast(intent);
						Toast.makeText(TopicDetailActivity.this, "话题删除成功", Toast.LENGTH_SHORT)
						.show();
						finish();
					} else {
						Toast.makeText(TopicDetailActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				attentionTV.setEnabled(true);
			}
		});

	}

	/**
	 * Handles results of background comment posts. A non-zero "type" means a comment result. When
	 * "stat" is 1, "commdt" holds the posted TopicCommentItem, which is added to the front of the
	 * list. Otherwise "commdt" is a message string that is shown as a toast.
	 */
	class PostServiceCV extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("SERVICE_POST_BC")){
				int type = intent.getIntExtra("type", 0);
				int stat = intent.getIntExtra("stat", 0);
				if(type!=0){ //评论
					if(stat==1){
						TopicCommentItem comm = (TopicCommentItem) intent.getSerializableExtra("commdt");
						comments++;
						// The new comment gets no lcid here, because initCommentUIData is not
						// called on this path.
						commentList.add(0, comm.data);
						if(adapter!=null)adapter.notifyDataSetChanged();
						contentET.setText("");
						contentET.setHint("");
						Utils.Log("评论成功了...");
					}else{
						String retStr = intent.getStringExtra("commdt");
						ToastUtil.showToast(TopicDetailActivity.this, retStr);
					}
					// Hides the posting bar, then shows it again with the pending count if the
					// service still has comments posting.
					posting_rl.setVisibility(View.GONE);
					if(mService.isCommPosting()){ //还有数据再显示
						posting_rl.setVisibility(View.VISIBLE);
						post_num_tv.setText(mService.getPosts().size()+"");
					}
				}
			}
		}
	}


	/**
	 * Loads the next page when scrolling stops with the last row, the footer, in view. For
	 * example, header plus 25 comments plus footer makes 27 rows, so the trigger is position 26.
	 * The previous page must also have been non-empty, and no request may be in flight.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (commentList != null && view.getLastVisiblePosition() == view.getCount() -1 
					&& listArr!=null && listArr.size()!=0 
					&& !isRefreshing) {

				isRefreshing=true;
				getCommentList(true);
			}
			if(listArr!=null && listArr.size()!=0){
				bt_load.setText("正在加载更多评论...");
			}else{
				bt_load.setText("没有更多评论勒~");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		}
	}

	
}
