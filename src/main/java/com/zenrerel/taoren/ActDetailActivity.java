/*
 * Shows the detail page of one listing, whose id comes from the launching intent. `initListView`
 * builds the list header and footer, then `getActDetail` sends that id, the stored coordinates and
 * the login cookie. On success `initHeaderViewData` fills the header from the `info` field and
 * starts `getCommentList`, which pages comments 25 at a time into the list as the user scrolls.
 * Nearly every click and response handler reads `info`, so the header views must exist before the
 * detail response arrives. From the header the user can like, share, report, chat, open the order
 * list, and either edit their own listing or book someone else's.
 */
package com.zenrerel.taoren;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.activity.ChatActivity;
import com.zenrerel.adapter.InfosCommsAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.ForBuyBean;
import com.zenrerel.taoren.bean.InfoShare;
import com.zenrerel.taoren.bean.ShareBean;
import com.zenrerel.taoren.bean.TopicComment;
import com.zenrerel.taoren.bean.UserInfoEdit;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.FlowLayout;
import com.zenrerel.widget.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找活动详情页
 * 
 */
public class ActDetailActivity extends BaseActivity {

	private Button backBtn;
	private Button send_msg;
	private TextView gmlb_tv;
	private ProgressBar topbar_process;

	// list的内容
	private PullToRefreshListView lv;
	private TextView nicknameTV;
	private ImageView faceIV;
	private Button u_doyen;
	private ImageView u_sex;
	private TextView u_age;
	private FlowLayout labelFL;
	private Button hdTime, hdArea, hdCost; // 活动信息
	private TextView likeNumTV;
	private TextView timeTV;
	private FlowLayout imageContentFL;
	private TextView contentTV;
	private LinearLayout likeContentLL;
	LayoutInflater mInflater;
	private TextView titleTV, distanceTV, fwdp_tv;
	// title部分
	private Button order_btn;
	// 获取更多
	private View loadingMoreView;
	private LayoutInflater inflater;
	private Button bt_load;

	private Intent intent;
	/**
	 * Listing id from the intent extra "id", read in `initListView` just before the first detail
	 * request; it is sent with the detail, comment-list and buyers requests.
	 */
	private String id = "";
	/**
	 * Raw picture URLs (without the size suffix) of the header images, rebuilt by `initPic` and
	 * handed to `Utils.setBtnClick` together with each image's index.
	 */
	private ArrayList<String> thumbs = new ArrayList<String>();
	/**
	 * Set by the scroll listener before it asks for the next page and cleared in both callbacks of
	 * `getCommentList`, so scrolling starts at most one load-more request at a time.
	 */
	private boolean isRefreshing = false;
	/**
	 * The page most recently returned by the comment list; the scroll listener checks its size to
	 * decide whether another page may exist.
	 */
	ArrayList<TopicComment.Comment> listArr = null;
	/**
	 * One-based comment page: reset to 1 on refresh, raised by one for load-more, and lowered
	 * again if that load-more fails.
	 */
	private int p = 1;// 评论的页数
	/**
	 * Stored location strings, "0.0" when none is saved, sent as "long" and "lat" with the detail
	 * request.
	 */
	private String longti, lati;
	/**
	 * Total comment count taken from the detail response; `initCommentUIData` numbers the comments
	 * downward from it.
	 */
	public int comments = 0;// 点评的数量
	/**
	 * Chooses what `onLoaded` shows: hidden overlay when true, the retry view when false.
	 */
	public boolean isLoadSuccess = true;
	private ImageView moreIV;
	/** 加载 */
	private View loadingView;
	private ProgressBar pb_loading;
	// 加载失败View
	private LinearLayout loadfailView;

