/*
 * Builds a fixed table of score rules from parallel string arrays by inflating one row layout per
 * entry. The first three arrays fill scoreLL and the second three fill scoreLL2. Rows alternate
 * between two grey backgrounds.
 */
package com.zenrerel.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.taoren.R;

public class ScoreRuleFragment extends BaseFragment {
	/**
	 * project, score and note are read at the same index for each row, so they must stay the same
	 * length. The loop is bounded by note.length, so a shorter project or score array would throw
	 * out of bounds.
	 */
	String[] project = { "新用户", "上传图像", "添加昵称", "添加星座", "添加签名", "发话题",
			"评论", "点赞", "收藏", "粉丝", "关注", "分享", "推荐用户",
			"有效举报", "每日签到" };
	String[] score = { "+10", "+5", "+5", "+5", "+5", "+5", "+2", "+1", "+1",
			"+1", "+1", "+10", "+10", "+5", "+5" };
	String[] note = { "一次性", "一次性", "一次性", "一次性", "一次性", "每日上限50",
			"每日上限20", "每日上限10", "每日上限10", "每日上限10", "每日上限10", "每日上限50",
			"每日上限100", "每日上限50", "每日上限5" ,};
	/**
	 * Same rule for the second table: project2, score2 and note2 are indexed together, and the
	 * loop is bounded by note2.length.
	 */
	String[] project2 = { "删除话题", "删除评论", "取消收藏", "粉丝-1", "关注-1" };
	String[] score2 = { "-5", "-2", "-1", "-1", "-1" };
	String[] note2 = { "无上限", "每日20", "每日10", "每日10", "每日10" };

	private LinearLayout scoreLL;
	private LinearLayout scoreLL2;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.score_rule_fragment, container,
				false);
		scoreLL = (LinearLayout) view.findViewById(R.id.scoreLL);
		scoreLL2 = (LinearLayout) view.findViewById(R.id.scoreLL2);
		
		
		for (int i =0;i<note.length;i++) {
			// Inflating with a null parent ignores the row root's layout attributes; addView then
			// gives the row the container's default layout params.
			View itemView=inflater.inflate(R.layout.score_rule_item, null);
			RelativeLayout itemRl=(RelativeLayout) itemView.findViewById(R.id.itemRl);
			TextView projectTv=(TextView) itemView.findViewById(R.id.nameTv);
			TextView scoreTv=(TextView) itemView.findViewById(R.id.scoreTv);
			TextView noteTv=(TextView) itemView.findViewById(R.id.descTv);
			projectTv.setText(project[i]);
			scoreTv.setText(score[i]);
			noteTv.setText(note[i]);
			// Even indices get #EBEBEB and odd ones #DEDEDE, so rows 0 and 2 share a shade and row
			// 1 differs. Each table restarts at index 0.
			if (i%2==0) {
				itemRl.setBackgroundColor(Color.parseColor("#EBEBEB"));
			}else {
				itemRl.setBackgroundColor(Color.parseColor("#DEDEDE"));
			}
			scoreLL.addView(itemView);
		}
		for (int i =0;i<note2.length;i++) {
			View itemView=inflater.inflate(R.layout.score_rule_item, null);
			RelativeLayout itemRl=(RelativeLayout) itemView.findViewById(R.id.itemRl);
			TextView projectTv=(TextView) itemView.findViewById(R.id.nameTv);
			TextView scoreTv=(TextView) itemView.findViewById(R.id.scoreTv);
			TextView noteTv=(TextView) itemView.findViewById(R.id.descTv);
			projectTv.setText(project2[i]);
			scoreTv.setText(score2[i]);
			noteTv.setText(note2[i]);
			if (i%2==0) {
				itemRl.setBackgroundColor(Color.parseColor("#EBEBEB"));
			}else {
				itemRl.setBackgroundColor(Color.parseColor("#DEDEDE"));
			}
			scoreLL2.addView(itemView);
		}
		
		return view;
	}

}
