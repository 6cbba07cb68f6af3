/*
 * Hosts a NewFoundFragment by placing its content view directly in the frameLayout container and
 * then starting its data load; the back key closes the screen.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.zenrerel.fragment.NewFoundFragment;
import com.zenrerel.utils.QueenActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NewFoundActivity extends BaseActivity {

	@ViewInject(R.id.frameLayout)
	private FrameLayout fl;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_love_detail);
		// Injection needs the layout to be set first so that fl can be found in it.
		ViewUtils.inject(this);
		QueenActivity.addActivity(this);
		NewFoundFragment nf = new NewFoundFragment(this);
		// The fragment is built with this activity rather than added through a fragment manager;
		// its view is placed by hand, then initData starts loading.
		fl.removeAllViews();
		fl.addView(nf.getContentView());
		nf.initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
