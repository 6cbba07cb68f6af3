/*
 * Shows each bank card's name with an unbind button. Tapping the button starts UnBindCard for a
 * result with request code 100 and passes the card's id as "cardID".
 */
package com.zenrerel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.taoren.R;
import com.zenrerel.taoren.UnBindCard;
import com.zenrerel.taoren.bean.BankListBean;

import java.util.ArrayList;

public class BankListAdapter  extends LVSBaseAdapter<BankListBean.MyBank, ListView>{

	public BankListAdapter(Context context, ArrayList<BankListBean.MyBank> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.bank_item_layout, null);
			holder.bank_tv = (TextView) convertView.findViewById(R.id.bank_tv);
			holder.unbind_btn = (TextView) convertView.findViewById(R.id.unbind_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BankListBean.MyBank bank=list.get(position);
		holder.bank_tv.setText(bank.bank);
		// The listener is set again on each bind, so a recycled row unbinds the card it currently
		// shows.
		holder.unbind_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The context is cast to Activity to call startActivityForResult, so the adapter
				 // must be built with an Activity context or the click throws ClassCastException.
				 // The result for code 100 comes back to that activity.
				 Intent i = new Intent(context, UnBindCard.class);  
		         i.putExtra("cardID", bank.id);  
		         ((Activity) context).startActivityForResult(i, 100);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		public TextView bank_tv,unbind_btn;
	}
}
