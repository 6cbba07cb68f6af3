/*
 * Shows the user's bank cards in a list fetched from the banklist endpoint, with a footer row that
 * opens CardBindActivity to add a card. onCreate builds the views before requesting data, and each
 * successful response reaches parseData, which installs a fresh adapter on bank_lv. Returning from
 * CardBindActivity with RESULT_OK for request code 100 runs initData again, so a newly bound card
 * appears through a full refetch rather than a local insert.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.adapter.BankListAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.BankListBean;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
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
 * >  银行卡列表
 *
 * <p>
 * 类: BankListActivity <br>
 * 包： com.zenrerel.taoren <br>
 *
 */
public class BankListActivity extends BaseActivity {

    private TextView add_bank;
    private View backBtn;
    private TextView titleTV;
    /**
     * Holds the last parsed response; it is replaced on every parse, even when ret reports an
     * error.
     */
    private BankListBean bankListBean;
    private ListView bank_lv;
    private BankListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banklist_activity);
        QueenActivity.addActivity(this);
        // initView runs first so bank_lv and its footer already exist when the asynchronous
        // response is parsed.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {

        // Hands this activity to QueenActivity before BaseActivity.onDestroy unregisters the close
        // receiver.
        QueenActivity.finishSingleActivity(this);
        super.onDestroy();
    }

    private void initData() {
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        // Sets the cookie store from Utils.getCookie on the client before sending, so the request
        // carries those cookies.
        httpUtils.configCookieStore(Utils.getCookie(this));
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.app.example/api_user_capital/banklist", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String error) {
                        // On failure only a toast appears; the list keeps its current adapter, or
                        // stays empty on the first load.
                        ToastUtil.showToast(BankListActivity.this, R.string.request_faild);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String result = response.result;
                        Utils.Log("API_BANKLIST data :" + result);
                        parseData(result);
                    }
                });
    }

    private void parseData(String result) {
        // When this yields null, neither the list nor a toast changes.
        bankListBean = GsonTools.changeGsonToBean(result, BankListBean.class);
        if (bankListBean != null) {
            // The string comparison is written with the literal first, so a null ret counts as an
            // error instead of throwing; any value other than "0" shows msg and leaves the current
            // adapter in place.
            if ("0".equals(bankListBean.ret)) {
                // A new adapter is built on each success, so a refetch after adding a card
                // replaces the whole list.
                adapter = new BankListAdapter(this, bankListBean.data.list);
                bank_lv.setAdapter(adapter);
            } else {
                ToastUtil.showToast(this, bankListBean.msg);
            }
        }
    }

    private void initView() {
        //添加标题栏
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.top_title_tv);
        titleTV.setText("银行卡");
        //end

        //银行卡管理列表
        bank_lv = (ListView) findViewById(R.id.bank_lv);
        //实现bank_lv中的footView
        TextView tView = new TextView(BankListActivity.this);
        // AbsListView.LayoutParams is the type a ListView row needs; the row fills the width and
        // is 50 dip tall after DisplayUtil.dip2px.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(BankListActivity.this, 50f));
        tView.setBackgroundResource(R.drawable.item_mid_background);
        tView.setTextSize(18f);
        tView.setTextColor(getResources().getColor(R.color.lightblack));
        tView.setGravity(Gravity.CENTER_VERTICAL);
        tView.setPadding(DisplayUtil.dip2px(BankListActivity.this, 20), 0, 0, 0);
        tView.setText("+ 添加银行卡");
        tView.setLayoutParams(params);
        // The footer is added here, before parseData ever sets an adapter, which older Android
        // versions require for footer views.
        bank_lv.addFooterView(tView);
        tView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult checks to decide on a refetch.
                startActivityForResult(new Intent(BankListActivity.this, CardBindActivity.class), 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only backBtn is given this listener; the footer row has its own.
        if (v == backBtn) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions must hold, so a cancelled bind or any other request code triggers no
        // refetch.
        if (resultCode == RESULT_OK && requestCode == 100) {
            initData();
        }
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
