/*
 * Shows a bank-card binding form. initData first GETs the user's bank list and a first-binding
 * flag with the stored cookie. A successful reply sets isloadSucc and isOne and fills the bank
 * spinner. For a repeat binding it hides the ID and password rows and locks the holder name to the
 * returned real name. Submitting checks isloadSucc, validates the fields (ID and withdrawal
 * password only when isOne), and calls bindNewCard. bindNewCard POSTs the data and, when ret is
 * "0", sets RESULT_OK and closes. Focus listeners on the ID and card fields give early warnings
 * but block nothing.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.CapBankBean;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.utils.CardAuthUtils;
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

import java.util.ArrayList;
import java.util.HashMap;

public class CardBindActivity extends BaseActivity {

    private Button backBtn;
    private TextView titleTV;
    private EditText carduser_et, identify_et, cardnum_et, txpwd_et;
    private Button submit_btn;
    private RelativeLayout identify_rl, txpwd_rl;
    private TextView show_password;
    /**
     * Parsed reply of the bind POST, replaced on each submit.
     */
    protected NormalBean normalBean;
    protected CapBankBean capBankBean;// 获取银行列表
    /**
     * Set by initData. It decides both which checks submit runs and whether realname, idcard and
     * password are sent.
     */
    private boolean isOne = false;// 首次绑定
    /**
     * Gate for submit. It stays false until the bank-list reply parses with ret "0", so a failed
     * or unparsable load blocks binding.
     */
    private boolean isloadSucc = false;
    private Spinner banklist;
    /**
     * True means the password field is masked. It starts true, so the first tap on the toggle
     * reveals the text.
     */
    private boolean isshowpsw = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardbind_activity);
        QueenActivity.addActivity(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Leaves the QueenActivity registry before the base class tears down.
        QueenActivity.finishSingleActivity(this);
        super.onDestroy();
    }

    private void initData() {
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();

        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

        HttpUtils httpUtils = HttpHelper.getInstance();
        // The cookie store from Utils.getCookie attaches the user's session to the request.
        httpUtils.configCookieStore(Utils.getCookie(CardBindActivity.this));
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.sample.example/api_user_capital/bank",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        isloadSucc = false;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        Utils.Log("API_CAPITAL_BANK data " + result );
                        capBankBean = GsonTools.changeGsonToBean(result,
                                CapBankBean.class);
                        // A reply that doesn't parse into a bean changes nothing, so isloadSucc
                        // keeps its previous value and the form stays locked.
                        if (capBankBean != null) {
                            if ("0".equals(capBankBean.ret)) {
                                isloadSucc = true;
                                // 非首次绑定
                                if ("0".equals(capBankBean.data.isone)) {
                                    identify_rl.setVisibility(View.GONE);
                                    txpwd_rl.setVisibility(View.GONE);
                                    carduser_et
                                            .setText(capBankBean.data.realname);
                                    carduser_et.setEnabled(false);
                                    isOne = false;

                                } else {// 首次绑定
                                    identify_rl.setVisibility(View.VISIBLE);
                                    txpwd_rl.setVisibility(View.VISIBLE);
                                    isOne = true;
                                }

                                initBankList(capBankBean.data.bank);

                            } else {
                                ToastUtil.showToast(CardBindActivity.this,
                                        capBankBean.msg);
                                isloadSucc = false;
                            }
                        }

                    }

                });

    }

    private void initBankList(ArrayList<String> bank) {

        // The spinner shows the server's bank names in the order received, and submit reads the
        // selected entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                CardBindActivity.this,
                android.R.layout.simple_spinner_dropdown_item, bank);
        banklist.setAdapter(adapter);
    }

    private void initView() {
        backBtn = (Button) this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTV = (TextView) this.findViewById(R.id.top_title_tv);
        titleTV.setText("银行卡绑定");

        carduser_et = (EditText) this.findViewById(R.id.carduser_et);
        identify_et = (EditText) this.findViewById(R.id.identify_et);
        // Checks the ID number only when the field loses focus and is not empty, and only warns
        // with a toast. Submit repeats the check and blocks there.
        identify_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 失去焦点
                if (!hasFocus) {
                    String id = identify_et.getText().toString().trim();
                    if (id != null && !"".equals(id)) {
                        if (!CardAuthUtils.isValidatedAllIdcard(id)) {
                            ToastUtil.showToast(CardBindActivity.this,
                                    "身份证号不存在或输入有误");
                        }
                    }
                }
            }
        });

        cardnum_et = (EditText) this.findViewById(R.id.cardnum_et);
        // The same blur-time warning for the card number, checked with
        // CardAuthUtils.checkBankCard. Submit enforces it.
        cardnum_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 失去焦点
                if (!hasFocus) {
                    String cardnum = cardnum_et.getText().toString().trim();
                    if (cardnum != null && !"".equals(cardnum)) {
                        if (!CardAuthUtils.checkBankCard(cardnum)) {
                            ToastUtil.showToast(CardBindActivity.this, "银行卡号输入有误");
                        }
                    }
                }
            }
        });

        txpwd_et = (EditText) this.findViewById(R.id.txpwd_et);

        identify_rl = (RelativeLayout) this.findViewById(R.id.identify_rl);
        txpwd_rl = (RelativeLayout) this.findViewById(R.id.txpwd_rl);
        show_password = (TextView) this.findViewById(R.id.show_password_tx);
        show_password.setOnClickListener(this);
        submit_btn = (Button) this.findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

        banklist = (Spinner) this.findViewById(R.id.banklist_spinner);

    }

    @Override
    public void onClick(View v) {

        if (v == backBtn) {
            finish();

        } else if (v == show_password) {
            // Switches between masked and visible password input and updates the label.
            // setSelection puts the cursor back at the end after the input type changes.
            isshowpsw = !isshowpsw;
            if (isshowpsw) {
                txpwd_et.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                show_password.setText(R.string.activity_item_show_password);
                Selection.setSelection(txpwd_et.getText(),
                        txpwd_et.getText().length());

            } else {
                txpwd_et.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                show_password.setText(R.string.activity_item_hidn_password);
                Selection.setSelection(txpwd_et.getText(),
                        txpwd_et.getText().length());
            }

        } else if (v == submit_btn) {
            // Stops submission when initData has not loaded successfully, since isOne and the bank
            // list would not be known.
            if (!isloadSucc) {
                ToastUtil.showToast(CardBindActivity.this, "初始化数据异常，请退出当前页面后重试");
                return;
            }

            // 持卡人
            String realUser = carduser_et.getText().toString().trim();
            if (Utils.isEmpty(realUser)) {
                ToastUtil.showToast(CardBindActivity.this, "持卡人不能空");
                return;
            }

            String id = identify_et.getText().toString().trim();
            // The password is not trimmed, so spaces are kept and a password made only of spaces
            // still counts as entered.
            String pwd = txpwd_et.getText().toString();
            // Only a first binding requires a valid ID number and a new withdrawal password. A
            // repeat binding skips both checks.
            if (isOne) {

                // 身份证号
                if (Utils.isEmpty(id)) {
                    ToastUtil.showToast(CardBindActivity.this, "请输入身份证号");
                    return;
                }

                if (!CardAuthUtils.isValidatedAllIdcard(id)) {
                    ToastUtil.showToast(CardBindActivity.this, "身份证号不存在或输入有误");
                    return;
                }

                if (Utils.isEmpty(pwd)) {
                    ToastUtil.showToast(CardBindActivity.this, "首次绑定请设置提现密码");
                    return;
                }
            }

            // 银行卡号
            String cardnum = cardnum_et.getText().toString().trim();
            if (Utils.isEmpty(cardnum)) {
                ToastUtil.showToast(CardBindActivity.this, "银行卡号不能为空");
                return;
            }

            if (!CardAuthUtils.checkBankCard(cardnum)) {
                ToastUtil.showToast(CardBindActivity.this, "银行卡号输入有误");
                return;
            }

            // The bank name is the spinner's current entry, which defaults to the first loaded
            // name.
            String bank = banklist.getSelectedItem().toString();
            if (Utils.isEmpty(bank)) {
                ToastUtil.showToast(CardBindActivity.this, "银行名称加载有误...");
                return;
            }
            bindNewCard(realUser, id, cardnum, bank, pwd);

        }
    }

    /**
     * bank_name and account are always sent. realname, idcard and the MD5 hash of the password are
     * added only when isOne, so the plain password never goes into the request.
     */
    private void bindNewCard(String realname, String idcard, String account,
            String bank_name, String password) {

        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();

        paraMap.put("bank_name", bank_name);
        paraMap.put("account", account);
        if (isOne) {
            paraMap.put("realname", realname);
            paraMap.put("idcard", idcard);
            paraMap.put("password",
                    MD5.md5(password));
        }

        RequestParams params = RequestParamsUtils.getPostParamas(paraMap);

        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(CardBindActivity.this));
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.sample.example/api_user_capital/dobank", params,
                new RequestCallBack<String>() {

                    // Network failures show a generic toast, and the form stays open for a retry.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtil.showToast(CardBindActivity.this,
                                R.string.request_faild);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        Utils.Log("API_DOBANK data " + result);
                        normalBean = GsonTools.changeGsonToBean(result,
                                NormalBean.class);
                        // An unparsable reply is shown as a system error without closing the
                        // screen.
                        if (normalBean == null) {
                            ToastUtil
                                    .showToast(CardBindActivity.this, "系统异常,请稍后再试");
                            return;
                        }
                        // On ret "0" the caller gets RESULT_OK and the screen closes. Any other
                        // ret shows the server's msg and keeps the input for correction.
                        if ("0".equals(normalBean.ret)) {
                            ToastUtil.showToast(CardBindActivity.this,
                                    "恭喜！绑定成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(CardBindActivity.this,
                                    normalBean.msg);
                        }
                    }
                });
    }

    protected void onResume() {
        super.onResume();
    };

    protected void onPause() {
        super.onPause();
    };

}
