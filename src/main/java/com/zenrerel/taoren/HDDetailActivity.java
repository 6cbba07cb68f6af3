/*
 * Hosts one HDFragmentItem in R.id.frameLayout and passes the "id" and "title" intent extras to it
 * as fragment arguments. onCreate registers the screen with QueenActivity, and onDestroy hands it
 * to QueenActivity.finishSingleActivity. The back key opens MainActivity first when
 * MainActivity.bottomLL is null, then closes this screen.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenrerel.fragment.HDFragmentItem;
import com.zenrerel.utils.QueenActivity;

public class HDDetailActivity extends BaseActivity {

	private HDFragmentItem hDFragmentItem;	
	private String id;
	private String title;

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
		QueenActivity.addActivity(this);
		
		// The extras must be read before initFragmanager runs, because the bundle built there
		// copies id and title. A missing intent or extra gives an empty string, so the fragment
		// never receives null.
		id = (getIntent() != null && getIntent().hasExtra("id")) ? getIntent().getStringExtra("id") : "";
		
		title = (getIntent() != null && getIntent().hasExtra("title")) ? getIntent().getStringExtra("title") : "";
		initFragmanager();
		
	}
	
	private void initFragmanager() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A fragment restored by the fragment manager is reused. Otherwise onCreate takes the add
		// branch, and only a later call on the same instance would reach show.
		if(hDFragmentItem == null && fragmentManager.findFragmentById(R.id.frameLayout) instanceof HDFragmentItem){
			hDFragmentItem = (HDFragmentItem) fragmentManager.findFragmentById(R.id.frameLayout);
		}
		if(hDFragmentItem == null){
			hDFragmentItem = new HDFragmentItem();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("title", title);
			hDFragmentItem.setArguments(bundle);
			transaction.add(R.id.frameLayout, hDFragmentItem);
		}else{
			transaction.show(hDFragmentItem);
		}
		// commitAllowingStateLoss does not throw when the state is already saved, but the fragment
		// change may then be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		
		// 判断按下的是否为返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(MainActivity.bottomLL == null){ // 主界面不存在时先打开主界面
				Intent in = new Intent(this, MainActivity.class);
				startActivity(in);
			}
			// finish runs in both branches, so back always closes this screen. Returning true
			// stops the default back handling from running as well.
			finish();
			handled=true;
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
