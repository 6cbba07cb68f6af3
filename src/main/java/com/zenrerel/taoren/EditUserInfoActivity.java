package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.entity.UserInfoDetail;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.utils.DateTimePickDialogUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改自己的性别和生日（星座），保存成功后 RESULT_OK 返回。
 * 生日与 CreatePersonalInfoActivity 一样以秒数提交；没选生日时只提交性别。
 */
public class EditUserInfoActivity extends BaseActivity {
	private Button backBtn;
	private Button okBtn;
	private TextView titleTV;
	private RadioGroup radioGroup;
	private RadioButton radioBtnMen;
	private RadioButton radioBtnWomen;
	private RelativeLayout constellation_rl;
	private TextView constellation_tv;
	/** 1 男 2 女，0 未选 */
	private int userGender = 0;
	private String birthday = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);
		QueenActivity.addActivity(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.profile_edit_title);
		okBtn = (Button) findViewById(R.id.okBtn);
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioBtnMen = (RadioButton) findViewById(R.id.radioBtnSexMen);
		radioBtnWomen = (RadioButton) findViewById(R.id.radioBtnSexWomen);
		constellation_rl = (RelativeLayout) findViewById(R.id.constellation_rl);
		constellation_tv = (TextView) findViewById(R.id.constellation_tv);
		constellation_rl.setOnClickListener(this);

		// 个人主页缓存的资料里有当前性别
		PreferenceUtil pUtil = PreferenceUtil.getInstance(this);
		String uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		String cache = pUtil.getString("userInfo_cache_" + uid, "");
		if (cache != null && !"".equals(cache)) {
			UserInfoDetail info = GsonTools.changeGsonToBean(cache, UserInfoDetail.class);
			if (info != null && "1".equals(info.getSex())) {
				radioBtnMen.setChecked(true);
				userGender = 1;
			} else if (info != null && "2".equals(info.getSex())) {
				radioBtnWomen.setChecked(true);
				userGender = 2;
			}
		}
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
		} else if (v == constellation_rl) {
			Calendar calendar = Calendar.getInstance();
			DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(this, "", calendar.getTimeInMillis(), 0, 0, getString(R.string.profile_pick_birthday));
			dateTimePickDialogUtil.dateTimePicKDialog(false, "yyyy-MM-dd", new DateTimePickDialogUtil.OnDateChangeListener() {
				@Override
				public void onDateChangeListener(String selectTime) {
					try {
						Date date = new SimpleDateFormat("yyyy-MM-dd").parse(selectTime);
						long when = date.getTime() / 1000;
						birthday = String.valueOf(when);
						constellation_tv.setText(Utils.getConstellation(when));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
		} else if (v == okBtn) {
			if (userGender == 0) {
				showShortToast(R.string.profile_pick_sex);
				return;
			}
			updateUserInfo();
		}
	}

	private void updateUserInfo() {
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(this));
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("sex", String.valueOf(userGender));
		if (!"".equals(birthday)) {
			paraMap.put("birthday", birthday);
		}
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
					if ("0".equalsIgnoreCase(ret)) {
						setResult(RESULT_OK);
						finish();
					} else {
						showShortToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