	/**
	 * Logged-in user's id from preferences, empty when none is stored; compared with the poster's
	 * uid to choose edit or book, and to block chatting with oneself.
	 */
	private String uid;
	private PreferenceUtil pUtil;
	private String distance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Location and uid are read before `initListView` because that call starts the detail
		// request, which sends the coordinates, and its handler compares uid.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail_activity);
		QueenActivity.addActivity(this);
		pUtil = PreferenceUtil.getInstance(this);
		intent = getIntent();
		longti = pUtil.getString("SP_LOCATION_LONGITUDE", "0.0");
		lati = pUtil.getString("SP_LOCATION_LATITUDE", "0.0");
		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		initViews();
		initListView();
	}

	/**
	 * Load完成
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
	}

	/**
	 * 开始加载
	 */
	private void initLoading() {
		// Shows the overlay with its spinner and hides the fail view; `onClick` calls this before
		// retrying the detail request.
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// ------------------------------------加载提示-----------------------------------
		loadingView = findViewById(R.id.loading_view);
		// Tapping this view runs `initLoading` and `getActDetail` again through `onClick`.
		loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		// ------------------------------------
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		// 返回按钮
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		// 发消息
		send_msg = (Button) findViewById(R.id.send_msg);
		send_msg.setOnClickListener(this);
		// 约TA
		order_btn = (Button) findViewById(R.id.order_btn);
	}

	/**
	 * 
	 * 初始化listview的header
	 * 
	 */
	private void initListViewHeader() {
		// 创建一个LayoutInflater，若不定义则需使用LayoutInflater.from().inflate()
		mInflater = LayoutInflater.from(ActDetailActivity.this);
		// 重要！！并不在inflater中指定将要解析的view的容器或父控件，因为所解析的view最终会作为一项view加入到ListView中，所以此处不填
		View headerView = mInflater.inflate(
				R.layout.act_detail_listview_header, null);

		// ----------------------listview的header部分----------------
		faceIV = (ImageView) headerView.findViewById(R.id.face_iv);
		nicknameTV = (TextView) headerView.findViewById(R.id.nickname_tv);

		u_doyen = (Button) headerView.findViewById(R.id.u_job);
		u_sex = (ImageView) headerView.findViewById(R.id.u_sex);
		u_age = (TextView) headerView.findViewById(R.id.u_age);
		labelFL = (FlowLayout) headerView.findViewById(R.id.label_content_ll);

		hdTime = (Button) headerView.findViewById(R.id.main_info_time);
		hdArea = (Button) headerView.findViewById(R.id.main_info_area);
		hdCost = (Button) headerView.findViewById(R.id.main_info_cost);

		likeNumTV = (TextView) headerView.findViewById(R.id.like_num_tv);
		likeNumTV.setOnClickListener(this);

		timeTV = (TextView) headerView.findViewById(R.id.time_tv);
		imageContentFL = (FlowLayout) headerView
				.findViewById(R.id.image_content_rl);
		contentTV = (TextView) headerView.findViewById(R.id.desc_tv);
		likeContentLL = (LinearLayout) headerView
				.findViewById(R.id.like_content_ll);
		distanceTV = (TextView) headerView.findViewById(R.id.distance_tv);
		// 记录
		fwdp_tv = (TextView) headerView.findViewById(R.id.fwdp_tv);
		// 购买列表
		gmlb_tv = (TextView) headerView.findViewById(R.id.gmlb_tv);
		fwdp_tv.setOnClickListener(this);
		gmlb_tv.setOnClickListener(this);
		moreIV = (ImageView) headerView.findViewById(R.id.more_operation_iv);
		// `onClick` has no branch for `moreIV`, so until the detail loads a tap here only reaches
		// `super.onClick`. `initHeaderViewData` replaces this listener with the share and report
		// menu.
		moreIV.setOnClickListener(this);
		// 添加到headerView
		lv.addHeaderView(headerView);
	}

	/**
	 * 点评列表
	 */
	private void initListView() {
		// Header and footer are both added here, before `initCommentUIData` ever calls
		// `setAdapter`; older Android ListView versions refuse `addHeaderView` after an adapter is
		// set.
		initListViewHeader();
		lv.setOnScrollListener(new MyOnScrollListener());

		inflater = LayoutInflater.from(this);
		// 加载更多
		loadingMoreView = inflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		// 添加到footerView
		lv.addFooterView(loadingMoreView);

		// Read just before `getActDetail`, which sends it; this is null if the extra is missing.
		id = getIntent().getStringExtra("id");

		// Builds the progress dialog before any request, because `shareInfo` and `forbuy` call
		// `dialog.show()` without creating it.
		initSdialog();
		getActDetail();
	}

	/**
	 * Share sheet and its four target rows. `initShare` rebinds the rows on every share.
	 * `parseShare` points these row fields at the views of a different dialog.
	 */
	private Dialog sdialog;
	private LinearLayout shareToQQLL;
	private LinearLayout shareToSina;
	private LinearLayout shareToWechat;
	private LinearLayout shareToFriendCircleLL;

	private void initSdialog() {
		// 分享弹出框
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog_lite);

		sdialog = new Dialog(this, R.style.Dialog);
		sdialog.setContentView(R.layout.share_dialog);
		shareToQQLL = (LinearLayout) sdialog.findViewById(R.id.share_to_qq_ll);
		shareToSina = (LinearLayout) sdialog
				.findViewById(R.id.share_to_sina_ll);
		shareToWechat = (LinearLayout) sdialog
				.findViewById(R.id.share_to_wechat_ll);
		shareToFriendCircleLL = (LinearLayout) sdialog
				.findViewById(R.id.share_to_friend_circle_ll);

	}

	/**
	 * Most recent parsed response from the listing share request.
	 */
	protected InfoShare infoShare;

	/**
	 * 找活动详情URL请求
	 */
	private void getActDetail() {
		// Base params plus id and coordinates go out as a GET with the stored cookie. A parse to
		// null is handled like a network failure and shows the retry view. A parsed response with
		// ret other than "0" only shows its msg. The method runs at creation, from the retry view,
		// and after an edit returns RESULT_OK.
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// 添加需要的其他参数
		paraMap.put("id", id);
		paraMap.put("long", longti);
		paraMap.put("lat", lati);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// 设置认证Cookie
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.appserver.example/api_info_main/detail", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						topbar_process.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						topbar_process.setVisibility(View.GONE);
						isLoadSuccess = false;
						onLoaded();
						showShortToast(R.string.request_faild);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log(result);
						// `info` is replaced by every parsed response, whatever its ret value.
						info = GsonTools.changeGsonToBean(result,
								UserInfoEdit.class);
						if (info != null) {
							if ("0".equals(info.ret)) {
								initHeaderViewData();
							} else {
								ToastUtil.showToast(ActDetailActivity.this,
										info.msg);
							}
							// This uses whatever `isLoadSuccess` already holds; when ret is "0",
							// `initHeaderViewData` has already set it true and called `onLoaded`.
							onLoaded();
							topbar_process.setVisibility(View.GONE);
						} else {
							topbar_process.setVisibility(View.GONE);
							isLoadSuccess = false;
							onLoaded();
							showShortToast(R.string.request_faild);
						}
					}
				});
	}

	/**
	 * Fills the header from `info.data.info`, so it runs only after a ret "0" response. It ends by
	 * marking the load successful and requesting comment page 1, so comments are fetched only
	 * after the detail has loaded.
	 */
	private void initHeaderViewData() {
		// face
		ImageManager.Display(ActDetailActivity.this, info.data.info.face
				+ Constant.IMAGE_WEBP_W60, faceIV);

		faceIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActDetailActivity.this, UserDetailActivity.class);
				intent.putExtra("uid", info.data.info.uid);
				startActivity(intent);
			}
		});
		// sex
		initLv(info.data.info.sex);
		// `Integer.valueOf` throws NumberFormatException if the comments field is null or not
		// numeric.
		comments = Integer.valueOf(info.data.info.comments);
		// nick
		nicknameTV.setText(info.data.info.nickname);
		// age
		u_age.setText(Utils.calculateAge(info.data.info.birthday) + "岁");
		// job
		u_doyen.setText(info.data.info.job);
		// distance
		initDistance();
		// time
		timeTV.setText(Utils.calculateBeforeDay(info.data.info.dateline));
		// trags
		initTags(info.data.info.tags);
		// `Html.fromHtml` lets the value render in the font color while the label keeps the
		// TextView's color.
		hdTime.setText(Html.fromHtml("可约时间：" + "<font color='#454545'>"
				+ info.data.info.adate + "</font>"));
		hdArea.setText(Html.fromHtml("服务区域：" + "<font color='#454545'>"
				+ info.data.info.area + "</font>"));
		// "Free" is chosen only for the exact string "0.00". For price "50.00": unit "小时" gives
		// "50.00元/小时", while unit "元/次" already contains a slash and is used as-is, giving
		// "50.00元/次".
		if ("0.00".equals(info.data.info.price)) {
			hdCost.setText(Html.fromHtml("服务费用："
					+ "<font color='#454545'>免费</font>"));
		} else {
			hdCost.setText(Html
					.fromHtml("服务费用："
							+ "<font color='#454545'>"
							+ info.data.info.price
							+ (info.data.info.unit != null
									&& info.data.info.unit.contains("/") ? info.data.info.unit
									: "元/" + info.data.info.unit) + "</font>"));
		}
		// image
		initPic(info.data.info.data.list);
		// top title
		titleTV.setText(info.data.info.title);
		// 活动内容
		contentTV.setText(info.data.info.content);
		// The order-record label shows the buys count passed through `Utils.formatHits`.
		gmlb_tv.setText("约单记录(" + Utils.formatHits(info.data.info.buys) + ")");
		initLikeBtn();
		initLikeListUI();

		// The owner gets an edit button that opens `MyInfoActivity` with request code 8, which
		// `onActivityResult` matches to reload. Everyone else gets a booking button that calls
		// `forbuy`.
		if (uid.equals(info.data.info.uid)) {
			order_btn.setText("编辑");
			order_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ActDetailActivity.this,
							MyInfoActivity.class);
					i.putExtra("iid", info.data.info.id);
					startActivityForResult(i, 8);

				}
			});
		} else {
			order_btn.setText("约TA");
			order_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					forbuy(info.data.info.id);
				}
			});
		}
		// This replaces the header listener with the `Utils.createMoreOperation` menu: the first
		// callback shares the listing, the second reports it.
		moreIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.createMoreOperation(ActDetailActivity.this,
						new Utils.MoreOperationOnClickListener() {

							@Override
							public void OnClickListenter(Dialog dialog) {
								dialog.dismiss();
								shareInfo(info.data.info.id);
							}
						}, new Utils.MoreOperationOnClickListener() {

							@Override
							public void OnClickListenter(Dialog dialog) {
								claimInfo();
								dialog.dismiss();
							}
						}, 0);
			}
		});

		// Clears any earlier failure state, so a successful retry hides the fail view.
		isLoadSuccess = true;
		onLoaded();
		// get comment list
		getCommentList(false);
	}

	private void shareInfo(String id) {
		// Shows the progress dialog made in `initSdialog`; both callbacks dismiss it before
		// acting. The share sheet opens only when ret is "0" and `data.info` is present.
		dialog.show();

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// 添加需要的其他参数
		paraMap.put("id", id);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// 设置认证Cookie
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.appserver.example/api_info_main/share", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.showToast(ActDetailActivity.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("API_INFO_SHARE " + result);
						dialog.dismiss();
						infoShare = GsonTools.changeGsonToBean(result,
								InfoShare.class);
						if (infoShare != null && infoShare.data != null
								&& infoShare.data.info != null) {
							if ("0".equals(infoShare.ret)) {
								initShare(infoShare.data.info);
							} else {
								ToastUtil.showToast(ActDetailActivity.this,
										infoShare.msg);
							}
						} else {
							ToastUtil.showToast(ActDetailActivity.this,
									"拉取分享数据失败...请稍后再试!");
						}
					}
				});
	}

	/**
	 * 初始化分享数据
	 */
	private void initShare(final InfoShare.Info info) {
		// Every call replaces the four row listeners, so the sheet always shares the latest
		// payload. Each row closes the sheet before sharing. Sina gets one text built as
		// "title---content url" plus the thumb, while the other targets get the fields separately.
		sdialog.show();
		shareToQQLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();
				Utils.shareToQQFriends(ActDetailActivity.this,
						ActDetailActivity.this, info.title, info.thumb,
						info.url, info.content);
			}
		});
		shareToSina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();
				Utils.shareToSinaWeiBo(ActDetailActivity.this, info.title + "---"
						+ info.content + " " + info.url, info.thumb);
			}
		});

		shareToWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();
				Utils.shareToWeChatFriend(ActDetailActivity.this,
						ActDetailActivity.this, info.title, info.thumb,
						info.url, info.content);
			}
		});
		shareToFriendCircleLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();
				Utils.shareToWechatFriendCircle(ActDetailActivity.this,
						ActDetailActivity.this, info.title, info.thumb,
						info.url, info.content);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 8 (the edit screen) with RESULT_OK reloads. `getActDetail` then
		// rebuilds the header and restarts comments at page 1.
		if (resultCode == RESULT_OK) {
			// 编辑页返回
			if (requestCode == 8) {
				// 说明更改过了
				getActDetail();
			}
		}
	}

	/**
	 * 举报当前信息
	 */
	private void claimInfo() {
		// Reports the current listing using the shared fields below instead of locals. The reply
		// is parsed by hand: ret "0" shows a success toast, any other ret shows the server msg,
		// and an unparseable body shows the generic failure.
		paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", info.data.info.id);
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(ActDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.appserver.example/api_info_main/report", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(ActDetailActivity.this, R.string.request_faild);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								ToastUtil.showToast(ActDetailActivity.this,
										"举报成功!");
							} else {
								ToastUtil
										.showToast(ActDetailActivity.this, msg);
							}
						} catch (JSONException e) {
							ToastUtil.showToast(ActDetailActivity.this, R.string.request_faild);
						}
					}
				});
	}

	private void initLikeBtn() {
		/**
		 * like数量
		 */
		likeNumTV.setText(info.data.info.likes);
	}

	/**
	 * image显示
	 * 
	 * @param data
	 */
	private void initPic(final ArrayList<UserInfoEdit.uinfoDataL> data) {

		// Each picture becomes a 100dp square, center-cropped image loaded with a size suffix,
		// while `thumbs` keeps the raw URL. An empty list leaves the previous images and `thumbs`
		// untouched.
		if (data.size() > 0) {
			thumbs.clear();
			imageContentFL.removeAllViews();
			for (int i = 0; i < data.size(); i++) {
				ImageView view = new ImageView(ActDetailActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(
						ActDetailActivity.this, 100), DisplayUtil.dip2px(
						ActDetailActivity.this, 100));
				view.setLayoutParams(params);
				// set data
				ImageManager.Display(ActDetailActivity.this,data.get(i).picture+Constant.IMAGE_WEBP_W222,view);
				thumbs.add(data.get(i).picture);
				Utils.setBtnClick(view, i, thumbs, ActDetailActivity.this);
				imageContentFL.addView(view);
			}
		}
	}

	private void initTags(ArrayList<String> tags) {
		// At most the first three tags become colored pills. Background follows the index: for
		// tags [a,b,c,d], a is orange, b green, c blue, and d is not shown. Tapping a pill opens
		// `UserInfoTagActivity` with that tag. An empty list keeps the previous pills.
		if (tags.size() > 0) {
			labelFL.removeAllViews();
			for (int i = 0; i < tags.size(); i++) {
				if (i == 3) {
					break;
				}
				TextView textView = new TextView(ActDetailActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = Utils.dipToPx(ActDetailActivity.this, 5);
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				// A separate final copy per pass lets each click listener capture the text of its
				// own pill.
				final String tagname = tags.get(i);
				textView.setText(tagname);
				textView.setTextSize(9);
				textView.setTextColor(getResources().getColor(R.color.white));
				if (i % 4 == 0) {
					textView.setBackgroundResource(R.drawable.mark_orange_bg);
				} else if (i % 4 == 1) {
					textView.setBackgroundResource(R.drawable.mark_green_bg);
				} else if (i % 4 == 2) {
					textView.setBackgroundResource(R.drawable.mark_blue_bg);
				} else if (i % 4 == 3) {
					textView.setBackgroundResource(R.drawable.mark_yellow_bg);
				}
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(ActDetailActivity.this,
								UserInfoTagActivity.class);
						intent.putExtra("tag", tagname);
						startActivity(intent);
					}
				});
				labelFL.addView(textView);
			}
		}
	}

	/**
	 * 距离
	 */
	private void initDistance() {
		// With an empty location, the formatted distance is shown, or a "not shared" message if it
		// is empty. Otherwise the text is distance, a space, then location; an empty distance
		// leaves a leading space.
		distance = Utils.formatDistance(info.data.info.distance);
		if ("".equals(info.data.info.location)) {
			if (!TextUtils.isEmpty(distance)) {
				distanceTV.setText(distance);
			} else {
				distanceTV.setText(" 该用户未共享地理位置");
			}
		} else {
			distanceTV.setText((!TextUtils.isEmpty(distance) ? distance : "")
					+ " " + info.data.info.location);
		}
	}

	/**
	 * 性别设置
	 * 
	 * @param l
	 */
	private void initLv(String l) {
		// Code "1" sets the male icon and "2" the female icon. "0", other numbers and null leave
		// the current image; non-numeric text throws NumberFormatException.
		if (l != null) {
			int lv = Integer.valueOf(l);
			switch (lv) {
			case 0:

				break;
			case 1:

				u_sex.setImageResource(R.drawable.sex_men);
				break;
			case 2:

				u_sex.setImageResource(R.drawable.sex_women);
				break;
			}
		}
	}

	/**
	 * 点赞请求
	 */
	private void initLike(String apiUserinfoLike) {
		// Toggles the like through the given path appended to the host. The server's like count is
		// shown. Local `islike` flips: "1" becomes "0" and removes the user's face, anything else
		// becomes "1" and adds it. A "REFRESH_INFO_LIKE" broadcast carries id, like and likenum so
		// other screens can match. Both outcomes re-enable `likeNumTV`, which `onClick` disabled.
		paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", info.data.info.id);
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.appserver.example" + apiUserinfoLike,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						topbar_process.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						topbar_process.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							jsonObject.optString("msg");
							if ("0".equals(ret)) {
								JSONObject dataObject = jsonObject
										.optJSONObject("data");
								JSONObject userObject = dataObject
										.optJSONObject("user");

								String likes = dataObject.optString("likes");
								String face = userObject.optString("face");
								// This local uid hides the field of the same name: it is the
								// liking user's id from the response, not the stored login id.
								String uid = userObject.optString("uid");
								info.data.info.likes = likes;
								likeNumTV.setText(likes);
								if ("1".equals(info.data.info.islike)) {
									info.data.info.islike = "0";
									removeFace(uid);
									Intent intent = new Intent(
											"REFRESH_INFO_LIKE");
									intent.putExtra("id", info.data.info.id);
									intent.putExtra("like", "0");
									intent.putExtra("likenum", likes);
									sendBroadcast(intent);
								} else {
									info.data.info.islike = "1";
									addFace(face, uid);
									Intent intent = new Intent(
											"REFRESH_INFO_LIKE");
									intent.putExtra("id", info.data.info.id);
									intent.putExtra("like", "1");
									intent.putExtra("likenum", likes);
									sendBroadcast(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							likeNumTV.setEnabled(true);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						topbar_process.setVisibility(View.GONE);
						likeNumTV.setEnabled(true);
					}
				});
	}

	/**
	 * 删除点赞头像
	 * 
	 * @param uid
	 */
	private void removeFace(String uid) {
		// Drops entries whose uid matches, then redraws the face row.
		for (int i = 0; i < info.data.info.new_like.size(); i++) {
			if (info.data.info.new_like.get(i).uid.equals(uid)) {
				info.data.info.new_like.remove(i);
			}
		}
		initLikeListUI();
	}

	/**
	 * 增加点赞头像
	 * 
	 * @param face
	 * @param uid
	 */
	private void addFace(String face, String uid) {
		UserInfoEdit.uinfoNewLike ufnl = new UserInfoEdit.uinfoNewLike();
		ufnl.face = face;
		ufnl.uid = uid;
		// Inserting at index 0 puts the newest liker first in the row.
		info.data.info.new_like.add(0, ufnl);
		initLikeListUI();
	}

	/**
	 * Parsed detail response, set in `getActDetail` and cleared in `onDestroy`; most handlers
	 * dereference `info.data.info`. `dialog` starts as the progress dialog from `initSdialog`, and
	 * `initShareData` and `parseShare` replace it with new dialogs.
	 */
	private UserInfoEdit info;
	private Dialog dialog;

	/**
	 * 初始化点赞列表
	 */
	private void initLikeListUI() {
		// Clears the row and inflates one 32dp square face per liker with a 5dp left margin. The
		// break at i > 8 keeps indexes 0 to 8, so 12 likers show 9 faces.
		int newsListSize = info.data.info.new_like.size();
		int faceViewHeight = Utils.dipToPx(ActDetailActivity.this, 32);// 头像高度
		int margin = Utils.dipToPx(ActDetailActivity.this, 5);
		likeContentLL.removeAllViews();
		for (int i = 0; i < newsListSize; i++) {
			if (i > 8) {
				break;
			}
			String face = info.data.info.new_like.get(i).face;
			RelativeLayout faceView = (RelativeLayout) mInflater.inflate(
					R.layout.face_layout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(faceViewHeight, faceViewHeight);
			lp.leftMargin = margin;
			faceView.setLayoutParams(lp);
			// set data
			ImageView faceIV = (ImageView) faceView.findViewById(R.id.face_iv);
			ImageManager.Display(ActDetailActivity.this, face
					+ Constant.IMAGE_WEBP_W60, faceIV);
			likeContentLL.addView(faceView);

		}
	}

	/**
	 * Comments gathered over all loaded pages. A refresh makes a new list, which
	 * `initCommentUIData` then wraps in a new adapter.
	 */
	private ArrayList<TopicComment.Comment> commentList;

	/**
	 * 获取评论列表
	 * 
	 * @param is
	 *            是否是加载更多，当为true的时候page+1.刷新为false
	 */
	private void getCommentList(final boolean is) {
		// False means refresh (page 1, new list) and true means the next page; pages hold 25
		// ("ps"). A page shorter than 25 changes the footer text. With 60 comments the pages hold
		// 25, 25 and 10; a fourth request returns nothing, which stops the scroll listener.
		if (!is) {
			p = 1;
			commentList = new ArrayList<TopicComment.Comment>();
		} else {
			p = p + 1;
		}

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// 添加需要的其他参数
		paraMap.put("id", id);
		paraMap.put("p", p + "");
		paraMap.put("ps", "25");

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// 设置认证Cookie
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.appserver.example/api_info_comment/list", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						topbar_process.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						isRefreshing = false;
						// Rolling back a failed load-more lets the next scroll ask for the same
						// page again.
						if (is) p = p - 1;
						topbar_process.setVisibility(View.GONE);
						showShortToast(R.string.request_faild);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						isRefreshing = false;
						Utils.Log("CommList:" + result);
						TopicComment topicComment = GsonTools.changeGsonToBean(
								result, TopicComment.class);
						if (topicComment != null) {
							Utils.Log("topicComment:"
									+ topicComment.data.list.size());
							if (topicComment.ret.equals("0")) {
								listArr = topicComment.data.list;
								// A page with fewer than 25 entries is taken as the last one for
								// the footer text.
								if (listArr != null && listArr.size() < 25) {
									bt_load.setText("没有更多点评勒~");
								}
								for (TopicComment.Comment comm : topicComment.data.list) {
									// Each page is appended to `commentList`, the same list an
									// existing adapter already holds.
									commentList.add(comm);

								}
								initCommentUIData(is);
							} else {
								showShortToast(topicComment.msg);
							}
							topbar_process.setVisibility(View.GONE);
						}
					}
				});
	}

	private InfosCommsAdapter adapter;

	/**
	 * 初始化点评
	 * 
	 * @param is
	 */
	private void initCommentUIData(boolean is) {
		// Numbers every loaded comment from `comments` downward and stores the result in `lcid` as
		// a string; with 60 comments the first gets "60", the next "59", and so on. Load-more with
		// an existing adapter only notifies it; otherwise a new adapter built from `commentList`
		// and the listing id is set on the list.
		int commsize = Integer.valueOf(comments);
		for (int i = 0; i < commentList.size(); i++) {
			commentList.get(i).lcid = commsize + "";
			commsize--;
		}
		if (is && adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new InfosCommsAdapter(this, commentList, id);
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void onBackPressed() {
		// When launched with extra "mfrom" equal to 1, the launch intent is reused to open
		// `MainActivity` before finishing, so back lands on the main screen. The back button in
		// `onClick` does the same.
		if (intent != null && intent.hasExtra("mfrom")
				&& intent.getIntExtra("mfrom", 0) == 1) {
			intent.setClass(ActDetailActivity.this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Dispatches by view identity. `super.onClick` runs first for every tap.
		if (v == loadfailView) {
			initLoading();
			getActDetail();
		}
		else if (v == backBtn) { // 返回
			if (intent != null && intent.hasExtra("mfrom")
					&& intent.getIntExtra("mfrom", 0) == 1) {
				intent.setClass(ActDetailActivity.this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
		else if (v == send_msg) { // 发消息
			// Ignored until a detail response has been parsed.
			if (info == null || info.data == null) {
				return;
			}
			// Chat is refused when the stored uid is non-empty and equals the poster's uid.
			if (!"".equals(uid) && info.data.info.uid.equals(uid)) {
				ToastUtil.showToast(ActDetailActivity.this, "不能和自己聊天！");
				return;
			}
			// 进入聊天页面
			Intent intent = new Intent(ActDetailActivity.this, ChatActivity.class);
			// it is a single chat
			intent.putExtra("userId", info.data.info.uid);
			startActivity(intent);
		} else if (v == likeNumTV) { // 点赞/取消点赞
			if (info == null || info.data == null) {
				return;
			}
			// Disabled until `initLike`'s callback re-enables it, so a second tap cannot start an
			// overlapping toggle.
			likeNumTV.setEnabled(false);
			initLike("/api_info_main/like");
		} else if (v == gmlb_tv) {// 购买列表
			Intent intent = new Intent(getApplicationContext(),
					BuyersActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}

	/**
	 * Shared request fields used by `claimInfo` and `initLike`. The other request methods declare
	 * locals with the same names.
	 */
	private HashMap<String, String> paraMap;
	private RequestParams params;
	private HttpUtils httpUtils;
	private JSONObject jsonObject;

	private ForBuyBean buyBean;

	/**
	 * 想约请求
	 */
	private void forbuy(final String id) {
		// Shows the progress dialog, then asks whether this listing can be booked. On ret "0" it
		// opens `ForBuyActivity` with the id and the raw response string as "forbuydata". A null
		// parse or any other ret shows a message instead.
		dialog.show();

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// 添加需要的其他参数
		paraMap.put("id", id);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// 设置认证Cookie
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.appserver.example/api_info_buy/forbuy", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.showToast(ActDetailActivity.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("forbuy data " + result);
						dialog.dismiss();
						buyBean = GsonTools.changeGsonToBean(result,
								ForBuyBean.class);
						if (buyBean == null) {
							ToastUtil.showToast(ActDetailActivity.this,
									"拉取订购信息失败...请稍后再试!");
						} else {
							if ("0".equals(buyBean.ret)) {
								Intent intent = new Intent();
								intent.setClass(ActDetailActivity.this, ForBuyActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("forbuydata", result);
								startActivity(intent);
							} else {
								ToastUtil.showToast(ActDetailActivity.this,
										buyBean.msg);
							}
						}
					}
				});
	}

	/**
	 * 初始化数据分享框
	 */
	private void initShareData(String tid) {
		// Creates a fresh non-cancelable progress dialog in `dialog`, then requests topic share
		// data for `tid` and hands the body to `parseShare`. The log line prints the listing field
		// `id`, not `tid`.
		dialog = new Dialog(ActDetailActivity.this, R.style.Dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog_lite);
		dialog.show();

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// 添加需要的其他参数
		paraMap.put("id", tid);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// 设置认证Cookie
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.appserver.example/api_topic_main/share", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.showToast(ActDetailActivity.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("share data " + id + " :" + result);
						parseShare(result);
					}
				});

	}

	/**
	 * 解析share的数据
	 * 
	 * @param result
	 */
	private void parseShare(String result) {
		// On ret "0" with `data.topic` present, dismisses the progress dialog and puts a new share
		// dialog in `dialog`. The four row fields are pointed at this dialog's views. Each row
		// shares the topic, with a fixed prefix before `theme_name`, then dismisses. Otherwise a
		// message is shown and the progress dialog dismissed.
		final ShareBean shareBean = GsonTools.changeGsonToBean(result,
				ShareBean.class);
		if (shareBean != null && shareBean.data != null
				&& shareBean.data.topic != null) {
			if ("0".equals(shareBean.ret)) {
				dialog.dismiss();
				dialog = new Dialog(ActDetailActivity.this, R.style.Dialog);
				dialog.setContentView(R.layout.share_dialog);
				dialog.show();
				shareToQQLL = (LinearLayout) dialog
						.findViewById(R.id.share_to_qq_ll);
				shareToSina = (LinearLayout) dialog
						.findViewById(R.id.share_to_sina_ll);
				shareToWechat = (LinearLayout) dialog
						.findViewById(R.id.share_to_wechat_ll);
				shareToFriendCircleLL = (LinearLayout) dialog
						.findViewById(R.id.share_to_friend_circle_ll);
				shareToQQLL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.shareToQQFriends(ActDetailActivity.this,
								ActDetailActivity.this, "一路人·"
										+ shareBean.data.topic.theme_name,
								shareBean.data.topic.thumb,
								shareBean.data.topic.url,
								shareBean.data.topic.content);
						dialog.dismiss();
					}
				});
				shareToSina.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.shareToSinaWeiBo(ActDetailActivity.this, "一路人·"
								+ shareBean.data.topic.theme_name + "   #"
								+ shareBean.data.topic.content
								+ shareBean.data.topic.url,
								shareBean.data.topic.thumb);
						dialog.dismiss();
					}
				});

				shareToWechat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.shareToWeChatFriend(ActDetailActivity.this,
								ActDetailActivity.this,
								"一路人·" + shareBean.data.topic.theme_name,
								shareBean.data.topic.thumb,
								shareBean.data.topic.url,
								shareBean.data.topic.content);
						dialog.dismiss();
					}
				});
				shareToFriendCircleLL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.shareToWechatFriendCircle(ActDetailActivity.this,
								ActDetailActivity.this,
								"一路人·" + shareBean.data.topic.theme_name,
								shareBean.data.topic.thumb,
								shareBean.data.topic.url,
								shareBean.data.topic.content);
						dialog.dismiss();
					}
				});
			} else {
				ToastUtil.showToast(ActDetailActivity.this, shareBean.msg);
				dialog.dismiss();
			}

		} else {
			ToastUtil.showToast(ActDetailActivity.this, "分享信息加载异常");
			dialog.dismiss();
		}
	}

	/**
	 * Loads the next comment page when scrolling stops on the last row, which is the footer, since
	 * the count includes header and footer. It waits while a request is pending and stops after an
	 * empty page. The footer text depends only on whether the last page was non-empty.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当滚到最后一行，且当前不是刷新状态，则刷新网络请求
			if (commentList != null && listArr != null
					&& listArr.size() != 0
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& !isRefreshing) {
				isRefreshing = true;
				getCommentList(true);
			}
			if (listArr != null && listArr.size() != 0) {
				bt_load.setText("正在加载更多点评...");
			} else {
				bt_load.setText("没有更多点评勒~");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	@Override
	protected void onDestroy() {
		// Drops the parsed responses and removes this screen from `QueenActivity`, matching the
		// `addActivity` call in `onCreate`.
		super.onDestroy();
		info = null;
		buyBean = null;
		QueenActivity.finishSingleActivity(ActDetailActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
