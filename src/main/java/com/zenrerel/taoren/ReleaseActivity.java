/*
 * Builds and submits a new post, or a comment on the topic held in App, from typed text plus
 * either picked images or a recorded video, and a location. Location comes from a single Tencent
 * fix or from ChoosePlaceActivity, and both paths write the longitude, latitude and locat fields
 * that postTopic later reads. postTopic validates the input, packs a PostBean, hands it to the
 * bound LovesService to upload on a background thread, then closes the capture and gallery
 * screens. Draft text is kept across visits through App.postString, which onPause saves and
 * onCreate restores. After the service connects, a saved post list under the md5(uid+"_post")
 * preference shows the lost_item banner, unless an upload is already running.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.ReleaseAddPictureAdapter;
import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.taoren.bean.PostBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ScreenUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReleaseActivity extends BaseActivity implements TencentLocationListener {
	/**
	 * Request code for ChoosePlaceActivity; onActivityResult only handles results carrying this
	 * code.
	 */
	private final int CHOOSE_PLACE = 2;
	//UI
	private TextView top_title_tv, nextBtn, sendBtn;
	private EditText contentEt;
	private Button backBtn;
	private View line1;
	private TextView sendTopicComment,placeTV;
	private GridView gridView;
	private ReleaseAddPictureAdapter adapter;
	private ImageView shareToWeiXin;
	private RelativeLayout lost_item, placeRL,share_wx;
	private Button ok_post_btn, del_post_btn;
	
	private ArrayList<String> fs;
	/**
	 * Passed unchanged into every PostBean; nothing in this class changes it from "0".
	 */
	private String isVisible = "0";
	private String actId = "";
	
	/**
	 * Empty coordinates together with an empty loveId are what postTopic treats as the comment
	 * case, which sendTopicComment produces by passing "" for all three.
	 */
	private String latitude = "";
	private String longitude = "";
	private String locat;
	private String uid;
	private String loveId = "";
	private Dialog dialog;
	private TextView dialog_btn_cs_loves,dialog_btn_cs_cancel,dialog_btn_cs_relase;
	/**
	 * Static, so onCreate resets it to "" and goFinish and onDestroy set it to null, to keep a
	 * path from one visit out of the next.
	 */
	public static String videoPath ;
	public ArrayList<String> chooseLoveList;
	private TencentLocationManager mLocationManager;
	private PreferenceUtil pUtil;
	private ProgressDialog pd;
	public final String TAG = "ReleaseActivity";
	/**
	 * Flipped by the shareToWeiXin icon and copied into PostBean.isShare when posting.
	 */
	private boolean isShareWX = false;
	/**
	 * When false the screen is text only: the picture grid is hidden, the text box is taller, and
	 * back simply finishes instead of going to the gallery.
	 */
	private boolean hasPic = true;
     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_activity);
		pUtil = PreferenceUtil.getInstance(getApplicationContext());
		locat = pUtil.getString("SP_LOCATION_DIST", "");
		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "err");
		handler = new Handler();
		// Registered so the CacheActivity.finishActivity call in goFinish can close this screen
		// together with the rest of the flow.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		if (getIntent() != null && getIntent().hasExtra("actid")) {
			actId = getIntent().getStringExtra("actid");
		}
		if (getIntent() != null && getIntent().hasExtra("loveid")) {
			loveId = getIntent().getStringExtra("loveid");
		}
		if (getIntent() != null && getIntent().hasExtra("hasPic")) {
			hasPic = getIntent().getBooleanExtra("hasPic", false);
		}
		videoPath = "";
		// Video mode: isvideo becomes "1", so postTopic checks videoPath instead of the release
		// images, and videoTime is taken from the same intent.
		if(getIntent() != null && getIntent().hasExtra("videopath")){
			videoPath = getIntent().getStringExtra("videopath");
			videoTime = getIntent().getStringExtra("videoTime");
			isvideo = "1";
		}
		chooseLoveList = new ArrayList<String>();
		
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		nextBtn = (TextView) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		
		line1 = findViewById(R.id.rel_line1);
		sendTopicComment = (TextView) findViewById(R.id.sendTopicComment);
		sendTopicComment.setOnClickListener(this);
		
		shareToWeiXin = (ImageView) findViewById(R.id.share_to_weixin_iv);
		shareToWeiXin.setOnClickListener(this);
		
		contentEt = (EditText) findViewById(R.id.content_et);
		//不能清空之前输入的内容
		String txt = App.getInstance().postString;
		Utils.Log("createGetTxt:"+txt);
		contentEt.setText(txt);
		//让光标跳到末尾
		if(txt!=null&&!txt.equals(""))
		Selection.setSelection(contentEt.getText(), contentEt.getText().length());  
		gridView = (GridView) findViewById(R.id.gridView);
		if(hasPic){
			gridView.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			contentEt.setMinHeight(DisplayUtil.dip2px(this, 45.0f));
			contentEt.setMaxHeight(DisplayUtil.dip2px(this, 45.0f));
		}else{
			gridView.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			contentEt.setMinHeight(DisplayUtil.dip2px(this, 145.0f));  // default height
	        contentEt.setMaxHeight(DisplayUtil.dip2px(this, 200.0f));  // max height
		}

		placeRL = (RelativeLayout) findViewById(R.id.place_rl);
		placeRL.setOnClickListener(this);
		placeTV = (TextView) findViewById(R.id.place_tv);
		placeTV.setText(locat);
		//开始定位
		getPosition();
		share_wx = (RelativeLayout) findViewById(R.id.share_wx);
		sendBtn.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.GONE);
		// Comment mode. The send, share and place controls are hidden, and the draft restored
		// above is replaced by the bean's content, which onPause keeps up to date.
		if(App.getInstance().getTopicPostBean() != null){
			sendBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			share_wx.setVisibility(View.GONE);
			placeRL.setVisibility(View.GONE);
			sendTopicComment.setVisibility(View.VISIBLE);
			contentEt.setText(App.getInstance().getTopicPostBean().content);
			Selection.setSelection(contentEt.getText(), contentEt.getText().length());
			top_title_tv.setText("评论");
		}
		lost_item = (RelativeLayout) findViewById(R.id.lost_item);
		ok_post_btn = (Button) findViewById(R.id.ok_post_btn);
		del_post_btn = (Button) findViewById(R.id.del_post_btn);
		ok_post_btn.setOnClickListener(this);
		del_post_btn.setOnClickListener(this);
		
		initDialog();
		//新建发布临时目录
		File releaseDir = new File(Constant.LOVES_CACHE_ROOT + "/release/");
		if(!releaseDir.exists()) {
			releaseDir.mkdirs();
		}
	}
	
	private void initDialog(){
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.release_dialog);
		dialog.setCancelable(false);
		dialog_btn_cs_loves= (TextView) dialog.findViewById(R.id.dialog_btn_cs_loves);
		dialog_btn_cs_cancel= (TextView) dialog.findViewById(R.id.dialog_btn_cs_cancel);
		dialog_btn_cs_relase= (TextView) dialog.findViewById(R.id.dialog_btn_cs_relase);
		dialog_btn_cs_cancel.setOnClickListener(this);
		dialog_btn_cs_loves.setOnClickListener(this);
		dialog_btn_cs_relase.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == nextBtn) {
			String content = contentEt.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showShortToast("请输入内容");
			}
		}else if(v == dialog_btn_cs_relase){
			mService.setUid(uid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					mService.AllInit();
				}
			});
			dialog.dismiss();
			lost_item.setVisibility(View.GONE);
		}else if(v == dialog_btn_cs_loves){
			dialog.dismiss();
			lost_item.setVisibility(View.GONE);
		}else if(v == dialog_btn_cs_cancel){
			dialog.dismiss();
		}else if(v == placeRL){
			Intent intent = new Intent(); 
			intent.setClass(ReleaseActivity.this, ChoosePlaceActivity.class);
			startActivityForResult(intent, CHOOSE_PLACE);
		}else if(v == backBtn){
			//返回到media选择页面  ,左上角
			if(!hasPic){
				finish();
			}else{
				backUp();
			}
		}else if (v == sendBtn) {
			String content = contentEt.getText().toString().trim();
			postTopic(content, longitude, latitude, loveId);
		} else if (v == sendTopicComment) {
			String content = contentEt.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showShortToast("请输入评论内容");
			}else{
				// The empty location and loveId arguments make postTopic mark the bean as a
				// comment.
				postTopic(content, "", "", "");
				hideInputBoard();
			}
		}else if(v == shareToWeiXin){
			if(!isShareWX){
				shareToWeiXin.setImageResource(R.drawable.list_item_share_wechat_btn_select);
				isShareWX = true;
			}else{
				shareToWeiXin.setImageResource(R.drawable.list_item_share_wechat_btn_normal);
				isShareWX = false;
			}
		}else if(v == ok_post_btn){
			lost_item.setVisibility(View.GONE);
		}else if(v == del_post_btn){
			//放弃重来
			pUtil.saveString(MD5.md5(uid+"_post"), "");
			lost_item.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CHOOSE_PLACE) {
				String city = data.getStringExtra("city");
				String province = data.getStringExtra("province");
				String city_name = data.getStringExtra("city_name");
				String address = data.getStringExtra("city_address");
				longitude = data.getStringExtra("city_long");
				latitude = data.getStringExtra("city_lati");
				
				// Choosing this fixed entry clears locat so no place text is posted; longitude and
				// latitude are still taken from the result extras above.
				if ("不显示地理位置".equals(city_name)) {
					placeTV.setText(city_name);
					locat = "";
				} else {
					// Avoids repeating the city. For example, with city "A", a city_name of "A
					// East" is kept as is, while "East Rd" becomes "AEast Rd".
					if (city_name.startsWith(city)     || 
						city_name.startsWith(province + city)  || 
						city_name.startsWith(province + " " + city) ||
						city_name.startsWith(province + "-" + city) ||
						city_name.startsWith(province + "·" + city)
						) {
						placeTV.setText(city_name);
						locat = city_name;
					} else {
						placeTV.setText(city + city_name);
						locat = city + city_name;
					}
				}
				
				Utils.Log("city>>" + city + ", city_name>>" + city_name + ", address>>" + address + ", long>>" + longitude + ", lati>>" + latitude);
			}
		}
	}
	
	private String isvideo="0";
	private String videoTime="00:00";
	/**
	 * Requires content in text-only mode. Image mode needs at least one release image and copies
	 * their paths into fs. Video mode needs a non-empty path and a file of at most 50*1024*1024 =
	 * 52,428,800 bytes. In text-only mode fs is not rebuilt here.
	 */
	private void postTopic(String content, String lon, String lat, String loveId) {
		// 构造数据
		if(!hasPic){
			if (TextUtils.isEmpty(content)) {
				showShortToast("请输入内容");
				return;
			}
		}else{
			//添加照片，完成viewpage滑动选择后点的发布,或者视频拍摄发布
			if(!"1".equals(isvideo)){
				ArrayList<Image> pics = (ArrayList<Image>) App.getInstance().getReleaseImages();
				if(pics.size() == 0){
					ToastUtil.showToast(ReleaseActivity.this, "请至少选择一张图片");
					return;
				}
				fs = new ArrayList<String>();
				for (int i = 0; i < pics.size(); i++) {
					fs.add(pics.get(i).getPath());
				}
			}else{
				if("".equals(videoPath)){
					ToastUtil.showToast(ReleaseActivity.this, "请先拍摄视频...");
					return;
				}else{
					File videofile = new File(videoPath);
					long filelength = videofile.length();
					if(filelength>50*1024*1024){
						ToastUtil.showToast(ReleaseActivity.this, "发布的视频不能大于50MB");
						return;
					}
				}
			}
		}
		// Clears the saved draft once validation has passed.
		App.getInstance().postString="";
		
		//添加一个视频播放的duration
		int vt = Integer.valueOf(videoTime.split(":")[0])*60*1000+Integer.valueOf(videoTime.split(":")[1])*1000;
		
		PostBean postBean = new PostBean(isvideo,content, loveId, lon,lat, locat,  isVisible, hasPic, videoPath, vt+"");
		// 判断是否为正常发布还是评论
		if (("").equals(loveId) && ("").equals(lon) && ("").equals(lat)) {
			if(App.getInstance().getTopicPostBean() != null){
				postBean.isComment = true;
				postBean.ctid = App.getInstance().getTopicPostBean().id;
				postBean.cuid = App.getInstance().getTopicPostBean().cuid;
				postBean.lcid = String.valueOf(Integer.valueOf(App.getInstance().getTopicPostBean().size)+1);
			}
		}
		postBean.isShare = isShareWX;
		postBean.setFiles(fs);
		Utils.Log(postBean.toString());
		// The service's post list is cleared and its uid and bean are set before AllInit runs on
		// the AsyncTask thread, so that run starts from this bean.
		mService.clearPosts();
		mService.setUid(uid);
		mService.setPostBean(postBean);
		// 启动服务到后台上传文件
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				mService.AllInit();
				return null;
			}
		}.execute();
		goFinish();
	}

	/**
	 * Closes the camera, beauty and gallery screens, empties the image lists shared through App,
	 * resets the selection and the topic bean, and then finishes every activity registered in
	 * CacheActivity.
	 */
	private void goFinish() {
		Utils.Log("------finish start---------");
		App app = App.getInstance();
		//关闭掉Camera activity
		CacheActivity.finishSingleActivityByClass(CameraActivity.class);
		//关闭掉Beauty activity
		CacheActivity.finishSingleActivityByClass(BeautyMainActivity.class);
		//关闭选择相册用的Activity
		CacheActivity.finishSingleActivityByClass(GallerySelectActivity.class);
		if(app.getSelectedImageList()!=null){
			app.getSelectedImageList().clear();
		}
		if(app.getReleaseImages()!=null){
			app.getReleaseImages().clear();
		}
		if(app.getAlbumchirldlist()!=null){
			app.getAlbumchirldlist().clear();
		}
		
		app.setSelectMd("");
		videoPath = null;
		//清空评论
		app.setTopicPostBean(null);
		Utils.Log("------finish end---------");
		CacheActivity.finishActivity();
	}
	
	/**
	 * The adapter is rebuilt on every onStart with the current isvideo, loveId, actId and
	 * videoTime, so the grid reflects any selection changed while the screen was hidden.
	 */
	private void initPictureUI() {
		adapter = new ReleaseAddPictureAdapter(this, ScreenUtil.getScreenWidth(this),isvideo ,loveId, actId, videoTime);
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initPictureUI();
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds the connection made in onResume; the service was also started, so it keeps
		// running after this.
		if(null != mConnection)
			unbindService(mConnection);
		if(mLocationManager != null)
			mLocationManager.removeUpdates(this);
		super.onDestroy();
		videoPath = null;
		CacheActivity.finishSingleActivity(this);
	}

	@Override
	protected void onPause() {
		// The text is saved even when empty, which clears App.postString, but it is copied into
		// the topic bean only when non-empty.
		super.onPause();
		//保存输入的内容
		String content = contentEt.getText().toString();
		Utils.Log("content: "+content);
		//评论保存一个状态不变的。否则无效
		if(!"".equals(content)&&App.getInstance().getTopicPostBean() != null){
			App.getInstance().getTopicPostBean().content = content;
		}
		App.getInstance().postString=content;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean intercept = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!hasPic){
				finish();
			}else{
				backUp();
			}
			intercept = true;
		}else{
			intercept = super.onKeyDown(keyCode, event);
		}
		return intercept;
	}
	
	/**
	 * If a GallerySelectActivity is still registered, this closes the beauty editor and finishes
	 * to land back on it. Otherwise it opens a new gallery with gtype "tpost" and the same loveid.
	 */
	private void backUp(){
		for (int i = 0; i < CacheActivity.activityList.size(); i++) {
			if(CacheActivity.activityList.get(i).getClass().equals(GallerySelectActivity.class)){
				CacheActivity.finishSingleActivityByClass(BeautyMainActivity.class);
				finish();
				return;
			}
		}
		Intent intent = new Intent();
		intent.setClass(ReleaseActivity.this, GallerySelectActivity.class);
		intent.putExtra("gtype", "tpost");
		intent.putExtra("loveid", loveId);
		startActivity(intent);
		finish();
	}
	
	/**
	 * removeUpdates runs first so a repeated call does not register this listener twice. The
	 * request uses GCJ-02 coordinates, admin-area detail and a 120000 ms interval.
	 */
	private void getPosition(){
		mLocationManager = TencentLocationManager.getInstance(this);
		mLocationManager.removeUpdates(this);
		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);  
		TencentLocationRequest request = TencentLocationRequest.create()  
		        .setInterval(120000).setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);  
		mLocationManager.requestLocationUpdates(request, this);  
	}
	
	@Override  
  	public void onStatusUpdate(String name, int status, String desc) {
  	}  

	/**
	 * Acts as a one-shot fix, since updates are removed after the first callback whatever the
	 * result. On success, "city district" is stored under SP_LOCATION_DIST, the key onCreate reads
	 * to prefill placeTV. On error the earlier coordinates are kept.
	 */
	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		if(error == TencentLocation.ERROR_OK){
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";
			// When the district is empty, locat becomes the city followed by a single space.
			String s = "";
			if(location.getDistrict() != null && !"".equals(location.getDistrict()))
				s = location.getDistrict();
			locat = location.getCity() + " " + s;
			placeTV.setText(locat);
			Utils.Log("发布定位成功:"+locat+" ,longitude:"+longitude+" ,latitude:"+latitude);
			pUtil.saveString("SP_LOCATION_LONGITUDE", longitude);
			pUtil.saveString("SP_LOCATION_LATITUDE", latitude);
			pUtil.saveString("SP_LOCATION_DIST", locat);
		}else{
			placeTV.setText("查询不到我的位置");
			Utils.Log("定位失败: "+reason);
		}
		// 停止定位更新
		mLocationManager.removeUpdates(this);
		
	}
	
	@Override
	protected void onResume() {
		// The service is started as well as bound, so an upload begun by postTopic can outlive
		// this activity's unbind.
		Intent intent = new Intent(getApplicationContext(), LovesService.class);
		this.startService(intent);
		this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		super.onResume();
	}
	
	/**
	 * handler is assigned in onCreate. mService stays null until onServiceConnected runs.
	 */
	Handler handler;
	LovesService mService;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LocalService, cast the IBinder and get
			// LocalService instance
			LovesService.LocalBinder binder = (LovesService.LocalBinder) service;
			mService = binder.getService();
			mService.setContext(getApplicationContext());
			lost_item.setVisibility(View.GONE);
			
			//若不是正在上传
			boolean isCommPosting = mService.isCommPosting();
			boolean isTopicPosting = mService.isTopicPosting();
			//若不是正上传topic
			if(!isCommPosting && !isTopicPosting ){
				String p = pUtil.getString(MD5.md5(uid+"_post"), "");
				if(p!=null&&!"".equals(p)){
					List<PostBean> ps = GsonTools.changeGsonToList(p, PostBean.class);
					if(ps!=null && ps.size()>0){
						lost_item.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};
}
