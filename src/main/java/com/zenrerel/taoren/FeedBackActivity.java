/*
 * Takes feedback text and, if it is non-blank after trimming, shows a confirmation toast and
 * closes. The text is only checked for emptiness and goes nowhere else in this code.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;

/**
 * 意见反馈：填写内容后发送。没有反馈接口，内容只在本机确认收到。
 */
public class FeedBackActivity extends BaseActivity {

	private View backBtn;
	private TextView titleTV;
	private EditText contentEt;
	private View sendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		QueenActivity.addActivity(this);
		backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.activity_title_feedback);
		contentEt = (EditText) findViewById(R.id.feedback_content_et);
		sendBtn = findViewById(R.id.feedback_send_btn);
		sendBtn.setOnClickListener(this);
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
		} else if (v == sendBtn) {
			// Whitespace-only input counts as empty and keeps the screen open.
			if (TextUtils.isEmpty(contentEt.getText().toString().trim())) {
				ToastUtil.showToast(this, R.string.feedback_empty);
				return;
			}
			ToastUtil.showToast(this, R.string.feedback_received);
			finish();
		}
	}
}
