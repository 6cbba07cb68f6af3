/*
 * Hosts a SquareFragment that gets the intent's tag and iscate extras as arguments; either one is
 * null when its extra is absent. The activity registers with QueenActivity in onCreate and is
 * removed from it in onDestroy.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenrerel.fragment.SquareFragment;
import com.zenrerel.utils.QueenActivity;

/**
 * 按标签列出服务：承载 SquareFragment，参数 tag、iscate 取自 intent 的同名 extra
 * （iscate 只有从分类标签进入时才有）。
 */
public class UserInfoTagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_tag_frame);
		QueenActivity.addActivity(this);
		// This is skipped on recreation, when the restored fragment is already in the container.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("tag", getIntent().getStringExtra("tag"));
			bundle.putString("iscate", getIntent().getStringExtra("iscate"));
			SquareFragment fragment = new SquareFragment();
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.frameLayout, fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}
}
