/*
 * Guides a user through applying to create a group. On start it asks the server whether three
 * preconditions hold and shows each one as a cross or a check. The second precondition can be met
 * here by binding a phone number with an SMS code. The user then picks a picture from the gallery
 * or camera, and on submit the picture is compressed, uploaded, and its resulting URL is posted
 * along with the title, description and lvid. The three tag flags gate submission, uri holds the
 * chosen picture, and del_btn visibility records whether a picture is currently shown.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.taoren.bean.CheckAddBean;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.StringUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every button in the layout and in both dialogs registers this activity as its click listener, so
 * onClick dispatches by comparing the clicked view against the stored fields.
 */
public class ApplyTheme extends BaseActivity {

	private ProgressBar topbar_process;
	private Button backBtn;
	private TextView titleTV;

	//sure btns
	private ImageView img_tag_1,img_tag_2,img_tag_3;
	/**
	 * Each flag records whether one server-checked condition holds; submit proceeds only when all
	 * three are true. They are set from the checkadd response, and tag2 is also set after a
	 * successful phone bind.
	 */
	private boolean tag1=false,tag2=false,tag3=false;
	
	/**
	 * Rows that show the server's message text for conditions one to three, in the same order as
	 * the tags.
	 */
	private TextView cf_1,cf_2,cf_3;

	//verify phone
	private Dialog vdialog;
	/**
	 * Requests the SMS code; it stays disabled while the request is pending and during the
	 * 60-second countdown that follows.
	 */
	private Button phoneNumBtn;
	private EditText phoneNumEt,codeEt;
	private Button positiveButton;
	private Button negativeButton;
	private InputMethodManager inputMethodManager;

	//select_camera
	private Dialog dialog;
	private Button select_cancle_btn;
	private Button select_camera_btn;
	private Button select_album_btn;

	private TextView verify_phone;

	private ImageView img_v_1;
	/**
	 * Its visibility doubles as the "picture chosen" flag: VISIBLE after a valid pick, GONE after
	 * removal or at start.
	 */
	private ImageView del_btn;

	private Button submit_btn;
	private EditText et_1;
	private EditText et_2;

	/**
	 * The chosen picture, or null when none. A file: Uri means a camera capture in cachedir; any
	 * other Uri comes from the gallery.
	 */
	private Uri uri;
	/**
	 * Temporary folder that holds the camera output and the compressed copy; it is deleted after a
	 * successful submission.
	 */
	private File cachedir;
	/**
	 * Only used to check the picked file's extension in onActivityResult.
	 */
	private String photo_path;
	/**
	 * Created in the upload task's onPreExecute and dismissed by the upload-failure callback or by
	 * either submitApply outcome.
	 */
	protected ProgressDialog mUPD;

	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	public final int UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA = 1;
	public final int UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM = 2;

	/**
	 * Sent as loveid with the application; it stays 0 when the launching intent has no "lvid"
	 * extra.
	 */
	private int lvid=0;

