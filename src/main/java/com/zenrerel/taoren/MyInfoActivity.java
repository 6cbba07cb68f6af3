/*
 * Lets a user publish a new service listing or edit an existing one. The form holds a title,
 * description, available time, service area, price with a unit, pictures (the add button hides at
 * nine), tags (the add button hides at three), a visibility switch and a location. On create it
 * asks the server whether the profile lacks a job, sex/birthday or verified phone and shows a
 * banner leading to the fix, loads hot tag suggestions and requests one location fix; when an
 * "iid" extra is present it also fetches the existing listing to prefill the form. Pictures live
 * in the application-wide selected image list, shared by the gallery screen, the camera result and
 * every delete button. Tapping done validates the fields, then cinfo uploads local pictures,
 * counts completions in countnum and, once all succeed, postInfo sends the form to the add or edit
 * endpoint.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.taoren.bean.InfoTag;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.taoren.bean.UserInfoEdit;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.StringUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.FlowLayout;
import com.zenrerel.widget.LovesDialog;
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布编辑个性信息
 * @ClassName MyInfoActivity
 */
public class MyInfoActivity extends BaseActivity implements TencentLocationListener {
	
	/**提交按钮*/
	private TextView okBtn;
	/**退出按钮*/
	private Button cancel;
	/**标题*/
	private String title;
	private TextView titleTV;
	private EditText titleET;
	/**详细描述*/
	private EditText contentET;
	private EditText hdTime;
	private EditText hdArea;
	private EditText hdMoney;
	/**添加图片按钮*/
	private Button picAddBtn;	
	private FlowLayout picContentLL;
	/**标签按钮*/
	private Button lableAddBtn;
	private FlowLayout labelContentLL;
	/**添加新的标签*/
	private EditText new_label_et;
	private Button positiveButton;
	private Button negativeButton;
	private FlowLayout hotContentLL;
	private TextView hotTitle;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private InputMethodManager inputMethodManager;
	private Dialog dialog;
	private Dialog dialog2;
	/**手机验证dialog*/
	private Dialog vdialog;
	/**拍照按钮*/
	private Button select_camera_btn;
	/**从相册选择按钮 */
	private Button select_album_btn;
	/**取消按钮*/
	private Button select_cancle_btn;
	private Button negButton;
	private Button posButton;
	private Button phoneNumBtn;
	private EditText phoneNumEt;
	private EditText codeEt;
	private TencentLocationManager mLocationManager;
	/**可见性开关*/
	private ImageView visibleIv;
	/**可见性开关状态，"0"或"1"*/
	private String isVisible = "0";
	/**位置*/
	private RelativeLayout placeRL;
	/**位置信息*/
	private TextView placeTV;
	
	/**
	 * Request codes passed to startActivityForResult: place 2, camera 1 and album 3, plus career 7
	 * and sex/birthday 8 below. They must stay distinct because onActivityResult picks its branch
	 * by code alone.
	 */
	private int CHOOSE_PLACE = 2;
	public int UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA = 1;
	public int UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM = 3;
	
	/**
	 * Coordinates are kept as strings because they go straight into the request map. initView
	 * seeds them from preferences with "0.0" as the default, and a location fix or a chosen place
	 * overwrites them.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * Location text sent as the "location" parameter; it is set to empty when the user picks the
	 * option that hides the location.
	 */
	private String locat;
	/**
	 * Temporary folder under the app cache root for camera shots and compressed upload copies; the
	 * whole folder is deleted after a successful submission.
	 */
	private File cachedir;
	/**
	 * File name of the pending camera shot. It is saved in onSaveInstanceState so the camera
	 * result can still find the file if the activity is recreated while the camera app is in
	 * front.
	 */
	private String cameraImgName = "";
	private PreferenceUtil pUtil;
	private Uri uriFromAlbum;
	
	/**
	 * Tags chosen for the listing, in insertion order; postInfo joins them with commas and refuses
	 * to submit when the list is empty.
	 */
	private ArrayList<String> labels;
	/**
	 * Hot tag names from the server; initHotLabels keeps at most the first eleven.
	 */
	private ArrayList<String> hotlabels = new ArrayList<String>();
	private InfoTag tag;
	/**
	 * Id of the listing to edit, read from the "iid" intent extra; null or empty means a new
	 * listing.
	 */
	private String iid;
	/**
	 * Four tag background drawables. Hot tags cycle through all four, and chosen tags cycle
	 * through the first three only.
	 */
	int [] labbgs;
	
	/**
	 * Chooses between the edit and add endpoints in postInfo and selects the success message. It
	 * is set to true only when the getedit response carries listing info.
	 */
	private boolean isEdit = false;
	
	/**
	 * Parsed response of the edit lookup, kept as a field and cleared in onDestroy.
	 */
	private UserInfoEdit uie;
	
    /**
     * 工作信息
     */
    public final int UI_EVENT_UPDATE_CAREER = 7;
    /**
     * 性别生日信息
     */
    public final int UI_EVENT_UPDATE_SEXBIRTH = 8;
    
