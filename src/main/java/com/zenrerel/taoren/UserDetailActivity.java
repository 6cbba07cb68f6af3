/*
 * Shows another user's profile page by hosting a UserInfoFragment in R.id.frameLayout. The
 * fragment gets the intent's uid and the fixed source tag "UserDetailActivity" as arguments. The
 * activity registers with QueenActivity in onCreate and is removed from it in onDestroy.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenrerel.fragment.UserInfoFragment;
import com.zenrerel.utils.QueenActivity;

/**
 * 他人的个人主页：承载 UserInfoFragment，参数 uid 来自 intent 的 "uid"，
 * from 为 "UserDetailActivity"（此时返回键关闭本界面）。
 */
public class UserDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_activity);
		QueenActivity.addActivity(this);
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			String uid = getIntent().getStringExtra("uid");
			Bundle bundle = new Bundle();
			// UserInfoFragment 用 uid.equals(...)，所以不能为 null
			bundle.putString("uid", uid == null ? "" : uid);
			bundle.putString("from", "UserDetailActivity");
			UserInfoFragment fragment = new UserInfoFragment();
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
