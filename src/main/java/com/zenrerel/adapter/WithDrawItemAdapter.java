/*
 * Binds withdrawal records to list rows, each showing the record's title with its state in
 * parentheses, a timestamp formatted as "yyyy-MM-dd HH:mm:ss" and the amount. Rows are inflated
 * once and their three text views are cached in a ViewHolder stored in the view's tag, so recycled
 * rows only have their text replaced.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.WithdrawBean;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;

public class WithDrawItemAdapter extends LVSBaseAdapter<WithdrawBean.DrawDetail, ListView> {

	public WithDrawItemAdapter(Context context,
			ArrayList<WithdrawBean.DrawDetail> withdraws) {
		super(context, withdraws);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.draw_record_list_item,null);
			holder.state_tv = (TextView) convertView.findViewById(R.id.state_tv);
			holder.dateline_tv = (TextView) convertView.findViewById(R.id.dateline_tv);
			holder.withdraw_tv = (TextView) convertView.findViewById(R.id.withdraw_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WithdrawBean.DrawDetail withdraw= list.get(position);
		// A record titled "Withdraw" with state "done" is shown as "Withdraw(done)".
		holder.state_tv.setText(withdraw.title + "(" + withdraw.state+ ")");
		holder.dateline_tv.setText(Utils.formatDateLine(withdraw.dateline, "yyyy-MM-dd HH:mm:ss"));
		// amount is passed straight to setText, so it is shown exactly as stored.
		holder.withdraw_tv.setText(withdraw.amount);
		return convertView;
	}
	
	class ViewHolder{
		public TextView state_tv;
		public TextView dateline_tv;
		public TextView withdraw_tv;
	}
}
