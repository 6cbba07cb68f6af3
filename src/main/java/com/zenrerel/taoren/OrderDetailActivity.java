/*
 * Shows one order fetched from the server by order_sn and conid, then shapes the page around the
 * order's state and around whether the logged-in uid matches order.adduser.uid. Cancel reasons are
 * loaded into a dialog during onCreate. The payment flow asks the server for prepay data and hands
 * it to the WeChat SDK. Evaluations and replies may carry up to nine pictures or one video, which
 * are uploaded before the text is posted. State is shared with other screens through App's
 * selected-image list. The "REFRESH_ORDER_STAT" broadcast is sent after changes and, for paid
 * orders, triggers a reload here.
 */
package com.zenrerel.taoren;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.activity.ChatActivity;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.entity.PictureParams;
import com.zenrerel.listener.AnimateFirstDisplayListener;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.recorder.FFmpegRecorderActivity;
import com.zenrerel.taoren.bean.BuyInfoBean;
import com.zenrerel.taoren.bean.CancelReasonBean;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.taoren.bean.OrderDetailBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.utils.Utils.OnUploadListener;
import com.zenrerel.widget.FlowLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity registered as the click listener for its own buttons and dialogs; every click is
 * dispatched in onClick by comparing the view reference.
 */
public class OrderDetailActivity extends BaseActivity {
	
	/**
	 * Parsed server responses kept as fields; onClick, cancelOrder and doEvaluate read
	 * orderDetail.data.order, so those paths expect a detail response to have been parsed already.
	 */
	protected BuyInfoBean buyInfoBean;
	protected CancelReasonBean cancelReason;
	protected NormalBean normalBean;
	protected OrderDetailBean orderDetail;
	/**
	 * Both keys come from intent extras and may be null; initDetailData sends only the ones that
	 * are non-blank after trimming.
	 */
	private String order_sn;
	private String conid;
	private Button backBtn;
	private TextView rtBtn;
	private TextView titleTV;
	private ImageView qrcode_iv;
	private TextView qrcode_tips1;
	private TextView qrcode_tips2;
	private TextView theme_title_tv;
	private TextView order_num_tv;
	private TextView order_time_tv;
	private TextView item_cost_tv;
	private TextView et_num;
	private TextView item_totalcost_tv;
	private TextView remark_tv;
	private View evaluate_line;
	private TextView evaluate_tv;
	private View reply_line;
	private TextView reply_tv;
	private View reply_et_line;
	private EditText reply_et;
	private FlowLayout picContentLL;
	private Button picAddBtn;
	private Button btn_reply;
	private Spinner rs_spinner;
	private TextView rs_tips;
	private Button negativeButton;
	private Button positiveButton;
	/**
	 * Backing list for the cancel-reason spinner; okdialog clears and refills it from each
	 * successful getcancelData response.
	 */
	private ArrayList<String> resons = new ArrayList<String>();
	/**
	 * Logged-in user id from preferences, "" when absent; initReply compares it with
	 * order.adduser.uid to pick which side of the order the page is shown for.
	 */
	private String uid;
	private PreferenceUtil pUtil;
	/**
	 * Non-cancelable lite progress dialog shown while doEvaluate and doPay wait on the server and
	 * dismissed in their callbacks and in onDestroy.
	 */
	private Dialog litedialog;
	/**
	 * Request codes 1, 2 and 3 passed to startActivityForResult for the camera, the recorder and
	 * the gallery; onActivityResult matches on the same values.
	 */
	public int UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA = 1;
	public int UI_EVENT_UPDATE_THEMEPIC_FOR_VIDEO = 2;
	public int UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM = 3;
	private RefreshOrderStat mReceiver;
	/**
	 * Created during field initialisation with this activity as context; onCreate and doWeiChatPay
	 * both call registerApp before it is used.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderDetailActivity.this, null);
	/**
	 * One PayReq reused for every payment; doWeiChatPay overwrites all its fields before each
	 * sendReq.
	 */
	PayReq req;
	/**
	 * Cancel-order dialog built in initCancelData; it is opened by btn_reply when the state is "2"
	 * and by rtBtn when the state is "1", and its positive button leads to cancelOrder.
	 */
	private Dialog dialog;
	/**
	 * Temporary folder holding camera shots and the compressed copies made for upload; doEvaluate
	 * deletes it after a successful post.
	 */
	private File cachedir;
	private LayoutInflater mInflater;
	private Button select_album_btn;
	private Button select_camera_btn;
	private Button select_cancle_btn;
	private Button select_video_btn;
	/**
	 * File name of the pending camera shot; onSaveInstanceState stores it so onActivityResult can
	 * rebuild the same path if the activity is recreated while the camera is open.
	 */
	private String cameraImgName="";
	/**
	 * Bottom sheet with album, camera, video and cancel buttons, opened by picAddBtn.
	 */
	private Dialog dialog2;
	/**
	 * True for pictures (the default, also set by album and camera), false once video recording is
	 * chosen; cinfo branches on it and doEvaluate picks the "picture" or "video" parameter from
	 * it.
	 */
	private boolean isPic = true;
	/**
	 * Upload progress dialog, created anew for each upload run; doEvaluate's callbacks dismiss it
	 * when it is non-null.
	 */
	protected ProgressDialog mUPD;
	/**
	 * URL lists handed to PictureViewerActivity: imgList for the evaluation's pictures, imgList2
	 * for the reply's pictures.
	 */
	protected ArrayList<String> imgList;
	protected ArrayList<String> imgList2;
	private ImageLoader imageLoader;
	/**
	 * Count of finished picture uploads, successes and failures alike; cinfo resets it and
	 * compares it with the number of pictures to detect the last callback.
	 */
	int countnum=0;
	/**
	 * Set from the recorder result; videoTime is parsed in cinfo as "minutes:seconds", and an
	 * empty videoPath means no video is attached.
	 */
	private String videoPath="";
	private String videoTime="";
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImgName", cameraImgName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera name only when it was saved, so the "" default stays
		// otherwise.
		if (savedInstanceState != null && savedInstanceState.getString("cameraImgName") != null) {
			cameraImgName = savedInstanceState.getString("cameraImgName");
		}
		setContentView(R.layout.order_detail);
		
		// Registered with QueenActivity here and removed in onDestroy through
		// finishSingleActivity.
		QueenActivity.addActivity(OrderDetailActivity.this);
		
		// Creates the temp folder up front because the camera output and the compressed uploads
		// are written straight into it.
		cachedir = new File(Constant.LOVES_CACHE_ROOT + "Temp/");
		if (!cachedir.exists()) {
			cachedir.mkdirs();
		}
		
