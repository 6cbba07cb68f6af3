/*
 * Hosts two friend-list fragments, invitation and recommendation, in one frame. onCreate first
 * looks up fragments already registered under the tags "invitation" and "recommend", so a
 * recreated activity reuses them rather than stacking new ones. It then opens the invitation tab.
 * Tapping a tab row restyles the indicator lines and label colours and calls setSelectionTab,
 * which hides both fragments, then shows or lazily adds the chosen one. A top-bar progress bar is
 * shared through a public static field and is nulled on back and on destroy.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.fragment.InvitationFriendFragment;
import com.zenrerel.fragment.RecommendFriendFragment;
import com.zenrerel.utils.QueenActivity;

public class RecommendFriendActivity extends BaseActivity {
	private ImageView recommendIV;
	private TextView recommendTV;
	private RelativeLayout recommendRL;
	private ImageView invitationIV;
	private RelativeLayout invitationRL;
	private TextView invitationTV;
	private InvitationFriendFragment invitationFriendFragment;
	private RecommendFriendFragment recommendFriendFragment;
	private FragmentManager fragmentManager;
	private Button backBtn;
	private TextView titleTV;
	/**
	 * Static, so it can be reached without a reference to this activity. It holds this activity's
	 * view until nulled in onClick or onDestroy.
	 */
	public static ProgressBar topbar_process;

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
		QueenActivity.addActivity(this);
		setContentView(R.layout.recommend_friend_activity);
		fragmentManager = getSupportFragmentManager();
		// Either lookup returns null on a fresh start, and setSelectionTab then creates that
		// fragment on first use.
		invitationFriendFragment = (InvitationFriendFragment) fragmentManager.findFragmentByTag("invitation");
		recommendFriendFragment = (RecommendFriendFragment) fragmentManager.findFragmentByTag("recommend");
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		recommendIV = (ImageView) findViewById(R.id.recommend_line_iv);
		recommendTV = (TextView) findViewById(R.id.recommend_tv);
		recommendRL = (RelativeLayout) findViewById(R.id.recommend_rl);
		invitationIV = (ImageView) findViewById(R.id.invitation_line_iv);
		invitationRL = (RelativeLayout) findViewById(R.id.invitation_rl);
		invitationTV = (TextView) findViewById(R.id.invitation_tv);
		backBtn = (Button) findViewById(R.id.backBtn);
		// Passing this as listener requires BaseActivity to implement View.OnClickListener.
		// onClick forwards each click to super before handling it here.
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("推荐好友");
		invitationRL.setOnClickListener(this);
		recommendRL.setOnClickListener(this);
		// Starts on index 0, the invitation fragment. The tab styling is not changed here.
		setSelectionTab(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == recommendRL) {
			recommendIV.setBackgroundResource(R.drawable.userinfo_detail_bottom_bar_selelct_line);
			invitationIV.setBackgroundDrawable(null);
			recommendTV.setTextColor(getResources().getColor(R.color.text_color_red));
			invitationTV.setTextColor(getResources().getColor(R.color.text_color_mid));
			// Index 1 selects the recommend fragment and index 0 the invitation fragment.
			setSelectionTab(1);
		} else if (v == invitationRL) {
			invitationIV.setBackgroundResource(R.drawable.userinfo_detail_bottom_bar_selelct_line);
			recommendIV.setBackgroundDrawable(null);
			invitationTV.setTextColor(getResources().getColor(R.color.text_color_red));
			recommendTV.setTextColor(getResources().getColor(R.color.text_color_mid));
			setSelectionTab(0);
		} else if (v == backBtn) {
			// Cleared before leaving, so the static field stops holding this activity's view.
			topbar_process = null;
			onBackPressed();
		}
	}

	/**
	 * Hides whichever fragments exist, then adds the chosen one under its tag on first use or
	 * shows it again. An index other than 0 or 1 leaves both hidden.
	 */
	private void setSelectionTab(int index) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			if (invitationFriendFragment == null) {
				invitationFriendFragment = new InvitationFriendFragment();
				fragmentTransaction.add(R.id.frameLayout, invitationFriendFragment, "invitation");
			} else {
				fragmentTransaction.show(invitationFriendFragment);
			}
			break;
		case 1:
			if (recommendFriendFragment == null) {
				recommendFriendFragment = new RecommendFriendFragment();
				fragmentTransaction.add(R.id.frameLayout, recommendFriendFragment, "recommend");
			} else {
				fragmentTransaction.show(recommendFriendFragment);
			}
			break;

		default:
			break;
		}
		// commitAllowingStateLoss commits even after the activity state was saved, so the switch
		// may be lost on restore instead of throwing.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (recommendFriendFragment != null) {
			fragmentTransaction.hide(recommendFriendFragment);
		}
		if (invitationFriendFragment != null) {
			fragmentTransaction.hide(invitationFriendFragment);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same release as the back button, for exits that skip it, such as system back or finish.
		topbar_process = null;
		QueenActivity.finishSingleActivity(this);
	}

}
