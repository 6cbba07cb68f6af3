/*
 * Edits the signed-in user's avatar, sex and birthday. onCreate first shows sex and avatar from a
 * cached profile JSON in preferences, then getMyInfo fetches the server copy, the only source of a
 * birthday. Both go through showUser, which checks the radio buttons and so, through the listener,
 * sets userGender. Picking an album image uploads it, and updateUserFace then saves its URL at
 * once. OK requires a sex and a birthday and saves both through updateUserInfo. Both saves share
 * post, which runs its callback only when the server answers ret "0", and each sets RESULT_OK.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.entity.UserInfoDetail;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.utils.DateTimePickDialogUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑自己的资料：头像（从相册选，上传后即保存）、性别和生日（星座）；积分一行打开积分页。
 * 性别和生日都要有（MyInfoActivity 检查的就是这两项），生日与 CreatePersonalInfoActivity 一样以秒数提交。
 * 有改动保存成功后 RESULT_OK。
 */
public class EditUserInfoActivity extends BaseActivity {
	/**
	 * Request code for the album picker; onActivityResult ignores any other code.
	 */
	private static final int UI_EVENT_UPDATE_FACE_FOR_ALBUM = 1;

	private Button backBtn;
	private Button okBtn;
	private TextView titleTV;
	private ImageView faceIV;
	private TextView updateHeadTV;
	private RadioGroup radioGroup;
	private RadioButton radioBtnMen;
	private RadioButton radioBtnWomen;
	private RelativeLayout constellation_rl;
	private TextView constellation_tv;
	private TextView integral_tv;
	/** 1 男 2 女，0 未选 */
	private int userGender = 0;
	/** 秒数，"" 未选 */
	private String birthday = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_userinfo_activity);
		QueenActivity.addActivity(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.edit_userinfo_title);
		okBtn = (Button) findViewById(R.id.okBtn);
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		faceIV = (ImageView) findViewById(R.id.face_iv);
		updateHeadTV = (TextView) findViewById(R.id.update_head_tv);
		faceIV.setOnClickListener(this);
		updateHeadTV.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioBtnMen = (RadioButton) findViewById(R.id.radioBtnSexMen);
		radioBtnWomen = (RadioButton) findViewById(R.id.radioBtnSexWomen);
		constellation_rl = (RelativeLayout) findViewById(R.id.constellation_rl);
		constellation_tv = (TextView) findViewById(R.id.constellation_tv);
		constellation_rl.setOnClickListener(this);
		integral_tv = (TextView) findViewById(R.id.integral_tv);
		integral_tv.setOnClickListener(this);
		// Registered before showUser can run, so checking a button from cached or fetched data
		// also sets userGender; an unknown sex checks neither button.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioBtnSexMen) {
					userGender = 1;
				} else if (checkedId == R.id.radioBtnSexWomen) {
					userGender = 2;
				}
			}
		});

		// 先显示个人主页缓存的资料，再取最新的（缓存里没有生日）
		PreferenceUtil pUtil = PreferenceUtil.getInstance(this);
		String uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		String cache = pUtil.getString("userInfo_cache_" + uid, "");
		// A cache entry that is missing or fails to parse only skips this early display.
		if (cache != null && !"".equals(cache)) {
			UserInfoDetail info = GsonTools.changeGsonToBean(cache, UserInfoDetail.class);
			if (info != null) {
				// showUser rejects the "0" birthday, so this early display never touches birthday
				// or the constellation text.
				showUser(info.getSex(), "0", info.getFace());
			}
		}
		getMyInfo(uid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backBtn) {
			finish();
		} else if (v == faceIV || v == updateHeadTV) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, UI_EVENT_UPDATE_FACE_FOR_ALBUM);
		} else if (v == constellation_rl) {
			Calendar calendar = Calendar.getInstance();
			// With no birthday yet the picker starts at the current time; otherwise the stored
			// seconds are turned back into milliseconds.
			if (!"".equals(birthday)) {
				calendar.setTimeInMillis(Long.parseLong(birthday) * 1000);
			}
			DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(this, "", calendar.getTimeInMillis(), 0, 0, getString(R.string.edit_userinfo_pick_birthday));
			dateTimePickDialogUtil.dateTimePicKDialog(false, "yyyy-MM-dd", new DateTimePickDialogUtil.OnDateChangeListener() {
				@Override
				public void onDateChangeListener(String selectTime) {
					try {
						// The picked day is parsed in the device time zone, so birthday holds the
						// seconds at local midnight; for example, a getTime() of 86400000 ms is
						// stored as "86400".
						Date date = new SimpleDateFormat("yyyy-MM-dd").parse(selectTime);
						long when = date.getTime() / 1000;
						birthday = String.valueOf(when);
						constellation_tv.setText(Utils.getConstellation(when));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
		} else if (v == integral_tv) {
			startActivity(new Intent(this, ScoreActivity.class));
		} else if (v == okBtn) {
			// Both checks must pass before anything is sent, and each toast names the field that
			// is missing.
			if (userGender == 0) {
				showShortToast(R.string.edit_userinfo_pick_sex);
				return;
			}
			if ("".equals(birthday)) {
				showShortToast(R.string.edit_userinfo_pick_constellation);
				return;
			}
			updateUserInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and empty results are dropped before any upload.
		if (resultCode != RESULT_OK || requestCode != UI_EVENT_UPDATE_FACE_FOR_ALBUM || data == null) {
			return;
		}
		String path = Utils.getRealFilePath(this, data.getData());
		// Only paths ending in .jpg, .png or .jpeg, in any letter case, are uploaded; a null path
		// from the URI lookup is rejected the same way.
		if (path == null || !(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpeg"))) {
			showShortToast("请选择图片文件");
			return;
		}
		Utils.doUpload(this, Uri.fromFile(new File(path)), path, Conf.getToken(), new Utils.OnUploadListener() {
			@Override
			public void OnUploadListener(boolean isUploadSuccess, String key) {
				// On success the uploaded key is appended to a fixed file host to form the avatar
				// URL that updateUserFace saves.
				if (isUploadSuccess) {
					updateUserFace("http://file.app.example/" + key);
				} else {
					showShortToast("头像上传错误！");
				}
			}
		});
	}

	/** 自己的资料：性别、生日、头像 */
	private void getMyInfo(String uid) {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("uid", uid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		// Request failures are ignored here, leaving whatever the cache showed.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_user_main/detail", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if ("0".equals(jsonObject.optString("ret"))) {
						JSONObject user = jsonObject.optJSONObject("data").optJSONObject("user");
						// optString returns "" for missing fields, which showUser treats as
						// nothing to show.
						showUser(user.optString("sex"), user.optString("birthday"), user.optString("face"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showUser(String sex, String birth, String face) {
		if ("1".equals(sex)) {
			radioBtnMen.setChecked(true);
		} else if ("2".equals(sex)) {
			radioBtnWomen.setChecked(true);
		}
		// Accepts only non-empty, digits-only values other than "0": "86400" sets birthday and the
		// constellation, while "", "0" or "-5" keep the previous birthday.
		if (!TextUtils.isEmpty(birth) && !"0".equals(birth) && TextUtils.isDigitsOnly(birth)) {
			birthday = birth;
			constellation_tv.setText(Utils.getConstellation(Long.parseLong(birth)));
		}
		if (!TextUtils.isEmpty(face)) {
			ImageManager.Display(this, face, faceIV);
		}
	}

	/** 头像上传后立即保存；返回时个人主页也要刷新 */
	private void updateUserFace(final String face) {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("face", face);
		// The preview changes only after the server accepted the URL; RESULT_OK is set without
		// finishing, so the screen stays open.
		post(paraMap, new Runnable() {
			@Override
			public void run() {
				ImageManager.Display(EditUserInfoActivity.this, face, faceIV);
				showShortToast(R.string.edit_userinfo_face_saved);
				setResult(RESULT_OK);
			}
		});
	}

	private void updateUserInfo() {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		// At this point userGender is 1 or 2 and birthday is non-empty seconds, both checked in
		// onClick.
		paraMap.put("sex", String.valueOf(userGender));
		paraMap.put("birthday", birthday);
		post(paraMap, new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/** POST api_user_main/update；ret 为 "0" 时执行 done，否则提示 msg */
	private void post(HashMap<String, String> paraMap, final Runnable done) {
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api_user_main/update", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showShortToast(R.string.request_faild);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					// ret is compared ignoring case. Any other value shows the server's msg, and a
					// body that is not JSON shows the generic failure toast.
					if ("0".equalsIgnoreCase(ret)) {
						done.run();
					} else {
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
