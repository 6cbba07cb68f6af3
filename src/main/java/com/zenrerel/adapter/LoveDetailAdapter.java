/*
 * Shows a whole picture list as one row that contains a two-column grid. The grid is bound to a
 * single inner picture adapter, created on first bind from this adapter's own list. Both adapters
 * therefore see the same data, and the inner one lays out the cells.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrerel.entity.ActivitiesDetailTopicPicture;
import com.zenrerel.taoren.R;
import com.zenrerel.widget.NoScrollGridView;

import java.util.List;

public class LoveDetailAdapter extends LVSBaseAdapter<ActivitiesDetailTopicPicture,ListView> {

	public LoveDetailAdapter(Context context, List<ActivitiesDetailTopicPicture> list) {
		super(context, list);
	}

	/** The whole list is one row: the grid. */
	@Override
	public int getCount() {
		return list == null || list.isEmpty() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.userdetail_collect_list_item, null);
			holder = new ViewHolder();
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			// Two columns are set once, when the row is inflated.
			holder.gridView.setNumColumns(2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// One inner adapter, which shares this adapter's list, is bound to the row's grid.
		if (ldp == null) {
			ldp = new LovesDetailPictureAdapter(list, context);
		}
		// A grid already bound to the shared adapter is only told that the data changed, rather
		// than being given the same adapter again.
		if (holder.gridView.getAdapter() != ldp) {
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
