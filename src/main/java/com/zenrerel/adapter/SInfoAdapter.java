/*
 * Lists search results as plain text rows, one per tag, each with its service count.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrerel.taoren.bean.SInfoBean;
import com.zenrerel.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * 服务搜索结果：标签名和该标签下的服务数
 */
public class SInfoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SInfoBean.SInfo> list;

	public SInfoAdapter(Context context, ArrayList<SInfoBean.SInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		// Rows are built in code; the 12dp padding is set only when a row is created and is kept
		// when the row is reused.
		if (row == null) {
			row = new TextView(context);
			int pad = DisplayUtil.dip2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
		}
		SInfoBean.SInfo info = list.get(position);
		// A tag "A" with 5 services reads "A（5个服务）".
		row.setText(info.tagname + "（" + info.infos + "个服务）");
		return row;
	}
}
