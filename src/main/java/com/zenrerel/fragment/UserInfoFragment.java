/*
 * Shows one user's profile page. The page is a pull-to-zoom list. Its header holds the avatar,
 * background picture, counts, level and follow button. Its body switches between four content tabs
 * chosen by selectType: "0" picture grid, "1" topic list, "2" collected topics, "3" info list.
 * Each tab first draws a JSON copy cached in PreferenceUtil under a per-uid key, then fetches page
 * 1 over xUtils HTTP and pages on when the list is scrolled to its end. All tabs share the page
 * counter p, the last-page array listArr and the isRefreshing guard. Broadcast receivers
 * registered in initReceiver patch the in-memory lists when topics change elsewhere, and onDestroy
 * unregisters them.
 */
package com.zenrerel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.activity.ChatActivity;
import com.zenrerel.adapter.InfosAdapter;
import com.zenrerel.adapter.InitRefreshAdapter;
import com.zenrerel.adapter.SquareListAdapter;
import com.zenrerel.adapter.UserDetailAdapter;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.entity.TopicDetails;
import com.zenrerel.entity.TopicPicture;
import com.zenrerel.entity.UserDetailCollectTopic;
import com.zenrerel.entity.UserInfoDetail;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.taoren.AttentionActivity;
import com.zenrerel.taoren.EditUserInfoActivity;
import com.zenrerel.taoren.FansActivity;
import com.zenrerel.taoren.MyLovesListActivity;
import com.zenrerel.taoren.PraisedActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.RecommendFriendActivity;
import com.zenrerel.taoren.SettingActivity;
import com.zenrerel.taoren.bean.UserInfoBean;
import com.zenrerel.taoren.bean.UserInfoBean.InfoList;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.MathUtil;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.utils.Utils.OnUploadListener;
import com.zenrerel.widget.PullToZoomListView;
import com.zenrerel.widget.RoundImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment {
	/**
	 * Set in onAttach, which runs before onCreate, so onCreate and every later callback can use it
	 * as the Context for dialogs, toasts, preferences and receiver registration.
	 */
	Activity activity;
	private ImageView headIV;
	private TextView nicknameTV, atten_tv,numberTV, idView;
	private TextView signatureTV;
	private TextView settingBtn;
	private Button backBtn, uInfoTip;
	private ImageView sexIV, uLv;
	ImageView attentionBtn;
	private Button cityTv;
	private TextView titleTV, attentionTxt;
	private View defaultV;

	private RelativeLayout rectRL, listRL, collectRL, thmemeRL, fwRL, t_in_rl;
	private TextView rect_rl_tv, list_rl_tv, collect_rl_tv, fw_rl_tv,theme_rl_tv;
	private LinearLayout likeLL;
	private RelativeLayout defaultBg;
	private LayoutInflater mInflater;
	private PullToZoomListView mListView;
	/**
	 * Static copy of the base fragment's mScreenWidth, written in onCreate, so it is shared by
	 * every instance of this fragment.
	 */
	public static int mWidth;
	/**
	 * Static top-bar spinner shown while requests run; every network callback checks it for null
	 * because onDestroy clears it.
	 */
	public static ProgressBar topbar_proc;
	private PreferenceUtil preferenceUtil;
	/**
	 * Last stored location as strings, defaulting to "0.0", sent as lat and long with the
	 * topic-list and info-list requests.
	 */
	private String lati, longti;

	private UserDetailAdapter mAdapter;
	private RefreshUserInfo mReceiver;
	private RefreshCommentlist mReceiver1;
	private RefreshLikeslist mReceiver2;
	private RefreshTopicList mReceiver3;
	private RefreshForNewRelease mReceiver4;

	/**
	 * Coordinates of the last ACTION_DOWN and ACTION_UP recorded by the list's touch listener; the
	 * avatar's listener reads the vertical pair to decide whether to forward a touch to the list.
	 */
	protected float DownX;
	protected float DownX1;
	protected float DownY;
	protected float DownY1;

	ArrayList<TopicPicture> topicList;
	/**
	 * Pictures of topicList grouped by Utils.getGroupPicData; this is what the picture tab's
	 * adapter draws, and RefreshTopicList removes entries from it in place.
	 */
	private ArrayList<Map.Entry<String,ArrayList<TopicPicture>>> groupData;
	private Dialog pdialog;
	SquareListAdapter sListadapter;
	private ArrayList<SquareItem> squareList;
	public InfosAdapter infosAdapter;
	private ImageLoader imageLoader;

	/**
	 * Set by the scroll listener when it starts a load-more and cleared by every list callback,
	 * success or failure, so the listener starts only one such page request at a time.
	 */
	private boolean isRefreshing = false;
	/**
	 * JSON list of the most recently received page, or a marker array for the info tab; the scroll
	 * listener and render methods treat a null or empty value as meaning there are no further
	 * pages.
	 */
	JSONArray  listArr = null;

	/**
	 * One-based page number shared by all four tabs; each first-page load resets it to 1 and each
	 * load-more increments it before the request parameters are built.
	 */
	private int p = 1;
	/**
	 * Image pausing policy for the scroll listener: loading continues during a touch scroll and
	 * pauses during a fling.
	 */
	private final boolean pauseOnScroll = false;
	private final boolean pauseOnFling = true;
	private String uid = "";
	private String from = "";
	private Boolean isfollow = false;
	UserInfoDetail userInfo;
	/**
	 * Current tab, which decides which loader the scroll listener calls: "0" picture grid, "1"
	 * topic list (the starting tab), "2" collected topics, "3" info list.
	 */
	public String selectType = "1";

	/**
	 * Whether the shown profile belongs to the logged-in user; it starts true and initUI settles
	 * it by comparing uid with loginUid.
	 */
	private boolean isMySelf = true;
	private Button bt_load;
	private File cachedir;
	private View loadingMoreView;
	private PreferenceUtil pUtil;
	private String loginUid;
	private UserInfoBean userinfo;
	private ArrayList<InfoList> infos;
	private ArrayList<UserDetailCollectTopic> collecttopicList = new ArrayList<UserDetailCollectTopic>();
	private ProgressDialog mUPD;
	/**
	 * Read from preferences with default true and saved as false when the hint is first shown, so
	 * the background hint button appears only until it has been displayed once.
	 */
	Boolean isFirstInUINFO = false;

    /**
     * Registers the host activity with QueenActivity, reads uid and from from the arguments (both
     * stay empty strings when there are no arguments), and makes sure the temporary image
     * directory under LOVES_CACHE_ROOT exists before any camera capture or compressed upload
     * writes into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		QueenActivity.addActivity(activity);
		mWidth = mScreenWidth;
		pUtil = PreferenceUtil.getInstance(activity);
        Bundle bundle = getArguments();
        if(bundle != null){
            uid = bundle.getString("uid");
            from = bundle.getString("from");
        }

		// Temp directory that holds the camera capture and the compressed upload copy;
		// updateUserInfo deletes it after a background change succeeds.
		cachedir = new File(Constant.LOVES_CACHE_ROOT + "Temp" + "/");
		if (!cachedir.exists()) {
			cachedir.mkdirs();
		}
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Builds the views in a fixed order. initListView must create the headers before initUI
	 * touches the attention views and settingBtn. initReceiver must inflate loadingMoreView and
	 * bt_load before initTopicList, whose cached path adds that footer. The header is drawn from
	 * the cached profile first and then refreshed by getUserInfoByUid.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Empty-state footer; the render methods swap it in when a first page has no items and
		// remove it again when content arrives.
		defaultV = mInflater.inflate(R.layout.default_null_layout, null);
		defaultBg = (RelativeLayout) defaultV.findViewById(R.id.default_null_tips);
		View rootView = inflater.inflate(R.layout.userinfo_activity, container, false);
		topbar_proc = (ProgressBar) rootView.findViewById(R.id.topbar_process);
		// Non-cancelable lightweight progress dialog shown on tab clicks and dismissed by every
		// list callback and render method.
		pdialog = new Dialog(activity, R.style.Dialog);
		pdialog.setCancelable(false);
		pdialog.setContentView(R.layout.progress_dialog_lite);
        imageLoader = ImageLoader.getInstance();
        preferenceUtil = PreferenceUtil.getInstance(activity);
        // Location saved elsewhere in the app; "0.0" is used when nothing was stored.
        longti = preferenceUtil.getString("SP_LOCATION_LONGITUDE", "0.0");
		lati = preferenceUtil.getString("SP_LOCATION_LATITUDE", "0.0");
		isFirstInUINFO = preferenceUtil.getBoolean("isFirstInUINFO", true);
		groupData = new ArrayList<Map.Entry<String,ArrayList<TopicPicture>>>();
		loginUid = preferenceUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");

		t_in_rl = (RelativeLayout) rootView.findViewById(R.id.t_in_rl);
		titleTV = (TextView) rootView.findViewById(R.id.top_title_tv);
		backBtn = (Button)rootView.findViewById(R.id.backBtn);

		// Small white label pinned to the bottom centre of the title bar, 1.5dp above its edge,
		// which later shows "ID:" followed by the uid.
		idView = new TextView(activity);
        idView.setTextColor(getResources().getColor(R.color.white));
        idView.setTextSize(9);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, DisplayUtil.dip2px(activity, 1.5f));
        idView.setLayoutParams(params);
        t_in_rl.addView(idView);

		mListView = (PullToZoomListView) rootView.findViewById(R.id.lv);
		initListView(inflater,rootView);

		// Has to be looked up before initUI, which changes its visibility.
		settingBtn = (TextView)rootView.findViewById(R.id.s_iv);

		initUI();
		settingBtn.setVisibility(View.VISIBLE);
		// There are three cases. The own profile opened normally shows the settings button.
		// Another user's profile shows the message button. The own profile opened from
		// UserDetailActivity hides the button.
		if (isMySelf && !"UserDetailActivity".equals(from)) {
			settingBtn.setBackgroundResource(R.drawable.userinfo_setting_btn);
		} else if (!isMySelf){
			settingBtn.setBackgroundResource(R.drawable.send_msg_to_btn);
		} else {
			settingBtn.setVisibility(View.GONE);
		}
		settingBtn.setOnClickListener(this);

		if (topbar_proc != null) {
			topbar_proc.setVisibility(View.VISIBLE);
		}

		// An empty uid means the viewer's own profile, so the logged-in uid is used for all
		// requests and cache keys from here on.
		if (uid.equals("")) {
			uid = PreferenceUtil.getInstance(activity).getString("SP_LOGIN_USERINFO_FOR_UID", "");
		}

		Utils.Log("Key2 >> userInfo_cache_"+uid);
		// Cached profile JSON written by getUserInfoByUid; drawing it first fills the header
		// before the network reply arrives.
		String _uString = pUtil.getString("userInfo_cache_"+uid,"");
		if (_uString != null && !"".equals(_uString)) {
			UserInfoDetail _uifDetail = GsonTools.changeGsonToBean(_uString, UserInfoDetail.class);
			userInfo = _uifDetail;
			initHeaderViewUIData(_uifDetail);
		}

		getUserInfoByUid(uid);

        // initReceiver also inflates loadingMoreView and bt_load, which initTopicList's render
        // path and all loader callbacks use, so it has to run first.
        initReceiver();
		initTopicList();

		// On the first visit the hint button opens the same gallery-or-camera menu as the header
		// picture, and the flag is saved as false right away.
		if(isFirstInUINFO){
			uInfoTip.setVisibility(View.VISIBLE);
			uInfoTip.setOnCreateContextMenuListener(ocm);
			preferenceUtil.saveBoolean("isFirstInUINFO", false);
		}else{
			uInfoTip.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * Adds two headers to the pull-to-zoom list. layout_story_userinfo goes into the list's header
	 * container and holds the avatar, nickname, counts, sex, city, level and follow button.
	 * userinfo_listview_header becomes an ordinary list header with the signature and the five tab
	 * entries. mAdapter is the starting adapter; the tab render methods later replace it.
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	private void initListView(LayoutInflater mInflater,View rootView) {
		mListView = (PullToZoomListView) rootView.findViewById(R.id.lv);
		mAdapter = new UserDetailAdapter(activity, activity, imageLoader);
		initHeaderImage();
		View mHeaderView = mInflater.inflate(R.layout.layout_story_userinfo,null);
		uInfoTip = (Button) mHeaderView.findViewById(R.id.u_info_tip);
		headIV = (RoundImageView) mHeaderView.findViewById(R.id.face_iv);
		headIV.setOnClickListener(this);
		// Only records coordinates and returns false, so the list still receives and handles every
		// touch itself.
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					DownX = event.getX();
					DownY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					DownX1 = event.getX();
					DownY1 = event.getY();
					break;
				}
				return false;
			}
		});

		// Compares the coordinates stored by the list's listener; returning false lets the
		// avatar's own click handling still run.
		headIV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Utils.Log("Math.abs(DownY - DownY1) headTV = "+ Math.abs(DownY - DownY1));
				// only a long vertical drag is handed on to the list
				if (Math.abs(DownY - DownY1) > 800) {
					mListView.onTouchEvent(arg1);
				}
				return false;
			}
		});
		nicknameTV = (TextView) mHeaderView.findViewById(R.id.nickname_tv);
		// Draws a grey shadow, radius 4 and offset 3,3, behind the nickname text.
		nicknameTV.setShadowLayer(4, 3, 3, Color.GRAY);
		numberTV = (TextView) mHeaderView.findViewById(R.id.number_tv);
		numberTV.setOnClickListener(this);
		atten_tv = (TextView)mHeaderView.findViewById(R.id.atten_tv);
		atten_tv.setOnClickListener(this);
		likeLL = (LinearLayout) mHeaderView.findViewById(R.id.like_ll);
		likeLL.setOnClickListener(this);
		sexIV = (ImageView) mHeaderView.findViewById(R.id.sex_iv);
		cityTv = (Button) mHeaderView.findViewById(R.id.city_tv);
		// Hidden until initHeaderViewUIData finds a non-empty province or city.
		cityTv.setVisibility(View.GONE);
		uLv = (ImageView) mHeaderView.findViewById(R.id.u_lv);
		attentionBtn = (ImageView) mHeaderView.findViewById(R.id.attention_iv);
		attentionTxt = (TextView) mHeaderView.findViewById(R.id.attention_tv);
		attentionBtn.setOnClickListener(this);
		// Goes into the zooming header container, above the list's ordinary header views.
		mListView.getHeaderContainer().addView(mHeaderView);

		View headView = mInflater.inflate(R.layout.userinfo_listview_header,null);
		signatureTV = (TextView) headView.findViewById(R.id.sign_tv);
		rectRL = (RelativeLayout) headView.findViewById(R.id.rect_rl);
		rect_rl_tv = (TextView) headView.findViewById(R.id.rect_rl_tv);

		listRL = (RelativeLayout) headView.findViewById(R.id.list_rl);
		list_rl_tv = (TextView) headView.findViewById(R.id.list_rl_tv);
		// The topic-list tab starts highlighted because selectType starts as "1".
		list_rl_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));

		collectRL = (RelativeLayout) headView.findViewById(R.id.collect_rl);
		collect_rl_tv = (TextView) headView.findViewById(R.id.collect_rl_tv);

		thmemeRL = (RelativeLayout) headView.findViewById(R.id.thmeme_rl);
		theme_rl_tv = (TextView) headView.findViewById(R.id.theme_rl_tv);

		fwRL = (RelativeLayout) headView.findViewById(R.id.fw_rl);
		fw_rl_tv = (TextView) headView.findViewById(R.id.fw_rl_tv);

		rectRL.setOnClickListener(this);
		listRL.setOnClickListener(this);
		collectRL.setOnClickListener(this);
		thmemeRL.setOnClickListener(this);
		fwRL.setOnClickListener(this);

		// Headers are added before setAdapter, since older platform ListViews reject addHeaderView
		// once an adapter is set.
		mListView.addHeaderView(headView);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Fills the header from a UserInfoDetail, first the cached one and then the server one, so
	 * each call overwrites what the previous call drew.
	 */
	private void initHeaderViewUIData(UserInfoDetail userInfo) {
		atten_tv.setText("关注："+Utils.formatTopics(userInfo.getFollow()));
		numberTV.setText("粉丝："+Utils.formatTopics(userInfo.getFans()));
		if (!TextUtils.isEmpty(userInfo.getSignature())) {
			signatureTV.setText(userInfo.getSignature());
			signatureTV.setVisibility(View.VISIBLE);
		} else {
			signatureTV.setVisibility(View.GONE);
		}
		nicknameTV.setText(userInfo.getNickname());
		idView.setText("ID:" + userInfo.getUid());
		// Shown when either part is non-empty; for example province "" and city "B" give " B",
		// which is trimmed to "B" and padded to " B ".
		if (!"".equals(userInfo.getProvince()) || !"".equals(userInfo.getCity())) {
			cityTv.setVisibility(View.VISIBLE);
			String cityStr = userInfo.getProvince()+" "+userInfo.getCity();
			cityTv.setText(" "+cityStr.trim()+" ");
			cityTv.setVisibility(View.VISIBLE);
		}

		initUserLV(userInfo.getLv());

		// The follow state is taken only for other users; isfollow is what addOrCancelFloow later
		// restores the label from after a failed request.
		String isFollow = userInfo.getIsfollow();
		if (!isMySelf) {
			if ("1".equals(isFollow)) {
				isfollow = true;
				attentionTxt.setText("已关注");
			} else {
				isfollow = false;
				attentionTxt.setText("关注");
			}
		}

		// Picasso loads the avatar with the width-150 webp suffix and decodes it as RGB_565, two
		// bytes per pixel instead of four, using the default image as both placeholder and error
		// image.
		Picasso.with(activity).load(userInfo.getFace()+Constant.IMAGE_WEBP_W150)
		.placeholder(R.drawable.default_img_bg)
		.error(R.drawable.default_img_bg)
		.config(Config.RGB_565)
		.into(headIV);

		// With no background on record, MathUtil.randomInt(1, 12) picks the number in a default
		// file name and that picture is shown. On the own profile it is also saved as the user's
		// background via updateUserInfo with a null Uri, so that call's success callback does
		// nothing further.
		if (userInfo.getBackground().equals("")) {
			int index = MathUtil.randomInt(1, 12);
			String bgurl = "http://file.appserver.example/bg_default_"+index+".jpg";
			ImageManager.Display(activity, bgurl+Constant.IMAGE_WEBP, mListView.getHeaderView());
			if (isMySelf) {
				updateUserInfo(bgurl, null);
			}
		} else {
			ImageManager.Display(activity, userInfo.getBackground()+Constant.IMAGE_WEBP, mListView.getHeaderView());
		}

		// Any sex value other than "1", including an empty one, shows the women icon.
		if ("1".equals(userInfo.getSex())) {
			sexIV.setBackgroundResource(R.drawable.sex_men);
		} else {
			sexIV.setBackgroundResource(R.drawable.sex_women);
		}
	}

    /**
     * Decides from uid whether this is the viewer's own profile and sets the title and the
     * attention controls. It then sets the back button: from UserDetailActivity it finishes the
     * activity, on the own profile it opens RecommendFriendActivity, and otherwise it finishes.
     * Coming from MessageAdapter overrides this with a back button and hides settingBtn.
     */
    private void initUI() {
    	if (uid.equals(loginUid) || TextUtils.isEmpty(uid)) {
    		titleTV.setText("我的信息");
    		attentionBtn.setVisibility(View.GONE);
			attentionTxt.setVisibility(View.GONE);
    		isMySelf = true;
		} else {
			titleTV.setText("TA的信息");
			attentionBtn.setVisibility(View.VISIBLE);
			attentionTxt.setVisibility(View.VISIBLE);
			isMySelf = false;
		}

    	if ("UserDetailActivity".equals(from)) {
    		backBtn.setBackgroundResource(R.drawable.back_btn);
    		goback();
		} else if (isMySelf && !"UserDetailActivity".equals(from)) {
			backBtn.setBackgroundResource(R.drawable.add_friends_btn);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), RecommendFriendActivity.class);
					startActivity(intent);
				}
			});
		} else {
			backBtn.setBackgroundResource(R.drawable.back_btn);
			goback();
		}

    	if("MessageAdapter".equals(from)) {
			settingBtn.setVisibility(View.GONE);
			backBtn.setBackgroundResource(R.drawable.back_btn);
			goback();
		} else {
			settingBtn.setVisibility(View.VISIBLE);
		}

	}

    /**
     * Maps levels 1 to 6 to their badge drawables; any other number leaves the badge as it was. lv
     * must be a decimal integer string, since Integer.valueOf parses it.
     */
    private void initUserLV(String lv) {
		int i = Integer.valueOf(lv);
        switch (i) {
		case 1:
			uLv.setImageResource(R.drawable.lv1);
			break;
		case 2:
			uLv.setImageResource(R.drawable.lv2);
			break;
		case 3:
			uLv.setImageResource(R.drawable.lv3);
			break;
		case 4:
			uLv.setImageResource(R.drawable.lv4);
			break;
		case 5:
			uLv.setImageResource(R.drawable.lv5);
			break;
		case 6:
			uLv.setImageResource(R.drawable.lv6);
			break;
		default:
			break;
		}
    }

    /**
     * Posts the new background URL with the stored cookies. When uri is null (the random default)
     * a success reply is ignored. When uri points at the uploaded local copy, a success reply with
     * ret "0" shows that image in the header, clears the temp directory and closes the upload
     * dialog. A non-zero ret shows the server message.
     */
    private void updateUserInfo(String newBg, final Uri uri){
    	HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("background", newBg);
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		httpUtils.send(HttpMethod.POST, "http://api.appserver.example/api_user_main/update", params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity, R.string.request_faild, Toast.LENGTH_SHORT).show();
				// no progress dialog exists when the default background is saved
				if (mUPD != null) {
					mUPD.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (uri != null) {
					String result = arg0.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.optString("ret");
	        			String msg = jsonObject.optString("msg");
	        			if ("0".equalsIgnoreCase(ret)) {
	        				Toast.makeText(activity, "背景修改成功！", Toast.LENGTH_SHORT).show();
	        				// inSampleSize 2 decodes at half width and half height, a quarter of
	        				// the pixels; for example a 1080x1920 photo becomes 540x960.
	        				BitmapFactory.Options options = new BitmapFactory.Options();
	        				options.inSampleSize = 2;
	        				InputStream in = activity.getContentResolver().openInputStream(uri);
	        				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
	        				in.close();
	        				mListView.getHeaderView().setImageBitmap(bitmap);
	        				// The temp copy can go because the bitmap is already decoded into
	        				// memory and set on the header.
	        				FileUtil.deleteDir(cachedir.getAbsolutePath());
	        				mUPD.dismiss();
						} else {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						mUPD.dismiss();
					}
				}
			}
		});
    }

	/**
	 * Dispatches every header click by comparing the view reference. The three content tabs show
	 * the dialog, reset p to 1, switch selectType and reload their data. The themes entry opens
	 * MyLovesListActivity instead of changing the tab.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The likes screen opens only on the viewer's own profile; on other profiles the click
		// does nothing.
		if (v == likeLL) {
			if (isMySelf) {
				Intent intent = new Intent();
				intent.setClass(activity, PraisedActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		} else if (v == atten_tv) {
			Intent intent = new Intent();
			intent.setClass(activity, AttentionActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("ismyself", isMySelf);
			startActivity(intent);
		} else if (v == numberTV) {
			Intent intent = new Intent();
			intent.setClass(activity, FansActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("ismyself", isMySelf);
			startActivity(intent);
		} else if (v == rectRL) {
			pdialog.show();
			p = 1;
			selectType = "0";
			// groupData is emptied before topicToPicture regroups the pictures into it.
			if(groupData != null){
				groupData.clear();
			}
			topicToPicture();
		} else if(v == listRL){
			pdialog.show();
			selectType = "1";
			p = 1;
			initTopicList();
		} else if(v == collectRL){
			pdialog.show();
			p = 1;
			selectType = "2";
			collectTopic();
		} else if(v == settingBtn){
			if (isMySelf) {
				Intent intent = new Intent();
				intent.setClass(activity, SettingActivity.class);
				startActivity(intent);
			}else {
				// Messaging another user needs the stored level to be above 1; a missing value
				// counts as "1", so the tip toast is shown instead.
				String mylv = preferenceUtil.getString("SP_LOGIN_USERINFO_FOR_LV", "1");
				if(Integer.valueOf(mylv) > 1){
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("userId", uid);
					startActivity(intent);
				}else{
					ToastUtil.showToast(activity, R.string.to_send_msg_tips);
				}
			}
		} else if (v == attentionBtn) {
			// The label flips at once and the button stays disabled until addOrCancelFloow's
			// callback enables it again, so no second request starts meanwhile. The current label
			// text, not isfollow, decides between follow and unfollow.
			if (!isMySelf) {
				attentionBtn.setEnabled(false);
				if ("已关注".equals(attentionTxt.getText().toString())) {
					attentionTxt.setText("关注");
					addOrCancelFloow(uid, "/api_user_relation/unfollow");
				} else {
					attentionTxt.setText("已关注");
					addOrCancelFloow(uid, "/api_user_relation/follow");
				}
			}
		} else if (v == headIV) {
			if (isMySelf) {
				Intent intent = new Intent();
				intent.setClass(activity, EditUserInfoActivity.class);
				// Request code 100: onActivityResult reloads the profile when the editor returns
				// RESULT_OK.
				startActivityForResult(intent, 100);
			}
		} else if(v == thmemeRL){
			Intent intent = new Intent();
			intent.setClass(activity, MyLovesListActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("isSelf", isMySelf);
			startActivity(intent);
		} else if(v == fwRL){
			pdialog.show();
			p = 1;
			selectType = "3";
			// Cleared so initList builds a fresh InfosAdapter for this tab instead of keeping a
			// reference to an adapter another tab has replaced.
			infosAdapter = null;
			initFwInfo();
		}
	}

	/**
	 * Resets all five tab labels to the plain colour; each render method then highlights its own
	 * tab.
	 */
	private void initTextColor(){
		rect_rl_tv.setTextColor(getResources().getColor(R.color.lightblack));
		list_rl_tv.setTextColor(getResources().getColor(R.color.lightblack));
		collect_rl_tv.setTextColor(getResources().getColor(R.color.lightblack));
		fw_rl_tv.setTextColor(getResources().getColor(R.color.lightblack));
		theme_rl_tv.setTextColor(getResources().getColor(R.color.lightblack));
	}

	/**
	 * Draws the cached topic list for this uid, if there is one, and hides the spinner, then
	 * always asks for page 1. getListShow(false) gives squareList a new empty list before the
	 * request, so the cached adapter keeps the old list until the reply draws a new adapter.
	 */
	private void initTopicList() {
		if (topbar_proc != null) {
			topbar_proc.setVisibility(View.VISIBLE);
		}
		String _sqlistString = pUtil.getString("userinfo_sqlist_"+uid,"");
		if (_sqlistString != null && !"".equals(_sqlistString)) {
			ArrayList<SquareItem> _sliString = (ArrayList<SquareItem>)GsonTools.changeGsonToList(_sqlistString, SquareItem.class);
			squareList = _sliString;
			initListUIData(false);
			if (topbar_proc != null) {
				topbar_proc.setVisibility(View.GONE);
			}
			getListShow(false);
		} else {
			getListShow(false);
		}
	}

	/**
	 * Replays the cached raw response for the info tab through parseListData, the same path a live
	 * reply takes, and then requests page 1.
	 */
	private void initFwInfo() {
		if (topbar_proc != null) {
			topbar_proc.setVisibility(View.VISIBLE);
		}
		String _fwinfoString = pUtil.getString("fwinfo_groupData_"+uid, "");
		if (_fwinfoString != null && !"".equals(_fwinfoString)) {
			parseListData(_fwinfoString, false);
		}
		getUsersInfo(false);
	}

	/**
	 * Draws the cached collected topics for this uid, if any, and then always requests page 1
	 * through getCollectTopic.
	 */
	private void collectTopic() {
		if (topbar_proc != null) {
			topbar_proc.setVisibility(View.VISIBLE);
		}

		String _collectString = pUtil.getString("userinfo_collectTopic_"+uid,"");
		if (_collectString != null && !"".equals(_collectString)) {
			ArrayList<UserDetailCollectTopic> _ctString = (ArrayList<UserDetailCollectTopic>)GsonTools.changeGsonToList(_collectString, UserDetailCollectTopic.class);
			collecttopicList = _ctString;
			initCollectTopicUIData(false);
			if (topbar_proc != null) {
				topbar_proc.setVisibility(View.GONE);
			}
			getCollectTopic(false);
		} else {
			getCollectTopic(false);
		}
	}


    /**
     * Groups the cached picture topics into groupData and draws them, then always fetches page 1
     * through getTopicToPicture.
     */
    private void topicToPicture(){
    	if (topbar_proc != null) {
			topbar_proc.setVisibility(View.VISIBLE);
		}

    	String _top2PicString = pUtil.getString("userinfo_groupData_"+uid,"");
		if (_top2PicString != null && !"".equals(_top2PicString)) {
			ArrayList<TopicPicture> _tpString = (ArrayList<TopicPicture>)GsonTools.changeGsonToList(_top2PicString, TopicPicture.class);
			topicList = _tpString;
			groupData = Utils.getGroupPicData(topicList, groupData);
			initTopicToPicture(groupData, false);
			if (topbar_proc != null) {
				topbar_proc.setVisibility(View.GONE);
			}
			getTopicToPicture(false);
		} else {
			getTopicToPicture(false);
		}
    }

	

    /**
     * GETs the profile for uid, builds a UserInfoDetail from data.user, draws it and caches it as
     * JSON. A non-zero ret shows the server message. A failure only hides the spinner, so the
     * cached header stays as drawn.
     */
    private void getUserInfoByUid(final String uid) {
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("uid", uid);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        String uriAPI = "http://api.appserver.example/api_user_main/detail";

        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
        httpUtils.send(HttpMethod.GET, uriAPI, params, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Utils.Log("userinfo:" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						JSONObject dataObject = jsonObject.optJSONObject("data");
	        			JSONObject userObject = dataObject.optJSONObject("user");
	        			// This uid from the reply shadows the parameter inside this block, so the
	        			// cache key below uses the server's value.
	        			String uid = userObject.optString("uid");
	        			String nickname = userObject.optString("nickname");
	        			String face = userObject.optString("face");
	        			String signature = userObject.optString("signature");
	        			String fans = userObject.optString("fans");
	        			String follow = userObject.optString("follow");
	        			String topics = userObject.optString("topics");
	        			String likes = userObject.optString("likes");
	        			String sex = userObject.optString("sex");
	        			String isfollow = userObject.optString("isfollow");
	        			String loves = userObject.optString("themes");
	        			String city = userObject.optString("city");
	        			String province = userObject.optString("province");
	        			String lv = userObject.optString("lv");
	        			String background = userObject.optString("background");
	        			userInfo = new UserInfoDetail(uid, nickname, face, signature, fans, follow, topics, likes, sex, isfollow, loves, city, province, lv,background);
	        			initHeaderViewUIData(userInfo);
	        			Utils.Log("Key >>>1 userInfo_cache_"+uid);
	        			pUtil.saveString("userInfo_cache_"+uid, GsonTools.createGsonString(userInfo));
					}else {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}
        });
    }

	/** 获取他人详情中点赞行程列表 **/
	private void getCollectTopic(final boolean isLoadMore) {
        // Loads one page of 12 collected topics. A first page (isLoadMore false) resets p to 1 and
        // starts a new list. A load-more increments p and appends, skipping items the list already
        // contains by the entity's equals.
        if (!isLoadMore) {
        	p = 1;
        	collecttopicList = new ArrayList<UserDetailCollectTopic>();
        } else {
        	p++;
        }

        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("uid", uid);
        paraMap.put("p", String.valueOf(p));
        paraMap.put("ps", "12");
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET, "http://api.appserver.example/api_topic_favorite/user", params, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
				pdialog.dismiss();
				isRefreshing = false;
				// Only when nothing is cached is the list replaced by a single retry row, which
				// reloads the header and page 1 when tapped; with a cache, the cached content
				// stays on screen.
				String _collect2Pic = pUtil.getString("userinfo_collectTopic_"+uid, "");
				if (_collect2Pic == null || "".equals(_collect2Pic)) {
					mListView.setAdapter(new InitRefreshAdapter(activity, "点击此处，重新加载"));
					mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							getUserInfoByUid(uid);
							getCollectTopic(false);
						}
					});
					bt_load.setText("");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pdialog.dismiss();
				isRefreshing = false;
				String result = arg0.result;
				Utils.Log("uid : " + uid + " ,result : " + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						JSONObject dataObject = jsonObject.optJSONObject("data");
						listArr = dataObject.optJSONArray("list");
						// A page shorter than the page size is taken as the last one; for example
						// 7 of 12 items sets the end-of-list text on the footer button.
						if (listArr != null && listArr.length() < 12) {
							bt_load.setText("没有更多内容了");
						}

						for (int i = 0; i < listArr.length(); i++) {
							JSONObject collectObject = listArr.optJSONObject(i);
							String id = collectObject.optString("id");
							String thumb = collectObject.optString("thumb");
							String likes = collectObject.optString("likes");
							String comments = collectObject.optString("comments");
							UserDetailCollectTopic collectTopic = new UserDetailCollectTopic(id, thumb, likes, comments);
							if (!collecttopicList.contains(collectTopic)) {
								collecttopicList.add(collectTopic);
							}
						}

						ArrayList<UserDetailCollectTopic> list = null;
						// Reads the cached list so the merged list can be compared with it.
						String _collect2Pic = pUtil.getString("userinfo_collectTopic_"+uid, "");
						if (_collect2Pic != null && !"".equals(_collect2Pic)) {
							ArrayList<UserDetailCollectTopic> _ctList = (ArrayList<UserDetailCollectTopic>)GsonTools.changeGsonToList(_collect2Pic, UserDetailCollectTopic.class);
							list = _ctList;
						}

						Utils.Log("UserDetailCollectTopicCompare:" + Utils.compareTwoList(collecttopicList, list));
						// A first page is always saved and drawn. A later page is saved and drawn
						// only when Utils.compareTwoList returns false for the merged list and the
						// cache. isAdded keeps the drawing from running after the fragment has
						// left its activity.
						if (!isLoadMore || !Utils.compareTwoList(collecttopicList, list)) {
							pUtil.saveString("userinfo_collectTopic_"+uid, GsonTools.createGsonString(collecttopicList));
							if(isAdded())
								initCollectTopicUIData(isLoadMore);
						}
					}else{
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}
		});
    }


    /** TA发布的特色列表接口地址 **/
    public void getTopicToPicture(final boolean isLoadMore) {
    	// Same paging scheme as getCollectTopic with 24 items per page; after merging, the whole
    	// topicList is regrouped into groupData.
    	if (!isLoadMore) {
        	p = 1;
        	topicList = new ArrayList<TopicPicture>();
        } else {
        	p++;
        }
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("uid", uid);
        paraMap.put("p", String.valueOf(p));
        paraMap.put("ps", "24");
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        httpUtils.send(HttpMethod.GET, "http://api.appserver.example/api_user_main/topic/type-pic", params, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
				pdialog.dismiss();
				isRefreshing = false;
				String _uinfoString = pUtil.getString("userinfo_groupData_"+uid, "");
				if (_uinfoString == null || "".equals(_uinfoString)) {
					mListView.setAdapter(new InitRefreshAdapter(activity, "点击此处，重新加载"));
					mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							getUserInfoByUid(uid);
							getTopicToPicture(false);
						}
					});
					bt_load.setText("");
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pdialog.dismiss();
				isRefreshing = false;
				String result = arg0.result;
				Utils.Log(false,result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if("0".equalsIgnoreCase(ret)){
						JSONObject dataObject = jsonObject.optJSONObject("data");
						listArr = dataObject.optJSONArray("list");
						if (listArr != null && listArr.length() < 24) {
							bt_load.setText("没有更多内容了");
						}

						for (int i = 0; i < listArr.length(); i++) {
							JSONObject topicObject = listArr.optJSONObject(i);
							String id = topicObject.optString("id");
	        				String thumb = topicObject.optString("thumb");
	        				String dateline = topicObject.optString("dateline");
	        				String pics = topicObject.optString("pics");
	        				TopicPicture topic = new TopicPicture(id, thumb, dateline, pics);
	        				if (!topicList.contains(topic)) {
								topicList.add(topic);
							}
						}

						groupData = Utils.getGroupPicData(topicList, groupData);

						ArrayList<TopicPicture> list = null;
						String _uinfoString = pUtil.getString("userinfo_groupData_"+uid, "");
						if (_uinfoString != null && !"".equals(_uinfoString)) {
							ArrayList<TopicPicture> _tpList = (ArrayList<TopicPicture>)GsonTools.changeGsonToList(_uinfoString, TopicPicture.class);
							list = _tpList;
						}

						// Unlike the other loaders, a first page is also not saved or redrawn when
						// compareTwoList returns true, so what topicToPicture drew from the cache
						// stays on screen.
						boolean flag = Utils.compareTwoList(topicList, list);
						Utils.Log("compareTopiclist :" + flag);
						if (!flag) {
							pUtil.saveString("userinfo_groupData_"+uid, GsonTools.createGsonString(topicList));
							initTopicToPicture(groupData, isLoadMore);
						}
					}else {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}
        });
    }


    /**
     * Loads the info list at 25 per page with the stored location. b means load-more, as in the
     * other loaders, but merging the items is left to parseListData.
     */
    public void getUsersInfo(final boolean b) {
        if(!b){
        	p = 1;
        }else{
        	p++;
        }

        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("p", String.valueOf(p));
		paraMap.put("ps","25");
    	paraMap.put("lat", lati);
		paraMap.put("long", longti);
		paraMap.put("uid",uid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET, "http://api.appserver.example/api_info_main/list", params, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.Log("-----------"+R.id.tipTV);
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
				pdialog.dismiss();
				isRefreshing = false;
				String _fwinfoString = pUtil.getString("fwinfo_groupData_"+uid, "");
				if (_fwinfoString == null || "".equals(_fwinfoString)) {
					mListView.setAdapter(new InitRefreshAdapter(activity, "点击此处，重新加载"));
					mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							getUserInfoByUid(uid);
							getUsersInfo(false);
						}
					});
					bt_load.setText("");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Utils.Log("我的活动列表:"+result);
				pdialog.dismiss();
				isRefreshing = false;
				parseListData(result, b);
				if (pUtil != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
		        		String ret = jsonObject.optString("ret");
		        		if ("0".equalsIgnoreCase(ret)) {
		        			JSONObject dataObject = jsonObject.optJSONObject("data");
		        			JSONArray listArr = dataObject.optJSONArray("list");
		        			// Only a reply with a non-empty list is stored, as the raw text, so
		        			// initFwInfo can replay it through parseListData; each such reply
		        			// replaces the stored one whatever its page number.
		        			if (listArr.length() > 0) {
		        				pUtil.saveString("fwinfo_groupData_"+uid, result);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Turns a raw info-list reply into InfoList items with Gson. A first page creates or clears
	 * infos before appending; a load-more appends. listArr becomes a one-element array when the
	 * page had items and an empty one when it had none, which is how this tab tells the scroll
	 * listener whether to ask for more.
	 */
	private void parseListData(String result,boolean b) {
		userinfo = GsonTools.changeGsonToBean(result, UserInfoBean.class);
		if(userinfo == null){
			ToastUtil.showToast(activity, "数据加载异常");
		}else{
			if("0".equals(userinfo.ret)){
				if(!b){
					if(infos == null){
						infos = new ArrayList<InfoList>();
					}else{
						infos.clear();
					}
				}

				listArr = new JSONArray();
				if(userinfo.data.list.size() > 0){
					try {
						// Marker element only; the shown code reads just the array's length.
						listArr.put(0, "[]");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				for (int i = 0; i < userinfo.data.list.size(); i++) {
					infos.add(userinfo.data.list.get(i));
				}
				if(isAdded())
					initList(b);
			}else{
				ToastUtil.showToast(activity, userinfo.msg);
			}
		}
	}

	/**
	 * Highlights the info tab and manages the footers: the empty-state footer is removed, the
	 * loading footer is added when no footer is present, and an empty first page swaps back to the
	 * empty-state footer. A load-more only notifies the existing adapter; a first page creates
	 * InfosAdapter only when infosAdapter is null.
	 */
	private void initList(boolean b){
		pdialog.dismiss();
		initTextColor();
		fw_rl_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
		mListView.removeFooterView(defaultV);
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(loadingMoreView);
		}
		if(b){
			 if(infosAdapter != null){
				 infosAdapter.notifyDataSetChanged();
			 }
		}else{
			if (infos == null || infos.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				mListView.addFooterView(defaultV);
				mListView.removeFooterView(loadingMoreView);
			}
			if(mListView != null && infosAdapter == null){
	            infosAdapter = new InfosAdapter(activity,imageLoader,infos);
	            mListView.setAdapter(infosAdapter);
			}
		}
	}

    /**
     * Loads the user's topics, 24 per page with location. Each item is parsed field by field into
     * a SquareItem: thumbnails, the latest likes and comments, tags, the doyen list and the author
     * and theme fields. Paging, merging and caching follow the same rules as getCollectTopic.
     */
    public void getListShow(final boolean isLoadMore) {
    	if (!isLoadMore) {
        	p = 1;
        	squareList = new ArrayList<SquareItem>();
        } else {
        	p++;
        }
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("uid", uid);
		paraMap.put("p", String.valueOf(p));
		paraMap.put("ps", "24");
		paraMap.put("long", longti);
		paraMap.put("lat", lati);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpMethod.GET, "http://api.appserver.example/api_user_main/topic/type-list", params, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
				pdialog.dismiss();
				isRefreshing = false;
				String _slistString = pUtil.getString("userinfo_sqlist_"+uid, "");
				if (_slistString == null || "".equals(_slistString)) {
					mListView.setAdapter(new InitRefreshAdapter(activity, "点击此处，重新加载"));
					mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							getUserInfoByUid(uid);
							getListShow(false);
						}
					});
					bt_load.setText("");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pdialog.dismiss();
				isRefreshing = false;
				String result = arg0.result;
				Utils.Log("userinfo_list_data:"+result);
				try {
						JSONObject jsonObject = new JSONObject(result);
		        		String ret = jsonObject.optString("ret");
		        		String msg = jsonObject.optString("msg");
		        		if ("0".equalsIgnoreCase(ret)) {
		        			JSONObject dataObject = jsonObject.optJSONObject("data");
		        			listArr = dataObject.optJSONArray("list");
		        			if (listArr != null && listArr.length() < 24) {
								bt_load.setText("没有更多内容了");
							}

		        			for (int i = 0; i < listArr.length(); i++) {
		        				JSONObject squareObject = listArr.optJSONObject(i);
		        				String id = squareObject.optString("id");
		        				// The topic author's uid; it shadows the fragment's uid only
		        				// inside this loop, so the cache key below still uses the field.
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
		        				ArrayList<HashMap<String,String>> newLike = new ArrayList<HashMap<String,String>>();
		        				for (int j = 0; j < newlikeArr.length(); j++) {
		        					JSONObject newlikeObject = newlikeArr.optJSONObject(j);
		        					HashMap<String, String> map = new HashMap<String, String>();
		        					map.put("uid", newlikeObject.optString("uid"));
		        					map.put("face", newlikeObject.optString("face"));
			        				newLike.add(map);
								}

		        				JSONArray newCommentArr = squareObject.optJSONArray("new_comment");
		        				ArrayList<HashMap<String,String>> newComment = new ArrayList<HashMap<String,String>>();
		        				for (int j = 0; j < newCommentArr.length(); j++) {
		        					JSONObject newCommentObject = newCommentArr.optJSONObject(j);
		        					HashMap<String, String> map = new HashMap<String, String>();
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
		        				String typeid = squareObject.optString("typeid");
		        				String location = squareObject.optString("location");
		        				String themeid = squareObject.optString("themeid");
		        				String themetitle = squareObject.optString("theme_name");

		        				SquareItem square = new SquareItem(id, uid, thumb, dateline, comments, likes,
		        						newLike, newComment, content, islike, isfollow, tags, doyen, nickname, face, typeid,distance,"","","0",location,themeid,themetitle);
		        				if (!squareList.contains(square)) {
									squareList.add(square);
								}
							}

		        			ArrayList<SquareItem> list = null;
		        			String _sliString = pUtil.getString("userinfo_sqlist_"+uid, "");
		        			if (_sliString != null && !"".equals(_sliString)) {
		        				ArrayList<SquareItem> _siList = (ArrayList<SquareItem>)GsonTools.changeGsonToList(_sliString, SquareItem.class);
		        				list = _siList;
		        			}

		        			Utils.Log("SquareItemCompare: " + Utils.compareTwoList(squareList, list));
		        			// A first page always replaces the cache and redraws; a later page
		        			// does so only when compareTwoList returns false for the merged list
		        			// and the cached one.
		        			if (!isLoadMore || !Utils.compareTwoList(squareList, list)) {
		        				pUtil.saveString("userinfo_sqlist_"+uid, GsonTools.createGsonString(squareList));
		        				if(isAdded())
		        					initListUIData(isLoadMore);
							}
						} else {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
				} catch (JSONException e) {
				}
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * A first page builds a new SquareListAdapter over the current squareList, tagged
	 * "UserInfoFragment", and shows the empty footer when there are no items. A load-more only
	 * notifies the adapter, and only when the last page had items.
	 */
	private void initListUIData(boolean isLoadMore) {
		pdialog.dismiss();
		initTextColor();
		list_rl_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
		mListView.removeFooterView(defaultV);
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(loadingMoreView);
		}

		if(isLoadMore){
			 if (listArr != null && listArr.length() != 0) {
				 if(sListadapter != null){
					 sListadapter.notifyDataSetChanged();
				}
			}
		}else {
			if (squareList == null || squareList.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				mListView.addFooterView(defaultV);
				mListView.removeFooterView(loadingMoreView);
			}
			sListadapter = new SquareListAdapter(activity, activity, squareList, imageLoader,"UserInfoFragment");
			mListView.setAdapter(sListadapter);
		}
	}

	/** 他人详情中获取点赞的列表（自己行程收藏的点赞行程列表） **/
	private void initCollectTopicUIData(boolean isLoadMore) {
		// Shows collected topics by reusing mAdapter in mode 4 over collecttopicList, with the
		// same footer and load-more rules as initListUIData.
		pdialog.dismiss();
		initTextColor();
		collect_rl_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
		mListView.removeFooterView(defaultV);
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(loadingMoreView);
		}

		if(isLoadMore){
			 if (listArr != null && listArr.length() != 0) {
				 mAdapter.notifyDataSetChanged();
			}
		}else {
			if (collecttopicList == null || collecttopicList.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				mListView.addFooterView(defaultV);
				mListView.removeFooterView(loadingMoreView);
			}
			mAdapter.setType(4);
			mAdapter.setCollectDataList(collecttopicList);
			mListView.setAdapter(mAdapter);
		}
	}

	/** 他人详情中TA发布的特色 (加载完成后)**/
	private void initTopicToPicture(List<Map.Entry<String, ArrayList<TopicPicture>>> groupData,boolean isLoadMore) {
		// Shows the grouped pictures by reusing mAdapter in mode 1 over groupData; an empty
		// grouping on a first page shows the empty-state footer.
		pdialog.dismiss();
		initTextColor();
		rect_rl_tv.setTextColor(getResources().getColor(R.color.title_top_bar_color));
		mListView.removeFooterView(defaultV);
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(loadingMoreView);
		}
		if(isLoadMore){
			 if (listArr != null && listArr.length() != 0) {
				 mAdapter.notifyDataSetChanged();
			}
		}else{
			if (groupData == null || groupData.size() == 0) {
				defaultBg.setVisibility(View.VISIBLE);
				mListView.addFooterView(defaultV);
				mListView.removeFooterView(loadingMoreView);
			}
			mAdapter.setType(1);
			mAdapter.setTopicPicDataList(groupData);
			mListView.setAdapter(mAdapter);
		}
	}


	/**
	 * Context menu for picking a new background; opening it hides the first-visit hint. The
	 * gallery item starts ACTION_PICK with request code 1. The camera item starts
	 * ACTION_IMAGE_CAPTURE writing background.jpg into the temp directory, with request code 2.
	 * Both items share id 0, which works because each has its own click listener.
	 */
	OnCreateContextMenuListener ocm = new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			uInfoTip.setVisibility(View.GONE);
			menu.add (0, 0, 0, "从相册选择").setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem arg0) {
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult (i, 1);
					return true;
				}
			});
			menu.add(0, 0, 0, "拍照").setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem arg0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("scale", true);
					intent.putExtra("noFaceDetection", true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cachedir.getAbsolutePath() + "/" + "background.jpg")));
					startActivityForResult(intent, 2);
					return true;
				}
			});
		}
	};

	/**
	 * Makes the back button finish the host activity; calling it more than once just replaces the
	 * same listener.
	 */
	private void goback() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * GETs the follow or unfollow path given by api for fuid. On success isfollow and userInfo
	 * follow the action, and a REFRESH_USER_ATTENTION broadcast carries fwtype "1" or "0" with the
	 * uid. A failure, an error reply or unparsable JSON puts the label back to match isfollow.
	 * Every path enables the button again.
	 */
	public void addOrCancelFloow(String fuid,final String api) {
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("fuid", fuid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.send(HttpMethod.GET, "http://api.appserver.example"+api, params, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity, R.string.request_faild, Toast.LENGTH_SHORT).show();
				attentionTxt.setText(isfollow ? "已关注" : "关注");
				attentionBtn.setEnabled(true);
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					if (topbar_proc != null) {
						topbar_proc.setVisibility(View.GONE);
					}
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					if("0".equalsIgnoreCase(ret)){
						if (api.equals("/api_user_relation/follow")) {
							isfollow = true;
							if (userInfo != null) userInfo.setIsfollow("1");
							Intent intent = new Intent("REFRESH_USER_ATTENTION");
							intent.putExtra("fwtype", "1");
							intent.putExtra("uid", uid);
							activity.sendBroadcast(intent);
						} else {
							isfollow = false;
							if (userInfo != null) userInfo.setIsfollow("0");
							Intent intent = new Intent("REFRESH_USER_ATTENTION");
							intent.putExtra("fwtype", "0");
							intent.putExtra("uid", uid);
							activity.sendBroadcast(intent);
						}
					}else {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						attentionTxt.setText(isfollow ? "已关注" : "关注");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					attentionTxt.setText(isfollow ? "已关注" : "关注");
				}
				attentionBtn.setEnabled(true);
				if (topbar_proc != null) {
					topbar_proc.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Clears the static spinner first, so late network callbacks find null instead of a destroyed
	 * view, then unregisters each receiver that initReceiver registered on the activity.
	 */
	@Override
	public void onDestroy() {
		topbar_proc = null;
		super.onDestroy();
		if(mReceiver != null){
			activity.unregisterReceiver(mReceiver);
		}
		if(mReceiver1 != null){
			activity.unregisterReceiver(mReceiver1);
		}

		if(mReceiver2 != null){
			activity.unregisterReceiver(mReceiver2);
		}

		if(mReceiver3 != null){
			activity.unregisterReceiver(mReceiver3);
		}

		if(mReceiver4 != null){
			activity.unregisterReceiver(mReceiver4);
		}
	}

	/**
	 * Handles REFRESH_SQUARELIST for topic tid. On the topic list, dotype "0" sets the
	 * author-follow flag from fwtype on the matching item, and any other dotype removes that item.
	 * dotype "1" also removes tid from the collected list and from every picture group. The header
	 * is then reloaded from the server.
	 */
	class RefreshTopicList extends BroadcastReceiver{

		@Override
		public void onReceive(Context mcontext, Intent mintent) {
			if(mintent.getAction().equals("REFRESH_SQUARELIST")){
				String tid = mintent.getStringExtra("tid");
				String dotype = mintent.getStringExtra("dotype");
				String fwtype = mintent.getStringExtra("fwtype");
				if(squareList != null){
					for(int i = 0; i < squareList.size(); i++){
						if(squareList.get(i).getId().equals(tid)){
							if(dotype.equals("0")){
								if(fwtype.equals("0")){
									squareList.get(i).setIsfollow("0");
								}else{
									squareList.get(i).setIsfollow("1");
								}
							}else{
								squareList.remove(i);
							}
							sListadapter.notifyDataSetChanged();
							break;
						}
					}
				}

				if(collecttopicList != null){
					for(int i = 0; i < collecttopicList.size(); i++){
						UserDetailCollectTopic udct = collecttopicList.get(i);
						if(udct.getId().equals(tid)){
							if(dotype.equals("1")){
								collecttopicList.remove(i);
							}
						}
					}
					mAdapter.notifyDataSetChanged();
				}


				if(topicList != null){
					for(int i = 0; i < topicList.size(); i++){
						if(topicList.get(i) instanceof TopicPicture){
							 for(int j = 0; j < groupData.size(); j++){
								for(int k = 0; k < groupData.get(j).getValue().size(); k++){
									if(groupData.get(j).getValue().get(k).getId().equals(tid)){
										if(dotype.equals("1")){
											groupData.get(j).getValue().remove(k);
										}
									}
								 }
							 }
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				getUserInfoByUid(uid);
			}
		}

	}

    /**
     * Handles only RESULT_OK. Codes 1 (gallery) and 2 (camera) compress the picture into the temp
     * directory on a background thread and upload it with Conf.getToken(). The upload key is
     * appended to the file host and passed to updateUserInfo with the local copy's Uri. Code 100
     * reloads the profile and code 8 reloads the info list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	if (resultCode == Activity.RESULT_OK) {
    		if (requestCode == 1) {
				new AsyncTask<Object, Object, Boolean>(){
					@Override
					protected void onPreExecute() {
						mUPD = new ProgressDialog(activity);
						mUPD.setCancelable(false);
						mUPD.setMessage("图片上传处理中，请稍后...");
						mUPD.show();
					}

					@Override
					protected Boolean doInBackground(Object... arg0) {
						Boolean b = false;
						Uri uri = data.getData();
						String path = Utils.getRealFilePath(activity, uri);
						// Only paths ending in .jpg, .png or .jpeg, in any letter case, are
						// accepted; anything else returns false, and onPostExecute closes the
						// dialog with a toast.
						if (path != null && (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpeg"))) {
							File file = new File(path);
							// Keeps the original extension; for example a picked file a.JPG gives
							// img_temp.JPG in the temp directory.
							final String temppic = cachedir.getAbsolutePath() + "/img_temp" + file.getPath().substring(file.getPath().lastIndexOf("."));
							Utils.compImage(file, temppic);
							Utils.doUpload(activity, Uri.fromFile(new File(temppic)), temppic, Conf.getToken(), new OnUploadListener() {
								@Override
								public void OnUploadListener(boolean isUploadSuccess, String key) {
									if (isUploadSuccess) {
										updateUserInfo("http://file.appserver.example/"+key, Uri.fromFile(new File(temppic)));
									} else {
										Toast.makeText(activity, "上传失败!", Toast.LENGTH_SHORT).show();
										mUPD.dismiss();
									}
								}
							});
							b = true;
						}
						return b;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (!result) {
							mUPD.dismiss();
							ToastUtil.showToast(activity, "请选择图片文件");
						}
					}
				}.execute();
			} else if (requestCode == 2) {
				new AsyncTask<Object, Object, Boolean>(){
					@Override
					protected void onPreExecute() {
						mUPD = new ProgressDialog(activity);
						mUPD.setCancelable(false);
						mUPD.setMessage("图片上传处理中，请稍后...");
						mUPD.show();
					}

					@Override
					protected Boolean doInBackground(Object... arg0) {
						File file = new File(cachedir.getAbsolutePath() + "/" + "background.jpg");
						final String temppic = cachedir.getAbsolutePath() + "/" + "img_temp" + file.getPath().substring(file.getPath().lastIndexOf("."));
						Utils.compImage(file, temppic);
						Utils.doUpload(activity, Uri.fromFile(new File(temppic)), temppic, Conf.getToken(), new OnUploadListener() {
							@Override
							public void OnUploadListener(boolean isUploadSuccess, String key) {
								if (isUploadSuccess) {
									updateUserInfo("http://file.appserver.example/"+key, Uri.fromFile(new File(temppic)));
								} else {
									Toast.makeText(activity, "上传失败!", Toast.LENGTH_SHORT).show();
									mUPD.dismiss();
								}
							}
						});
						// This task overrides no onPostExecute, so its dialog is closed only by
						// the upload or update callbacks.
						return null;
					}
				}.execute();
			}else if (requestCode == 100) {
				getUserInfoByUid(uid);
			} else if (requestCode == 8) {
				getUsersInfo(false);
			}
    	}
    }


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Crops the zoomable header picture to fill its view and attaches the background menu only on
	 * the viewer's own profile. Every touch on the picture is forwarded to the list so dragging it
	 * still zooms and scrolls. Returning false keeps the picture's own handling, including the
	 * long press that opens the context menu.
	 */
	private void initHeaderImage() {
		mListView.getHeaderView().setScaleType(ScaleType.CENTER_CROP);
		if (uid.equals(loginUid) || TextUtils.isEmpty(uid)) {
			mListView.getHeaderView().setOnCreateContextMenuListener(ocm);
		}

		mListView.getHeaderView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mListView.onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * Registers five receivers on the host activity, one action each, and sets the paging scroll
	 * listener. It also inflates the loading footer and its bt_load button, which all loaders
	 * write their end-of-list text to.
	 */
	private void initReceiver(){
		mReceiver = new RefreshUserInfo();
		IntentFilter mFilter = new IntentFilter("REFRESH_USERINFO_BROADCASE");
		activity.registerReceiver(mReceiver, mFilter);

		mListView.setOnScrollListener(new MyOnScrollListener());

		loadingMoreView = mInflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);

		mReceiver1 = new RefreshCommentlist();
		IntentFilter mFilter1 = new IntentFilter("REFRESH_COMMENT");
		activity.registerReceiver(mReceiver1, mFilter1);

		mReceiver2 = new RefreshLikeslist();
		IntentFilter mFilter2 = new IntentFilter("REFRESH_LIKE");
		activity.registerReceiver(mReceiver2, mFilter2);

		mReceiver3 = new RefreshTopicList();
		IntentFilter mFilter3 = new IntentFilter("REFRESH_SQUARELIST");
		activity.registerReceiver(mReceiver3, mFilter3);

		mReceiver4 = new RefreshForNewRelease();
		IntentFilter mFilter4 = new IntentFilter("REFRESH_RELEASE");
		activity.registerReceiver(mReceiver4, mFilter4);
	}

    /**
     * Pauses image loading during flings and resumes it when scrolling goes idle. It also triggers
     * load-more for whichever tab is current, based on listArr and isRefreshing.
     */
    class MyOnScrollListener implements OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						imageLoader.resume();
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						if(pauseOnScroll){
							imageLoader.pause();
						}
					break;
					case OnScrollListener.SCROLL_STATE_FLING:
						if(pauseOnFling){
							imageLoader.pause();
						}
						break;
					default:
						break;
			}
			// Load-more needs a list to exist, the last row to be visible, the previous page to
			// have had items and no request of this kind running. For example, on the topic-list
			// tab after a full page of 24, reaching the footer calls getListShow(true), which
			// raises p to 2.
			if((topicList != null || squareList != null || infos != null) && view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (listArr != null && listArr.length() != 0 && !isRefreshing) {
					isRefreshing = true;
					if(selectType.equals("0")){
						getTopicToPicture(true);//加载数据接口
					}else if(selectType.equals("1")){
						getListShow(true);
					}else if(selectType.equals("2")){
						getCollectTopic(true);
					}else if(selectType.equals("3")){
						getUsersInfo(true);
					}
				}
			}

			// The footer text is rewritten on each scroll-state change from listArr alone.
			if (listArr != null && listArr.length() != 0) {
				bt_load.setText("正在加载更多内容...");
			} else {
				bt_load.setText("没有更多内容了");
			}
		}
    }

    /**
     * Applies a new comment for tid. On the topic list the newest comment goes in front; when
     * there are already more than one, the last is dropped first, so a list of 2 stays at 2 and a
     * list of 1 grows to 2. The count becomes comment_num. On the collected list only the count
     * changes.
     */
    class RefreshCommentlist extends BroadcastReceiver{

		@Override
		public void onReceive(Context mcontext, Intent mintent) {
			String tid = mintent.getStringExtra("tid");
			String comments = mintent.getStringExtra("comment_num");
			TopicDetails topic = (TopicDetails)mintent.getSerializableExtra("comment");
			if (squareList != null) {
				for (int i = 0; i < squareList.size(); i++) {
					if (squareList.get(i).getId().equals(tid)) {
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("uid", topic.getUid());
						map.put("face", topic.getFace());
						map.put("content", topic.getContent());
						if (squareList.get(i).getNewComment().size() > 1) {
							squareList.get(i).getNewComment().remove(
									squareList.get(i).getNewComment().size() - 1);
						}

						squareList.get(i).getNewComment().add(0, map);
						squareList.get(i).setComments(comments);
						sListadapter.notifyDataSetChanged();
					}
				}
			}

			if (collecttopicList != null) {
				for (int i = 0; i < collecttopicList.size(); i++) {
					UserDetailCollectTopic udct = collecttopicList.get(i);
					if(udct.getId().equals(tid)){
						udct.setComments(comments);
						collecttopicList.remove(i);
						collecttopicList.add(i, udct);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

    }

    /**
     * After REFRESH_RELEASE the picture tab (with groupData rebuilt) or the topic-list tab reloads
     * from page 1; the other tabs ignore it.
     */
    class RefreshForNewRelease extends BroadcastReceiver{

		@Override
		public void onReceive(Context mcontext, Intent mintent) {
			if(mintent.getAction().equals("REFRESH_RELEASE")){
				if(selectType.equals("0")){
					groupData = new ArrayList<Map.Entry<String,ArrayList<TopicPicture>>>();
					getTopicToPicture(false);
				}else if(selectType.equals("1")){
					getListShow(false);
				}
			}
		}

    }

    /**
     * For topic tid, like "0" removes the liker from new_like and lowers the count by one for each
     * removed entry. Any other value adds uid and face at the front and raises the count, unless
     * an equal map is already there. The topic adapter is not notified when mfrom is
     * "UserInfoFragment". On the collected list the count moves by one either way, so "5" becomes
     * "4" on an unlike.
     */
    class RefreshLikeslist extends BroadcastReceiver{

		@Override
		public void onReceive(Context mcontext, Intent mintent) {
			String tid = mintent.getStringExtra("tid");
			String uid = mintent.getStringExtra("uid");
			String like = mintent.getStringExtra("like");
			String face = mintent.getStringExtra("face");
			String mfrom = mintent.getStringExtra("mfrom");

			if (squareList != null) {
				for (int i = 0; i < squareList.size(); i++) {
					if (squareList.get(i).getId().equals(tid)) {
						if ("0".equals(like)) {
							for (int j = 0; j < squareList.get(i).getNewLike().size(); j++) {
								if (uid.equals(squareList.get(i).getNewLike().get(j).get("uid"))) {
									squareList.get(i).getNewLike().remove(j);
									squareList.get(i).setLikes((Integer.valueOf(squareList.get(i).getLikes()) - 1)+ "");
									squareList.get(i).setIslike("0");
								}
							}
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("uid", uid);
							map.put("face", face);
							if (!squareList.get(i).getNewLike().contains(map)) {
								squareList.get(i).getNewLike().add(0, map);
								squareList.get(i).setLikes((Integer.valueOf(squareList
										.get(i).getLikes()) + 1)
										+ "");
								squareList.get(i).setIslike("1");
							}
						}

						if(!mfrom.equals("UserInfoFragment")){
							sListadapter.notifyDataSetChanged();
						}
					}
				}
			}

			if(collecttopicList != null){
				for(int i = 0; i < collecttopicList.size(); i++){
					UserDetailCollectTopic udct = collecttopicList.get(i);
					if(udct.getId().equals(tid)){
						int currlks = Integer.valueOf(udct.getLikes());
						if ("0".equals(like)) {
							currlks--;
						}else{
							currlks++;
						}
						udct.setLikes(String.valueOf(currlks));
						collecttopicList.remove(i);
						collecttopicList.add(i, udct);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

    }

	class RefreshUserInfo extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("REFRESH_USERINFO_BROADCASE")){

			}
		}
	}
}