	private NormalBean normalBean;
	/**
	 * Upload progress dialog created in cinfo's onPreExecute. fcounter writes to it, so it must
	 * exist before any upload completes.
	 */
	private ProgressDialog mUPD ;
	/**
	 * Sixty-second countdown for resending the SMS code; onDestroy cancels it so it cannot tick
	 * after the activity is gone.
	 */
	private CountDownTimer timer;
	private String content;
	private Spinner moneySpn;
	private String area;
	private String money;
	private String time;
	/**
	 * Price unit text taken from the spinner's selected item at submit time and sent as "unit".
	 */
	private String tmoney;
	/**
	 * Banner that initCheckInfo shows when a profile item is missing; its click target depends on
	 * which item is missing.
	 */
	private RelativeLayout check_item;
	private TextView check_errormsg;
	private Dialog pdialog;
	private ProgressBar topbar_process;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	/**
	 * Runs before the activity can be destroyed while the camera app is in front; onCreate reads
	 * the same key back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImgName", cameraImgName);
	}

	/**
	 * Order matters here. initView must build the dialogs and views before checkAdd and
	 * initEditInfo, whose callbacks write to them. The shared image list is cleared first so
	 * pictures from an earlier session do not leak into this form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("cameraImgName") != null) {
			cameraImgName = savedInstanceState.getString("cameraImgName");
		}
		QueenActivity.addActivity(this);
		setContentView(R.layout.my_info_activity);
		
		cachedir = new File(Constant.LOVES_CACHE_ROOT+"Temp/");
		if (!cachedir.exists()) {
			cachedir.mkdirs();
		}
		// An intent without the extra yields null here, which the check below treats the same as
		// empty.
		iid = getIntent() != null ? getIntent().getStringExtra("iid") : "";
		labbgs = new int[]{R.drawable.mark_blue_bg, R.drawable.mark_green_bg, R.drawable.mark_orange_bg, R.drawable.mark_yellow_bg};
		mInflater = LayoutInflater.from(this);
		pUtil = PreferenceUtil.getInstance(this);
		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imageLoader = ImageLoader.getInstance();
		labels = new ArrayList<String>();
		// Clearing the shared list makes the picture area and the list start in step; initpic and
		// the picker results add to it afterwards.
		App.getInstance().getSelectedImageList().clear();
		initView();
		checkAdd();
		// A missing id selects new-listing mode right away. Otherwise initEditInfo decides after
		// the server answers, and the title stays "..." until then.
		if (iid == null || "".equals(iid)) {
			titleTV.setText("发布新服务");
			isEdit = false;
		}else {
			initEditInfo();
		}
		getPostion();
	}
	
    /**
     * Asks the server which profile items are missing and passes them to initCheckInfo. It runs
     * again after a phone is bound, a job is saved or the profile screen returns, so the banner
     * always reflects the latest state.
     */
    private void checkAdd() {
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        // 设置cookie
        httpUtils.configCookieStore(Utils.getCookie(this));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_info_main/checkadd", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.showToast(MyInfoActivity.this, R.string.request_faild);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String ret = jsonObject.optString("ret");
                            String msg = jsonObject.optString("msg");
                            // Only ret "0" carries a data object; any other code shows the server
                            // message and leaves the banner as it was.
                            if ("0".equalsIgnoreCase(ret)) {
                               JSONObject odata = jsonObject.optJSONObject("data");
                               String mobile = odata.optString("mobile");
                               String job = odata.optString("job");
                               String sex = odata.optString("sex");
                               String birthday = odata.optString("birthday");
                               odata.optString("isadd");
                               initCheckInfo(mobile,job,sex,birthday);
                            } else {
                                ToastUtil.showToast(MyInfoActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    /**
     * Each argument is "0" when that item is missing. Only the first missing item in the order
     * job, then sex or birthday, then phone gets a banner. For example, job "0" with mobile "0"
     * shows only the job prompt, and the phone prompt appears after checkAdd runs again once the
     * job is saved.
     */
    private void initCheckInfo(String mobile,String job,String sex,String birthday) {
        if ("0".equals(job)) {
            check_item.setVisibility(View.VISIBLE);
            check_errormsg.setText("您还未填写职业信息，填写>>");
            check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyInfoActivity.this, CareerSelectActivity.class);
                    // The career screen returns with request code 7; onActivityResult then posts
                    // the chosen job to the profile update endpoint.
                    startActivityForResult(intent, UI_EVENT_UPDATE_CAREER);
                }
            });
        }else if ("0".equals(sex) || "0".equals(birthday)) {
            check_item.setVisibility(View.VISIBLE);
            check_errormsg.setText("性别或星座未设置，点此设置>>");
            check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyInfoActivity.this, EditUserInfoActivity.class);
                    // Code 8 only makes onActivityResult re-run checkAdd, because the profile
                    // screen saves its own changes.
                    startActivityForResult(intent, UI_EVENT_UPDATE_SEXBIRTH);
                }
            });
        }else if ("0".equals(mobile)) {
            check_item.setVisibility(View.VISIBLE);
            check_errormsg.setText("您还未验证手机，点此验证>>");
            check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// The verify dialog and its buttons are built in initView and handled in
					// onClick through phoneNumBtn, negButton and posButton.
					vdialog.show();
					inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }
            });
        }else {
            check_item.setVisibility(View.GONE);
        }
    }
    
    /**
     * Loads the existing listing behind a non-cancelable progress dialog. The dialog is dismissed
     * on both success and failure, including when the response cannot be parsed into UserInfoEdit.
     */
    private void initEditInfo() {
		 pdialog = new Dialog(MyInfoActivity.this, R.style.Dialog);
		 pdialog.setCancelable(false);
		 pdialog.setContentView(R.layout.progress_dialog_lite);
		 pdialog.show();
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", iid);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        // 设置cookie
        httpUtils.configCookieStore(Utils.getCookie(this));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_info_main/getedit", params,
                new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Utils.Log(responseInfo.result);
						uie = GsonTools.changeGsonToBean(responseInfo.result, UserInfoEdit.class);
						if (uie != null) {
							// ret "0" with info switches to edit mode and fills the form. ret
							// "6021" keeps new-listing mode, and any other code shows the server
							// message.
							if ("0".equals(uie.ret)) {
								if (uie.data.info != null) {
									titleTV.setText("编辑服务内容");
									isEdit = true;
									initEditView(uie.data.info);
								}
							}else if ("6021".equals(uie.ret)) {
								titleTV.setText("发布新服务");
								isEdit = false;
							}else {
								ToastUtil.showToast(MyInfoActivity.this, uie.msg);
							}
						}
						pdialog.dismiss();
					}
					
					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtil.showToast(MyInfoActivity.this, "网络异常，拉取信息失败!");
						pdialog.dismiss();
					}
                });
    }
    
    /**
     * Fills every form field from the stored listing. It also registers each stored picture in the
     * shared image list, so a later submit re-sends them as already-hosted URLs.
     */
    private void initEditView(UserInfoEdit.Info i) {
		titleET.setText(i.title);
		// Moves the cursor to the end of the prefilled title so typing appends to it.
		Selection.setSelection(titleET.getText(), titleET.getText().length());
		contentET.setText(i.content);
		hdMoney.setText(i.price);
		placeTV.setText(i.location);
		initpic(i.data.list);
		hdTime.setText(i.adate);
		hdArea.setText(i.area);
		initunit(i.unit);
		initLables(i.tags);
		initVisible(i.isself);
	}

	/**
	 * isself must be a numeric string, because parseInt throws otherwise. "0" turns the switch off
	 * and "1" turns it on; any other number leaves both the icon and isVisible unchanged.
	 */
	private void initVisible(String isself) {
		int i = Integer.parseInt(isself);
		switch (i) {
			case 0:
				visibleIv.setBackgroundResource(R.drawable.switch_off);
				isVisible = "0";
				break;
			case 1:
				visibleIv.setBackgroundResource(R.drawable.switch_on);
				isVisible = "1";
				break;

			default:
				break;
		}
	}

	/**
	 * Tags go through addLabel, which draws each chip and hides the add button once three are
	 * held.
	 */
	private void initLables(ArrayList<String> tags) {
		labels.clear();
		for (String tag : tags) {
			addLabel(tag);
		}
	}

	/**
	 * Maps the stored unit text to a spinner index by substring, and the first match wins. A unit
	 * containing the hour word selects 0 even if it also contains another keyword. Null or an
	 * unmatched unit leaves the spinner as it is.
	 */
	private void initunit(String unit) {
		Utils.Log("Unit>>>>"+unit);
		if (unit != null) {
			if (unit.contains("小时")) {
				moneySpn.setSelection(0);
			}else if (unit.contains("天")) {
				moneySpn.setSelection(1);
			}else if (unit.contains("周")) {
				moneySpn.setSelection(2);
			}else if (unit.contains("月")) {
				moneySpn.setSelection(3);
			}else if (unit.contains("期")) {
				moneySpn.setSelection(4);
			}else if (unit.contains("次")) {
				moneySpn.setSelection(5);
			}
		}
	}

	/**
	 * Builds a thumbnail for each hosted picture and records it as an Image whose display name and
	 * URI are the remote URL. cinfo then sees the http prefixes and skips uploading these pictures
	 * again.
	 */
	private void initpic(ArrayList<UserInfoEdit.uinfoDataL> list) {
		for (UserInfoEdit.uinfoDataL uif : list) {
			final View view = mInflater.inflate(R.layout.release_add_picture_gridview_item, null);
			ImageView iView = (ImageView)view.findViewById(R.id.image_iv);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 71), DisplayUtil.dip2px(this, 71));
			iView.setLayoutParams(params);
			imageLoader.displayImage(uif.picture, iView, ImageLoaderUtils.getDisplayImageOptions("release"));
			final Image image = new Image();
			image.setSelected(true);
			image.setDisplayName(uif.picture);
			// Prefers the image loader's disk-cached file for the path and falls back to the URL
			// when nothing is cached yet. The MD5 below is computed from whichever path was
			// chosen.
			File cached = imageLoader.getDiskCache().get(uif.picture);
			image.setPath(cached != null ? cached.getAbsolutePath() : uif.picture);
			image.setMdStr(MD5.md5(image.getPath()));
			image.setUri(Uri.parse(uif.picture));
			image.setWidth(uif.width);
			image.setHeight(uif.height);
			App.getInstance().getSelectedImageList().add(image);
			ImageView delteIv = (ImageView) view.findViewById(R.id.delete_iv);
			delteIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes this exact Image object from the shared list together with its view.
					// The add button comes back because the count has dropped below nine.
					App.getInstance().getSelectedImageList().remove(image);
					picContentLL.removeView(view);
					picAddBtn.setVisibility(View.VISIBLE);
				}
			});
			
			ImageView recordView = (ImageView) view.findViewById(R.id.record_iv);
			recordView.setVisibility(View.GONE);
			TextView recordLenView = (TextView) view.findViewById(R.id.record_tv);
			recordLenView.setVisibility(View.GONE);
			// Index 0 puts new thumbnails before the existing children, keeping the trailing child
			// in place; the album result relies on that child staying last.
			picContentLL.addView(view, 0);
			if(App.getInstance().getSelectedImageList().size() == 9){
				picAddBtn.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Requests location updates every two minutes at administrative-area detail. onLocationChanged
	 * removes the updates after its first callback, so in practice one fix is taken.
	 */
	private void getPostion() {
		mLocationManager = TencentLocationManager.getInstance(this);
		// Drops any earlier registration of this listener before registering again.
		mLocationManager.removeUpdates(this);
		// GCJ-02坐标
		mLocationManager.setCoordinateType(1);
        TencentLocationRequest request = TencentLocationRequest.create().setInterval(2 * 60 * 1000).setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        mLocationManager.requestLocationUpdates(request, this);
	}

	/**
	 * Binds the form views, seeds the location from saved preferences, and builds three dialogs
	 * once: tag entry, picture source and phone verification. Their buttons all route to onClick,
	 * where they are matched by identity.
	 */
	private void initView(){
		cancel = (Button) findViewById(R.id.backBtn);
		cancel.setOnClickListener(this);

		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("...");
		
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		
		okBtn = (TextView) findViewById(R.id.s_iv);
		okBtn.setText("完成");
		okBtn.setOnClickListener(this);
		picAddBtn = (Button)findViewById(R.id.picAddBtn);
		picAddBtn.setOnClickListener(this);
		contentET = (EditText)findViewById(R.id.content_et);
		titleET = (EditText)findViewById(R.id.title_et);
		hdTime = (EditText)findViewById(R.id.hd_time_et);
		hdArea = (EditText)findViewById(R.id.hd_area_et);
		hdMoney = (EditText)findViewById(R.id.hd_money_et);
		moneySpn = (Spinner) findViewById(R.id.money_spn);
		lableAddBtn = (Button)findViewById(R.id.lableAddBtn);
		lableAddBtn.setOnClickListener(this);
		
		visibleIv = (ImageView)findViewById(R.id.visible_iv);
		visibleIv.setOnClickListener(this);
		placeRL = (RelativeLayout)findViewById(R.id.place_rl);
		placeRL.setOnClickListener(this);
		placeTV = (TextView)findViewById(R.id.place_tv);
		
		picContentLL = (FlowLayout) findViewById(R.id.pic_content_ll);
		labelContentLL = (FlowLayout)findViewById(R.id.label_content_ll);
		// Shows the last saved place at once; a fresh fix in onLocationChanged replaces it.
		if (pUtil!= null) {
			longitude = pUtil.getString("SP_LOCATION_LONGITUDE", "0.0");
			latitude = pUtil.getString("SP_LOCATION_LATITUDE", "0.0");
			locat = pUtil.getString("SP_LOCATION_DIST", "");
			placeTV.setText(locat);
		}
		
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.custom_lable_dialog);
		hotTitle = (TextView) dialog.findViewById(R.id.hot_title);
		hotTitle.setVisibility(View.GONE);
		new_label_et = (EditText) dialog.findViewById(R.id.new_label_et);
		negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
		positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
		hotContentLL = (FlowLayout) dialog.findViewById(R.id.hot_content_ll);
		negativeButton.setOnClickListener(MyInfoActivity.this);
		positiveButton.setOnClickListener(MyInfoActivity.this);
		// The picture source dialog is a bottom sheet stretched to the full display width; unlike
		// the other two dialogs it can be dismissed with back.
		dialog2 = new Dialog(this, R.style.Dialog);
		dialog2.setCancelable(true);
		dialog2.setContentView(R.layout.select_pic);
		Window window = dialog2.getWindow();
		window.setWindowAnimations(R.style.bottomDialogWindowAnim); // 添加动画
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		select_album_btn = (Button) dialog2.findViewById(R.id.select_album_btn);
		select_camera_btn = (Button) dialog2.findViewById(R.id.select_camera_btn);
		select_cancle_btn = (Button) dialog2.findViewById(R.id.select_cancle_btn);
		select_album_btn.setOnClickListener(MyInfoActivity.this);
		select_camera_btn.setOnClickListener(MyInfoActivity.this);
		select_cancle_btn.setOnClickListener(MyInfoActivity.this);
		
		check_item = (RelativeLayout) findViewById(R.id.check_item);
		check_errormsg = (TextView) findViewById(R.id.check_errormsg);
		
		vdialog = new Dialog(this, R.style.Dialog);
		vdialog.setCancelable(false);
		vdialog.setContentView(R.layout.verify_phone_dialog);
		phoneNumBtn = (Button) vdialog.findViewById(R.id.phone_num_btn);
		phoneNumEt = (EditText) vdialog.findViewById(R.id.phone_num_et);
		codeEt = (EditText) vdialog.findViewById(R.id.auth_code_et);
		negButton = (Button) vdialog.findViewById(R.id.negativeButton);
		posButton = (Button) vdialog.findViewById(R.id.positiveButton);
		phoneNumBtn.setOnClickListener(MyInfoActivity.this);
		negButton.setOnClickListener(MyInfoActivity.this);
		posButton.setOnClickListener(MyInfoActivity.this);
		// Hot tags are fetched during setup so the tag dialog usually has suggestions ready;
		// onClick fetches again if none were drawn.
		initHotLabels();
	}
	
	/**
	 * Fetches suggested tags and redraws them in the tag dialog. Failure only shows a toast, so
	 * the dialog then offers manual entry alone.
	 */
	private void initHotLabels() {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
	        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
	        HttpUtils httpUtils = HttpHelper.getInstance();
	        //设置cookie
	        httpUtils.configCookieStore(Utils.getCookie(this));
	        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_info_main/tag", params, new RequestCallBack<String>() {
	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo) {
	            	tag = GsonTools.changeGsonToBean(responseInfo.result, InfoTag.class);
	    			if (tag != null && "0".equals(tag.ret)) {
	    				hotlabels.clear();
	    				for (int i = 0; i < tag.data.tag.size(); i++) {
	    					// The condition keeps indices 0 through 10, so a list of twenty tags
	    					// yields eleven suggestions.
	    					if (i <= 10) {
	    						hotlabels.add(tag.data.tag.get(i).tagname);
	        				}
	    				}
	    				initHotLab();
	    			}
	            }
	            @Override
	            public void onFailure(HttpException e, String s) {
	                ToastUtil.showToast(MyInfoActivity.this, R.string.request_faild);
	            }
	        });
	}


	/**
	 * One handler serves every button of the activity and its dialogs, distinguishing them by view
	 * identity. The order of the branches carries no meaning because each view matches only one of
	 * them.
	 */
	@Override
	public void onClick(final View v) {
		// Validation stops at the first empty field in this order: title, content, time, area,
		// money. Each failure shows a toast and submits nothing.
		if(v == okBtn){
			title = titleET.getText().toString().trim();
			
			if( "".equals(title) ){
				ToastUtil.showToast(this, "请填写标题!");
				return ;
			}
			
			content = contentET.getText().toString().trim();
			if( "".equals(content) ){
				ToastUtil.showToast(this, "请填写详细介绍!");
				return ;
			}
			time = hdTime.getText().toString().trim();
			if (Utils.isEmpty(time)) {
				ToastUtil.showToast(this, "请填写可约时间");
				return ;
			}
			area = hdArea.getText().toString().trim();
			if (Utils.isEmpty(area)) {
				ToastUtil.showToast(this, "请填写服务范围");
				return ;
			}
			money = hdMoney.getText().toString().trim();
			if( "".equals(money) ){
				ToastUtil.showToast(this, "请填写活动费用，0表示免费!");
				return ;
			}else if(Double.parseDouble(money) > 2000.0){
				ToastUtil.showToast(this, "活动费用请为2000内!");
				return ;
			}else{
				DecimalFormat fnum = new DecimalFormat("##0.00"); 
				Double f = Double.parseDouble(money);
				money = fnum.format(f);
			}
			
			tmoney = moneySpn.getSelectedItem().toString();
			
			// The upload counter and failure flag must be reset before each submission, because
			// cinfo compares countnum against the picture count to decide when to post.
			countnum = 0;
			uploadFailed = false;
			cinfo();
		}else if(v == cancel){
			// Leaving through the back button clears both shared image lists so the next screen
			// that uses them starts empty.
			App.getInstance().getSelectedImageList().clear();
			App.getInstance().getReleaseImages().clear();
			finish();
		}else if(v == picAddBtn){
			dialog2.show();
		}else if (v == select_album_btn) {
			dialog2.dismiss();
			Intent intent = new Intent(MyInfoActivity.this, GallerySelectActivity.class);
			intent.putExtra("fromcamera", false);
			intent.putExtra("gtype", "hdinfo");
			MyInfoActivity.this.startActivityForResult(intent, UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM);
		} else if (v == select_camera_btn) {
			dialog2.dismiss();
			// A timestamped name keeps every shot distinct; the camera writes the file into
			// cachedir, and onActivityResult rebuilds the path from this name.
			cameraImgName = "Temp_" + System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cachedir.getAbsolutePath() + "/" + cameraImgName)));
			MyInfoActivity.this.startActivityForResult(intent, UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA);
		}else if (v == select_cancle_btn) {
			dialog2.dismiss();
		}else if(v == lableAddBtn){
			// Fetches suggestions again only when none were drawn, such as after an earlier failed
			// request.
			if (hotContentLL.getChildCount() == 0) {
				initHotLabels();
			}
			dialog.show();
			inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}else if(v == visibleIv){
			// Toggles between "0" and "1"; postInfo sends the current value as "isself".
			if("1".equals(isVisible)){
				visibleIv.setBackgroundResource(R.drawable.switch_off);
				isVisible = "0";
			}else{
				visibleIv.setBackgroundResource(R.drawable.switch_on);
				isVisible = "1";
			}
		}else if(v == placeRL){
			Intent intent = new Intent();
			intent.setClass(this, ChoosePlaceActivity.class);
			startActivityForResult(intent, CHOOSE_PLACE);
		}else if (v == negativeButton) {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			dialog.dismiss();
		} else if (v == positiveButton) {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			String label = new_label_et.getText().toString().trim();
			// Empty text and tags already chosen are ignored, so each tag appears at most once.
			if (!"".equals(label) && !labels.contains(label)) {
				addLabel(label);
			}
			// The input is cleared whether or not a tag was added, so the dialog opens empty next
			// time.
			new_label_et.setText(null);
			dialog.dismiss();
		}else if(v == phoneNumBtn){
			String phoneNum =  phoneNumEt.getText().toString().trim();
			if(StringUtils.isEmpty(phoneNum)) {
				showShortToast("请输入手机号码");
			}else {
				hideInputBoard();
				getAuthCode(phoneNum);
			}
		}else if(v == negButton){
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			vdialog.dismiss();
		}else if(v == posButton){
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			String code = codeEt.getText().toString().trim();
			String mobile = phoneNumEt.getText().toString().trim();
			// Both fields are passed as read; verifyPhone checks the phone number before the code.
			verifyPhone(code,mobile);
		}
	}
 
	
	/**
	 * 手机验证
	 * @param code 验证码
	 * @param mobile 手机号码
	 */
    private void verifyPhone(String code,String mobile) {
        if(StringUtils.isEmpty(mobile)) {
        	ToastUtil.showToast(this, "请输入手机号码");
        } else if(StringUtils.isEmpty(code)) {
        	ToastUtil.showToast(this, "请输入验证码");
        } else {
            HttpUtils httpUtils = HttpHelper.getInstance();
            httpUtils.configCookieStore(Utils.getCookie(this));
            String uriAPI = "http://api.app.example/api_user_main/bindmobile";
            HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
            paraMap.put("mobile", mobile);
            paraMap.put("code", code);
            RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
            httpUtils.send(
                    HttpRequest.HttpMethod.GET,
                    uriAPI,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                        	// A network failure closes the dialog, so the user has to reopen it
                        	// from the banner.
                        	MyInfoActivity.this.showShortToast(R.string.request_faild);
							vdialog.dismiss();
                        } 

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject object = new JSONObject(result);
                                String ret = object.optString("ret");
                                String msg = object.optString("msg");
                                if ("0".equalsIgnoreCase(ret)) {
									vdialog.dismiss();
									ToastUtil.showToast(MyInfoActivity.this, "恭喜，绑定手机成功!");
									checkAdd();
                                } else if ("2001".equalsIgnoreCase(ret)) {//手机号码错误
                                	MyInfoActivity.this.showShortToast("手机号码格式错误");
                                } else if ("2002".equalsIgnoreCase(ret)) {//手机号码重复
                                	MyInfoActivity.this.showShortToast("手机号码已经存在");
                                } else if ("2005".equalsIgnoreCase(ret)) {//验证错误
                                	MyInfoActivity.this.showShortToast("手机验证码错误");
                                } else {
                                	MyInfoActivity.this.showShortToast(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }
	
    /**
     * 获取验证码
     * @param phoneNum 手机号码
     */
    private void getAuthCode(String phoneNum) {
        phoneNumBtn.setEnabled(false);
        HttpUtils httpUtils = HttpHelper.getInstance();
        // 设置cookie
        httpUtils.configCookieStore(Utils.getCookie(this));
        String uriAPI = "http://api.app.example/api_member/mobile";
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("mobile", phoneNum);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                    	MyInfoActivity.this.showShortToast(R.string.request_faild);
                        phoneNumBtn.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String ret = jsonObject.optString("ret");
                            String msg = jsonObject.optString("msg");
                            if ("0".equalsIgnoreCase(ret)) {
                                Utils.Log(ret);
                                // Ticks every second for sixty seconds and shows the remaining
                                // whole seconds, starting near 59 and counting down; onFinish
                                // restores the label and re-enables the button.
                                timer = new CountDownTimer(60 * 1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                    phoneNumBtn.setText("重新获取" + millisUntilFinished / 1000);
                                            }

                                            @Override
											public void onFinish() {
                                                    phoneNumBtn.setText("获取验证码");
                                                    phoneNumBtn.setEnabled(true);
                                            }
                                    };
                                timer.start();
                                ToastUtil.showToast(MyInfoActivity.this, "验证码已成功发送至您的手机");
                            } else {
                                ToastUtil.showToast(MyInfoActivity.this, msg);
                                phoneNumBtn.setEnabled(true);
                            }
                        } catch (Exception e) {
                            MyInfoActivity.this.showShortToast(R.string.request_faild);
                            phoneNumBtn.setEnabled(true);
                        }
                    }
                });
    }
    
	/**
	 * Redraws the suggestion chips from hotlabels; an empty list leaves the dialog's title hidden
	 * and its old chips in place.
	 */
	private void initHotLab(){
		if(hotlabels.size() > 0){
			hotTitle.setVisibility(View.VISIBLE);
			hotContentLL.removeAllViews();
			for(int i=0;i<hotlabels.size();i++){
				final Button button = new Button(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(this, 19));
				params.leftMargin = DisplayUtil.dip2px(this, 6);
				params.topMargin = DisplayUtil.dip2px(this, 15);
				button.setLayoutParams(params);
				// Backgrounds cycle through all four colors by index, so chip 5 reuses the color
				// of chip 1.
				button.setBackgroundResource(labbgs[i%4]);
				button.setTextSize(10);
				button.setTextColor(getResources().getColor(R.color.white));
				button.setOnClickListener(this);
				button.setText(hotlabels.get(i));
				// This listener replaces the one set a few lines above, so a tap goes to addHotTag
				// and never to onClick.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addHotTag(button);
					}
				});
				hotContentLL.addView(button);
			}
		}
	}
	
	/**
	 * 上传本地图片并生成图片信息，完成后提交
	 */
	private void cinfo() {
		final int pics = App.getInstance().getSelectedImageList().size();
		if(pics > 0){
			final StringBuffer buf = new StringBuffer();
	        new AsyncTask<Object, Object, Boolean>() {
				@Override
				protected void onPreExecute() {
					mUPD = new ProgressDialog(MyInfoActivity.this);
					mUPD.setCancelable(false);
					mUPD.setMessage("图片上传处理中1/" + pics + "，请稍后...");
					mUPD.show();
				}

				@Override
				protected Boolean doInBackground(final Object... params) {
						// Every entry ends with a comma; the final completion overwrites that last
						// comma with ']', closing the array.
						buf.append("[");
					for (int i = 0; i < App.getInstance().getSelectedImageList().size(); i++) {
						 final Image pic = App.getInstance().getSelectedImageList().get(i);
						 
						 // An image counts as local unless both its URI and display name begin
						 // with "http". Pictures prefilled by initpic match on both, so they are
						 // not uploaded again.
						 if(!pic.getUri().toString().startsWith("http") || !pic.getDisplayName().startsWith("http")){ //本地图片
							 	// The copy keeps the original extension taken from the last dot of
							 	// the path, so the path must contain a dot. The index i keeps the
							 	// copies from overwriting one another.
							 	final String temppic = cachedir.getAbsolutePath() + "/img_temp" + i + pic.getPath().substring(pic.getPath().lastIndexOf("."));
							 	File file = new File(pic.getPath());
							 	Utils.Log(file.length() + "----------压缩前+++----");
			            		Utils.compImage(file, temppic);
			                 	Utils.Log(new File(temppic).length() + "----------压缩后+++----");
			                Utils.doUpload(getApplicationContext(), Uri.fromFile(new File(temppic)), temppic, Conf.getToken(), new Utils.OnUploadListener() {
								@Override
								public void OnUploadListener(boolean isUploadSuccess, String key) {
									if (isUploadSuccess) {
										fcounter(pics);
										// Width and height are read by decoding the compressed
										// copy, so they describe the uploaded file rather than the
										// original.
										BitmapDrawable bd = new BitmapDrawable(MyInfoActivity.this.getResources(), temppic);
									    Bitmap bp = bd.getBitmap() ;
										buf.append("{\"url\":\"http://file.app.example/" + key
												+ "\", \"width\" : \"" + bp.getWidth() + "\", \"height\" : \"" + bp.getHeight() + "\"},");
										// Example with three pictures and none failed: the
										// completion that raises countnum to 3 closes the array
										// and submits.
										if(countnum == pics && !uploadFailed){
											buf.setCharAt(buf.toString().length() - 1, ']');
											postInfo(buf.toString());
										}else if(countnum == pics){
											mUPD.dismiss();
											showShortToast("发布失败！检查网络后再试.");
										}
									}else{
										showShortToast("图片" + pic.getPath() + "上传失败!");
										uploadFailed = true;
										fcounter(pics);
										if(countnum == pics){
											showShortToast("发布失败！检查网络后再试.");
											Handler handler = new Handler();
											handler.postDelayed(new Runnable() {
												public void run() {
													mUPD.dismiss();
												}
											}, 2000);
										}
									}
							     
								}
			            	});
						 }else{
							buf.append("{\"url\":\"" + pic.getDisplayName() + "\", \"width\" : \"" + pic.getWidth() + "\", \"height\" : \"" + pic.getHeight() + "\"},");
							// Hosted pictures are counted on the main thread through
							// onProgressUpdate rather than here.
							publishProgress();
						}
					}
					// Returns as soon as every upload has been started; completion is driven by
					// the upload callbacks and the progress updates, not by onPostExecute.
					return true;
				}
	
				// 已上传的图片在主线程计数，全部完成后提交
				@Override
				protected void onProgressUpdate(Object... values) {
					fcounter(pics);
					if(countnum == pics && !uploadFailed){
						buf.setCharAt(buf.toString().length() - 1, ']');
						postInfo(buf.toString());
					}else if(countnum == pics){
						mUPD.dismiss();
						showShortToast("发布失败！检查网络后再试.");
					}
				}

	            @Override
			    protected void onPostExecute(Boolean inited) {
			    }
			}.execute();
		}else{
			ToastUtil.showToast(this, "请至少选择一张图片");
		}	
	}
	
	/**
	 * Requires at least one tag; with none it only closes the upload dialog and asks for a tag.
	 * The tags are joined with commas, for example ["a", "b"] becomes "a,b", and sent with the
	 * form fields and the picture JSON.
	 */
	private void postInfo(String imgs) {
		if (labels.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for(String str : labels){
				buffer.append(str);
				buffer.append(",");
			}
			
			buffer.deleteCharAt(buffer.length() - 1);
			final String label = buffer.toString();
			
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("title", title);
        paraMap.put("content", content);
        paraMap.put("picture", imgs);
        paraMap.put("tag", label);
        paraMap.put("long", longitude);
        paraMap.put("lat", latitude);
        paraMap.put("isself", isVisible);
        paraMap.put("location", locat);
        paraMap.put("area", area);
        paraMap.put("adate", time);
        paraMap.put("price", money);
        paraMap.put("unit",tmoney);
        String api;
        // Edit mode posts to the edit endpoint and adds the listing id; a new listing posts to the
        // add endpoint without an id.
        if (isEdit) {
        	 api = "http://api.app.example/api_info_main/edit";
        	 paraMap.put("id", iid);
		}else {
			 api = "http://api.app.example/api_info_main/add";
        }
        HttpUtils httpUtils = HttpHelper.getInstance();
        RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
        httpUtils.send(HttpRequest.HttpMethod.POST, api, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Utils.Log("发布编辑个性信息返回:"+responseInfo.result);
                        normalBean = GsonTools.changeGsonToBean(responseInfo.result, NormalBean.class);
                        if (mUPD != null) {
                            mUPD.dismiss();
                        }
                        if(normalBean != null){
                            // On success a confirmation dialog appears. Only its confirm button
                            // deletes the temporary folder, clears the shared image list and
                            // finishes with RESULT_OK.
                            if ("0".equals(normalBean.ret)) {
                                LovesDialog.Builder buidler = new LovesDialog.Builder(MyInfoActivity.this);
                                if (isEdit) {
                                	buidler.setMessage("服务信息编辑已提交，待小二审核通过后将会更新现有显示。");
								}else {
									buidler.setMessage("恭喜！服务信息已成功提交！待小二审核通过后将会显示到淘人。");
								}
                                buidler.setTitle("温馨提示");
                                buidler.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                        					FileUtil.deleteDir(cachedir.getAbsolutePath());
                        				} catch (Exception e) {
                        					e.printStackTrace();
                        				}
                                        App.getInstance().getSelectedImageList().clear();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                buidler.create().show();
                            }else{
                                showShortToast(normalBean.msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (mUPD != null) {
                            mUPD.dismiss();
                        }
                        showShortToast(R.string.request_faild);
                    }
                });
		}else{
			if (mUPD != null) {
				mUPD.dismiss();
			}
			ToastUtil.showToast(this, "请至少添加一个服务标签");
		}
	}

	/**
	 * Submission state shared by cinfo, onProgressUpdate and the upload callbacks: the number of
	 * finished pictures and whether any upload failed. onClick resets both before each submit.
	 */
	int countnum = 0;
	boolean uploadFailed = false;
	/**
	 * Running count of chips drawn by addLabel, used only to pick the next background color.
	 */
	int temp = 0;
	
	/**
	 * Counts one finished picture and updates the progress text, for example to "2/3". mUPD must
	 * already exist, which holds because onPreExecute creates it before any picture is processed.
	 */
	private void fcounter(int totalSize){
		countnum += 1;
		mUPD.setMessage("图片上传处理中" + countnum + "/" + totalSize + "，请稍后...");
	}
	
	
	/**
	 * Adds the tapped suggestion unless it is empty or already chosen, then closes the tag dialog.
	 */
	private void addHotTag(View v) {
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		String text = ((Button)v).getText().toString().trim();
		if (!"".equals(text) && !labels.contains(text)) {
			addLabel(text);
		}
		dialog.dismiss();
	}

	/**
	 * 添加标签
	 * 
	 * @param label
	 */
	private void addLabel(final String label) {
		final View view = mInflater.inflate(R.layout.label_item, null);
		Button button = (Button) view.findViewById(R.id.image_iv);
		// Uses only the first three of the four backgrounds, so the fourth chip repeats the first
		// color.
		button.setBackgroundResource(labbgs[temp%3]);
		temp++;
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				labelContentLL.removeView(view);
				labels.remove(label);
				if (labels.size() < 3) {
					lableAddBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		labelContentLL.addView(view, 0);
		labels.add(label);
		
		lableAddBtn.setVisibility(View.VISIBLE);
		if (labels.size() == 3) {
			lableAddBtn.setVisibility(View.GONE);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, so every branch below may assume the
		// launched screen returned data.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_PLACE) {
				//data之中包含已选择的位置信息
				String city = data.getStringExtra("city");
				String province = data.getStringExtra("province");
				String city_name = data.getStringExtra("city_name");
				longitude = data.getStringExtra("city_long");
				latitude = data.getStringExtra("city_lati");
				
				// Choosing the no-location option shows that text but sends an empty location.
				if ("不显示地理位置".equals(city_name)) {
					placeTV.setText(city_name);
					locat = "";
				}
				
				else if (city_name.startsWith(city) || city_name.startsWith(province+city)	|| city_name.startsWith(province+" "+city) || 
						city_name.startsWith(province+"-"+city) || city_name.startsWith(province+"·"+city)) {
					placeTV.setText(city_name);
					locat = city_name;
				}else {
					placeTV.setText(city+city_name);
					locat = city+city_name;
				}
			} else if (requestCode == UI_EVENT_UPDATE_THEMEPIC_FOR_ALBUM) {
				// The gallery has already rewritten the shared list, so every thumbnail except the
				// last child is removed and the thumbnails are rebuilt from the list. With three
				// thumbnails plus the trailing child, views 0 through 2 are removed.
				int ccount = picContentLL.getChildCount();
				picContentLL.removeViews(0, ccount-1);
				for (int i = 0; i < App.getInstance().getSelectedImageList().size(); i++) {
					Image image = App.getInstance().getSelectedImageList().get(i);
					addPicToContent(image);
				}
			} else if (requestCode == UI_EVENT_UPDATE_THEMEPIC_FOR_CAMERA) {
				// Enforces the nine-picture limit for camera shots. The file named in
				// cameraImgName is registered as a local image so cinfo will compress and upload
				// it.
				if (App.getInstance().getSelectedImageList().size() < 9) {
					final File file = new File(cachedir.getAbsolutePath() + "/" + cameraImgName);
					Uri uri = Uri.fromFile(file);
					final Image image = new Image();
					image.setDisplayName(cameraImgName);
					image.setPath(file.getAbsolutePath());
					image.setUri(uri);
					image.setSelected(true);
					image.setDir(cachedir.getAbsolutePath());
					App.getInstance().getSelectedImageList().add(image);
					addPicToContent(image);
				}else{
					ToastUtil.showToast(this, "最多添加9张图片");
				}
			}else if(requestCode == UI_EVENT_UPDATE_CAREER ){
                String career = data.getStringExtra("career");
                if (TextUtils.isEmpty(career)) {
                    ToastUtil.showToast(MyInfoActivity.this, "职业信息不存在！");
                } else {
                    updateUserInfo("job",career);
                }
            }else if(requestCode == UI_EVENT_UPDATE_SEXBIRTH ){
                checkAdd();
            }
		}
	}
	
    /**
     * 更新用户信息
     * @param key 参数类型
     * @param value 参数值
     */
    private void updateUserInfo(final String key, final String value) {
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(this));
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put(key, value);
        RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api_user_main/update", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                showShortToast(R.string.request_faild);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                	// Hides the top progress bar once any response arrives, before it is parsed.
                	topbar_process.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    String ret = jsonObject.optString("ret");
                    String msg = jsonObject.optString("msg");
                    if ("0".equalsIgnoreCase(ret)) {
                        checkAdd();
                    }else{
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	
	/**
	 * 添加到界面
	 * @param image 图片
	 */
	private void addPicToContent(final Image image) {
		final View view = mInflater.inflate(R.layout.release_add_picture_gridview_item, null);
		ImageView iView = (ImageView)view.findViewById(R.id.image_iv);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 71), DisplayUtil.dip2px(this, 71));
		iView.setLayoutParams(params);
		Utils.Log("---------"+image.getPath()+"------------");
		if(image.getUri().toString().startsWith("http")){
			imageLoader.displayImage(image.getDisplayName(), iView, ImageLoaderUtils.getDisplayImageOptions("release"));
		}else{
			imageLoader.displayImage("file:///"+image.getPath(), iView, ImageLoaderUtils.getDisplayImageOptions("release"));
		}
		
		ImageView delteIv =(ImageView) view.findViewById(R.id.delete_iv);
		delteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting removes the exact Image object from the shared list, so cinfo no longer
				// uploads it.
				App.getInstance().getSelectedImageList().remove(image);
				picContentLL.removeView(view);
				picAddBtn.setVisibility(View.VISIBLE);
			}
		});
		
		ImageView recordView = (ImageView) view.findViewById(R.id.record_iv);
		recordView.setVisibility(View.GONE);
		TextView recordLenView = (TextView) view.findViewById(R.id.record_tv);
		recordLenView.setVisibility(View.GONE);
		
		picContentLL.addView(view, 0);
		if(App.getInstance().getSelectedImageList().size() == 9){
			picAddBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Error 0 means success. The longitude, latitude and "city district" text are shown and saved
	 * under the preference keys that initView reads at the next start. The district also fills the
	 * service area if that field is still empty, and updates are removed after this first callback
	 * whatever the outcome.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		String dist ="";
		if (error == 0) {
			// 定位成功
            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";
            
            
            if (location.getDistrict() != null && !"".equals(location.getDistrict())) {
				dist = location.getDistrict();
            }
            
            // A missing district leaves only the city and a trailing space in the text.
            locat = location.getCity() + " " + dist;
            placeTV.setText(locat);
            
            if ("".equals(hdArea.getText().toString())) {
            	hdArea.setText(dist);
			}
            
            
            Utils.Log("发布定位成功:"+locat + " ,longitude:" + longitude + " ,latitude:" + latitude);
            pUtil.saveString("SP_LOCATION_LONGITUDE", longitude);
            pUtil.saveString("SP_LOCATION_LATITUDE", latitude);
            pUtil.saveString("SP_LOCATION_DIST", locat);
	    } else{
	    	 placeTV.setText("查询不到我的位置");
	    	 Utils.Log("定位失败: " + reason);
	    }
        
        mLocationManager.removeUpdates(this);
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}


	/**
	 * Stops location updates and the SMS countdown so neither calls back into this finished
	 * activity, and removes the activity from QueenActivity's registry.
	 */
	@Override
	protected void onDestroy() {
		normalBean = null;
		uie = null;
		mLocationManager.removeUpdates(this);
		if (timer != null) {
			timer.cancel();
		}
		QueenActivity.finishSingleActivity(this);
		super.onDestroy();
	}
}
