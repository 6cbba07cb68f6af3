/*
 * Builds a dialog in code with an optional title, message and up to two buttons. The Builder
 * collects texts and listeners, and create assembles a rounded white vertical panel from whatever
 * was set, skipping parts left null, then sizes the window to four fifths of the screen width.
 */
package com.zenrerel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框: 标题、内容、确定/取消按钮, 界面在代码里搭建.
 */
public class LovesDialog extends Dialog {

	public LovesDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public LovesDialog create() {
			// The dialog exists before its buttons so their click handlers can pass it to
			// listeners and dismiss it.
			final LovesDialog dialog = new LovesDialog(context);
			// The title feature must be requested before setContentView further down.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			// Corner radius is in pixels, so it goes through dp.
			bg.setCornerRadius(dp(8));
			root.setBackgroundDrawable(bg);

			if (title != null) {
				TextView titleTV = new TextView(context);
				titleTV.setText(title);
				titleTV.setTextSize(18);
				titleTV.setTextColor(Color.BLACK);
				titleTV.setTypeface(Typeface.DEFAULT_BOLD);
				titleTV.setGravity(Gravity.CENTER);
				titleTV.setPadding(dp(16), dp(16), dp(16), dp(4));
				root.addView(titleTV, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (message != null) {
				TextView messageTV = new TextView(context);
				messageTV.setText(message);
				messageTV.setTextSize(15);
				messageTV.setTextColor(Color.DKGRAY);
				messageTV.setGravity(Gravity.CENTER);
				messageTV.setPadding(dp(16), dp(12), dp(16), dp(16));
				root.addView(messageTV, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// The divider line and button row appear only when at least one button text was set.
			if (positiveText != null || negativeText != null) {
				View line = new View(context);
				line.setBackgroundColor(Color.LTGRAY);
				root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

				LinearLayout buttons = new LinearLayout(context);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				// Negative goes left and positive right; the one-pixel split is added only when
				// both exist.
				if (negativeText != null) {
					buttons.addView(makeButton(dialog, negativeText, negativeListener,
							DialogInterface.BUTTON_NEGATIVE, Color.GRAY));
				}
				if (negativeText != null && positiveText != null) {
					View split = new View(context);
					split.setBackgroundColor(Color.LTGRAY);
					buttons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (positiveText != null) {
					buttons.addView(makeButton(dialog, positiveText, positiveListener,
							DialogInterface.BUTTON_POSITIVE, Color.rgb(0xff, 0x66, 0x00)));
				}
				root.addView(buttons, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
			}

			dialog.setContentView(root);
			Window window = dialog.getWindow();
			// A transparent window background leaves only the rounded panel visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Example: a 1080-pixel-wide screen gives 1080 * 4 / 5 = 864 pixels; the integer math
			// rounds down.
			int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		// 按钮点击交给调用者的监听, 没有监听时直接关闭
		private TextView makeButton(final LovesDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which, int color) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextSize(16);
			button.setTextColor(color);
			button.setGravity(Gravity.CENTER);
			button.setClickable(true);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A set listener is called with the button constant and must dismiss the
					// dialog itself if it should close.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Width 0 with weight 1 shares the row equally between the buttons; the split line
			// keeps its 1 pixel.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			return button;
		}

		private int dp(float value) {
			// Adding 0.5 before the cast rounds to the nearest pixel: 12 dp at density 1.33 is
			// 15.96, and with 0.5 added the cast gives 16 instead of 15.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
