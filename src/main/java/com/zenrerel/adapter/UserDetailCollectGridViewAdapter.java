/*
 * Fills a grid of a user's collected topics, one fixed-size cell per entry, showing the topic's
 * thumbnail or a bundled text-topic picture plus its like and comment counts. Views are recycled
 * through a ViewHolder kept in the cell's tag.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.UserDetailCollectTopic;
import com.zenrerel.fragment.UserInfoFragment;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 类描述：用户详情专题收藏适配器
 */
public class UserDetailCollectGridViewAdapter extends
		LVSBaseAdapter<UserDetailCollectTopic, ListView> {

	/**
	 * Cell size in pixels, worked out once in the constructor and applied to every cell.
	 */
	float width;
	float height;

	public UserDetailCollectGridViewAdapter(
			ArrayList<UserDetailCollectTopic> collecttopicList, Context context) {
		super(context, collecttopicList);
		// 计算宽和高
		this.width = (UserInfoFragment.mWidth - Utils.dipToPx(context,
				16.0f)) / 3;
		this.height = width * 1.25f;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.collect_gridview_item,
					null);
			holder = new ViewHolder();
			holder.commentNumTV = (TextView) convertView
					.findViewById(R.id.comment_tv);
			holder.likeNumTV = (TextView) convertView
					.findViewById(R.id.like_tv);
			holder.imageIV = (ImageView) convertView
					.findViewById(R.id.img_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserDetailCollectTopic topic = list.get(position);

		// 给控件设置宽高
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				(int) width, (int) height);
		// Set on every bind, recycled or not, so each cell keeps the same size.
		convertView.setLayoutParams(params);

		// Only thumbs beginning with http go through the shared ImageLoader; any other value shows
		// the text-topic drawable instead.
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
		holder.likeNumTV.setText(topic.getLikes());
		holder.commentNumTV.setText(topic.getComments());

		return convertView;
	}

	class ViewHolder {
		ImageView imageIV; // 专题图片
		TextView likeNumTV; // 顶数
		TextView commentNumTV; // 评论数
	}
}
