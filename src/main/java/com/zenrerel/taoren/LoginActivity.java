/*
 * Drives the login screen: a phone-and-password form, plus one-tap login through QQ, Sina Weibo
 * and WeChat. Every path ends in one of two server calls. The form calls login(). The third-party
 * flows call loginAsWeiBo() with the provider's openid and a type code. Both success handlers save
 * the response cookie, store the user, start the IM login (loginHX) and the level lookup
 * (getUserInfoByUid), then open a detail screen or MainActivity and finish. The progress dialog
 * litedialog is shared by all flows and is dismissed by the network callbacks. A background video
 * view is added in onResume and removed in onPause.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatui.YLRHXSDKHelper;
import com.easemob.util.EMLog;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.sina.SinaWeiboUtil;
import com.zenrerel.sina.Util;
import com.zenrerel.sina.WeiboListener;
import com.zenrerel.taoren.bean.HxUserInfo;
import com.zenrerel.taoren.wxapi.Login;
import com.zenrerel.taoren.wxapi.LoginFactory;
import com.zenrerel.taoren.wxapi.TencentMMLogin;
import com.zenrerel.taoren.wxapi.WXUserMessage;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.utils.VideoLogin;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the click listener for every button and link on the screen, so onClick
 * dispatches on the view id; a new clickable view needs its own case there.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * videoRL holds the playing background video and inputRL the manual login form; the "other"
     * button swaps which of the two is visible.
     */
    private RelativeLayout videoRL, inputRL;
    private EditText mobileEt, passwordEt;
    private Button loginBtn;
    private LinearLayout loginAsQQLL, loginAsSinaLL, loginAsWechatLL,
            loginAsOtherLL, linearLayout;
    private TextView registerTV, forgetPasswordTV, userAgreementTV;
    // 手动登陆
    private InputMethodManager inputMethodManager;
    /**
     * Non-cancelable progress dialog shown before each login request; the request callbacks are
     * responsible for dismissing it.
     */
    private Dialog litedialog;
    /**
     * Optional "tid" extra from the launching intent; when it is non-empty, a successful login
     * opens a detail screen for it instead of MainActivity.
     */
    private String tid;
    private PreferenceUtil pUtil;
    /**
     * Video source handed to VideoLogin each time the activity resumes.
     */
    private String path = "http://file.media.example/lovesvoAPP4-15_0.mp4";
    /**
     * Flipped on every tap of the "other" button: true means the manual form is shown and the
     * video is hidden, false the reverse.
     */
    private boolean isvideo = false; // 检查是否切换过视音频播放
    private ActivityManager mAm;
    private ImageView imgOther;
    // QQ登录 ------------------------------------------------------------------------
    public Tencent mTencent;
    public String mOpenId;

    public String mAccessToken;

    /**
     * Absolute expiry time in epoch milliseconds, derived in the QQ login callback from the
     * relative "expires_in" seconds.
     */
    public long mExpires_in;

    /**
     * Permission list requested from QQ when login() is called.
     */
    public String scope = "get_user_info,get_simple_userinfo,get_user_profile,add_share";

    /**
     * Created in onCreate on the UI thread; used to re-enable the Weibo button after a delay.
     */
    private Handler handler;

    /**
     * Checked before the Weibo profile fetch; it starts false and nothing in this class sets it.
     */
    private Boolean isHaveComplete = false;

    /**
     * Defaults to "0" when the intent has no "type" extra; after login, "1" routes tid to
     * ActDetailActivity and any other value to TopicDetailActivity.
     */
    private String mtype = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置透明状态栏和沉浸式模式(版本4.4才有效,因为版本4.4以前的System UI
        // Flags值不支持HIDE_NAVIGATION和IMMERSIVE_STICKY)
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.login_activity_2);

        // Asks the system to kill the background processes of the named package; this needs the
        // KILL_BACKGROUND_PROCESSES permission.
        mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mAm.killBackgroundProcesses("com.android.lovesports");

        // 手动登陆
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // getStringExtra returns null when the extra is absent, so tid can be null as well as
        // empty; the routing code tests for both.
        tid = getIntent() != null ? getIntent().getStringExtra("tid") : "";

        // mtype is replaced only when the intent carries the extra, so the "0" default survives
        // otherwise.
        if (getIntent() != null && getIntent().hasExtra("type")) {
            mtype = getIntent().getStringExtra("type");
        }

        pUtil = PreferenceUtil.getInstance(this);
        // -------------------------------------------------------------------------------
        // 手动登陆模块
        mobileEt = (EditText) findViewById(R.id.mobileEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        // -------------------------------------------------------------------------------
        // 用户登录模块
        imgOther = (ImageView) findViewById(R.id.img_other);
        inputRL = (RelativeLayout) findViewById(R.id.input_rl);
        // The form starts hidden with the video showing, matching the initial isvideo value of
        // false.
        inputRL.setVisibility(View.GONE);
        videoRL = (RelativeLayout) findViewById(R.id.video_rl);
        loginAsQQLL = (LinearLayout) findViewById(R.id.login_as_qq_ll);
        loginAsSinaLL = (LinearLayout) findViewById(R.id.login_as_sina_ll);
        loginAsWechatLL = (LinearLayout) findViewById(R.id.login_as_wechat_ll);
        loginAsOtherLL = (LinearLayout) findViewById(R.id.login_as_other_ll);
        loginAsQQLL.setOnClickListener(this);
        loginAsSinaLL.setOnClickListener(this);
        loginAsWechatLL.setOnClickListener(this);
        loginAsOtherLL.setOnClickListener(this);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        // The background image loads asynchronously from assets; BackgroundLoadingListener applies
        // it to linearLayout once the bitmap is ready.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("assets://login_background_2.png",
                new BackgroundLoadingListener());

        // The dialog is built once here and reused by every login path.
        initLiteDialog();
        // -------------------------------------------------------------------------------
        // 立即注册 + 忘记密码 + 用户协议
        registerTV = (TextView) findViewById(R.id.register_tv);
        forgetPasswordTV = (TextView) findViewById(R.id.forgetPassword_tv);
        userAgreementTV = (TextView) findViewById(R.id.userAgreement_tv);
        registerTV.setOnClickListener(this);
        forgetPasswordTV.setOnClickListener(this);
        userAgreementTV.setOnClickListener(this);

        // 硬件加速(登录页视频播放)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // This Handler is bound to the main thread's Looper, so delayed runnables posted to it
        // touch views safely.
        handler = new Handler();
    }

    /**
     * setCancelable(false) keeps the user from dismissing the dialog with back while a request
     * runs, so each success and failure path has to dismiss it explicitly.
     */
    private void initLiteDialog() {
        litedialog = new Dialog(this, R.style.Dialog);
        litedialog.setCancelable(false);
        litedialog.setContentView(R.layout.progress_dialog_lite);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The QQ, Weibo and WeChat buttons are disabled on tap; re-enabling two of them here lets
        // the user retry after returning from the external app. The null checks guard against
        // onResume running without these views assigned.
        if (loginAsWechatLL != null) {
            loginAsWechatLL.setEnabled(true);
        }
        if (loginAsSinaLL != null) {
            loginAsSinaLL.setEnabled(true);
        }
        // A fresh VideoLogin view is added on every resume. videoRL.getWidth() is still 0 on the
        // first resume, because no layout pass has run yet.
        VideoLogin vl = new VideoLogin();
        videoRL.addView(vl.initVideoLayout(this, path, videoRL.getWidth()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the container here pairs with the addView in onResume, so repeated pause and
        // resume cycles do not stack video views.
        videoRL.removeAllViews();
    }

    /**
     * Holds the most recent slide animation; each toggle overwrites it.
     */
    private Animation animation = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                // Both fields are trimmed before the empty check, so input made only of spaces is
                // rejected with the same toast.
                String username = mobileEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();

                if ("".equals(username) || "".equals(password)) {
                    ToastUtil.showToast(LoginActivity.this, "手机号或密码不能为空");
                    return;
                }

                // Hides the soft keyboard before the request so the progress dialog and any toast
                // are not covered.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                login(username, password);
                break;
            case R.id.login_as_other_ll:
                // Each tap inverts the mode. Example: first tap makes isvideo true and shows the
                // form; a second tap makes it false and brings the video back.
                isvideo = (!isvideo);
                if (isvideo) {
                    // 将视频动画隐藏
                    inputRL.setVisibility(View.VISIBLE);
                    imgOther.setBackgroundResource(R.drawable.login_as_other_btn_select_2);
                    // Slides the video from x offset 0 to its own width over 500 ms. With a width
                    // of 1080 px it moves 0 to 1080 px. It is set GONE immediately after the
                    // animation starts.
                    animation = new TranslateAnimation(0, videoRL.getWidth(), 0, 0); // 视频控件的从开始位置滚动到终止位置
                    animation.setDuration(500);
                    videoRL.startAnimation(animation);
                    videoRL.setVisibility(View.GONE);
                    // 再将手动登录界面显示动画
                    inputRL.setVisibility(View.VISIBLE);
                    // The form enters from one width to the right and slides to offset 0, so it
                    // appears to replace the departing video.
                    animation = new TranslateAnimation(inputRL.getWidth(), 0, 0, 0); // 手动登录控件的从开始位置滚动到终止位置
                    animation.setDuration(500);
                    inputRL.startAnimation(animation);
                } else {
                    // 将视频动画显示
                    imgOther.setBackgroundResource(R.drawable.login_as_other_btn_normal_2);
                    // Reverse direction: the video slides in from its width back to 0 and is made
                    // visible.
                    animation = new TranslateAnimation(videoRL.getWidth(), 0, 0, 0); // 视频控件的从开始位置滚动到终止位置
                    animation.setDuration(500);
                    videoRL.startAnimation(animation);
                    videoRL.setVisibility(View.VISIBLE);
                    // 再将手动登录界面隐藏动画
                    animation = new TranslateAnimation(0, inputRL.getWidth(), 0, 0); // 手动登录控件的从开始位置滚动到终止位置
                    animation.setDuration(500);
                    inputRL.startAnimation(animation);
                    inputRL.setVisibility(View.GONE);
                }
                break;
            // 立即注册，页面跳转
            case R.id.register_tv:
                // Each link opens its screen without finishing this activity, so back returns to
                // login.
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            // 忘记密码，页面跳转
            case R.id.forgetPassword_tv:
                Intent intent2 = new Intent();
                intent2.setClass(LoginActivity.this, ForgetActivity.class);
                startActivity(intent2);
                break;
            case R.id.userAgreement_tv:
                Intent intent3 = new Intent();
                intent3.setClass(LoginActivity.this, WebViewAct.class);
                // WebViewAct receives the title, the page URL and hasMore=false to display the
                // user agreement.
                intent3.putExtra("hasMore", false);
                intent3.putExtra("title", "用户协议");
                intent3.putExtra("url", "http://api.service.example/info/user");
                startActivity(intent3);
                break;
            case R.id.login_as_qq_ll:
                // The button is disabled to block repeated taps while QQ auth is open; it is
                // re-enabled on complete, error and cancel, in the not-installed branch, and not
                // in onResume.
                loginAsQQLL.setEnabled(false);
                // QQ login only proceeds when the QQ client package is installed; otherwise a
                // toast explains why and the button is re-enabled.
                if (Utils.isInstallAppByPackageName(getApplicationContext(),
                        "com.tencent.mobileqq")) {
                    // A new Tencent instance is created on every tap with this app id and the
                    // application context.
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                            getApplicationContext());

                    IUiListener listener = new BaseUiListener() {
                        @Override
                        protected void doComplete(JSONObject values) {
                            loginAsQQLL.setEnabled(true);
                            // Tokens are read only when the response carries an openid. expires_in
                            // is in seconds and is turned into an absolute time: "7200" gives now
                            // + 7,200,000 ms. Any parse failure is swallowed, leaving the previous
                            // field values in place.
                            if (values.has("openid")) {
                                try {
                                    mOpenId = values.getString("openid");
                                    mAccessToken = values.getString("access_token");
                                    mExpires_in = System.currentTimeMillis()
                                            + Long.parseLong(values
                                                    .getString("expires_in"))
                                            * 1000;
                                } catch (Exception e) {

                                }

                            }
                            // ready() requires a valid session and an openid. The simple user info
                            // is then fetched asynchronously, and BaseApiListener continues the
                            // flow with needReAuth false.
                            if (ready()) {
                                litedialog.show();
                                // The dialog shown here is dismissed by loginAsWeiBo's callbacks
                                // once the server login answers.
                                mTencent.requestAsync("user/get_simple_userinfo", null,
                                        "GET", new BaseApiListener("get_simple_userinfo",
                                                false),
                                        null);
                            }
                        }

                        @Override
                        public void onError(UiError e) {
                            loginAsQQLL.setEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                            loginAsQQLL.setEnabled(true);
                        }
                    };

                    // Starts the QQ authorization UI; its result comes back through
                    // onActivityResult, which forwards it to mTencent so this listener fires.
                    mTencent.login(this, scope, listener);
                } else {
                    loginAsQQLL.setEnabled(true);
                    ToastUtil.showToast(LoginActivity.this, "你似乎没有安装QQ呃~");
                }
                break;
            case R.id.login_as_sina_ll:
                // 规避快速点击
                loginAsSinaLL.setEnabled(false);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loginAsSinaLL.setEnabled(true);
                    }
                }, 2000);
                // Util.checkNet returning false aborts the Weibo flow with no further request.
                if (!Util.checkNet(LoginActivity.this)) {
                    return;
                }
                try {
                    // After authorization the token is read from PreferenceUtil under
                    // SINA_ACCESS_TOKEN; an empty value is treated as a failed authorization.
                    SinaWeiboUtil.getInstance(this).auth(new WeiboListener() {
                        @Override
                        public void onResult() {
                            super.onResult();
                            String token = PreferenceUtil.getInstance(LoginActivity.this).getString(
                                    "SINA_ACCESS_TOKEN", "");
                            if (TextUtils.isEmpty(token)) {
                                Toast.makeText(
                                        LoginActivity.this, "授权未成功。。",
                                        Toast.LENGTH_SHORT).show();
                            } else if (!TextUtils.isEmpty(token)) {
                                // initSinaWeibo reports through init(success); only on success are
                                // the cached Weibo fields read and used.
                                SinaWeiboUtil.getInstance(LoginActivity.this).initSinaWeibo(
                                        new WeiboListener() {
                                            @Override
                                            public void init(boolean success) {
                                                if (success) {
                                                    // expiresTime and remindIn are read only for the log
                                                    // line below; the login uses uid, userName and sex.
                                                    final long expiresTime = PreferenceUtil
                                                            .getInstance(LoginActivity.this)
                                                            .getLong(
                                                                    "SINA_EXPIRES_TIME", 0);
                                                    final String uid = PreferenceUtil.getInstance(
                                                            LoginActivity.this).getString("SINA_UID",
                                                            "");
                                                    final String userName = PreferenceUtil
                                                            .getInstance(LoginActivity.this)
                                                            .getString("SINA_USER_NAME", "");
                                                    final String remindIn = PreferenceUtil
                                                            .getInstance(LoginActivity.this)
                                                            .getString("SINA_REMIND_IN", "");
                                                    final String sex = PreferenceUtil.getInstance(
                                                            LoginActivity.this).getString(
                                                            "SINA_USER_SEX", "");
                                                    Log.v("tag",
                                                            "access_token 仍在有效期内,无需再次登录: \n"
                                                                    + "expiresTime："
                                                                    + expiresTime + "\nuid:" + uid
                                                                    + "\nuserName:" + userName
                                                                    + "\nremindIn:" + remindIn
                                                                    + "\nsex:" + sex);

                                                    // The profile request is issued from the UI thread;
                                                    // its callback reads the avatar URL from
                                                    // preferences.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isHaveComplete) {
                                                                SinaWeiboUtil
                                                                        .getInstance(getParent())
                                                                        .getuserinfo(
                                                                                Long.parseLong(uid),
                                                                                new WeiboListener() {
                                                                                    @Override
                                                                                    public void onResult() {
                                                                                        String profile_image_url = PreferenceUtil
                                                                                                .getInstance(
                                                                                                        LoginActivity.this)
                                                                                                .getString(
                                                                                                        "PREF_SINA_profile_image_url",
                                                                                                        "");

                                                                                        // loginAsWeiBo runs on a new thread with type "3"
                                                                                        // and empty province and city, so it falls back to
                                                                                        // the stored location.
                                                                                        new Thread(
                                                                                                new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        loginAsWeiBo(
                                                                                                                uid,
                                                                                                                "3",
                                                                                                                userName,
                                                                                                                profile_image_url,
                                                                                                                sex,
                                                                                                                "",
                                                                                                                "");
                                                                                                    }
                                                                                                })
                                                                                                .start();
                                                                                    }
                                                                                });
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // When init fails, a toast on the UI thread tells
                                                    // the user to bind the account again.
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(
                                                                    LoginActivity.this,
                                                                    " 新浪微博授权已过期，请重新绑定。",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            }
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case R.id.login_as_wechat_ll:
                // Disabled until the WeChat client is confirmed missing or the activity resumes,
                // to block double taps.
                loginAsWechatLL.setEnabled(false);
                if (Utils.isInstallAppByPackageName(LoginActivity.this, "com.tencent.mm")) {
                    // The factory supplies the WeChat login object. The result arrives later as a
                    // broadcast, so the receiver is registered right after starting the login.
                    LoginFactory factory = new LoginFactory();
                    Login login = factory.getTencentMMLogin(this);
                    login.login();
                    // 登录后验证Receiver
                    initWXLoginReceiver();
                } else {
                    ToastUtil.showToast(LoginActivity.this, "您还未安装微信");
                    loginAsWechatLL.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Password login: shows the dialog, builds the base parameters plus username and the
     * MD5-hashed password, and sends a GET. Success and failure are handled in the callback below,
     * which also performs the post-login routing.
     */
    private void login(String username, String password) {
        litedialog.show();
        HttpUtils httpUtils = new HttpUtils();
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("username", username);
        // The password goes to the server only as MD5.md5 of the trimmed input.
        paraMap.put("password", MD5.md5(password));
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        String uriAPI = "http://api.service.example/api_member/login";
        List<NameValuePair> pairs = params.getQueryStringParams();
        StringBuffer buf = new StringBuffer();
        for (NameValuePair nameValuePair : pairs) {
            buf.append(nameValuePair.toString() + "&");
        }
        buf.deleteCharAt(buf.length() - 1);
        // xUtils sends the request asynchronously, so this method returns at once and everything
        // else happens in the callback.
        httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any transport failure just dismisses the dialog and shows the generic
                // request-failed string.
                litedialog.dismiss();
                ToastUtil.showToast(getApplicationContext(), R.string.request_faild);
            }

            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                // 保存cookie
                Utils.saveCookie(LoginActivity.this, resp.getAllHeaders());
                String result = resp.result;
                Utils.Log("Login:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String ret = jsonObject.optString("ret");
                    String msg = jsonObject.optString("msg");
                    // A ret of "0" means success; any other value shows the server's msg text and
                    // stays on this screen.
                    if ("0".equalsIgnoreCase(ret)) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        String uid = dataObject.optString("uid");
                        AcacheRes(uid);
                        String nickname = dataObject.optString("nickname");
                        String face = dataObject.optString("face");
                        // The nickname is stored in App before loginHX, because the IM success
                        // callback reads it from there to update the chat nickname.
                        App.getInstance().setCurrentUserNick(nickname);
                        Utils.saveLoginSuccessUserInfo(getApplicationContext(), nickname, uid, face);
                        // 环信登陆
                        loginHX(uid);
                        // 根据uid来查询等级
                        getUserInfoByUid(uid);
                        // FLAG_ACTIVITY_CLEAR_TOP clears activities above the target if it is
                        // already in the task.
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // With a tid, mtype "1" opens ActDetailActivity with extra "id", and any
                        // other mtype opens TopicDetailActivity with extra "tid".
                        if (tid != null && !"".equals(tid)) {
                            if ("1".equals(mtype)) {
                                intent.setClass(LoginActivity.this, ActDetailActivity.class);
                                intent.putExtra("id", tid);
                            } else {
                                intent.setClass(LoginActivity.this, TopicDetailActivity.class);
                                intent.putExtra("tid", tid);
                            }
                            // 告诉TopicDetailActivity，它是由LoginActivity跳转过去的
                            intent.putExtra("mfrom", 1);
                        } else {
                            // 判断连入哪个activity
                            intent.setClass(LoginActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        // Finishing removes the login screen so back from the target does not
                        // return here.
                        finish();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on success, on a server error and after a JSONException, since the catch
                // block sits inside; the dialog is dismissed in each of these cases.
                litedialog.dismiss();
            }
        });
    }

    /**
     * Only onLoadingComplete acts; cancelled, failed and started events leave the layout
     * background as it is.
     */
    class BackgroundLoadingListener implements ImageLoadingListener {
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The null check keeps a failed decode from clearing the background. The
                // deprecated setter is used, with its warning suppressed.
                linearLayout.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

    /**
     * QQ授权AuthorListener接口实现
     */
    private class BaseUiListener implements IUiListener {

        /**
         * Forwards each completed response to doComplete. The base doComplete, onError and
         * onCancel do nothing, so subclasses override only what they need; the reAuth call uses
         * the base class directly.
         */
        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Shows an English toast and returns false when the QQ session is invalid or has no openid,
     * which stops the user-info request.
     */
    private boolean ready() {
        boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
        if (!ready)
            Toast.makeText(this, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
        return ready;
    }

    /**
     * Handles the QQ get_simple_userinfo reply. mScope and mNeedReAuth come from the constructor
     * and are used only for a re-authorization. Each exception callback is empty.
     */
    private class BaseApiListener implements IRequestListener {
        private String mScope = "all";
        private Boolean mNeedReAuth = false;

        public BaseApiListener(String scope, boolean needReAuth) {
            mScope = scope;
            mNeedReAuth = needReAuth;
        }

        @Override
        public void onComplete(JSONObject response, Object state) {
            doComplete(response, state);
        }

        protected void doComplete(JSONObject response, Object state) {
            try {
                // getInt throws when "ret" is missing; the outer catch then logs the stack trace
                // and the flow stops.
                int ret = response.getInt("ret");
                if (ret == 0) {
                    try {
                        String nickname = response.getString("nickname");
                        String gender = response.getString("gender");
                        Utils.Log("gender:" + gender);
                        // Gender text "男" maps to code "1"; any other value, including an empty
                        // one, maps to "2".
                        String genderCode = "2";
                        if ("男".equals(gender)) {
                            genderCode = "1";
                        }
                        // The QQ avatar URL under "figureurl_qq_2" becomes the face parameter for
                        // the server login.
                        String head = response.getString("figureurl_qq_2");
                        // Profile and token fields go to the default SharedPreferences; commit()
                        // writes synchronously before the server login is sent.
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(LoginActivity.this);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("tencent_nickname", nickname);
                        editor.putString("tencent_gender", genderCode);
                        editor.putString("tencent_uid", mOpenId);
                        editor.putString("tencent_accessToken", mAccessToken);
                        editor.putLong("tencent_expiresIn", mExpires_in);
                        editor.commit();
                        // Type "1" marks a QQ login. The empty province and city make loginAsWeiBo
                        // substitute the stored location.
                        loginAsWeiBo(mOpenId, "1", nickname, head, genderCode, "", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (ret == 100030) {
                    if (mNeedReAuth) {
                        Runnable r = new Runnable() {
                            public void run() {
                                mTencent.reAuth(LoginActivity.this, mScope,
                                        new BaseUiListener());
                            }
                        };
                        // reAuth opens UI, so it is posted to the main thread.
                        LoginActivity.this.runOnUiThread(r);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIOException(IOException e, Object state) {
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
        }

        @Override
        public void onJSONException(JSONException e, Object state) {
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e,
                Object state) {
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e,
                Object state) {
        }

        @Override
        public void onUnknowException(Exception e, Object state) {
        }

        @Override
        public void onHttpStatusException(HttpStatusException e, Object state) {
        }

        @Override
        public void onNetworkUnavailableException(NetworkUnavailableException e,
                Object state) {
        }
    }

    /**
     * Shared server login for the QQ, WeChat and Weibo flows. It sends the provider openid, type
     * code, nickname, avatar and sex by POST. On success it does the same cookie save, user
     * storage, IM login, level lookup and routing as login(). Any exception while building the
     * request is swallowed.
     */
    private void loginAsWeiBo(String openid, String type, String nickname,
            String face, String sex, String province, String city) {
        try {
            // The stored location is substituted only when both province and city are empty; if
            // either is supplied, both are sent as given.
            if ("".equals(province) && "".equals(city)) {
                // 根据APP启动页设置的地址自动登录
                province = pUtil.getString("SP_LOCATION_PROVINCE", "");
                city = pUtil.getString("SP_LOCATION_CITY", "");
            }

            HttpUtils httpUtils = new HttpUtils();
            HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
            paraMap.put("openid", openid);
            paraMap.put("type", type); // 1QQ，2微信，3微博
            paraMap.put("face", face);
            paraMap.put("sex", sex);
            paraMap.put("province", province);
            paraMap.put("city", city);
            paraMap.put("nickname", nickname);

            // The same map goes out as POST form parameters here, unlike the GET query used by
            // login().
            RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/api_member/thirdLogin", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            // Transport failure dismisses the dialog shown by the QQ or WeChat
                            // flow and shows the generic error.
                            ToastUtil.showToast(getApplicationContext(), R.string.request_faild);
                            litedialog.dismiss();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 保存cookie
                            Utils.saveCookie(LoginActivity.this, responseInfo.getAllHeaders());
                            String result = responseInfo.result;
                            Utils.Log("Login:" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String ret = jsonObject.optString("ret");
                                String msg = jsonObject.optString("msg");
                                // ret "0" is success; other codes show the server msg and leave
                                // the user on this screen.
                                if ("0".equalsIgnoreCase(ret)) {
                                    JSONObject dataObject = jsonObject.optJSONObject("data");
                                    String uid = dataObject.optString("uid");
                                    AcacheRes(uid);
                                    String nickname = dataObject.optString("nickname");
                                    dataObject.optString("isfirst");
                                    String face = dataObject.optString("face");
                                    // The nickname is stored before loginHX, since the IM success
                                    // handler reads it from App.
                                    App.getInstance().setCurrentUserNick(nickname);
                                    Utils.saveLoginSuccessUserInfo(getApplicationContext(),
                                            nickname, uid, face);
                                    // 环信登陆
                                    loginHX(uid);
                                    // 根据uid来查询等级
                                    getUserInfoByUid(uid);
                                    // 判断连入哪个activity
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    if (tid != null && !"".equals(tid)) {
                                        if ("1".equals(mtype)) {
                                            intent.setClass(LoginActivity.this,
                                                    ActDetailActivity.class);
                                            intent.putExtra("id", tid);
                                        } else {
                                            intent.setClass(LoginActivity.this,
                                                    TopicDetailActivity.class);
                                            intent.putExtra("tid", tid);
                                        }
                                        // 告诉TopicDetailActivity，它是由LoginActivity跳转过去的
                                        intent.putExtra("mfrom", 1);
                                    } else {
                                        intent.setClass(LoginActivity.this, MainActivity.class);
                                    }
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // As in login(), the dialog is dismissed after success, server error
                            // or JSON failure alike.
                            litedialog.dismiss();
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the external cache directory when external storage is mounted, and the internal
     * cache directory otherwise. getExternalCacheDir can return null, which surfaces as the
     * NullPointerException caught below.
     */
    private void AcacheRes(String uid) {
        try {
            String rootPath = Constant.LOVES_CACHE_ROOT + "YLRCache";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                rootPath = getApplicationContext().getExternalCacheDir()
                        .getAbsolutePath();
            } else {
                rootPath = getApplicationContext().getCacheDir()
                        .getAbsolutePath();
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * QQ results are forwarded only once mTencent exists, that is after a QQ tap. Results with
     * request code 32973 go to the Weibo helper's authCallBack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 32973) {
            SinaWeiboUtil.getInstance(this).authCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * A Weibo listener that checks the token, initializes Weibo, fetches the profile and calls
     * loginAsWeiBo with type "3". Unlike the inline flow, it runs the login on whatever thread
     * delivers the callback.
     */
    private WeiboListener sinaListener = new WeiboListener() {
        @Override
        public void onResult() {
            super.onResult();
            String token = PreferenceUtil.getInstance(getApplicationContext()).getString(
                    "SINA_ACCESS_TOKEN", "");
            if (TextUtils.isEmpty(token)) {
                ToastUtil.showToast(getApplicationContext(), "授权失败");
            } else {
                SinaWeiboUtil.getInstance(getApplicationContext()).initSinaWeibo(new WeiboListener() {
                    @Override
                    public void init(boolean success) {
                        super.init(success);
                        if (success) {
                            final String uid = PreferenceUtil.getInstance(
                                    getApplicationContext()).getString("SINA_UID", "");
                            final String userName = PreferenceUtil.getInstance(
                                    getApplicationContext())
                                    .getString("SINA_USER_NAME", "");
                            final String sex = PreferenceUtil.getInstance(getApplicationContext())
                                    .getString("SINA_USER_SEX", "");
                            SinaWeiboUtil.getInstance(getApplicationContext()).getuserinfo(
                                    Long.parseLong(uid), new WeiboListener() {
                                        @Override
                                        public void onResult() {
                                            super.onResult();
                                            String profile_image_url = PreferenceUtil
                                                    .getInstance(getApplicationContext())
                                                    .getString("PREF_SINA_profile_image_url", "");
                                            loginAsWeiBo(uid, "3", userName, profile_image_url, sex,
                                                    "", "");
                                        }
                                    });
                        }
                    }
                });
            }
        }
    };

    /**
     * Set each time the WeChat button starts a login, and unregistered in onDestroy when non-null.
     */
    private BroadcastReceiver wxLoginReceiver;

    /**
     * 注册接收微信登录结果的广播
     */
    private void initWXLoginReceiver() {
        // Each call builds a new receiver and overwrites the field before registering it.
        wxLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the WeChat login action is handled; its "code" extra is the input exchanged
                // for the user profile.
                if ("android.intent.action.WXLoginAction".equals(action)) {
                    Log.v("tag", "++++++++android.intent.action.WXLoginAction");
                    final String code = intent.getStringExtra("code");
                    litedialog.show();
                    // TencentMMLogin.loadUserInfo runs on a worker thread, and the server login is
                    // started from there as well.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The WeChat unionid, not an openid, is stored in mOpenId and sent
                                // to the server as "openid". Any failure is only logged, and the
                                // dialog shown above stays up.
                                WXUserMessage um = TencentMMLogin.loadUserInfo(code);
                                mOpenId = um.getUnionid();
                                Log.v("tag", "++++mOpenId++++" + mOpenId);
                                String nickname = um.getNickname();
                                String sex = um.getSex();
                                String face = um.getHeadimgurl();
                                // Type "2" marks WeChat; empty province and city fall back to the
                                // stored location.
                                loginAsWeiBo(mOpenId, "2", nickname, face, sex, "", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        };
        IntentFilter filter = new IntentFilter("android.intent.action.WXLoginAction");
        registerReceiver(wxLoginReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Only a receiver created by a WeChat tap is unregistered; with no tap the field is null
        // and nothing is done.
        if (wxLoginReceiver != null) {
            unregisterReceiver(wxLoginReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) after finishing the CacheActivity and QueenActivity
        // stacks and this activity; other keys go to the default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                CacheActivity.finishActivity();
                QueenActivity.finishActivity();
                finish();
            }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * 根据uid查询等级
     * 
     * @param uid
     */
    private void getUserInfoByUid(String uid) {
        // Level lookup after login. It sends uid as a GET parameter and stores data.user.lv under
        // SP_LOGIN_USERINFO_FOR_LV. A non-zero ret stores "1". A transport failure stores nothing,
        // so the previous value remains.
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("uid", uid);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        String uriAPI = "http://api.service.example/api_user_main/detail";
        // HttpHelper.getInstance supplies the HttpUtils used here and in loginHX; its cookie store
        // is loaded from the cookie saved by the login response.
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(LoginActivity.this));
        httpUtils.send(HttpRequest.HttpMethod.GET, uriAPI, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> resip) {
                String result = resip.result;
                Utils.Log("userinfo:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String ret = jsonObject.optString("ret");
                    if ("0".equalsIgnoreCase(ret)) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // The level is read from data.user.lv; optString yields "" when "lv" is
                        // absent.
                        JSONObject userObject = dataObject.optJSONObject("user");
                        String lv = userObject.optString("lv");
                        pUtil.saveString("SP_LOGIN_USERINFO_FOR_LV", lv);
                    } else {
                        pUtil.saveString("SP_LOGIN_USERINFO_FOR_LV", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 环信登陆
     * 
     * @param uid
     */
    private void loginHX(final String uid) {
        // IM login in two steps. It first fetches IM credentials with the session cookie, then
        // logs into EMChatManager with the app uid as username and the returned password. Failures
        // are logged, or shown as a toast when the credentials are unusable.
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(LoginActivity.this));
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.service.example/api_chat_main/user", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resip) {

                        // The body is parsed into HxUserInfo. The login proceeds only when parsing
                        // succeeded, ret is "0" and both username and password are present; the
                        // username is checked but not used.
                        final HxUserInfo hxuser = GsonTools.changeGsonToBean(resip.result,
                                HxUserInfo.class);
                        if (hxuser != null && "0".equals(hxuser.ret) && hxuser.data.username != null
                                && hxuser.data.password != null) {
                            // The IM password is stored in preferences before the IM login is
                            // attempted.
                            pUtil.saveString("SP_LOGIN_USERINFO_FOR_HXPWD",
                                    hxuser.data.password);
                            // When the helper already reports a logged-in IM session, the stored
                            // password is refreshed but no new login is made.
                            if (!YLRHXSDKHelper.getInstance().isLogined()) {
                                EMChatManager.getInstance().login(uid, hxuser.data.password,
                                        new EMCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                Utils.Log("---------IM登陆成功---------");
                                                // Credentials are kept in App for later IM use.
                                                App.getInstance().setUserName(uid);
                                                App.getInstance().setPassword(
                                                        hxuser.data.password);
                                                try {
                                                    // 加载所有本地群和会话
                                                    EMGroupManager.getInstance().loadAllGroups();
                                                    EMChatManager.getInstance()
                                                            .loadAllConversations();
                                                    App.getInstance().setIsIMAlive(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                                // The nickname stored in App by the login callbacks
                                                // is trimmed and pushed to the IM server; the
                                                // outcome is only logged.
                                                boolean updatenick = EMChatManager.getInstance()
                                                        .updateCurrentUserNick(
                                                                App.getInstance()
                                                                        .getCurrentUserNick()
                                                                        .trim());
                                                if (!updatenick) {
                                                    Log.e("LoginActivity", "update current user nick fail");
                                                } else {
                                                    EMLog.i("LoginActivity", "update current user nick succ>>" + App.getInstance()
                                                            .getCurrentUserNick());
                                                }
                                            }

                                            @Override
                                            public void onProgress(int progress, String status) {
                                            }

                                            @Override
                                            public void onError(int code, String message) {
                                                // A failed IM login marks the IM session as not
                                                // alive; the app login itself is left as it is.
                                                App.getInstance().setIsIMAlive(false);
                                                Utils.Log("---------IM登陆失败---------");
                                            }
                                        });
                            }
                        } else {
                            // Reached when the credentials response is unparseable, carries a
                            // non-zero ret or lacks a username or password.
                            ToastUtil.showToast(getApplicationContext(), "IM登陆异常");
                            Utils.Log("---------IM登陆失败---------");
                        }
                    }

                });
    }
}
