package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrerel.entity.ActivitiesDetailTopicPicture;
import com.zenrerel.taoren.R;
import com.zenrerel.widget.NoScrollGridView;

import java.util.List;

/**
 * Puts the whole list into a two-column grid that sits inside a list row.
 */
public class LoveDetailAdapter extends LVSBaseAdapter<ActivitiesDetailTopicPicture,ListView> {

	public LoveDetailAdapter(Context context, List<ActivitiesDetailTopicPicture> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.userdetail_collect_list_item, null);
			holder = new ViewHolder();
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			holder.gridView.setNumColumns(2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only one inner adapter is ever created, on the first getView, and it is bound to that
		// first row's grid. Later calls just refresh it, and it shares this adapter's list.
		if (ldp == null) {
			ldp = new LovesDetailPictureAdapter(list, context);
			holder.gridView.setAdapter(ldp);
		} else {
			ldp.notifyDataSetChanged();
		}
		return convertView;
	}

	class ViewHolder {
		public NoScrollGridView gridView;
	}

	private LovesDetailPictureAdapter ldp;
}
