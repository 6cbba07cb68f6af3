/*
 * Lets the user request a withdrawal. On creation it sends a GET request with the stored cookie,
 * then fills the amount hint and the bank Spinner from the reply, keeping a map from bank name to
 * bank id. isAvlb records whether at least one card came back. While it is false, the submit,
 * change-password and forgot-password actions open CardBindActivity with request code 100, and a
 * RESULT_OK from it loads the data again. Submitting sends the chosen bank id, the trimmed amount
 * and the hashed password in a second GET request; on ret "0" the activity returns RESULT_OK and
 * finishes.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.GetWithBean;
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

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawalActivity extends BaseActivity{

	private Button backBtn;
	private TextView titleTV;
	/**显示或者隐藏密码**/
	private TextView showPassword;
	/**忘记提现密码**/
	private TextView fgt_pass;
	/**修改提现密码**/
	private TextView chg_pass;
	private Button submit_btn;
	private EditText drawalcount_et,txpwd_et;
	private Spinner banklist;
	private GetWithBean getWithBean;
	protected NormalBean normalBean;
	/**是否已经绑定银行**/
	private boolean isAvlb = false;
	/**是否显示密码**/
	private boolean isshowpsw = true;
	/**
	 * The order of names here is the order of the Spinner entries.
	 */
	private ArrayList<String> banks = new ArrayList<String>();
	/**用于存储，bankName--bankid**/
	private HashMap<String, String> bmap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_activity);
		QueenActivity.addActivity(this);
		// initView must run first because parseData writes to the views it looks up.
		initView();
		initData();
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	QueenActivity.finishSingleActivity(this);
    }
	
	private void initData(){
	    HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        // Uses the stored cookie so the request is made for the logged-in user.
        httpUtils.configCookieStore(Utils.getCookie(this));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shopapp.example/api_user_capital/getwith", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure nothing is parsed, so isAvlb stays false and the Spinner stays empty.
                ToastUtil.showToast(WithdrawalActivity.this, R.string.request_faild);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                Utils.Log("API_GETWITH data :" + result);
                parseData(result);
            }
        });
	}

	private void parseData(String result) {
	   // If the reply can't be turned into a bean, no branch runs and the screen stays unchanged.
	   getWithBean = GsonTools.changeGsonToBean(result, GetWithBean.class);
	   if(getWithBean != null){
	       if("0".equals(getWithBean.ret)){
	           // For example, a withdraw value of "120.50" gives the hint "可提现金额120.50元".
	           drawalcount_et.setHint("可提现金额"+getWithBean.data.withdraw+"元");
	           
	           // If the reply lists no cards, isAvlb is false and the adapter below is set with an
	           // empty list.
	           if(getWithBean.data.bank.size() > 0){
	               isAvlb = true;
	               for(int i=0;i<getWithBean.data.bank.size();i++){
	                   banks.add(getWithBean.data.bank.get(i).bank);
	                   bmap.put(getWithBean.data.bank.get(i).bank, getWithBean.data.bank.get(i).id);
	               }
	           }else{
	               isAvlb = false;
	           }
	           ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,banks);
	           banklist.setAdapter(adapter);
	           
	       }else{
	           ToastUtil.showToast(this, getWithBean.msg);
	           isAvlb = false;
	       }
	   }
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("收入提现");
		showPassword = (TextView) findViewById(R.id.show_password_tx);
		showPassword.setOnClickListener(this);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		
		txpwd_et = (EditText) findViewById(R.id.txpwd_et);
		drawalcount_et = (EditText) findViewById(R.id.drawalcount_et);
		
		banklist = (Spinner) findViewById(R.id.banklist_spinner);
		
		chg_pass = (TextView) findViewById(R.id.chg_pass);
		fgt_pass = (TextView) findViewById(R.id.fgt_pass);
		
		chg_pass.setOnClickListener(this);
		fgt_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == backBtn){
			finish();
		}else if(v == submit_btn){//申请提现
		    if(!isAvlb){
		        ToastUtil.showToast(this, "您还未绑定银行卡");
		        startActivityForResult(new Intent(this,CardBindActivity.class),100);
		    }else{
		        // Maps the selected Spinner name back to its bank id through bmap.
		        String bankstr = banklist.getSelectedItem().toString();
		        String bankid = bmap.get(bankstr);
		        // The amount is only trimmed; the reply's ret and msg decide whether it is
		        // accepted.
		        String money = drawalcount_et.getText().toString().trim();
		        String password = txpwd_et.getText().toString();
		        
		        // The password typed by the user goes through MD5.md5 before it is put into the
		        // request.
		        doDrawal(bankid,money,MD5.md5(password));
		    }
		}else if(v == showPassword){//是否显示密码
			isshowpsw = !isshowpsw;
			if(isshowpsw){
			    txpwd_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    showPassword.setText(R.string.activity_item_show_password);
				// Puts the cursor back at the end of the text after the input type changes.
				Selection.setSelection(txpwd_et.getText(),txpwd_et.getText().length());
			}else{
			    txpwd_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPassword.setText(R.string.activity_item_hidn_password);
				Selection.setSelection(txpwd_et.getText(),txpwd_et.getText().length());
			}
		}else if(v == chg_pass){//更改提现密码
	        if(!isAvlb){
                ToastUtil.showToast(this, "您还未绑定银行卡");
                startActivityForResult(new Intent(this,CardBindActivity.class),100);
            }else{
                startActivity(new Intent(this,ChgCardPass.class));
            }
		}else if(v == fgt_pass){//忘记提现密码
	        if(!isAvlb){
	            ToastUtil.showToast(this, "您还未绑定银行卡");
	            startActivityForResult(new Intent(this,CardBindActivity.class),100);
	        }else{
	            // Sends the currently selected card's id as "bid" so the password reset targets
	            // that card.
	            String bankstr = banklist.getSelectedItem().toString();
                String bankid = bmap.get(bankstr);
                Intent i = new Intent(this,FindDrawalPassActivity.class);
                i.putExtra("bid", bankid);
                startActivity(i);
	        }
		}
	}
	
	/**
	 * 提交提现申请
	 * 
	 * @param bankid 银行id
	 * @param money 提现金额
	 * @param pass 提现密码
	 * */
	private void doDrawal(String bankid,String money,String pass){
	    HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
	    // Adds the bank id, amount and hashed password to the base parameters from
	    // RequestParamsUtils.
	    paraMap.put("bid", bankid);
	    paraMap.put("money", money);
	    paraMap.put("password", pass);
	    RequestParams params = RequestParamsUtils.getGetParamas( paraMap);
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(this));
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shopapp.example/api_user_capital/dowith", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(WithdrawalActivity.this, R.string.request_faild);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                Utils.Log("API_DOBANK data " + result);
                normalBean = GsonTools.changeGsonToBean(result, NormalBean.class);
                // An unparseable reply shows a generic error and keeps the screen open.
                if(normalBean == null){
                    ToastUtil.showToast(WithdrawalActivity.this, "系统异常,请稍后再试");
                    return;
                }
                if("0".equals(normalBean.ret)){
                    ToastUtil.showToast(WithdrawalActivity.this, "恭喜！您的提现24小时内到帐");
                    // Tells the caller the withdrawal was accepted before closing.
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    ToastUtil.showToast(WithdrawalActivity.this, normalBean.msg);
                }
            }
        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a successful return from the card-binding screen opened with code 100 reloads the
	    // withdrawal data.
	    if(resultCode == Activity.RESULT_OK
	            &&requestCode==100){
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