		imageLoader = ImageLoader.getInstance();
		pUtil = PreferenceUtil.getInstance(OrderDetailActivity.this);
		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		mInflater = LayoutInflater.from(this);
		// Registered once here and again right before each payment request in doWeiChatPay.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		req = new PayReq();
    	
		imgList = new ArrayList<String>();
		imgList2 = new ArrayList<String>();
		
		// A missing extra gives null, and a missing intent gives ""; initDetailData handles both
		// cases.
		order_sn = getIntent() != null ? getIntent().getStringExtra("order_sn") : "";
		conid =  getIntent() != null ? getIntent().getStringExtra("conid") : "";
		
		// The receiver is registered before any request is made. The cancel dialog (which owns
		// rs_tips) and the main views are built before initDetailData, because its response calls
		// rinitView, which writes into all of them.
		initReceiver();
		initCancelData();
		initView();
		initDetailData();
		
	}
	
	/**
	 * Builds the cancel dialog at full width with 24 dp side padding and a transparent window
	 * background, wires both buttons to onClick, then starts loading the reasons.
	 */
	private void initCancelData() {
		
		dialog = new Dialog(OrderDetailActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
		window.getDecorView().setPadding(DisplayUtil.dip2px(OrderDetailActivity.this, 24), 0, DisplayUtil.dip2px(OrderDetailActivity.this, 24), 0);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.setContentView(R.layout.cancel_order_dialog);
		rs_spinner = (Spinner) dialog.findViewById(R.id.rs_spinner);
		rs_tips = (TextView) dialog.findViewById(R.id.rs_tips);
		negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
		positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
			
		getcancelData();
	}
	
	/**
	 * Copies each reason's text into resons and binds a new adapter. With an empty reason list the
	 * spinner has no selection, and cancelOrder then stops with a toast.
	 */
	private void okdialog(ArrayList<CancelReasonBean.Reason> reason) {
		resons.clear();
		for(int i=0;i<reason.size();i++) {
			resons.add(reason.get(i).text);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(OrderDetailActivity.this,
                android.R.layout.simple_spinner_dropdown_item, resons);    
        rs_spinner.setAdapter(adapter);    
			
	}
	
	/**
	 * GET with the base parameters and the stored session cookie. On ret "0" it fills rs_tips with
	 * the HTML info text and the spinner with reasons; an unparsable body shows a generic error,
	 * and any other ret shows the server's msg.
	 */
	private void getcancelData() {
		
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(OrderDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api_user_order/getcancel", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(OrderDetailActivity.this,
								"网络异常");
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("order cancel data " + result);
						
						cancelReason = GsonTools.changeGsonToBean(result, CancelReasonBean.class);
						if(cancelReason == null) {
							ToastUtil.showToast(OrderDetailActivity.this,
									"系统异常,请稍后再试！");
						} else if("0".equals(cancelReason.ret)) {
							
							// The info text is rendered as HTML, so tags sent by the server appear
							// as formatting.
							rs_tips.setText(Html.fromHtml(cancelReason.data.info));
							
							okdialog(cancelReason.data.reason);
						} else {
							ToastUtil.showToast(OrderDetailActivity.this,
									cancelReason.msg);
						}
					}
					
				});
		
	}
	
	/**
	 * Loads the order detail. It runs from onCreate, after a successful doEvaluate, and when the
	 * receiver sees a "payed" broadcast, so every refresh goes through rinitView again.
	 */
	private void initDetailData() {
	
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// Only non-blank keys are added; for example an order_sn of "  " is left out entirely
		// rather than sent empty.
		if (order_sn != null && !"".equals(order_sn.trim())) {
			paraMap.put("order_sn", order_sn);
		}
		if (conid != null && !"".equals(conid.trim())) {
			paraMap.put("conid", conid);
		}
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(OrderDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api_user_order/detail", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(OrderDetailActivity.this,
								"网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("order detail data " + result);
						
						orderDetail = GsonTools.changeGsonToBean(result, OrderDetailBean.class);
						if(orderDetail == null) {
							ToastUtil.showToast(OrderDetailActivity.this,
									"订单详情拉取失败！请稍后再试");
						} else if("0".equals(orderDetail.ret)) {
							// The views are redrawn only when ret is "0"; a parse failure or any
							// other ret just shows a toast and leaves the current views as they
							// are.
							rinitView(orderDetail.data.order);
						} else {
							ToastUtil.showToast(OrderDetailActivity.this,
									orderDetail.msg);
						}
					}
					
				});
	}
	
	/**
	 * A non-empty codeimg shows the QR image and both tips and loads the image through ImageLoader
	 * with a first-display animation; "" hides all three. A null codeimg is not equal to "", so it
	 * takes the showing branch.
	 */
	private void initQR(String codeimg) {
		
		if(!"".equals(codeimg)) {
			qrcode_iv.setVisibility(View.VISIBLE);
			qrcode_tips1.setVisibility(View.VISIBLE);
			qrcode_tips2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(codeimg, qrcode_iv,
					new AnimateFirstDisplayListener());
		} else {
			qrcode_iv.setVisibility(View.GONE);
			qrcode_tips1.setVisibility(View.GONE);
			qrcode_tips2.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the page views, creates the lite progress dialog, and builds dialog2 at full display
	 * width, pinned to the bottom with the slide animation style.
	 */
	private void initView() {
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		rtBtn  = (TextView) findViewById(R.id.s_iv);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("订单详情");
		qrcode_iv = (ImageView) findViewById(R.id.qrcode_iv);
		qrcode_tips1 = (TextView) findViewById(R.id.qrcode_tips1);
		qrcode_tips2 = (TextView) findViewById(R.id.qrcode_tips2);
		theme_title_tv = (TextView) findViewById(R.id.theme_title_tv);
		order_num_tv = (TextView) findViewById(R.id.order_num_tv);
		order_time_tv = (TextView) findViewById(R.id.order_time_tv);
		item_cost_tv = (TextView) findViewById(R.id.item_cost_tv);
		et_num = (TextView) findViewById(R.id.et_num);
		item_totalcost_tv = (TextView) findViewById(R.id.item_totalcost_tv);
		remark_tv = (TextView) findViewById(R.id.remark_tv);
		evaluate_line = findViewById(R.id.evaluate_line);
		evaluate_tv = (TextView) findViewById(R.id.evaluate_tv);
		reply_line = findViewById(R.id.reply_line);
		reply_tv = (TextView) findViewById(R.id.reply_tv);
		reply_et_line = findViewById(R.id.reply_et_line);
		reply_et = (EditText) findViewById(R.id.reply_et);
		picContentLL = (FlowLayout) findViewById(R.id.pic_content_ll);
		picAddBtn = (Button) findViewById(R.id.picAddBtn);
		picAddBtn.setOnClickListener(this);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		btn_reply.setOnClickListener(this);
		
		litedialog = new Dialog(this, R.style.Dialog);
		litedialog.setCancelable(false);
		litedialog.setContentView(R.layout.progress_dialog_lite);
		
		
		dialog2 = new Dialog(OrderDetailActivity.this, R.style.Dialog);
		dialog2.setCancelable(true);
		dialog2.setContentView(R.layout.select_pic_video);
		
		Window window = dialog2.getWindow();
		window.setWindowAnimations(R.style.bottomDialogWindowAnim);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		
		select_album_btn = (Button) dialog2.findViewById(R.id.select_album_btn);
		select_camera_btn = (Button) dialog2.findViewById(R.id.select_camera_btn);
		select_video_btn = (Button) dialog2.findViewById(R.id.select_video_btn);
		select_cancle_btn = (Button) dialog2.findViewById(R.id.select_cancle_btn);
		select_album_btn.setOnClickListener(this);
		select_camera_btn.setOnClickListener(this);
		select_cancle_btn.setOnClickListener(this);
		select_video_btn.setOnClickListener(this);
	}
	
	/**
	 * Fills the static order text, then hands off to initReply for everything that depends on
	 * state and on the viewer.
	 */
	private void rinitView(final OrderDetailBean.OrderDetail order) {
		initQR(order.codeimg);
		theme_title_tv.setText(order.title);
		order_num_tv.setText("订单号：" + order.order_sn);
		order_time_tv.setText("订单时间：" + order.dateline);
		// Unit text: a null unit gives price + "元". A unit that already contains "/" is used as
		// is, so "元/h" stays "元/h". Any other unit gets the prefix, so "h" becomes "元/h". The
		// price itself is wrapped in a pink font tag for Html.fromHtml.
		String item_cost = "<font color='#FF5373'>" + order.price + 
				"</font>" + (order.unit==null ? "元" : ((order.unit.contains("/") ? order.unit : "元/" + order.unit)));
		item_cost_tv.setText(Html.fromHtml(item_cost));
		et_num.setText(order.nums);
		item_totalcost_tv.setText(order.amount);
		// An empty remark shows the "none" wording; any other value, including null, is appended
		// as text.
		remark_tv.setText("".equals(order.remark) ? "订单留言: 无" : "订单留言: " + order.remark);
		initReply(order);
	}
	
	/**
	 * Chooses the UI by perspective. When uid equals order.adduser.uid, chat opens with
	 * order.me.uid, the received evaluation is always shown, and the reply area depends on state.
	 * Otherwise chat opens with order.adduser.uid, and the evaluate and pay controls depend on
	 * state. A section counts as "nothing yet" only when its info object exists and its content is
	 * null.
	 */
	private void initReply(final OrderDetailBean.OrderDetail order) {
		
		// Branch for the viewer whose uid matches order.adduser.uid.
		if(uid.equals(order.adduser.uid)) {
			rtBtn.setVisibility(View.VISIBLE);
			rtBtn.setText("私聊");
			rtBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this, ChatActivity.class);
			        intent.putExtra("userId", order.me.uid);
			        startActivity(intent);
				}
			});
			
			evaluate_line.setVisibility(View.VISIBLE);
			evaluate_tv.setVisibility(View.VISIBLE);
			// A missing evaluation shows the "none yet" label; otherwise Evaluatexx renders the
			// content and any attached media.
			if(order.evaluate_info != null && order.evaluate_info.content == null) {
				evaluate_tv.setText("收到的评价: 暂无");
			} else {
				Evaluatexx(order, "收到的评价： ");
			}
			
			// With no reply yet, every reply widget is hidden first and then shown again per
			// state. State "6" opens the input and submit button, "4" and "3" turn the button into
			// a disabled label, and any other state leaves it hidden.
			if(order.replay_info != null && order.replay_info.content == null) {
				reply_line.setVisibility(View.GONE);
				reply_tv.setVisibility(View.GONE);
				reply_et.setVisibility(View.GONE);
				picContentLL.setVisibility(View.GONE);
				reply_et_line.setVisibility(View.GONE);
				btn_reply.setVisibility(View.GONE);
				
				if(order.state != null && "6".equals(order.state)) {
					reply_et.setVisibility(View.VISIBLE);
					picContentLL.setVisibility(View.VISIBLE);
					reply_et_line.setVisibility(View.VISIBLE);
					reply_et.setHint("回复买家的评价！");
					btn_reply.setVisibility(View.VISIBLE);
					btn_reply.setText("提交回复");
				} else if(order.state != null && "4".equals(order.state)) {
					btn_reply.setVisibility(View.VISIBLE);
					// Removing the background and disabling the button turns it into a plain
					// status label; the same pattern is used for every read-only state below.
					btn_reply.setBackgroundResource(0);
					btn_reply.setTextColor(getResources().getColor(R.color.color_red));
					btn_reply.setText("买家已取消订单！");
					btn_reply.setEnabled(false);
				} else if(order.state != null && "3".equals(order.state)) {
					btn_reply.setVisibility(View.VISIBLE);
					btn_reply.setBackgroundResource(0);
					btn_reply.setTextColor(getResources().getColor(R.color.green));
					btn_reply.setText("等待买家评价...");
					btn_reply.setEnabled(false);
				}
				
			} else {
				reply_line.setVisibility(View.VISIBLE);
				reply_tv.setVisibility(View.VISIBLE);
				reply_et.setVisibility(View.GONE);
				picContentLL.setVisibility(View.GONE);
				reply_et_line.setVisibility(View.GONE);
				Replyxx(order, "我的回复： ");
				btn_reply.setVisibility(View.VISIBLE);
				btn_reply.setBackgroundResource(0);
				btn_reply.setTextColor(getResources().getColor(R.color.img_text_color9));
				btn_reply.setText("订单已完成！");
				btn_reply.setEnabled(false);
			}
			
		} else {
			
			// This viewer's reply section is hidden until a reply has content. Once it has, it is
			// shown and the order is marked completed.
			if(order.replay_info != null && order.replay_info.content == null) {
				reply_line.setVisibility(View.GONE);
				reply_tv.setVisibility(View.GONE);
			} else {
				reply_line.setVisibility(View.VISIBLE);
				reply_tv.setVisibility(View.VISIBLE);
				Replyxx(order, "卖家回复: ");
				btn_reply.setVisibility(View.VISIBLE);
				btn_reply.setBackgroundResource(0);
				btn_reply.setTextColor(getResources().getColor(R.color.img_text_color9));
				btn_reply.setText("订单已完成！");
				btn_reply.setEnabled(false);
			}
			
			// With no evaluation yet, the state decides the action. "2" shows chat and a cancel or
			// refund button, "3" opens the comment input, "1" offers cancel plus pay, and "4" is a
			// red cancelled label. Every other state hides the controls.
			if(order.evaluate_info != null && order.evaluate_info.content == null) {
				evaluate_line.setVisibility(View.GONE);
				evaluate_tv.setVisibility(View.GONE);
				
				if(order.state != null && "2".equals(order.state)) {
					
					rtBtn.setVisibility(View.VISIBLE);
					rtBtn.setText("私聊");
					rtBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OrderDetailActivity.this, ChatActivity.class);
					        intent.putExtra("userId", order.adduser.uid);
					        startActivity(intent);
						}
					});
					
					
					reply_et.setVisibility(View.GONE);
					picContentLL.setVisibility(View.GONE);
					reply_et_line.setVisibility(View.GONE);
					btn_reply.setVisibility(View.VISIBLE);
					// A zero amount ("0.00" or "0") gets the cancel wording and hides rs_tips; any
					// other amount gets the refund wording and shows the tips. Both open the same
					// dialog through onClick's state "2" branch.
					if(order != null && ("0.00".equals(order.amount) || "0".equals(order.amount))) {
						btn_reply.setText("取消订单");
						rs_tips.setVisibility(View.GONE);
					} else {
						btn_reply.setText("申请退款");
						rs_tips.setVisibility(View.VISIBLE);
					}
				} else if(order.state != null && "3".equals(order.state)) {
					reply_et.setVisibility(View.VISIBLE);
					picContentLL.setVisibility(View.VISIBLE);
					reply_et_line.setVisibility(View.VISIBLE);
					btn_reply.setText("提交评论");
					btn_reply.setVisibility(View.VISIBLE);
				} else if(order.state != null && "1".equals(order.state)) {
					rtBtn.setVisibility(View.VISIBLE);
					rtBtn.setText("取消");
					rtBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							rs_tips.setVisibility(View.GONE);
							dialog.show();
						}
					});
					reply_et.setVisibility(View.GONE);
					picContentLL.setVisibility(View.GONE);
					reply_et_line.setVisibility(View.GONE);
					btn_reply.setText("支 付");
					btn_reply.setVisibility(View.VISIBLE);
				} else if(order.state != null && "4".equals(order.state)) {
					reply_et.setVisibility(View.GONE);
					picContentLL.setVisibility(View.GONE);
					reply_et_line.setVisibility(View.GONE);
					btn_reply.setVisibility(View.VISIBLE);
					btn_reply.setBackgroundResource(0);
					btn_reply.setTextColor(getResources().getColor(R.color.color_red));
					btn_reply.setText("订单已取消！");
					btn_reply.setEnabled(false);
				} else {
					reply_et.setVisibility(View.GONE);
					picContentLL.setVisibility(View.GONE);
					reply_et_line.setVisibility(View.GONE);
					btn_reply.setVisibility(View.GONE);
				}
				
			} else {
				evaluate_line.setVisibility(View.VISIBLE);
				evaluate_tv.setVisibility(View.VISIBLE);
				reply_et.setVisibility(View.GONE);
				picContentLL.setVisibility(View.GONE);
				reply_et_line.setVisibility(View.GONE);
				Evaluatexx(order, "我给出的评价: ");
				if(order.state != null && "6".equals(order.state) && order.replay_info != null && 
						order.replay_info.content == null) {
					btn_reply.setVisibility(View.VISIBLE);
					btn_reply.setBackgroundResource(0);
					btn_reply.setTextColor(getResources().getColor(R.color.green));
					btn_reply.setText("等待卖家回评！");
					btn_reply.setEnabled(false);
				}
			}
		}
		
		
	}

	/**
	 * Renders the reply with the given prefix. For typeid "2" with at least one item, it adds a
	 * blue picture tag, and a tap opens every URL in PictureViewerActivity from position 0. For
	 * "3" with at least one item, it adds a video tag, and a tap plays the first item's fileurl
	 * with its thumb. Any other case is plain text.
	 */
	private void Replyxx(final OrderDetailBean.OrderDetail order, String ti) {
		if("2".equals(order.replay_info.typeid) && order.replay_info.typedata.size() > 0) {
			String comm = ti + order.replay_info.content + 
					"<font color='#36A6F0'> [图片]</font>" ;
			reply_tv.setText(Html.fromHtml(comm));
			reply_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The list is cleared before it is refilled, so repeated taps do not append
					// duplicate URLs.
					imgList2.clear();
					for (int i = 0; i < order.replay_info.typedata.size(); i++) {
						imgList2.add(order.replay_info.typedata.get(i).url);
					}
					
					PictureParams params = new PictureParams();
					params.setImageUrlList(imgList2);
					params.setType("spuare");
					params.setPosition(0);
					Intent intent = new Intent();
					intent.putExtra("PictureParams", params);
					intent.setClass(OrderDetailActivity.this, PictureViewerActivity.class);
					startActivity(intent);
					// The zoom transition has to be set right after startActivity so it applies to
					// this launch.
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			});
		} else if("3".equals(order.replay_info.typeid) && order.replay_info.typedata.size() > 0) {
			String comm = ti + order.replay_info.content + 
					"<font color='#36A6F0'> [视频]</font>" ;
			reply_tv.setText(Html.fromHtml(comm));
			reply_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this, VideoPlayActivity.class);
					intent.putExtra("videoPath", order.replay_info.typedata.get(0).fileurl);
					intent.putExtra("topicContent",order.replay_info.content);
					intent.putExtra("videoThumb",order.replay_info.typedata.get(0).thumb);
					startActivity(intent);
				}
        	});
		} else {
			reply_tv.setText(ti + order.replay_info.content);
		}
	}

	/**
	 * Same rendering rules as Replyxx, but for evaluate_info and evaluate_tv, collecting picture
	 * URLs into imgList.
	 */
	private void Evaluatexx(final OrderDetailBean.OrderDetail order, String ti) {
		if("2".equals(order.evaluate_info.typeid) && order.evaluate_info.typedata.size() > 0) {
			String comm = ti + order.evaluate_info.content + 
					"<font color='#36A6F0'> [图片]</font>" ;
			evaluate_tv.setText(Html.fromHtml(comm));
			evaluate_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					imgList.clear();
					for (int i = 0; i < order.evaluate_info.typedata.size(); i++) {
						imgList.add(order.evaluate_info.typedata.get(i).url);
					}
					
					PictureParams params = new PictureParams();
					params.setImageUrlList(imgList);
					params.setType("spuare");
					params.setPosition(0);
					Intent intent = new Intent();
					intent.putExtra("PictureParams", params);
					intent.setClass(OrderDetailActivity.this, PictureViewerActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			});
		} else if("3".equals(order.evaluate_info.typeid) && order.evaluate_info.typedata.size() > 0) {
			String comm = ti + order.evaluate_info.content + 
					"<font color='#36A6F0'> [视频]</font>" ;
			evaluate_tv.setText(Html.fromHtml(comm));
			evaluate_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this, VideoPlayActivity.class);
					intent.putExtra("videoPath", order.evaluate_info.typedata.get(0).fileurl);
					intent.putExtra("topicContent",order.evaluate_info.content);
					intent.putExtra("videoThumb",order.evaluate_info.typedata.get(0).thumb);
					startActivity(intent);
				}
        	});
		} else {
			evaluate_tv.setText(ti + order.evaluate_info.content);
		}
	}
	/**
	 * Uploads any media and then calls doEvaluate. With no pictures or no video it posts at once
	 * with "". Pictures are compressed and uploaded one by one in an AsyncTask, and the post fires
	 * from the callback that completes the last upload. A video over 50 MB is refused; otherwise
	 * the video, then its thumbnail, are uploaded before posting.
	 */
	private void cinfo(final String order_sn,final String content) {
		if (isPic) {
			final int pics = App.getInstance().getSelectedImageList().size();
			if(pics > 0) {
				// The buffer and the failure flag are shared with the upload callbacks. The flag
				// is a one-element array because anonymous classes can only capture final locals,
				// and the callbacks need to set it.
				final StringBuffer buf = new StringBuffer();
				final boolean[] failed = {false};
				new AsyncTask<Object, Object, Boolean>() {

					@Override
					protected void onPreExecute() {
						// Runs on the UI thread before the loop; it resets the counter and shows
						// "1/" + pics as the first progress text.
						countnum = 0;
						mUPD = new ProgressDialog(OrderDetailActivity.this);
						mUPD.setCancelable(false);
						mUPD.setMessage("图片上传处理中1/" + pics + "，请稍后...");
						mUPD.show();
					}

					@Override
					protected Boolean doInBackground(Object... params) {
						buf.append("[");
						for (int i = 0; i < App.getInstance().getSelectedImageList().size(); i++) {
							final Image pic = App.getInstance().getSelectedImageList().get(i);
							// Each copy gets a name from its index plus the source extension, for
							// example i = 0 with source "/x/a.jpg" gives cachedir +
							// "/img_temp0.jpg".
							final String temppic = cachedir.getAbsolutePath()
									+ "/"
									+ "img_temp" + i
									+ pic.getPath().substring(pic.getPath().lastIndexOf("."));
							
							final File file = new File(pic.getPath());
							
							// The compressed copy at temppic is what gets uploaded and measured;
							// the original file is left in place.
							Utils.compImage(file, temppic);
							
							Utils.doUpload(getApplicationContext(), Uri.fromFile(new File(temppic)), temppic,
									Conf.getToken(), new OnUploadListener() {

								@Override
								public void OnUploadListener(
										boolean isUploadSuccess, String key) {
									// On success the counter advances, the temp file is decoded to
									// read its pixel size, and a {"url","width","height"} entry is
									// appended with a trailing comma.
									if(isUploadSuccess) {
										fcounter(pics);
										BitmapDrawable bd = new BitmapDrawable( getResources(), temppic);
										Bitmap bp = bd.getBitmap();
										

										buf.append("{\"url\":\"http://files.shop.example/"+key+"\", \"width\" : \"" + bp.getWidth() + "\", \"height\" : \"" + bp.getHeight() + "\"},");
									
										// Once the last callback arrives with no failure, the
										// final comma becomes "]". For example, two images give
										// "[{..},{..}," and then "[{..},{..}]", which is posted.
										// If the last one arrives after a failure, it shows a
										// toast and dismisses the dialog instead.
										if(countnum == pics && !failed[0]) {
											buf.setCharAt(buf.toString().length()-1, ']');
											doEvaluate(order_sn, content, buf.toString());
										} else if(countnum == pics) {
											showShortToast("发布失败！检查网络后再试.");
											mUPD.dismiss();
										}
										
									} else {
										// A failure sets the flag, shows a toast naming the file
										// and still counts toward the total. If it is the last
										// callback, the progress dialog is dismissed 2000 ms
										// later.
										failed[0] = true;
										showShortToast("图片" + pic.getPath() + "上传失败!");
										fcounter(pics);
										if(countnum == pics) {
											showShortToast("发布失败！检查网络后再试.");
											Handler handler = new Handler();
									        handler.postDelayed(new Runnable() {
									 
									            @Override
									            public void run() {
									                mUPD.dismiss();
									            }
									        }, 2000);
										}
									}
								}
								
							});
						
							
							
						}
						
						// The task returns as soon as the uploads are started; completion is
						// driven entirely by the upload callbacks, which is why onPostExecute does
						// nothing.
						return true;
					}

					@Override
					protected void onPostExecute(final Boolean inited) {
						
					}
				}.execute();
			} else {
				doEvaluate(order_sn, content, "");
			}
		} else {
			if(videoPath == null || "".equals(videoPath)) {
				doEvaluate(order_sn, content, "");
			} else {
				final File videofile = new File(videoPath);
				// 50 * 1024 * 1024 = 52,428,800 bytes; a larger file is refused with a toast and
				// nothing is uploaded.
				if (videofile.length() > 50 * 1024 * 1024) {
					showShortToast("发布上传失败！请上传小于50M的视频");
				} else {
					mUPD = new ProgressDialog(OrderDetailActivity.this);
					mUPD.setCancelable(false);
					mUPD.setMessage("视频上传处理中，请稍后...");
					mUPD.show();
					// The full-screen thumbnail is grabbed before uploading, and path keeps the
					// video's folder with its trailing "/" so the thumbnail can be saved beside
					// it.
					final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					final String path = videoPath.substring(0, videoPath.lastIndexOf("/") + 1);
					String key = Conf.getUploadFileName(getApplicationContext(),videoPath);
					Utils.doVideoUpload(getApplicationContext(), Uri.fromFile(new File(videoPath)), Conf.getToken(),key, new OnUploadListener() {
						
						@Override
						public void OnUploadListener(boolean isUploadSuccess, final String key) {
							// After the video upload succeeds, the thumbnail is saved as the key
							// without its extension plus ".png", so key "v1.mp4" gives "v1.png".
							// It is uploaded next, and the post happens only after both uploads
							// succeed.
							if(isUploadSuccess) {
								String name = key.substring(0,key.lastIndexOf("."));
								final File thumbfile = Utils.saveBitmap(path, name + ".png", bitmap);
								Utils.doUpload(getApplicationContext(),
										Uri.fromFile(thumbfile), thumbfile.getName(), Conf.getToken(), new OnUploadListener() {
											@Override
											public void OnUploadListener(boolean isUploadSuccess, String key2) {
												if (isUploadSuccess) {
													// Duration in milliseconds from "m:s": "2:30" gives
													// 2 * 60 * 1000 + 30 * 1000 = 150000.
													Utils.Log("缩略图地址 http://files.shop.example/" + key2 +  
															" 视频地址 http://files.shop.example/" + key + " 视频时长 "+((Integer.valueOf(videoTime.split(":")[0]) * 60* 1000 + Integer.valueOf(videoTime.split(":")[1]) * 1000))); 
													// The video parameter is a JSON object with thumb,
													// fileurl and times, where times is the millisecond
													// duration as a string.
													String videostr = "{\"thumb\":\"http://files.shop.example/"+key2+"\",\"fileurl\" : \"http://files.shop.example/"+key+"\",\"times\":\""+(Integer.valueOf(videoTime.split(":")[0]) * 60 * 1000 + Integer.valueOf(videoTime.split(":")[1]) * 1000)+"\"}";
													Utils.Log("视频JSON "+videostr);
													
													doEvaluate(order_sn, content, videostr);
												} else {
													Utils.Log("视频缩略图上传错误！");
													showShortToast("视频上传错误！");
													mUPD.dismiss();
												}
											}
										});
								
							} else {
								showShortToast("视频上传错误！");
								mUPD.dismiss();
							}
						}
					});
					
				}
			}
		}
	}

	 
	/**
	 * Counts one finished upload and refreshes the progress text; for example the third of five
	 * shows "3/5".
	 */
	private void fcounter(int pics) {
		countnum ++;
		mUPD.setMessage("图片上传处理中" + countnum + "/" + pics + "，请稍后...");
	}

	/**
	 * Dispatches clicks by view identity. btn_reply acts on the current orderDetail state: "2"
	 * opens the cancel dialog, "1" pays, and "3" or "6" require non-empty trimmed text before
	 * cinfo uploads and posts it.
	 */
	@Override
	public void onClick(View v) {
		if(v == backBtn) {
			back();
		} else if(v == btn_reply) {
			
			if(orderDetail.data.order.state != null && "2".equals(orderDetail.data.order.state)) {
				dialog.show();
			} else if(orderDetail.data.order.state != null && "1".equals(orderDetail.data.order.state)) {
				doPay(orderDetail.data.order.order_sn);
			} else if(orderDetail.data.order.state != null && "3".equals(orderDetail.data.order.state)) {
				final String content = reply_et.getText().toString().trim();
				if(Utils.isEmpty(content)) {
					ToastUtil.showToast(OrderDetailActivity.this, "请输入评价内容");
				} else {
					cinfo(orderDetail.data.order.order_sn, content);
					
				}
			} else if(orderDetail.data.order.state != null && "6".equals(orderDetail.data.order.state)) {
				final String content = reply_et.getText().toString().trim();
				if(Utils.isEmpty(content)) {
					ToastUtil.showToast(OrderDetailActivity.this, "请输入回复内容");
				} else {
					cinfo(orderDetail.data.order.order_sn, content);
				}
			}
			
			
		} else if(v == negativeButton) {
			dialog.dismiss();
		} else if(v == positiveButton) {
			// The dialog is dismissed before the request; cancelOrder reads the spinner, which
			// stays valid after the dismiss.
			dialog.dismiss();
			cancelOrder();
		}
		else if (v == picAddBtn) {
			dialog2.show();
		}
		else if (v == select_album_btn) {
			// Album picks are returned through App's shared selected-image list, not through the
			// result intent, so onActivityResult rebuilds the strip from that list.
			dialog2.dismiss();
			Intent intent = new Intent(OrderDetailActivity.this, GallerySelectActivity.class);
			intent.putExtra("fromcamera", false);
			intent.putExtra("gtype", "hdinfo");
			startActivityForResult(intent, UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM);
			isPic = true;
		}
		else if (v == select_camera_btn) {
			dialog2.dismiss();
			// A fresh millisecond-stamped name is stored before launch; the camera writes into
			// cachedir under that name, and onActivityResult reads it back.
			cameraImgName = "Temp_" + System.currentTimeMillis() + ".jpg";

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(cachedir.getAbsolutePath() + "/"
							+ cameraImgName)));
			startActivityForResult(intent,
					UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA);
			isPic = true;
		}
		else if (v == select_video_btn) {
			dialog2.dismiss();
			// Video is refused while any picture is selected. isPic flips to false before the
			// recorder starts, so a later post takes the video path.
			if(App.getInstance().getSelectedImageList().size() > 0) {
				ToastUtil.showToast(OrderDetailActivity.this, "视频和图片不能同时选择，请清除已选图片后再试！");
			} else {
				isPic = false;
				Intent intent = new Intent(OrderDetailActivity.this, FFmpegRecorderActivity.class);
				intent.putExtra("TaoRen", 0);
				startActivityForResult(intent, UI_EVENT_UPDATE_THEMEPIC_FOR_VIDEO);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
		else if (v == select_cancle_btn) {
			
			dialog2.dismiss();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored for all three request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM) {
				
					// Removes every child except the last one, then adds a tile per selected
					// image. addPicToContent always inserts at index 0, so the last child stays at
					// the end.
					int ccount = picContentLL.getChildCount();
					picContentLL.removeViews(0, ccount - 1);
					for (int i = 0; i < App.getInstance().getSelectedImageList().size(); i++) {
						final Image image = App.getInstance().getSelectedImageList().get(i);
						addPicToContent(image);
					}
			} else if (requestCode == UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA) {
				// A camera shot is added only while fewer than nine pictures are selected; it is
				// built from the saved name and appended to the shared list.
				if (App.getInstance().getSelectedImageList().size() < 9) {
					
					final File file = new File(cachedir.getAbsolutePath()
							+ "/" + cameraImgName);
					final Uri uri = Uri.fromFile(file);
					final Image image = new Image();
					image.setDisplayName(cameraImgName);
					image.setPath(file.getAbsolutePath());
					image.setUri(uri);
					image.setSelected(true);
					image.setDir(cachedir.getAbsolutePath());
					System.out.println(image.toString());
					App.getInstance().getSelectedImageList().add(image);
					addPicToContent(image);
				} else {
					ToastUtil.showToast(OrderDetailActivity.this, "最多添加9张图片");
				}
			} else if (requestCode == UI_EVENT_UPDATE_THEMEPIC_FOR_VIDEO) {
				// Keeps the recorded path and duration and adds one tile with a thumbnail and
				// duration label. Its delete icon clears videoPath and brings back the add button,
				// which is hidden while a video is attached.
				if (data != null) {
					Utils.Log(data + " " + data.getStringExtra("videopath") + " " + data.getStringExtra("videoTime"));
					videoPath = data.getStringExtra("videopath");
					videoTime = data.getStringExtra("videoTime");
					Bitmap bitmap = ThumbnailUtils
							.createVideoThumbnail(
									videoPath,
									MediaStore.Video.Thumbnails.MINI_KIND);
					final View view = mInflater
							.inflate(
									R.layout.release_add_picture_gridview_item,
									null);
					ImageView iView = (ImageView) view
							.findViewById(R.id.image_iv);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							DisplayUtil.dip2px(OrderDetailActivity.this, 71),
							DisplayUtil.dip2px(OrderDetailActivity.this, 71));
					iView.setLayoutParams(params);
					// The thumbnail can be null, for example if the file cannot be decoded; the
					// tile is still added without an image.
					if (bitmap != null) {
						iView.setImageBitmap(bitmap);
					}
					ImageView iv_delete = (ImageView) view
							.findViewById(R.id.delete_iv);
					iv_delete
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									videoPath = "";
									picContentLL
											.removeView(view);
									picAddBtn
											.setVisibility(View.VISIBLE);
								}
							});

					ImageView re_iv = (ImageView) view
							.findViewById(R.id.record_iv);
					re_iv.setVisibility(View.VISIBLE);
					
					TextView re_tv = (TextView) view.findViewById(R.id.record_tv);
					re_tv.setText(data.getStringExtra("videoTime"));
					re_tv.setVisibility(View.VISIBLE);

					picContentLL.addView(view, 0);
					picAddBtn.setVisibility(View.GONE);
					
					
				}
			}
		}

		
	}
	/**
	 * Inserts a thumbnail tile at the front of the strip. A URI starting with "http" loads by
	 * display name; anything else loads from the local path. Delete removes the image from the
	 * shared list and the strip. The add button is hidden once exactly nine are selected.
	 */
	private void addPicToContent(final Image image) {
		final View view = mInflater
				.inflate(
						R.layout.release_add_picture_gridview_item,
						null);
		ImageView iView = (ImageView) view
				.findViewById(R.id.image_iv);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(
				OrderDetailActivity.this, 71), DisplayUtil.dip2px(OrderDetailActivity.this,
						71));
		iView.setLayoutParams(params);
		Utils.Log("---------"+image.getPath()+"------------");
		if(image.getUri().toString().startsWith("http")) {
			imageLoader.displayImage(image.getDisplayName(), iView, ImageLoaderUtils.getDisplayImageOptions("release"));
		} else {
			imageLoader.displayImage("file:///" + image.getPath(), iView, ImageLoaderUtils.getDisplayImageOptions("release"));
		}
		ImageView iv_delete = (ImageView) view
				.findViewById(R.id.delete_iv);
		iv_delete
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						App.getInstance().getSelectedImageList().remove(image);
						picContentLL
								.removeView(view);
						picAddBtn
								.setVisibility(View.VISIBLE);
					}
				});

		ImageView re_iv = (ImageView) view
				.findViewById(R.id.record_iv);
		re_iv.setVisibility(View.GONE);
		TextView re_tv = (TextView) view.findViewById(R.id.record_tv);
		re_tv.setVisibility(View.GONE);

		picContentLL.addView(view, 0);

		if (App.getInstance().getSelectedImageList().size() == 9) {
			picAddBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Posts the text with the media JSON under "picture" or "video" according to isPic. On ret "0"
	 * it reloads the detail, shows a toast and broadcasts by state, removes temp files and clears
	 * the shared image lists. Failures dismiss both progress dialogs.
	 */
	private void doEvaluate(final String order_sn, String content, String data) {
		
		litedialog.show();
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("order_sn", order_sn);
		paraMap.put("content", content);
		if(isPic) {
			paraMap.put("picture", data);
		} else {
			paraMap.put("video", data);
		}
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(OrderDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api_info_comment/add", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(OrderDetailActivity.this, "网络异常,请稍后再试！");
						litedialog.dismiss();
						if(mUPD != null) {
							mUPD.dismiss();
						}
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if(mUPD != null) {
							mUPD.dismiss();
						}
						String result = arg0.result;
						Utils.Log("doEvaluate data " + result);
						litedialog.dismiss();
						normalBean = GsonTools.changeGsonToBean(result, NormalBean.class);
						if(normalBean == null) {
							ToastUtil.showToast(OrderDetailActivity.this,
									"系统异常,请稍后再试！");
						} else if("0".equals(normalBean.ret)) {
							initDetailData();
							// This state is still the one from before the reload, because
							// initDetailData replaces orderDetail only when its own response
							// arrives later; "3" sends "evaluate" and "6" sends "reply".
							if(orderDetail.data.order.state != null && "3".equals(orderDetail.data.order.state)) {
								ToastUtil.showToast(OrderDetailActivity.this, "评价成功!");
								Intent intent = new Intent("REFRESH_ORDER_STAT");
								intent.putExtra("stype", "evaluate");
								intent.putExtra("mfrom", "oddt");
								intent.putExtra("order_sn", order_sn);
								sendBroadcast(intent);
								
							} else if(orderDetail.data.order.state != null && "6".equals(orderDetail.data.order.state)) {
								ToastUtil.showToast(OrderDetailActivity.this, "回复成功!");
								Intent intent = new Intent("REFRESH_ORDER_STAT");
								intent.putExtra("stype", "reply");
								intent.putExtra("mfrom", "oddt");
								intent.putExtra("order_sn", order_sn);
								sendBroadcast(intent);
							}
							// Deletes cachedir and the app's external video folder, creating the
							// latter first if needed; any exception is only printed, so the lists
							// below are still cleared.
							try {
								FileUtil.deleteDir(cachedir.getAbsolutePath());
								File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
										+ OrderDetailActivity.this.getPackageName()
										+ "/video");
								if (!file.exists() || !file.isDirectory()) {
									file.mkdirs();
								}
								FileUtil.deleteDir(file.getAbsolutePath());
							} catch (Exception e) {
								e.printStackTrace();
							}
							App.getInstance().getSelectedImageList().clear();
							App.getInstance().getReleaseImages().clear();
						} else {
							ToastUtil.showToast(OrderDetailActivity.this,
									normalBean.msg);
						}
					}
					
				});
	}

	/**
	 * Sends the cancel request with the selected reason text. On ret "0" it hides rtBtn, turns
	 * btn_reply into a red disabled notice and broadcasts "cancel" for this order_sn.
	 */
	private void cancelOrder() {
		
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("order_sn", orderDetail.data.order.order_sn);
		// A null selection means the reasons never loaded or the list was empty; the request is
		// not sent.
		if(rs_spinner.getSelectedItem() == null) {
			ToastUtil.showToast(OrderDetailActivity.this, "取消原因加载失败,请稍后再试！");
			return;
		}
		paraMap.put("reason", rs_spinner.getSelectedItem().toString());
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(OrderDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api_user_order/cancel", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(OrderDetailActivity.this,
								"网络异常,请稍后再试！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("cancel data " + result);
						
						normalBean = GsonTools.changeGsonToBean(result, NormalBean.class);
						// A null ret is treated like a parse failure, so the generic error toast
						// is shown.
						if(normalBean == null || normalBean.ret == null) {
							ToastUtil.showToast(OrderDetailActivity.this,
									"系统异常,请稍后再试！");
						} else if("0".equals(normalBean.ret)) {
							
							rtBtn.setVisibility(View.GONE);
							
							btn_reply.setEnabled(false);
							btn_reply.setBackgroundResource(0);
							btn_reply.setTextColor(getResources().getColor(R.color.color_red));
							btn_reply.setTextSize(14);
							btn_reply.setText("订单已取消，如有款项将退至您原账户！");
							Intent intent = new Intent("REFRESH_ORDER_STAT");
							intent.putExtra("stype", "cancel");
							intent.putExtra("mfrom", "oddt");
							intent.putExtra("order_sn", orderDetail.data.order.order_sn);
							sendBroadcast(intent);
						} else {
							ToastUtil.showToast(OrderDetailActivity.this, normalBean.msg);
						}
					}
					
				});
	}
	
	/**
	 * Requests prepay data for the order; ret "0" passes it to doWeiChatPay, and any other result
	 * ends in a toast after the lite dialog closes.
	 */
	private void doPay(final String order_sn) {
		
		litedialog.show();
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("order_sn", order_sn);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(OrderDetailActivity.this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api_pay/doPay", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						litedialog.dismiss();
						ToastUtil.showToast(OrderDetailActivity.this, "网络异常");

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						litedialog.dismiss();
						String result = arg0.result;
						Utils.Log("dopay data " + result);

						buyInfoBean = GsonTools.changeGsonToBean(result,BuyInfoBean.class);
						if (buyInfoBean == null) {

							ToastUtil.showToast(OrderDetailActivity.this,
									"发起订购请求失败...请稍后再试!");
						} else if ("0".equals(buyInfoBean.ret)) {

							doWeiChatPay(buyInfoBean.data, order_sn);
							
						} else {
							ToastUtil.showToast(OrderDetailActivity.this,
									buyInfoBean.msg);
						}
					}
				});
	}
	/**
	 * Stops with a toast when the WeChat app package is not installed. Otherwise it fills req from
	 * the server's paydata and sends it. It also records "oddtWX" and the order_sn in App;
	 * "oddtWX" is the mfrom value this activity's receiver needs before it reloads after payment.
	 */
	private void doWeiChatPay(final BuyInfoBean.BuyInfoData data, String order_sn) {
		if(!Utils.isInstallAppByPackageName(this, "com.tencent.mm")) {
			ToastUtil.showToast(this, "您似乎还未安装微信呃~");
		} else {
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			req.prepayId = data.paydata.prepayid;
			req.packageValue = data.paydata.packageValue;
			req.nonceStr = data.paydata.noncestr;
			req.timeStamp = data.paydata.timestamp;
			req.sign = data.paydata.sign;
			
			Utils.Log(req.appId);
			Utils.Log(req.partnerId);
			Utils.Log(req.prepayId);
			Utils.Log(req.packageValue);
			Utils.Log(req.nonceStr);
			Utils.Log(req.timeStamp);
			Utils.Log(req.sign);
			msgApi.registerApp("YOUR_WECHAT_APP_ID");
			msgApi.sendReq(req);
			
			App.getInstance().setPayfrom("oddtWX");
			App.getInstance().setPayinfoId(order_sn);
		}
		
	}
	
	/**
	 * The back key is consumed and routed through back(); every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Starts MainActivity first when its static bottomLL is null, clears the shared image lists so
	 * the next page starts empty, then finishes.
	 */
	private void back() {
		if (MainActivity.bottomLL == null) {
			startActivity(new Intent(OrderDetailActivity.this,
					MainActivity.class));
		}
		App.getInstance().getSelectedImageList().clear();
		App.getInstance().getReleaseImages().clear();
		OrderDetailActivity.this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Dismisses a showing lite dialog, unregisters the receiver added in onCreate, drops the
	 * parsed beans and removes this activity from QueenActivity.
	 */
	@Override
	protected void onDestroy() {
		if (litedialog != null && litedialog.isShowing()) {
			litedialog.dismiss();
		}
		super.onDestroy();
		
		if(mReceiver != null) {
			unregisterReceiver(mReceiver);
        }
		
		orderDetail = null;
		buyInfoBean = null;
		
		QueenActivity.finishSingleActivity(OrderDetailActivity.this);
	}
	
	/**
	 * Listens for "REFRESH_ORDER_STAT" for as long as the activity exists; onDestroy unregisters
	 * it.
	 */
	private void initReceiver() {
		mReceiver = new RefreshOrderStat();
    	IntentFilter mFilter = new IntentFilter("REFRESH_ORDER_STAT");
    	registerReceiver(mReceiver, mFilter);
	}
	/**
	 * Reloads the detail only for stype "payed" with mfrom "oddtWX". The "evaluate", "reply" and
	 * "cancel" broadcasts sent by this activity also reach it but fall through without effect.
	 */
	class RefreshOrderStat extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("REFRESH_ORDER_STAT")) {
            
            	String stype = intent.getStringExtra("stype");
            	String mfrom = intent.getStringExtra("mfrom");
            	if("payed".equals(stype) && "oddtWX".equals(mfrom)) {
            		initDetailData();
            	} 
            }
        }
    }
}
