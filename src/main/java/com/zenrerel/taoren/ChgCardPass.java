/*
 * Changes the user's withdrawal password: the screen collects the current and new passwords,
 * rejects either one if empty, hashes both with MD5.md5 and sends them as a GET request carrying
 * the session cookie. A reply whose ret is "0" counts as success and closes the screen, while any
 * other ret shows the server's msg. A text toggle switches only the new-password field between
 * masked and visible input. Every click that gets past validation ends by hiding the soft
 * keyboard.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

/**
 * 修改提现密码
 * 
 */
public class ChgCardPass extends BaseActivity {
    private Button submit_btn;
    private View backBtn;
    private TextView titleTV;
    private EditText pwd;// 旧提现密码
    private EditText txpwd_et;// 新提现密码
    /**
     * True while the new password is masked; the toggle flips it before checking, so starting true
     * makes the first tap reveal the text.
     */
    private boolean isshowpsw = true;
    private TextView showPassword;
    private InputMethodManager inputMethodManager;

    protected NormalBean normalBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chg_cardpass_activity);
        QueenActivity.addActivity(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initView();
        // Opens the soft keyboard once the views exist so typing can start straight away.
        inputMethodManager.toggleSoftInput(2, 0);
    }

    @Override
    protected void onDestroy() {
        QueenActivity.finishSingleActivity(this);
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.top_title_tv);
        titleTV.setText("修改提现密码");

        pwd = (EditText) findViewById(R.id.editText1);
        txpwd_et = (EditText) findViewById(R.id.txpwd_et);
        showPassword = (TextView) findViewById(R.id.show_password_tx);
        showPassword.setOnClickListener(this);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
            
        } else if (v == submit_btn) {
            // The old password is checked first, then the new one, and each failure returns early,
            // which also skips the keyboard hiding at the end of this method.
            String pass = pwd.getText().toString();
            if (Utils.isEmpty(pass)) {
                ToastUtil.showToast(this, "请输入原始密码");
                return;
            }
            String newpass = txpwd_et.getText().toString();
            if (Utils.isEmpty(newpass)) {
                ToastUtil.showToast(this, "请输入新密码");
                return;
            }
            // Both values are hashed before changePass builds the request, so the parameters carry
            // digests rather than the typed text.
            changePass(MD5.md5(pass), MD5.md5(newpass));
            
        } else if (v == showPassword) {
            isshowpsw = !isshowpsw;
            if (isshowpsw) {
                txpwd_et.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassword.setText(R.string.activity_item_show_password);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                Selection.setSelection(txpwd_et.getText(), txpwd_et.getText()
                        .length());
            } else {
                txpwd_et.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPassword.setText(R.string.activity_item_hidn_password);
                Selection.setSelection(txpwd_et.getText(), txpwd_et.getText()
                        .length());
            }
        }
        // Runs after whichever branch handled the click, including the back button, so the
        // keyboard is dismissed before leaving.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    
    private void changePass(String pass,String newpass) {
        // Starts from the shared base parameters and adds the two hashed values as "password" and
        // "newpassword".
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("password", pass);
        paraMap.put("newpassword", newpass);

        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        // The stored login cookie is attached to the shared HttpUtils instance so the request is
        // tied to the current session.
        httpUtils.configCookieStore(Utils.getCookie(this));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample.example/api_user_capital/password", params,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtil.showToast(ChgCardPass.this, R.string.request_faild);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String data = responseInfo.result;
                Utils.Log("API_CHGDRWAL_PASSWORD data "
                        + data);
                normalBean = GsonTools.changeGsonToBean(data,
                        NormalBean.class);
                // A null bean means the body could not be parsed into NormalBean, so a generic
                // error is shown instead of reading ret.
                if (normalBean == null) {
                    ToastUtil.showToast(ChgCardPass.this, "系统异常,请稍后再试！");
                    return;
                }
                // Putting the literal first avoids a NullPointerException when ret is absent from
                // the reply.
                if ("0".equals(normalBean.ret)) {
                    ToastUtil.showToast(ChgCardPass.this, "密码修改成功");
                    finish();
                } else {
                    ToastUtil.showToast(ChgCardPass.this, normalBean.msg);
                }
            }
        });
        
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
