/*
 * Lists themed items, each with a picture, a "#"-prefixed title and its content. Each row's
 * themeid is compared with the themeid of the list's first element. Rows that share that theme
 * show the new badge and the overlay background, and all other rows show the hd_over layer
 * instead.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.ComfrimBean;
import com.zenrerel.utils.ImageManager;

import java.util.ArrayList;

public class ComfirmItemAdapter  extends LVSBaseAdapter<ComfrimBean.ComfrimData, ListView>{

	public ComfirmItemAdapter(Context mContext, ArrayList<ComfrimBean.ComfrimData> comfirms) {
		super(mContext, comfirms);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before the view is inflated or recycled, and the list must not be empty
		// because the theme check below reads list.get(0).
		ComfrimBean.ComfrimData comfrimData=list.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.found_comfrim_item, null);
			holder.cf_item_riv = (ImageView) convertView.findViewById(R.id.cf_item_riv);
			holder.cf_item_title_tv = (TextView) convertView.findViewById(R.id.cf_item_title_tv);
			holder.cf_item_desc_tv = (TextView) convertView.findViewById(R.id.cf_item_desc_tv);
			holder.hd_over = (RelativeLayout) convertView.findViewById(R.id.hd_over);
			holder.new_iv = (ImageView) convertView.findViewById(R.id.new_iv);
			holder.cf_item_rivbg = (ImageView) convertView.findViewById(R.id.cf_item_rivbg);
			holder.cf_item_rivbg_tv = (TextView) convertView.findViewById(R.id.cf_item_rivbg_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageManager.Display(context, comfrimData.picture, holder.cf_item_riv);
		// The "#" prefix is added at display time, so the title stored in the item has no prefix.
		holder.cf_item_title_tv.setText("#"+ comfrimData.title);
		holder.cf_item_desc_tv.setText(comfrimData.content);
		
		// 与第一项同主题时显示为最新
		if(list.get(0).themeid.equals(comfrimData.themeid)){
			// Every item whose theme matches the first item's is marked, not just the first row.
			// For example, themes [5, 5, 3] mark the first two rows. A null themeid on the first
			// item throws here.
			holder.cf_item_rivbg.setVisibility(View.VISIBLE);
			holder.cf_item_rivbg_tv.setVisibility(View.VISIBLE);
			
			holder.hd_over.setVisibility(View.GONE);
			holder.new_iv.setVisibility(View.VISIBLE);
		}else{
			// Each of the four views is set in both branches, so a recycled row never keeps the
			// other state's visibility.
			holder.cf_item_rivbg.setVisibility(View.GONE);
			holder.cf_item_rivbg_tv.setVisibility(View.GONE);
			
			holder.hd_over.setVisibility(View.VISIBLE);
			holder.new_iv.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	class ViewHolder {
		public RelativeLayout hd_over;
		public ImageView new_iv,cf_item_riv,cf_item_rivbg;
		public TextView cf_item_title_tv,cf_item_desc_tv,cf_item_rivbg_tv;
	}
}
