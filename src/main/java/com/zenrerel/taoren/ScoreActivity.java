/*
 * Shows the points rules and the points explanation as two tabs sharing one frame, opening on the
 * rules tab. A tab click restyles both headers and swaps in a fresh fragment. The activity adds
 * itself to the QueenActivity list on create and removes itself on destroy.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.fragment.ScoreExplainFragment;
import com.zenrerel.fragment.ScoreRuleFragment;
import com.zenrerel.utils.QueenActivity;

public class ScoreActivity extends BaseActivity {
	private RelativeLayout ruleRL;
	private ImageView ruleLineIV;
	private TextView ruleTV;
	private Button backBtn;
	private RelativeLayout explainRL;
	private ImageView explainLineIV;
	private TextView explainTV;
	private TextView titleTV;
	private FragmentManager fragmentManager;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the QueenActivity list that onCreate added it to.
		QueenActivity.finishSingleActivity(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(this);
		setContentView(R.layout.score_activity);
		ruleRL = (RelativeLayout) findViewById(R.id.rule_rl);
		ruleLineIV = (ImageView) findViewById(R.id.rule_line_iv);
		ruleTV = (TextView) findViewById(R.id.rule_tv);
		explainRL = (RelativeLayout) findViewById(R.id.explain_rl);
		explainLineIV = (ImageView) findViewById(R.id.explain_line_iv);
		explainTV = (TextView) findViewById(R.id.explain_tv);
		ruleRL.setOnClickListener(this);
		explainRL.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("积分说明与等级规则");
		fragmentManager = getSupportFragmentManager();
		// Opens on the rule fragment. The header underline and colours are changed only in
		// onClick.
		setSelectionTab(0);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The tapped tab gets the underline and red text, and the other tab loses its underline
		// and goes back to the mid colour.
		if(v == ruleRL){
			ruleLineIV.setBackgroundResource(R.drawable.userinfo_detail_bottom_bar_selelct_line);
			explainLineIV.setBackgroundDrawable(null);
			ruleTV.setTextColor(getResources().getColor(R.color.text_color_red));
			explainTV.setTextColor(getResources().getColor(R.color.text_color_mid));
			setSelectionTab(0);
		}else if(v == explainRL){
			explainLineIV.setBackgroundResource(R.drawable.userinfo_detail_bottom_bar_selelct_line);
			ruleLineIV.setBackgroundDrawable(null);
			explainTV.setTextColor(getResources().getColor(R.color.text_color_red));
			ruleTV.setTextColor(getResources().getColor(R.color.text_color_mid));
			setSelectionTab(1);
		}else if(v == backBtn){
			onBackPressed();
		}
	}
	
	/**
	 * Each call creates a new fragment and replaces whatever sits in frameLayout.
	 * commitAllowingStateLoss lets the commit go through even after state has been saved instead
	 * of throwing. An index other than 0 or 1 commits nothing.
	 */
	private void setSelectionTab(int index){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch(index){
		case 0:
			ScoreRuleFragment scoreRuleFragment = new ScoreRuleFragment();
			transaction.replace(R.id.frameLayout, scoreRuleFragment);
			transaction.commitAllowingStateLoss();
			break;
		case 1:
			ScoreExplainFragment scoreExplainFragment = new ScoreExplainFragment();
			transaction.replace(R.id.frameLayout, scoreExplainFragment);
			transaction.commitAllowingStateLoss();
			break;
		}
	}
}
