/*
 * Collects a new user's profile (avatar, nickname, birth date shown as a constellation, city,
 * gender, signature and career) and posts it to the account update endpoint. The avatar goes
 * through a bottom dialog, then the camera or gallery, then the system crop activity, which writes
 * into tempFile. onActivityResult loads that file and uploads it with Utils.doUpload. When the
 * upload succeeds, updateUserFace posts the returned key and sets isUpdateFace. The OK button will
 * not submit until that flag is set and the other required fields are filled, and updateUserInfo
 * then opens MainActivity. The city and career pickers are separate activities whose results
 * return through onActivityResult, routed by the request-code constants.
 */
package com.zenrerel.taoren;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.taoren.bean.City;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DateTimePickDialogUtil;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePersonalInfoActivity extends BaseActivity {
	private Button okBtn;
	private TextView titleTV;
	private EditText nickname_et;
	private EditText sign_et;
	private TextView constellation_tv;
	private TextView city_tv;
	private TextView updateHeadIv;
	private RelativeLayout constellation_rl;
	private RelativeLayout city_rl;
	private ImageView face_iv;
	private RadioGroup radioGroup;
	private RadioButton radioBtnMen;
	private RadioButton radioBtnWomen;
	private Button btn_back;
	//更改头像
	private Dialog dialog = null;
	private Button select_album_btn;
	private Button select_camera_btn;
	private Button select_cancle_btn;
	private Uri uri;
	private String photo_path;

	private File tempFile;
	private Uri imageUri;
	/**
	 * Sex code sent to the server: 1 for the men button, 2 for the women button; it stays 1 until
	 * the radio group reports a change.
	 */
	private int userGender = 1;

	//创建临时文件夹
	private File cachedir;
	/**
	 * Birth date as whole seconds since the epoch, kept as a string; it stays empty until a date
	 * is picked, and the OK check treats empty as no constellation chosen.
	 */
	private String birthday = "";
	/**
	 * The request codes 1, 2, 3, 4, 5 and 9 are all distinct, so onActivityResult can route each
	 * returned result to exactly one case.
	 */
	public final int select_city_activity_result_code = 1;
	public final int UI_EVENT_UPDATE_FACE_FOR_CAMERA = 2;
	public final int UI_EVENT_UPDATE_FACE_FOR_ALBUM = 3;
	public final int UI_EVENT_CROP_ALBUM = 9;
	public final int UI_EVENT_CROP_CAMERA = 4;
	/**
	 * Set only after the server accepts the new face URL; the OK button checks it before anything
	 * else.
	 */
	private boolean isUpdateFace= false ;
	public final int UI_EVENT_UPDATE_CAREER = 5;

	private RelativeLayout careerRL;
	private TextView careerTV;
	/**
	 * Starts as an empty City so the selector receives a non-null extra; it is replaced by
	 * whatever the selector returns.
	 */
	private City city;
	private String career = "";

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_personal_info);
		QueenActivity.addActivity(this);
		// The cache directory must exist before the camera or cropper is asked to write temp.jpg
		// into it.
		cachedir = new File(Constant.LOVES_CACHE_ROOT + "Temp/");
		if(!cachedir.exists())
		{
			cachedir.mkdirs();
		}
		city = new City();
		initView();
		// The single file shared by camera capture and both crop steps; every avatar result is
		// read back from here.
		tempFile = new File(cachedir.getAbsolutePath() + "/" + "temp.jpg");  
		imageUri = Uri.parse("file:///" + cachedir.getAbsolutePath() + "/temp.jpg");
	}
	private void initView()
	{
		btn_back = (Button) findViewById(R.id.backBtn);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("创建个人资料");
		okBtn= (Button) findViewById(R.id.okBtn);
		btn_back.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		nickname_et = (EditText) findViewById(R.id.nickname_et);
		constellation_rl = (RelativeLayout) findViewById(R.id.constellation_rl);
		city_rl = (RelativeLayout) findViewById(R.id.city_rl);
		sign_et = (EditText) findViewById(R.id.sign_et);

		careerTV = (TextView) findViewById(R.id.career_tv);
		careerRL = (RelativeLayout) findViewById(R.id.career_rl);
		careerRL.setOnClickListener(this);
		
		constellation_tv = (TextView) findViewById(R.id.constellation_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		updateHeadIv = (TextView) findViewById(R.id.update_head_tv);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioBtnMen = (RadioButton) findViewById(R.id.radioBtnSexMen);
		radioBtnWomen = (RadioButton) findViewById(R.id.radioBtnSexWomen);
		face_iv = (ImageView) findViewById(R.id.face_iv);
		city_rl.setOnClickListener(this);
		constellation_rl.setOnClickListener(this);
		face_iv.setOnClickListener(this);
		updateHeadIv.setOnClickListener(this);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves userGender as it was.
				if (checkedId == R.id.radioBtnSexMen) {
					userGender = 1;
				}
				else if (checkedId == R.id.radioBtnSexWomen) {
					userGender = 2;
				}
			}
			
		});
		
		// Picture-source sheet, built once here and only shown or dismissed from onClick.
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.select_pic);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.bottomDialogWindowAnim);
		WindowManager windowManager = CreatePersonalInfoActivity.this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full display width plus bottom gravity makes the dialog span the screen along its lower
		// edge.
		lp.width = display.getWidth(); 
		window.setAttributes(lp);
		
		window.setGravity(Gravity.BOTTOM);
		select_album_btn = (Button)dialog.findViewById(R.id.select_album_btn);
		select_camera_btn = (Button)dialog.findViewById(R.id.select_camera_btn);
		select_cancle_btn = (Button)dialog.findViewById(R.id.select_cancle_btn);
		select_album_btn.setOnClickListener(this);
		select_camera_btn.setOnClickListener(this);
		select_cancle_btn.setOnClickListener(this);
	}
	@Override
	public void  onClick(View v) 
	{
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			finish();
		}
		else if (v == okBtn) {
			// Checks run in a fixed order (face, nickname, birthday, city), and the first failure
			// shows a toast and returns without sending anything; signature and career may stay
			// empty.
			if(!isUpdateFace)
			{
				showShortToast("请上传图像");
				return;
			}
			String nickname = nickname_et.getText().toString();
			if (TextUtils.isEmpty(nickname))
			{
				showShortToast("请输入昵称");
				return;
			}
			String constellation = constellation_tv.getText().toString();
			// The label and birthday are both set in the date callback, so either being empty
			// means no date was picked.
			if (TextUtils.isEmpty(constellation) || TextUtils.isEmpty(birthday))
			{
				showShortToast("请选择星座");
				return;
			}
			String citys = city_tv.getText().toString();
			// The label alone is not enough: the City returned by the selector must also carry a
			// non-empty city name.
			if (TextUtils.isEmpty(citys) || city == null || city.getCity() == null || "".equals(city.getCity()))
			{
				showShortToast("请选择城市");
				return;
			}
			String sign = sign_et.getText().toString();
			updateUserInfo(nickname, birthday, userGender, sign, city.getProvince(), city.getCity());
		}
		else if (v == face_iv || v == updateHeadIv) 
		{
			dialog.show();
		}
		else if (v == city_rl) 
		{
			Intent intent = new Intent();
			intent.setClass(CreatePersonalInfoActivity.this, CitySelect1Activity.class);
			intent.putExtra("city", city);
			startActivityForResult(intent, select_city_activity_result_code);
		}
		else if (v == constellation_rl) 
		{
			Calendar calendar = Calendar.getInstance();
			DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(this, "", calendar.getTimeInMillis(), 0, 0, "请选择你的出生日期");
			// The picker returns text in yyyy-MM-dd form, which is parsed back into a Date below.
			dateTimePickDialogUtil.dateTimePicKDialog(false, "yyyy-MM-dd", new DateTimePickDialogUtil.OnDateChangeListener() {
				@Override
				public void onDateChangeListener(String selectTime) {
					try {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						Date date = sdf.parse(selectTime);
						// Milliseconds become seconds, e.g. a date whose epoch value is
						// 631152000000 ms gives birthday "631152000", and that same number picks
						// the constellation label.
						long when = date.getTime()/1000;
						birthday = String.valueOf(when);
						constellation_tv.setText(Utils.getConstellation(when));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
		}
		//从相册选择
		else if (v == select_album_btn) 
		{
			dialog.dismiss();
			// Picking from external image media returns a content Uri in the result data.
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");//相片类型   图片
			startActivityForResult(intent,UI_EVENT_UPDATE_FACE_FOR_ALBUM);
		}
		//从照相机获取
		else if (v == select_camera_btn) 
		{
			dialog.dismiss();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to tempFile, so the camera case below crops that
			// file rather than reading the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent,UI_EVENT_UPDATE_FACE_FOR_CAMERA);
		}
		else if (v == select_cancle_btn) 
		{
			dialog.dismiss();
		}
		else if (v == careerRL) 
		{
			Intent intent = new Intent();
			intent.setClass(CreatePersonalInfoActivity.this, CareerSelectActivity.class);
			startActivityForResult(intent, UI_EVENT_UPDATE_CAREER);
		}
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
		// Cancelled or failed picks, crops and selectors return here and leave all state
		// unchanged.
		if(resultCode!= RESULT_OK)
		{ 
			return; 
		} 
		switch (requestCode) 
		{ 
		case UI_EVENT_UPDATE_FACE_FOR_CAMERA://当选择的是拍照的时候
			// The captured photo is cropped in place; the crop result comes back as
			// UI_EVENT_CROP_CAMERA.
			startPhotoZoom(Uri.fromFile(tempFile),UI_EVENT_CROP_CAMERA);
			break; 
		case UI_EVENT_UPDATE_FACE_FOR_ALBUM:// 当选择相册图片的时候
			if(data != null && data.getData() != null)
			{
				uri = data.getData();
				// May return null when the Uri cannot be mapped to a file path; the content Uri is
				// then cropped directly.
				photo_path = com.zenrerel.zxing.decoding.Utils.getPath(getApplicationContext(), uri);
				// Only a known path is checked, case-insensitively: "/sdcard/a.PNG" passes as
				// .png, while "/sdcard/b.gif" shows a toast and stops.
				if(photo_path != null && (!photo_path.toLowerCase(Locale.US).endsWith(".jpg") && !photo_path.toLowerCase(Locale.US).endsWith(".png") && !photo_path.toLowerCase(Locale.US).endsWith(".jpeg")))
				{
					ToastUtil.showToast(this, "请选择图片文件");
					return;
				}			
				startPhotoZoom(photo_path == null ? uri : Uri.fromFile(new File(photo_path)),UI_EVENT_CROP_ALBUM);
			}
			break; 
		case UI_EVENT_CROP_CAMERA://拍照裁剪过后的处理
			try {
				// The cropper wrote its output to tempFile; if that cannot be decoded, nothing is
				// shown or uploaded.
				Drawable dr = Drawable.createFromPath(tempFile.getAbsolutePath());
				if (dr != null)
				{
					face_iv.setImageDrawable(dr);
					// The cropped image is shown at once, but isUpdateFace stays false until the
					// server later accepts the uploaded URL.
					Utils.doUpload(CreatePersonalInfoActivity.this,Uri.fromFile(tempFile),tempFile.getAbsolutePath(), Conf.getToken(),new Utils.OnUploadListener() {
						@Override
						public void OnUploadListener(boolean isUploadSuccess,String key) {
							if(isUploadSuccess)
							{
								// The returned key is appended to a fixed host to form the face
								// URL sent to the server.
								updateUserFace("face", "http://file.app.example/" +key);
							}
							else
							{
								showShortToast("头像上传错误！");
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break; 
			case UI_EVENT_CROP_ALBUM://相册图片裁剪过后的处理
				try { 
					// Same handling as the camera crop, because both crops write to tempFile.
					Drawable dr = Drawable.createFromPath(tempFile.getAbsolutePath());
					if (dr != null)
					{
						face_iv.setImageDrawable(dr);
						Utils.doUpload(CreatePersonalInfoActivity.this,Uri.fromFile(tempFile),tempFile.getAbsolutePath(), Conf.getToken(),new Utils.OnUploadListener() {
							@Override
							public void OnUploadListener(boolean isUploadSuccess,String key) {
								if(isUploadSuccess)
								{
									updateUserFace("face", "http://file.app.example/" +key);
								}
								else
								{
									showShortToast("头像上传错误！");
								}
							}
						});
					}
				} catch (Exception e) { 
					e.printStackTrace(); 
				} 
				break; 
		case select_city_activity_result_code:
			// The selector hands back its City as a Parcelable extra; only the city name is
			// displayed, while province and city are both sent later.
			city = data.getParcelableExtra("city");
			city_tv.setText(city.getCity());
			break;
		case UI_EVENT_UPDATE_CAREER:
			career = data.getStringExtra("career");
			// An empty career result keeps the previous label text, although the field itself is
			// overwritten.
			if(!TextUtils.isEmpty(career))
			{
				careerTV.setText(career);
			}
			break;
		} 
	} 
	public void startPhotoZoom(Uri uri,int requestCode) 
	{ 
		// Sends the image to the system crop action, which returns to onActivityResult with the
		// given request code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// A 1:1 aspect and a 600 by 600 output give a square avatar, scaled up when the source is
		// smaller.
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);  
		intent.putExtra("scaleUpIfNeeded", true);
		// With return-data false, the cropped JPEG is written only to tempFile and not returned as
		// a bitmap in the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent,requestCode); 
	}

	// 修改用户头像
	private void updateUserFace(String key,final String value) 
	{
		// Cookies from Utils.getCookie are attached before sending, and the base parameters from
		// RequestParamsUtils go out with the single key/value pair.
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put(key, value);
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api_user_main/update", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) 
			{
				showShortToast(R.string.request_faild);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) 
			{
				String result = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString gives an empty string when ret or msg is absent, so a missing ret
					// counts as failure.
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					// A ret of "0" is success: the new URL is loaded into face_iv and the OK
					// button is unlocked.
					if ("0".equalsIgnoreCase(ret))
					{
						//更新缓存头像
						ImageManager.Display(CreatePersonalInfoActivity.this,value,face_iv);
						isUpdateFace = true;
						try {
							// Clears cachedir through FileUtil.deleteDir; a failure here is only
							// logged and does not undo the accepted face.
							FileUtil.deleteDir(cachedir.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						showShortToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not valid JSON is reported with the same message as a
					// network failure.
					showShortToast(R.string.request_faild);
				}
			}
		});
	}
	/**
	 * Sends all profile fields in one POST to the same endpoint as updateUserFace; job comes from
	 * the career field, and birthday and sex come from the birthday and userGender fields.
	 */
	private void updateUserInfo(String nickname,String brithday,int gender,String sign,String province,String city) 
	{
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("nickname", nickname);
		paraMap.put("signature",sign);
		paraMap.put("city", city);
		paraMap.put("province", province);
		paraMap.put("job", this.career);
		paraMap.put("birthday", birthday);
		paraMap.put("sex", String.valueOf(userGender));
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api_user_main/update", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showShortToast(R.string.request_faild);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					// On success the user moves on to MainActivity and this screen finishes, so
					// Back does not return to the form.
					if ("0".equalsIgnoreCase(ret)) 
					{
						Intent intent = new Intent();
						intent.setClass(CreatePersonalInfoActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
					else
					{
						// Any non-zero ret shows the server's msg and leaves the form as it was
						// for another try.
						showShortToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast(R.string.request_faild);
				}
			}
		});
	}
}
