/*
 * Lists candidate places by name and address for choosing a location. The address line is hidden
 * for the "不显示地理位置" entry when that entry's address is blank.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.LocMapBean;

import java.util.ArrayList;

/**
 * 选择地理位置ListView适配器
 */
public class ChoosePlaceAdapter extends LVSBaseAdapter<LocMapBean, ListView> {

	public ChoosePlaceAdapter(ArrayList<LocMapBean> al, Context mContext) {
		super(mContext, al);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.place_list_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.place_name_tv);
			holder.addrTv = (TextView) convertView.findViewById(R.id.place_addr_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.addrTv.setText(list.get(position).getAddress());
		// Visibility is reset to VISIBLE first, so a recycled row that hid the address for the
		// opt-out entry shows it again for an ordinary place.
		holder.addrTv.setVisibility(View.VISIBLE);
		// Both conditions must hold, so an entry with that name but a non-blank address still
		// shows its address. trim() makes a whitespace-only address count as blank, and a null
		// address throws here.
		if ("不显示地理位置".equals(list.get(position).getName()) && "".equals(list.get(position).getAddress().trim())) {
			holder.addrTv.setVisibility(View.GONE);
		}
		holder.nameTv.setText(list.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		public TextView nameTv;
		public TextView addrTv;
	}
}
