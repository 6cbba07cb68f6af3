/*
 * Binds topic pictures to grid cells showing like and comment counts, a picture count badge, the
 * author's avatar and the topic thumbnail. Cells reuse their views through a holder kept in the
 * tag. Each bind replaces the thumbnail click handler, so a recycled cell opens the topic it now
 * shows.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.ActivitiesDetailTopicPicture;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageManager;

import java.util.List;

public class LovesDetailPictureAdapter extends LVSBaseAdapter<ActivitiesDetailTopicPicture, ListView> {

	public LovesDetailPictureAdapter(List<ActivitiesDetailTopicPicture> topicList, Context mContext) {
		super(mContext, topicList);

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activities_detail_gridview_item, null);
			holder = new ViewHolder();
			holder.likeNumTV = (TextView) convertView.findViewById(R.id.like_num_tv);
			holder.commentNumTV = (TextView) convertView.findViewById(R.id.comment_num_tv);
			holder.imageIV = (ImageView) convertView.findViewById(R.id.img_iv);
			holder.faceIV = (ImageView) convertView.findViewById(R.id.face_iv);
			holder.littleTV = (TextView) convertView.findViewById(R.id.little_img_tv);
			holder.littleIVBG = (ImageView) convertView.findViewById(R.id.little_img_iv_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActivitiesDetailTopicPicture topic = list.get(position);
		holder.likeNumTV.setText(topic.getLikes());
		holder.commentNumTV.setText(topic.getComments());
		// The badge and its background are made visible on every bind, so a recycled cell always
		// shows them.
		holder.littleTV.setVisibility(View.VISIBLE);
		holder.littleIVBG.setVisibility(View.VISIBLE);
		holder.littleTV.setText(topic.getPics());
		ImageManager.Display(context, topic.getFace() + Constant.IMAGE_WEBP_W60, holder.faceIV);
		// Only a thumbnail beginning with "http" is loaded, with the 222-wide suffix appended. Any
		// other value shows the text-topic drawable instead.
		if (topic.getThumb().startsWith("http")) {
			ImageManager.Display(context, topic.getThumb() + Constant.IMAGE_WEBP_W222, holder.imageIV);
		}else {
			holder.imageIV.setImageResource(R.drawable.text_topic);
		}

		holder.imageIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, TopicDetailActivity.class);
				// The topic detail screen receives the topic id under the "tid" key.
				intent.putExtra("tid", topic.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView likeNumTV;
		TextView commentNumTV;
		ImageView imageIV;
		ImageView faceIV;
		//多图显示数量
		public TextView littleTV;
		//多图背景
		public ImageView littleIVBG;
	}
}
