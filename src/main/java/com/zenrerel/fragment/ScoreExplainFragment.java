/*
 * Builds the level table at view creation by inflating one row per level into scoreLL. Each row
 * takes its score text, level icon and description from three arrays at the same index.
 */
package com.zenrerel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrerel.taoren.R;

/**
 * Lists the score needed for each user level and what the level unlocks.
 */
public class ScoreExplainFragment extends BaseFragment {

	private LinearLayout scoreLL;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The three arrays are parallel, with index i for level i+1. The loop runs to
	 * levelIcons.length, so scores and descriptions need at least as many entries.
	 */
	int[] levelIcons = new int[]{R.drawable.lv1,R.drawable.lv2,R.drawable.lv3,R.drawable.lv4,R.drawable.lv5,R.drawable.lv6};
	/**
	 * Scores are fixed display strings and are not compared or computed here.
	 */
	String[] scores = new String[]{"0","200","500","1000","2000","50000"};
	String[] descriptions = new String[]{"Lv1,\u53ef\u53d1\u8868\u8bdd\u9898","Lv2,\u53ef\u521b\u5efa\u4e3b\u9898","Lv3,\u53ef\u7533\u8bf7\u8fbe\u4eba","Lv4,\u53ef\u7533\u8bf7\u5708\u4e3b","Lv5,\u514d\u8d39\u8bd5\u7528\u8d34\u7eb8","Lv6,\u8d60\u9001\u4e3a\u4f1a\u5458"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.score_explain_fragment, container, false);
		scoreLL = (LinearLayout) rootView.findViewById(R.id.scoreLL);
		
		// Rows are appended in array order, so Lv1 ends up at the top. Each row is inflated
		// without a parent and gets its layout params from addView.
		for(int i = 0 ; i<levelIcons.length;i++){
			View itemView = inflater.inflate(R.layout.score_explain_item, null);
			TextView scoreTv = (TextView) itemView.findViewById(R.id.scoreTv);
			ImageView lvIv = (ImageView) itemView.findViewById(R.id.lvIv);
			TextView descTv = (TextView) itemView.findViewById(R.id.descTv);
			
			scoreTv.setText(scores[i]);
			lvIv.setBackgroundResource(levelIcons[i]);
			descTv.setText(descriptions[i]);
			scoreLL.addView(itemView);
		}
		
		
		return rootView;
	}
	
	
	
}
