/*
 * Wallet screen with two tabs, income and expense records and withdrawal records, whose page is
 * shown in wallet_content_fl, plus a button that opens BankListActivity. onClick picks its action
 * by comparing the clicked view with the stored fields, so each clickable view must be the same
 * object kept in them. The screen opens on the records tab and is registered with QueenActivity
 * while it is alive.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenrerel.fragment.CapRecordFragment;
import com.zenrerel.fragment.WithdrawFragment;
import com.zenrerel.utils.QueenActivity;

/**
 * 钱包：收支记录（可提现）和提现记录两个标签，右上角进银行卡管理
 */
public class WalletActivity extends BaseActivity {

	private View backBtn;
	private TextView titleTV;
	private View bankBtn;
	private TextView recordTab, withdrawTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity);
		QueenActivity.addActivity(this);
		backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.wallet_title);
		bankBtn = findViewById(R.id.wallet_bank_tv);
		bankBtn.setOnClickListener(this);
		recordTab = (TextView) findViewById(R.id.wallet_tab_record);
		withdrawTab = (TextView) findViewById(R.id.wallet_tab_withdraw);
		recordTab.setOnClickListener(this);
		withdrawTab.setOnClickListener(this);
		// This starts on the records tab. onCreate runs it on recreation too, so the replace swaps
		// out any restored page.
		selectTab(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == bankBtn) {
			startActivity(new Intent(this, BankListActivity.class));
		} else if (v == recordTab) {
			selectTab(false);
		} else if (v == withdrawTab) {
			selectTab(true);
		}
	}

	/**
	 * 每次切换都新建该页（同 ScoreActivity），提现后再看提现记录时是最新的
	 */
	private void selectTab(boolean withdraw) {
		// The chosen tab is red and the other one takes the mid text colour; for example,
		// selectTab(true) makes withdrawTab red and recordTab mid.
		recordTab.setTextColor(getResources().getColor(withdraw ? R.color.text_color_mid : R.color.color_red));
		withdrawTab.setTextColor(getResources().getColor(withdraw ? R.color.color_red : R.color.text_color_mid));
		Fragment page = withdraw ? new WithdrawFragment() : new CapRecordFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.wallet_content_fl, page);
		ft.commitAllowingStateLoss();
	}
}
