/*
 * Small red label, hidden at first; show makes it visible and hide(true) starts a 200 ms alpha
 * fade before setting it gone.
 */
package com.zenrerel.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * 小红点：显示未读数，hide(true) 时淡出
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		// Size 10 is in scaled pixels, the unit setTextSize(float) uses.
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide(boolean animate) {
		if (animate) {
			AlphaAnimation fade = new AlphaAnimation(1f, 0f);
			fade.setDuration(200);
			startAnimation(fade);
		}
		setVisibility(View.GONE);
	}
}
