/*
 * Fills a three-column grid of topic pictures, giving each image the same fixed cell size and
 * showing either the loaded thumbnail or the text-topic drawable. Each cell opens
 * TopicDetailActivity for its own topic when tapped. Cells are recycled through a ViewHolder
 * stored in the view's tag.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.entity.TopicPicture;
import com.zenrerel.fragment.UserInfoFragment;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 类描述：专题图片GridView适配器
 */
public class UserDetailTopicGridViewAdapter extends
		LVSBaseAdapter<TopicPicture, ListView> {

	private float width;
	private float height;

	public UserDetailTopicGridViewAdapter(Context context,
			ArrayList<TopicPicture> dataList) {
		super(context, dataList);
		// 计算宽和高
		this.width = (UserInfoFragment.mWidth - Utils.dipToPx(context,
				16.0f)) / 3;
		this.height = width * 1.25f;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.topic_to_picture_list_item, null);
			holder.imageIV = (ImageView) convertView.findViewById(R.id.img_iv);

			holder.littleTV = (TextView) convertView.findViewById(R.id.little_img_tv);
			holder.littleIV = (ImageView) convertView.findViewById(R.id.little_img_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TopicPicture topic = list.get(position);
		// Both corner widgets are hidden on every bind, so a recycled cell never shows them.
		holder.littleIV.setVisibility(View.GONE);
		holder.littleTV.setVisibility(View.GONE);

		// 给控件设置宽高
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageIV
				.getLayoutParams();
		// The image's own RelativeLayout params are changed in place, so the picture, not the
		// whole cell, takes the computed size.
		params.width = (int) width;
		params.height = (int) height;

		if (topic.getThumb().startsWith("http")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// 使用ImageLoader加载网络图片
			imageLoader.displayImage(topic.getThumb(),
					holder.imageIV,
					ImageLoaderUtils.getDisplayImageOptions("picture"));
		} else { // 文字专题
			holder.imageIV
					.setImageResource(R.drawable.text_topic);
		}
		
		// The id is captured on each bind and the click listener is replaced each time, so a
		// recycled cell opens the topic it now shows rather than the one it showed before.
		final String tid = topic.getId();
		
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TopicDetailActivity.class);
				intent.putExtra("tid", tid);
				context.startActivity(intent);
			}
			
		});

		return convertView;
	}

	class ViewHolder {
		ImageView littleIV;// 左上角小图片图标
		TextView littleTV;// 图片自描叙文字
		ImageView imageIV; // 专题图片
	}
	
	
}
