/*
 * Renders each theme as a list row showing "#"-prefixed title, view and join counts, and a
 * horizontal strip with one thumbnail per topic in the theme. Rows are inflated once and their
 * child views cached in a ViewHolder kept in the view's tag; the thumbnail strip is rebuilt on
 * every bind. The row itself and every thumbnail open the same detail screen, passing the theme's
 * title and id.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.listener.AnimateFirstDisplayListener;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.FoundThemeBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class UserThemeAdapter extends LVSBaseAdapter<FoundThemeBean.ThemeData, ListView> {

	/**
	 * Supplied by the caller and used only for topics whose thumb is a remote URL.
	 */
	private ImageLoader imageLoader;
	/**
	 * One listener instance is passed to every displayImage call made by this adapter.
	 */
	private SimpleImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();
	
	public UserThemeAdapter(Context context,ImageLoader imageLoader, ArrayList<FoundThemeBean.ThemeData> themeDatas) {
		super(context, themeDatas);
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners created below capture this row's item.
		final FoundThemeBean.ThemeData themeData = list.get(position);
		ViewHolder holder;
		// Only a newly inflated row looks up its child views; a recycled row gets them back from
		// the tag set on first creation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.my_loves_result_list_item, null);
			holder.fd_lv_theitem_title = (TextView) convertView.findViewById(R.id.found_love_cname_tv);
			holder.lv_item_look_tv = (TextView)convertView.findViewById(R.id.lv_item_look_tv);
			holder.lv_item_like_tv = (TextView)convertView.findViewById(R.id.lv_item_like_tv);
			holder.foundLoveAd = (LinearLayout) convertView.findViewById(R.id.found_love_little_ad);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fd_lv_theitem_title.setText("#"+themeData.title);
		// A recycled row still holds the previous item's thumbnails, so without clearing them they
		// would pile up across binds.
		holder.foundLoveAd.removeAllViews();
		// One thumbnail item is inflated per topic, so a theme with three topics shows three
		// images and an empty topic list leaves the strip empty.
		for (int i = 0; i < themeData.topic.size(); i++) {
				RelativeLayout loveLittleRL = (RelativeLayout) View.inflate(context, R.layout.loves_img_item, null);
				ImageView foundLoveLittleBgIv = (ImageView) loveLittleRL.findViewById(R.id.found_love_little_bg_iv);
				// A thumb starting with "http" is loaded remotely with
				// Constant.IMAGE_WEBP_W152_H226 appended to the URL; any other value shows the
				// fixed text_topic drawable instead.
				if (themeData.topic.get(i).thumb.startsWith("http")) {
					imageLoader.displayImage(themeData.topic.get(i).thumb + Constant.IMAGE_WEBP_W152_H226, foundLoveLittleBgIv, ImageLoaderUtils.getDisplayImageOptions(""), imageLoadingListener);
				} else {
					foundLoveLittleBgIv.setImageResource(R.drawable.text_topic);
				}
				// The thumbnail passes the theme's title and id, not the topic's, so it opens the
				// same screen as tapping the row.
				foundLoveLittleBgIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, NewLoveDetail.class);
						intent.putExtra("title", themeData.title);
						intent.putExtra("id", themeData.id);
						context.startActivity(intent);
					}
				});
				holder.foundLoveAd.addView(loveLittleRL);
		}
		holder.lv_item_look_tv.setText(Utils.lookNumber(themeData.hits));
		holder.lv_item_like_tv.setText(Utils.formatHits(themeData.joins));
		// Set on every bind, not only on creation, so a recycled row opens the item it currently
		// shows rather than the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, NewLoveDetail.class);
				intent.putExtra("title", themeData.title);
				intent.putExtra("id", themeData.id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public ImageView fd_lv_theitem_thumb1;
		public ImageView fd_lv_theitem_thumb2;
		public ImageView fd_lv_theitem_thumb3;
		public TextView fd_lv_theitem_title;
		public TextView lv_item_look_tv;
		public TextView lv_item_like_tv;
		public LinearLayout foundLoveAd;
	}

}
