/*
 * Shows an order list with two tabs, each backed by a fresh MyBuyFragment in frameLayout whose
 * argument "t" is "my" for tab 0 and "buy" for tab 1. onCreate binds the tab headers, the back
 * button and a QR code overlay, then selects tab 0. onClick restyles the headers, giving the
 * chosen one red text and an underline, before switching the fragment. The overlay views sit in
 * public static fields that are set in onCreate and cleared in onDestroy, and onDestroy also
 * removes the activity from QueenActivity.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.fragment.MyBuyFragment;
import com.zenrerel.utils.QueenActivity;

public class OrderListActivity extends BaseActivity {

	private RelativeLayout mybuyRL, mysoldRL;
	private ImageView mybuyLineIV, mysoldLineIV;
	private TextView mybuyTV, mysoldTV;
	private Button backBtn;
	private TextView titleTV;
	// 二维码
	public static RelativeLayout qrcodeRL;
	public static ImageView qrcodeIV;
	public static ImageView qrdelBtn;

	private MyBuyFragment myBuyFragment;
	private Bundle bundle;

	private FragmentManager fragmentManager;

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
		// Clearing the static references keeps them from holding views of a destroyed activity.
		qrcodeRL = null;
		qrcodeIV = null;
		qrdelBtn = null;
		QueenActivity.finishSingleActivity(OrderListActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist_activity);

		// 添加到控制类，方便管理
		QueenActivity.addActivity(OrderListActivity.this);

		mybuyRL = (RelativeLayout) findViewById(R.id.mybuy_rl);
		mybuyLineIV = (ImageView) findViewById(R.id.mybuy_line_iv);
		mybuyTV = (TextView) findViewById(R.id.mybuy_tv);

		mysoldRL = (RelativeLayout) findViewById(R.id.mysold_rl);
		mysoldLineIV = (ImageView) findViewById(R.id.mysold_line_iv);
		mysoldTV = (TextView) findViewById(R.id.mysold_tv);

		mybuyRL.setOnClickListener(this);
		mysoldRL.setOnClickListener(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("订单列表");
		qrcodeRL = (RelativeLayout) findViewById(R.id.qr_code_rl);
		// 拦截二维码层的触摸事件
		qrcodeRL.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the overlay, so touches never reach the
				// views beneath it.
				return true;
			}
		});
		qrcodeIV = (ImageView) findViewById(R.id.qr_code_iv);
		qrdelBtn = (ImageView) findViewById(R.id.qr_del_btn);
		fragmentManager = getSupportFragmentManager();
		// 第一次启动时选中第0个tab
		setSelectionTab(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mybuyRL) {
			mybuyLineIV.setBackgroundResource(R.drawable.userinfo_detail_bottom_bar_selelct_line);
			// Removing the other tab's underline and greying its text leaves exactly one header
			// marked as selected.
			mysoldLineIV.setBackgroundDrawable(null);
			mybuyTV.setTextColor(getResources().getColor(R.color.text_color_red));
			mysoldTV.setTextColor(getResources().getColor(R.color.text_color_mid));
			setSelectionTab(0);
		} else if (v == mysoldRL) {
			mysoldLineIV.setBackgroundResource(R.drawable.userinfo_detail_bottom_bar_selelct_line);
			mybuyLineIV.setBackgroundDrawable(null);
			mysoldTV.setTextColor(getResources().getColor(R.color.text_color_red));
			mybuyTV.setTextColor(getResources().getColor(R.color.text_color_mid));
			setSelectionTab(1);
		} else if (v == backBtn) {
			onBackPressed();
		}
	}

	/**
	 * 设置菜单Tab
	 * 
	 * @param index
	 */
	private void setSelectionTab(int index) {
		// Each call replaces the container content with a brand-new fragment, so switching tabs,
		// or tapping the current tab again, rebuilds the list instead of reusing it.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (index) {
		case 0:
			myBuyFragment = new MyBuyFragment();
			bundle = new Bundle();
			// The only difference between the tabs is the "t" argument: "my" here and "buy" below.
			bundle.putString("t", "my");
			myBuyFragment.setArguments(bundle);
			transaction.replace(R.id.frameLayout, myBuyFragment);
			transaction.commitAllowingStateLoss();
			break;
		case 1:
			myBuyFragment = new MyBuyFragment();
			bundle = new Bundle();
			bundle.putString("t", "buy");
			myBuyFragment.setArguments(bundle);
			transaction.replace(R.id.frameLayout, myBuyFragment);
			transaction.commitAllowingStateLoss();
			break;
		// Any other index commits nothing, so the transaction is dropped.
		default:
			break;
		}
	}
}
