package com.zenrerel.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: keeps the context and the caller's own list (not a copy), so a
 * caller that changes its list and calls notifyDataSetChanged sees the change. T is the row
 * type; V is the kind of view the adapter feeds (ListView in every subclass) and is not used.
 */
public abstract class LVSBaseAdapter<T, V> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public LVSBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
