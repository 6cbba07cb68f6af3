/*
 * Shows a centred message that no camera is available to scan QR codes, and sets the result to
 * cancelled so any caller that started it for a result gets RESULT_CANCELED.
 */
package com.zenrerel.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 扫描二维码。扫码要用摄像头：这里没有摄像头预览（设备的替身），只提示无法扫码。
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tip = new TextView(this);
		tip.setGravity(Gravity.CENTER);
		tip.setText("没有可用的摄像头，无法扫描二维码");
		setContentView(tip);
		setResult(RESULT_CANCELED);
	}
}