	/**
	 * Kept in a field so onDestroy can cancel it.
	 */
	private CountDownTimer codeTimer;

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating phoneNumBtn after the activity is gone.
		if(codeTimer!=null){
			codeTimer.cancel();
		}
		super.onDestroy();
		// Pairs with the addActivity registration in onCreate.
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_theme);
		QueenActivity.addActivity(this);

		// The camera writes straight into this folder through EXTRA_OUTPUT, so it must exist
		// before any capture starts.
		cachedir = new File(Constant.LOVES_CACHE_ROOT+"Temp/");
		if(!cachedir.exists()){
			cachedir.mkdirs();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		if(intent!=null&&intent.hasExtra("lvid")){
			lvid = intent.getIntExtra("lvid", 0);
		}

		// initView must run first because the checkadd callbacks touch topbar_process and the tag
		// views.
		initView();
		initData();
	}

	/**
	 * Sends a GET to checkadd with the base params and the stored cookie, and hands the body to
	 * parseData. The top progress bar is shown on start and hidden on either outcome. Tapping any
	 * tag icon calls this again, which re-checks all three conditions.
	 */
	private void initData() {
		HashMap<String, String> paraMap= RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.appservice.example/api_find_theme/checkadd", params, new RequestCallBack<String>(){

			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(ApplyTheme.this, R.string.request_faild);
				topbar_process.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Utils.Log("checkadd data :"+result);

				parseData(result);
				topbar_process.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Updates rows only when ret is "0" and the list has exactly three items, mapping item i to
	 * row i. A state of "0" shows a cross, enables the icon for a retry and clears the flag. A
	 * state of "1" shows a check, disables the icon and sets the flag. Any other state leaves the
	 * row untouched. For example, a two-item list changes nothing and keeps the previous flags. A
	 * null bean is ignored, while a non-zero ret shows the server msg.
	 */
	private void parseData(String result) {
		CheckAddBean cAddBean = GsonTools.changeGsonToBean(result, CheckAddBean.class);
		if(cAddBean!=null){
			if("0".equals(cAddBean.ret)){
				if(cAddBean.data!=null&&cAddBean.data.list!=null&&cAddBean.data.list.size()==3){
					for(int i=0;i<cAddBean.data.list.size();i++){
						switch (i) {
						case 0:
							if(cAddBean.data.list.get(i).state.equals("0")){//未满足
								img_tag_1.setImageResource(R.drawable.ic_cha_tag);
								cf_1.setText(cAddBean.data.list.get(i).msg);
								img_tag_1.setEnabled(true);
								tag1=false;
							}else if(cAddBean.data.list.get(i).state.equals("1")){//已满足
								img_tag_1.setImageResource(R.drawable.ic_gou_tag);
								cf_1.setText(cAddBean.data.list.get(i).msg);
								img_tag_1.setEnabled(false);
								tag1=true;
							}
							break;
						case 1:
							if(cAddBean.data.list.get(i).state.equals("0")){//未满足
								img_tag_2.setImageResource(R.drawable.ic_cha_tag);
								cf_2.setText(cAddBean.data.list.get(i).msg);
								img_tag_2.setEnabled(true);
								// Only the second condition offers the phone-verification link; it
								// is hidden again once that condition is met.
								verify_phone.setVisibility(View.VISIBLE);
								tag2=false;
							}else if(cAddBean.data.list.get(i).state.equals("1")){//已满足
								img_tag_2.setImageResource(R.drawable.ic_gou_tag);
								cf_2.setText(cAddBean.data.list.get(i).msg);
								verify_phone.setVisibility(View.GONE);
								img_tag_2.setEnabled(false);
								tag2=true;
							}
							break;
						case 2:
							if(cAddBean.data.list.get(i).state.equals("0")){//未满足
								img_tag_3.setImageResource(R.drawable.ic_cha_tag);
								cf_3.setText(cAddBean.data.list.get(i).msg);
								img_tag_3.setEnabled(true);
								tag3=false;
							}else if(cAddBean.data.list.get(i).state.equals("1")){//已满足
								img_tag_3.setImageResource(R.drawable.ic_gou_tag);
								cf_3.setText(cAddBean.data.list.get(i).msg);
								img_tag_3.setEnabled(false);
								tag3=true;
							}
							break;
						default:
							break;
						}
					}
				}
			}else{
				ToastUtil.showToast(this, cAddBean.msg);
			}
		}
	}

	private void initView() {
		initTopBar();
		img_tag_1 = (ImageView) findViewById(R.id.img_tag_1);
		img_tag_2 = (ImageView) findViewById(R.id.img_tag_2);
		img_tag_3 = (ImageView) findViewById(R.id.img_tag_3);
		img_tag_1.setOnClickListener(this);
		img_tag_2.setOnClickListener(this);
		img_tag_3.setOnClickListener(this);

		verify_phone = (TextView) findViewById(R.id.verify_phone);
		verify_phone.setOnClickListener(this);

		cf_1 = (TextView) findViewById(R.id.cf_1);
		cf_2 = (TextView) findViewById(R.id.cf_2);
		cf_3 = (TextView) findViewById(R.id.cf_3);

		et_1 = (EditText) findViewById(R.id.et_1);
		et_2 = (EditText) findViewById(R.id.et_2);



		img_v_1 = (ImageView) findViewById(R.id.img_v_1);
		img_v_1.setOnClickListener(this);

		del_btn = (ImageView) findViewById(R.id.del_btn);
		del_btn.setOnClickListener(this);

		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);


		// Bottom sheet for choosing a picture source; its width is set to the full display width
		// and it is anchored to the bottom.
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.select_pic);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.bottomDialogWindowAnim);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = window.getAttributes();
		p.width = d.getWidth();
		window.setAttributes(p);
		window.setGravity(Gravity.BOTTOM);
		select_album_btn = (Button) dialog.findViewById(R.id.select_album_btn);
		select_camera_btn = (Button) dialog.findViewById(R.id.select_camera_btn);
		select_cancle_btn = (Button) dialog.findViewById(R.id.select_cancle_btn);
		select_album_btn.setOnClickListener(this);
		select_camera_btn.setOnClickListener(this);
		select_cancle_btn.setOnClickListener(this);




		// Not cancelable, so only its two buttons (or a failed bind request) close it.
		vdialog = new Dialog(this, R.style.Dialog);
		vdialog.setCancelable(false);
		vdialog.setContentView(R.layout.verify_phone_dialog);
		phoneNumBtn = (Button) vdialog.findViewById(R.id.phone_num_btn);
		phoneNumEt = (EditText) vdialog.findViewById(R.id.phone_num_et);
		codeEt = (EditText) vdialog.findViewById(R.id.auth_code_et);
		negativeButton = (Button) vdialog.findViewById(R.id.negativeButton);
		positiveButton =(Button) vdialog.findViewById(R.id.positiveButton);
		phoneNumBtn.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
	}

	private void initTopBar() {
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("申请创建圈子");
	}

	@Override
	public void onClick(View v) {
		if(v==img_v_1){
			// The picker opens only when no picture is set; the user has to remove the current one
			// with del_btn first.
			if(del_btn.getVisibility()==View.GONE){
				dialog.show();
			}
		}else if(v==del_btn){
			// Resets the placeholder, hides del_btn and clears uri, so both the submit check and
			// uploadImg see that no picture is set.
			img_v_1.setImageResource(R.drawable.release_add_pic_btn);
			del_btn.setVisibility(View.GONE);
			uri = null;
		}else if(v==submit_btn){
			// Checks run in a fixed order: all three conditions, then a non-empty trimmed title,
			// then a picture present. The description may be empty.
			if(tag1&&tag2&&tag3){
				String title = et_1.getText().toString().trim();
				if(TextUtils.isEmpty(title)){
					ToastUtil.showToast(this, "圈子名称不能空");
				}else{
					if(del_btn.getVisibility()==View.GONE){
						ToastUtil.showToast(this, "圈子图片不能空");
					}else{
						String desc =et_2.getText().toString().trim();
						uploadImg(title,desc);
					}
				}
			}else{
				ToastUtil.showToast(this, "创建需要满足所有条件，点击红叉刷新验证!");
			}
		}else if(v==img_tag_1){
			// Icons with a check are disabled, so only failing conditions respond to a tap and
			// trigger a full re-check.
			initData();
		}else if(v==img_tag_2){
			initData();
		}else if(v==img_tag_3){
			initData();
		}else if(v==select_album_btn){
			dialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM);
		}else if(v==select_camera_btn){
			dialog.dismiss();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			// Points the camera at the fixed file subimg_lvs.jpg; onActivityResult and the upload
			// task read the same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(cachedir.getAbsolutePath()+"/subimg_lvs.jpg")));
			startActivityForResult(intent, UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA);
			dialog.dismiss();
		}else if(v==select_cancle_btn){
			dialog.dismiss();
		}else if(v==backBtn){
			finish();
		}else if(v==verify_phone){
			vdialog.show();
			//开启键盘
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}else if(v==phoneNumBtn){
			String phoneNum = phoneNumEt.getText().toString().trim();
			if(StringUtils.isEmpty(phoneNum)){
				showShortToast("请输入手机号码");
			}else{
				// The keyboard is hidden before the code request is sent.
				hideInputBoard();
				//获取验证码
				getAuthCode(phoneNum);
			}
		}else if(v==negativeButton){
			if(inputMethodManager.isActive()){
				//关闭键盘
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			vdialog.dismiss();
		}else if(v==positiveButton){
			if(inputMethodManager.isActive()){
				//关闭键盘
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			String code = codeEt.getText().toString().trim();
			String mobile = phoneNumEt.getText().toString().trim();
			// Validation of both fields happens inside verifyPhone, not here.
			verifyPhone(code, mobile);
		}
	}
	/**
	 * Checks the mobile number first, then the code, before the bindmobile GET. On ret "0" it
	 * marks condition two as met locally without re-running checkadd. Codes 2001, 2002 and 2005
	 * get specific toasts, and any other ret shows the server msg; in these cases the dialog stays
	 * open for a retry. A network failure closes the dialog, and a parse error is only logged.
	 */
	private void verifyPhone(final String code, String mobile) {
		if(StringUtils.isEmpty(mobile)){
			ToastUtil.showToast(this, "请输入手机号码");
			return;
		}
		if(StringUtils.isEmpty(code)){
			ToastUtil.showToast(this, "请输入验证码");
			return ;
		}
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		String uriAPI="http://api.appservice.example/api_user_main/bindmobile";
		HashMap<String, String> paraMap= RequestParamsUtils.getBaseMapParams();
		paraMap.put("mobile", mobile);
		paraMap.put("code", code);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showShortToast(R.string.request_faild);
				vdialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject object = new JSONObject(result);
					String ret = object.optString("ret");
					String msg = object.optString("msg");
					if ("0".equalsIgnoreCase(ret)) {
						vdialog.dismiss();
						ToastUtil.showToast(ApplyTheme.this, "恭喜，绑定手机成功!");
						img_tag_2.setImageResource(R.drawable.ic_gou_tag);
						verify_phone.setVisibility(View.GONE);
						img_tag_2.setEnabled(false);
						tag2=true;
					}else if ("2001".equalsIgnoreCase(ret)) {
						showShortToast("手机号码格式错误");
					}else if ("2002".equalsIgnoreCase(ret)) {
						showShortToast("手机号码已经存在");
					}else if ("2005".equalsIgnoreCase(ret)) {
						showShortToast("手机验证码错误");
					}else{
						showShortToast(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Disables the button before sending the request. It is re-enabled on network failure, on a
	 * non-zero ret, or on a parse error.
	 */
	private void getAuthCode(String phoneNum) {
		phoneNumBtn.setEnabled(false);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		String uriAPI="http://api.appservice.example/api_member/mobile";
		HashMap<String, String> paraMap= RequestParamsUtils.getBaseMapParams();
		paraMap.put("mobile", phoneNum);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showShortToast(R.string.request_faild);
				phoneNumBtn.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret=jsonObject.optString("ret");
					String msg=jsonObject.optString("msg");
					if("0".equalsIgnoreCase(ret)){
						Utils.Log(ret);
						// Counts 60 s in 1000 ms ticks and shows whole seconds left; a tick at
						// 59999 ms displays 59. onFinish restores the label and re-enables the
						// button. The timer is stored so onDestroy can cancel it.
						codeTimer = new CountDownTimer(60*1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								phoneNumBtn.setText("重新获取"+millisUntilFinished/1000);
							}

							@Override
							public void onFinish() {
								phoneNumBtn.setText("获取验证码");
								phoneNumBtn.setEnabled(true);
							}
						}.start();
						ToastUtil.showToast(ApplyTheme.this, "验证码已成功发送至您的手机");
					}else{
						ToastUtil.showToast(ApplyTheme.this, msg);
						phoneNumBtn.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showShortToast(R.string.request_faild);
					phoneNumBtn.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Checks uri again because submit only looks at del_btn. The task shows a non-cancelable
	 * progress dialog, compresses the picture in the background and uploads it with
	 * Conf.getToken(). The upload callback then either continues to submitApply with a URL built
	 * from the returned key, or shows an error and dismisses the dialog.
	 */
	private void uploadImg(final String title,final String desc) {
		if(uri==null){
			ToastUtil.showToast(this, "圈子图片不能空");
			return;
		}
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected void onPreExecute() {
				mUPD = new ProgressDialog(ApplyTheme.this);
				mUPD.setCancelable(false);
				mUPD.setMessage("提交中，请稍后...");
				mUPD.show();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				File file;
				// Camera results are stored as a file: Uri, so this branch reads the fixed capture
				// file; other Uris are resolved to a path by Utils.getRealFilePath.
				if(uri.toString().startsWith("file:")){
					file = new File(cachedir.getAbsolutePath()+"/subimg_lvs.jpg");
				}else{
					file = new File(Utils.getRealFilePath(ApplyTheme.this, uri));
				}
				// The compressed copy keeps the source extension taken from the last dot; for
				// example, .../subimg_lvs.jpg becomes cachedir/img_temp.jpg.
				String temppic=cachedir.getAbsolutePath()+"/img_temp"+file.getPath().substring(file.getPath().lastIndexOf("."));
				Utils.Log(file.length()+"----------压缩前+++----");
				Utils.compImage(file,temppic);
				Utils.Log(new File(temppic).length()+"----------压缩后+++----");

				Utils.doUpload(ApplyTheme.this,Uri.fromFile(new File(temppic)),temppic,Conf.getToken(), new Utils.OnUploadListener() {
					@Override
					public void OnUploadListener(boolean isUploadSuccess,String key) {
						if(isUploadSuccess){
							submitApply(title,desc,"http://file.appservice.example/"+key);
						}else{
							ToastUtil.showToast(ApplyTheme.this, "图片上传错误，请尝试重新提交申请!");
							mUPD.dismiss();
						}
					}
				});

				return null;
			}
		}.execute();
	}

	/**
	 * Posts the title, the description as content, the uploaded picture URL and lvid as loveid.
	 * The progress dialog is dismissed on every callback. Success removes the temp folder and
	 * closes the screen, while a non-zero ret shows msg and stays open so the user can resubmit. A
	 * null bean dismisses the dialog without any message.
	 */
	private void submitApply(String title,String desc,String pic) {
		HashMap<String, String> paraMap= RequestParamsUtils.getBaseMapParams();
		paraMap.put("title",title);
		paraMap.put("content", desc);
		paraMap.put("picture", pic);	
		paraMap.put("loveid", lvid+"");	
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.appservice.example/api_find_theme/apply", params, new RequestCallBack<String>(){

			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(ApplyTheme.this, R.string.request_faild);
				topbar_process.setVisibility(View.GONE);
				mUPD.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				topbar_process.setVisibility(View.GONE);
				mUPD.dismiss();
				Utils.Log("申请创建圈子返回:"+result);

				NormalBean bean = GsonTools.changeGsonToBean(result, NormalBean.class);
				if(bean!=null){
					if("0".equals(bean.ret)){
						ToastUtil.showToast(ApplyTheme.this, "恭喜!您的申请已提交");
						try{
							// Failures here are caught so the screen still finishes after a
							// successful submission.
							FileUtil.deleteDir(cachedir.getAbsolutePath());
						}catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}else{
						ToastUtil.showToast(ApplyTheme.this, bean.msg);
					}
				}
			}
		});
	}

	/**
	 * Only RESULT_OK results are handled. For a gallery pick, a missing intent or Uri is ignored.
	 * A camera capture is read from the fixed EXTRA_OUTPUT path instead of from data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Utils.Log("requestCode:"+requestCode+" ,resultCode:"+resultCode);

		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM){
				if (data != null) {
					if (data.getData() == null) {
						return;
					}
					uri = data.getData();
					photo_path = com.zenrerel.zxing.decoding.Utils.getPath(getApplicationContext(), uri); 
					// A null path skips the extension check and is accepted. For a path such as
					// a.GIF, lowercasing gives .gif, which is rejected; uri has already been
					// replaced, but del_btn stays hidden, so submit still sees no picture.
					if(photo_path!=null&&!photo_path.toLowerCase().endsWith(".jpg")&&!photo_path.toLowerCase().endsWith(".png")&&!photo_path.toLowerCase().endsWith(".jpeg")){
						ToastUtil.showToast(ApplyTheme.this, "请选择图片文件");
					}else{
						img_v_1.setImageURI(uri);
						del_btn.setVisibility(View.VISIBLE);
					}
				}
			}else if(requestCode==UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA){
				File file = new File(cachedir.getAbsolutePath()+"/subimg_lvs.jpg");
				uri = Uri.fromFile(file);
				img_v_1.setImageURI(uri);
				del_btn.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * These lifecycle overrides only delegate to super; no state is saved or restored here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
