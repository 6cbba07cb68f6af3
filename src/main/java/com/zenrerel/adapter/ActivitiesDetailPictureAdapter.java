/*
 * Binds topic pictures to square grid cells. Each cell shows like and comment counts, a
 * picture-count label, a face avatar and a thumbnail, and tapping the thumbnail opens
 * TopicDetailActivity with the topic's id as "tid". The cell side is computed once in the
 * constructor and written into the thumbnail's layout params on every bind, so recycled cells keep
 * the same square.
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

import com.zenrerel.entity.ActivitiesDetailTopicPicture;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动详情页，主题列表 图片模式
 */
public class ActivitiesDetailPictureAdapter  extends LVSBaseAdapter<ActivitiesDetailTopicPicture, ListView>{

	/**
	 * Side in pixels of each square thumbnail, shared by every cell.
	 */
	private int length;

	public ActivitiesDetailPictureAdapter(ArrayList<ActivitiesDetailTopicPicture> topicList, Context mContext, int mScreenWidth) {
		super(mContext, topicList);
		// Two columns split the screen width minus 16dp of spacing, and integer division drops any
		// odd pixel. For example, a 1080px screen at 3x density gives (1080 - 48) / 2 = 516px.
		length = (mScreenWidth - Utils.dipToPx(context, 16.0f)) / 2;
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
			
			holder.littleTV=(TextView) convertView.findViewById(R.id.little_img_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActivitiesDetailTopicPicture topic = list.get(position);
		holder.likeNumTV.setText(topic.getLikes()); 
		holder.commentNumTV.setText(topic.getComments()); 

		holder.littleTV.setText(topic.getPics());
		
		ImageLoader imageLoader=ImageLoader.getInstance();
		imageLoader.displayImage(topic.getFace(), holder.faceIV, ImageLoaderUtils.getDisplayImageOptions("face"));
		
		// The cast requires img_iv to sit inside a RelativeLayout in the item layout. The returned
		// params object is changed in place.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.imageIV.getLayoutParams();
		params.height = length;
		params.width = length;
		
		imageLoader.displayImage(topic.getThumb(), holder.imageIV, ImageLoaderUtils.getDisplayImageOptions("picture"));
		// The listener is set again on each bind, so a recycled cell opens the topic it currently
		// shows, which the final topic captures.
		holder.imageIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TopicDetailActivity.class);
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
		public TextView littleTV;
	}
}
