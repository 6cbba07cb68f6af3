/*
 * Shows a progress dialog with a changeable tip text: the constructor inflates the progress_dialog
 * layout into a Dialog with the progressdialog style, and setMsg, show and dismiss all act on that
 * one instance.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenrerel.taoren.R;

public class WaitProgressDialog {
	private Context mcontext;
	private LayoutInflater inflater;
	private Dialog mProgressDialog;
	private TextView tipsmsg;

	public WaitProgressDialog(Context context, int resid) {
		mcontext = context;
		inflater = LayoutInflater.from(mcontext);
		initProgressDialog(resid);
	}

	public void initProgressDialog(int resid) {
		mProgressDialog = new Dialog(mcontext, R.style.progressdialog);
		View view = inflater.inflate(com.zenrerel.taoren.R.layout.progress_dialog, null);
		tipsmsg = (TextView) view.findViewById(com.zenrerel.taoren.R.id.tipsmsg);
		mProgressDialog.setContentView(view);
		// Outside touches do not close the dialog; it stays until dismiss runs.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		tipsmsg.setText(msg);
	}

	public void show() {
		// The isShowing check keeps a visible dialog from being shown again.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismiss() {
		if (mProgressDialog == null || mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
