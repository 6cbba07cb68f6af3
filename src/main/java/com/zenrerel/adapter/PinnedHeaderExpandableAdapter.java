/*
 * Feeds an expandable list of dated picture groups. Each group header shows the entry's key, and
 * its single child is a grid of that entry's pictures, drawn by UserDetailTopicGridViewAdapter.
 * The constructor makes group clicks do nothing, and getGroupView expands each group as its header
 * is drawn, so every group stays open. The entry list is the caller's own and is read on every
 * call.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenrerel.entity.TopicPicture;
import com.zenrerel.widget.NoScrollGridView;
import com.zenrerel.widget.PinnedHeaderExpandableListView;
import com.zenrerel.taoren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：按日期分组的专题图片。每组的头是日期，组下面只有一项：该日期图片的三列网格
 * (UserDetailTopicGridViewAdapter)。各组总是展开，点组头不收起。
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Each entry maps a header text to that group's pictures; only getGroupCount allows this list
	 * to be null.
	 */
	private List<Map.Entry<String, ArrayList<TopicPicture>>> groupData;
	private Context context;
	private PinnedHeaderExpandableListView listView;

	public PinnedHeaderExpandableAdapter(List<Map.Entry<String, ArrayList<TopicPicture>>> groupData,
			Context context, PinnedHeaderExpandableListView listView) {
		this.groupData = groupData;
		this.context = context;
		this.listView = listView;
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the list never collapses or expands a
				// group on its own.
				return true;
			}
		});
	}

	@Override
	public int getGroupCount() {
		return groupData == null ? 0 : groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<TopicPicture> pictures = groupData.get(groupPosition).getValue();
		// All pictures of a group share one grid child; a null or empty list gives the group no
		// child.
		return pictures == null || pictures.isEmpty() ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole picture list whatever childPosition is, since a group has at most one
		// child.
		return groupData.get(groupPosition).getValue();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.topic_pic_group_head, null);
		}
		TextView dateTV = (TextView) convertView.findViewById(R.id.group_date_tv);
		dateTV.setText(groupData.get(groupPosition).getKey());
		// 组头显示时把该组展开，使外层算高度时也算上图片网格
		if (!isExpanded && !listView.isGroupExpanded(groupPosition)) {
			listView.expandGroup(groupPosition);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.topic_pic_group_grid, null);
		}
		NoScrollGridView gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
		// The transparent selector means a tapped cell shows no highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A new grid adapter is set on every bind, so a recycled child shows this group's pictures
		// and not the previous group's.
		gridView.setAdapter(new UserDetailTopicGridViewAdapter(context, groupData.get(groupPosition).getValue()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
