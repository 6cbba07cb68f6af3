/*
 * Binds each FoundLovesItem to a list row that shows its title and topic text, plus a strip with
 * one tappable thumbnail for each LoveTitle in the item's list. Tapping the row header opens
 * NewLoveDetail with the item's id and title. Tapping a thumbnail opens TopicDetailActivity with
 * that entry's id. Rows are recycled through a ViewHolder kept in the view's tag, so the thumbnail
 * strip is rebuilt on every bind.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.entity.FoundLovesItem;
import com.zenrerel.entity.LoveTitle;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageManager;

import java.util.ArrayList;

public class ConfirmLoveAdapter extends LVSBaseAdapter<FoundLovesItem, ListView> {

	public ConfirmLoveAdapter(Context mContext,ArrayList<FoundLovesItem> actList) {
		super(mContext, actList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.confirm_love_list_item,null);
			holder.foundLoveCname = (TextView) convertView.findViewById(R.id.found_love_cname_tv);
			holder.imgSize = (TextView) convertView.findViewById(R.id.found_love_img_size_tv);
			holder.foundLoveAd = (LinearLayout) convertView.findViewById(R.id.found_love_little_ad);
			holder.titleLove = (RelativeLayout) convertView.findViewById(R.id.theme_show_title_rl);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoundLovesItem fl = list.get(position);
		final String cid = fl.getId();
		final String cname = fl.getTitle();
		String topics = fl.getTopic();
		
		// The listener is replaced on every bind so it carries this position's cid and cname, not
		// those of the item the recycled row last showed.
		holder.titleLove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, NewLoveDetail.class);
				intent.putExtra("id", cid);
				intent.putExtra("title", cname);
				context.startActivity(intent);
			}
		});
		holder.foundLoveCname.setText(cname);
		holder.imgSize.setText(topics);
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		
		// Clearing is required because the strip is reused: a recycled row that held 3 thumbnails
		// and is rebound to an item with 2 would otherwise show 5.
		holder.foundLoveAd.removeAllViews();
		for(int i = 0;i<fl.getList().size();i++){
			// lt is final so the click listener created in this iteration captures this entry's id
			// rather than a later one.
			final LoveTitle lt = (LoveTitle) fl.getList().get(i);
			RelativeLayout loveLittleRL = (RelativeLayout)mInflater.inflate(R.layout.loves_img_item , null);
			ImageView foundLoveLittleBgIv = (ImageView) loveLittleRL.findViewById(R.id.found_love_little_bg_iv);
			String littleURL = lt.getThumb();
			// The Constant.IMAGE_WEBP_W152_H226 suffix is appended to the thumbnail URL before
			// ImageManager loads it into the view.
			ImageManager.Display(context, littleURL+Constant.IMAGE_WEBP_W152_H226, foundLoveLittleBgIv);
			foundLoveLittleBgIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TopicDetailActivity.class);
					intent.putExtra("tid", lt.getId());
					context.startActivity(intent);
				}
			});
			
			holder.foundLoveAd.addView(loveLittleRL);
		}
		return convertView;
	}
	class ViewHolder {
		public TextView foundLoveCname;
		public TextView imgSize;
		public LinearLayout foundLoveAd;
		public RelativeLayout titleLove;
	}
}
