/*
 * Hosts one LoveDetailFragmentItem in the frameLayout container and passes it the "id" and "title"
 * extras from the launching intent. onCreate registers the activity with QueenActivity, reads both
 * extras, then builds a new fragment or reuses the one already in the container. onDestroy removes
 * the activity from QueenActivity. The back key finishes the activity, and it first starts
 * MainActivity when MainActivity.bottomLL is null.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenrerel.fragment.LoveDetailFragmentItem;
import com.zenrerel.utils.QueenActivity;

public class NewLoveDetail extends BaseActivity {
	
	private String id;
	private String title ;
	private LoveDetailFragmentItem newLoveDetailFrag;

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
		//添加到控制类，后期方便管理和销毁
		QueenActivity.addActivity(NewLoveDetail.this);
		
		// A missing extra, or a null intent, becomes the empty string, so the fragment arguments
		// get "" for that key.
		id = getIntent() != null && getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";
		title = getIntent() != null && getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";

		// 添加fragment
		initFragmanager();
	}
	
	private void initFragmanager(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// After re-creation the fragment manager may already hold a restored fragment in
		// frameLayout. Reusing it keeps a second copy from being added on top.
		if(newLoveDetailFrag==null && fm.findFragmentById(R.id.frameLayout) instanceof LoveDetailFragmentItem){
			newLoveDetailFrag = (LoveDetailFragmentItem) fm.findFragmentById(R.id.frameLayout);
		}
		// Only a newly built fragment gets arguments here, so a reused fragment keeps the id and
		// title it was first given.
		if(newLoveDetailFrag==null){
			newLoveDetailFrag = new LoveDetailFragmentItem();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("title", title);
			newLoveDetailFrag.setArguments(bundle);
			transaction.add(R.id.frameLayout, newLoveDetailFrag);
		}else{
			transaction.show(newLoveDetailFrag);
		}
		// commitAllowingStateLoss lets the commit go ahead even after state has been saved. The
		// transaction may then be lost if that state is later restored.
		transaction.commitAllowingStateLoss();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		QueenActivity.finishSingleActivity(NewLoveDetail.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			  // When the static MainActivity.bottomLL is null, a MainActivity is started before
			  // this activity finishes.
			  if (null == MainActivity.bottomLL)
             {
				 startActivity(new Intent(NewLoveDetail.this,MainActivity.class));
             }
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}
}
