package com.zenrerel.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrerel.effectimage.camera.VideoSelectActivity;
import com.zenrerel.taoren.BaseActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.Utils;

/**
 * Video recorder. Recording needs the camera, a device that is not available here, so the screen
 * says so and ends with RESULT_CANCELED. "选择视频" opens VideoSelectActivity with the same ids
 * (and "TaoRen"); its result goes straight to whoever started this screen for a result.
 * Extras read: "loveId", "actId" (String), "TaoRen" (int, 0 = return the video to the caller).
 */
public class FFmpegRecorderActivity extends BaseActivity {

	private String loveId = "";
	private String actId = "";

	private Button selectBtn;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("loveId"))
			loveId = getIntent().getStringExtra("loveId");
		if (getIntent().hasExtra("actId"))
			actId = getIntent().getStringExtra("actId");
		setResult(RESULT_CANCELED);
		initview();
	}

	private void initview() {
		int pad = Utils.dipToPx(this, 24);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);

		TextView tipTV = new TextView(this);
		tipTV.setGravity(Gravity.CENTER);
		tipTV.setText("没有可用的摄像头，无法录制视频");
		root.addView(tipTV);

		selectBtn = new Button(this);
		selectBtn.setText(R.string.select_video);
		selectBtn.setOnClickListener(this);
		root.addView(selectBtn);

		backBtn = new Button(this);
		backBtn.setText("返回");
		backBtn.setOnClickListener(this);
		root.addView(backBtn);

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == selectBtn) {
			// VideoSelectActivity reads its ids in lower case
			Intent intent = new Intent(this, VideoSelectActivity.class);
			intent.putExtra("loveid", loveId);
			intent.putExtra("actid", actId);
			if (getIntent().hasExtra("TaoRen"))
				intent.putExtra("TaoRen", getIntent().getIntExtra("TaoRen", 1));
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		} else if (v == backBtn) {
			finish();
		}
	}
}
