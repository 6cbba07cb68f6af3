/*
 * Binds each theme entry to a row showing its title prefixed with "#", up to three topic
 * thumbnails, and view and join counts formatted by Utils. The thumbnail slots map in order to the
 * first three topics. A topic whose thumb does not start with "http" gets the text_topic drawable
 * instead of a loaded image. Child views are cached per row in a ViewHolder kept in the view's
 * tag.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.FoundThemeBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FoundThemeAdapter extends LVSBaseAdapter<FoundThemeBean.ThemeData, ListView> {


	public FoundThemeAdapter(Context mContext,ImageLoader imageLoader,ArrayList<FoundThemeBean.ThemeData> themeDatas) {
		super(mContext, themeDatas);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FoundThemeBean.ThemeData themeData = list.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.found_love_theme_item, null);
			holder.fd_lv_theitem_title = (TextView) convertView
					.findViewById(R.id.fd_lv_theitem_title);
			holder.fd_lv_theitem_thumb1 = (ImageView) convertView
					.findViewById(R.id.fd_lv_theitem_thumb1);
			holder.fd_lv_theitem_thumb2 = (ImageView) convertView
					.findViewById(R.id.fd_lv_theitem_thumb2);
			holder.fd_lv_theitem_thumb3 = (ImageView) convertView
					.findViewById(R.id.fd_lv_theitem_thumb3);
			holder.lv_item_look_tv = (TextView) convertView
					.findViewById(R.id.lv_item_look_tv);
			holder.lv_item_like_tv = (TextView) convertView
					.findViewById(R.id.lv_item_like_tv);

			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.fd_lv_theitem_title.setText("#" + themeData.title);
		
		// With fewer than three topics, all three thumbnail views are first set GONE; slots
		// that do have a topic are made visible again below.
		if (themeData.topic.size() < 3) {
			initImgView(holder);
		}
		
		// With 2 topics, slots 1 and 2 are shown and slot 3 stays hidden from the reset above.
		// With 5 topics no reset runs and indices 3 and 4 match no branch, so only three
		// thumbnails appear. Each used slot is made visible explicitly because a recycled row may
		// have hidden it earlier.
		for (int i = 0; i < themeData.topic.size(); i++) {
			if (i == 0) {
				holder.fd_lv_theitem_thumb1.setVisibility(View.VISIBLE);
				// The W338 suffix is appended only to http URLs, so the sized variant is requested
				// only for remote images.
				if (themeData.topic.get(0).thumb.startsWith("http")) {
					parseImage(holder.fd_lv_theitem_thumb1, themeData.topic.get(0).thumb+Constant.IMAGE_WEBP_W338);
				} else {
					holder.fd_lv_theitem_thumb1
							.setImageResource(R.drawable.text_topic);
				}
			}
			if (i == 1) {
				holder.fd_lv_theitem_thumb2.setVisibility(View.VISIBLE);
				if (themeData.topic.get(1).thumb.startsWith("http")) {
					parseImage(holder.fd_lv_theitem_thumb2, themeData.topic.get(1).thumb+Constant.IMAGE_WEBP_W338);
				} else {
					holder.fd_lv_theitem_thumb2
							.setImageResource(R.drawable.text_topic);
				}
			}
			if (i == 2) {
				holder.fd_lv_theitem_thumb3.setVisibility(View.VISIBLE);
				if (themeData.topic.get(2).thumb.startsWith("http")) {
					parseImage(holder.fd_lv_theitem_thumb3, themeData.topic.get(2).thumb+Constant.IMAGE_WEBP_W338);
				} else {
					holder.fd_lv_theitem_thumb3
							.setImageResource(R.drawable.text_topic);
				}
			}
		}

		// The two counts go through different Utils helpers: hits through lookNumber and joins
		// through formatHits.
		holder.lv_item_look_tv.setText(Utils.lookNumber(themeData.hits));
		holder.lv_item_like_tv.setText(Utils.formatHits(themeData.joins));

		return convertView;
	}
	
	class ViewHolder {
		public TextView fd_lv_theitem_title;
		public ImageView fd_lv_theitem_thumb1;
		public ImageView fd_lv_theitem_thumb2;
		public ImageView fd_lv_theitem_thumb3;
		public TextView lv_item_look_tv;
		public TextView lv_item_like_tv;
	}
	
	/**
	 * Resets visibility that a recycled row may carry over. A row that showed three thumbnails and
	 * is rebound to an item with one topic would otherwise still show slots 2 and 3 with stale
	 * images.
	 */
	private void initImgView(ViewHolder holder) {
		holder.fd_lv_theitem_thumb1.setVisibility(View.GONE);
		holder.fd_lv_theitem_thumb2.setVisibility(View.GONE);
		holder.fd_lv_theitem_thumb3.setVisibility(View.GONE);
	}
	
	/**
	 * Loads imgurl into iv through ImageManager using the adapter's context.
	 */
	private void parseImage(ImageView iv, String imgurl) {
		ImageManager.Display(context, imgurl, iv);
	}
}
