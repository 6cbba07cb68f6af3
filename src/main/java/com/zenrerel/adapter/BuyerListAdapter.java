/*
 * Lists the buyers of an item. Each row shows the buyer's avatar, nickname, ordered quantity,
 * amount paid and order date formatted as yyyy-MM-dd.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.BuyListBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;

public class BuyerListAdapter  extends LVSBaseAdapter<BuyListBean.Buyer, ListView>{

	public BuyerListAdapter(Context context, ArrayList<BuyListBean.Buyer> buyers) {
		super(context, buyers);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.buyer_list_layout, null);
			holder.doyen_face = (ImageView) convertView.findViewById(R.id.doyen_face);
			holder.doyen_nickname = (TextView) convertView.findViewById(R.id.doyen_nickname);
			holder.remark_tv = (TextView) convertView.findViewById(R.id.remark_tv);
			
			holder.change_num = (TextView) convertView.findViewById(R.id.change_num);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BuyListBean.Buyer detail=list.get(position);
		// Constant.IMAGE_WEBP_W60 is appended to the raw face URL string before ImageManager loads
		// it into the avatar view.
		ImageManager.Display(context, detail.face+Constant.IMAGE_WEBP_W60, holder.doyen_face);
		holder.doyen_nickname.setText(detail.nickname);
		// The order quantity follows the "订购数量：" prefix, and the amount is followed by the
		// currency sign, so an amount of 25 shows as "25￥".
		holder.remark_tv.setText("订购数量："+detail.nums);
		holder.change_num.setText(detail.amount+"￥");
		// dateline is passed to Utils.formatDateLine together with the date pattern, so the row
		// shows only year, month and day.
		holder.dateline.setText(Utils.formatDateLine(detail.dateline, "yyyy-MM-dd"));
		return convertView;
	}
	
	class ViewHolder {
		public TextView doyen_nickname,change_num,dateline,remark_tv;
		public ImageView doyen_face;
	}
}
