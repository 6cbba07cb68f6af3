/*
 * Binds topic comments to list rows, reusing each row's views through a holder kept in the row's
 * tag. Each bind sets the reply text, then picks the media block by the comment's type id. Type
 * "2" shows an image with a picture count and opens the picture viewer. Type "3" shows a video
 * thumbnail with its duration and opens the video player. Any other value hides the block. Avatar,
 * nickname and relative time are filled last on every row.
 */
package com.zenrerel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.entity.PictureParams;
import com.zenrerel.recorder.Util;
import com.zenrerel.taoren.PictureViewerActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.VideoPlayActivity;
import com.zenrerel.taoren.bean.TopicComment;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;

public class InfosCommsAdapter extends LVSBaseAdapter<TopicComment.Comment, ListView> {
	private String curruid;
	
	public InfosCommsAdapter(Context context, ArrayList<TopicComment.Comment> list,String tid) {
		super(context, list);
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		// The stored login uid is read once, at construction, and falls back to an empty string
		// when none is saved.
		curruid = preferenceUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convert view means a fresh row, so the layout is inflated and its views are
		// looked up once into the holder. Recycled rows take the holder back from the tag.
		if(convertView == null)
		{
			holder=new ViewHolder();
			convertView = View.inflate(context, R.layout.infos_commnt_list_item, null);
			holder.img_photo=(ImageView) convertView.findViewById(R.id.topic_details_img);
			holder.tv_nickname=(TextView) convertView.findViewById(R.id.tv_coffer);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_min=(TextView) convertView.findViewById(R.id.tv_min);
			holder.slip_view = convertView.findViewById(R.id.slip_view);
			holder.comment_img_video = (RelativeLayout) convertView.findViewById(R.id.comment_img_video);
			holder.comment_img = (ImageView) convertView.findViewById(R.id.comment_img);
			holder.video_time_tv = (TextView) convertView.findViewById(R.id.video_time_tv);
			holder.little_img_tv = (TextView) convertView.findViewById(R.id.little_img_tv);
			holder.little_img_iv = (ImageView) convertView.findViewById(R.id.little_img_iv);
			convertView .setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TopicComment.Comment item = list.get(position);
		Utils.Log("Comment "+item.toString());
		// A comment is shown as a reply only when it carries both a reply-target nickname and uid.
		// If either is missing, the plain content is shown.
		if (!TextUtils.isEmpty(item.cnickname)&&!TextUtils.isEmpty(item.cuid)) {
			// The nickname and the content are both HTML-escaped before being wrapped in the
			// colored markup, so a nickname like "A<b>" shows literally rather than as markup. A
			// null content becomes the literal text "null".
			String contentStr = "回复<font color='#FF5373'>"+TextUtils.htmlEncode(item.cnickname)+"</font> ：" + TextUtils.htmlEncode(item.content == null ? "null" : item.content);
			holder.tv_content.setText(Html.fromHtml(contentStr));
		}else{
			holder.tv_content.setText(item.content);
		}
		
		if (item.typeid==null) {
			
			// Rows are recycled, so each branch sets the media block's visibility again instead of
			// relying on the previous binding.
			holder.comment_img_video.setVisibility(View.GONE);
			RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			clp.topMargin = DisplayUtil.dip2px(context, 8);
		} else if (item.typeid.equals("2")) {
			
			holder.comment_img_video.setVisibility(View.VISIBLE);
			holder.video_time_tv.setVisibility(View.GONE);
			holder.little_img_iv.setVisibility(View.VISIBLE);
			holder.little_img_tv.setVisibility(View.VISIBLE);
			final ArrayList<TopicComment.TypeData> items_img = item.typedata;
			// The badge shows the size of the attachment list, so three images show "3". The
			// thumbnail uses the first image with the 150-wide suffix.
			holder.little_img_tv.setText(items_img.size() + "");
			ImageManager.Display(context,items_img.get(0).url+Constant.IMAGE_WEBP_W150,holder.comment_img);
			holder.comment_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The list is an adapter field shared by all rows, so it is emptied first and
					// then refilled from this comment's attachments. The viewer opens at the first
					// picture.
					imgList.clear();
					for (int i = 0; i < item.typedata.size(); i++) {
						imgList.add(item.typedata.get(i).url);
					}
					PictureParams pictureParams = new PictureParams();
					pictureParams.setImageUrlList(imgList);
					pictureParams.setType("spuare");
					pictureParams.setPosition(0);

					Intent intent = new Intent();
					intent.putExtra("PictureParams", pictureParams);
					intent.setClass(context, PictureViewerActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			});
		} else if (item.typeid.equals("3")) {
			holder.comment_img_video.setVisibility(View.VISIBLE);
			holder.video_time_tv.setVisibility(View.VISIBLE);
			holder.little_img_iv.setVisibility(View.GONE);
			holder.little_img_tv.setVisibility(View.GONE);
			ImageManager.Display(context,item.typedata.get(0).thumb+Constant.IMAGE_WEBP_W150,holder.comment_img);
			// The first attachment's times string is parsed as milliseconds and formatted as a
			// recording time for the duration label.
			String time = Util.getRecordingTimeFromMillis(Long
					.parseLong(item.typedata.get(0).times));
			holder.video_time_tv.setText(time);
			holder.comment_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The player receives the first attachment's file URL, the comment text and
					// the thumbnail URL.
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra("videoPath", item.typedata.get(0).fileurl);
					intent.putExtra("topicContent", item.content);
					intent.putExtra("videoThumb", item.typedata.get(0).thumb);
					context.startActivity(intent);
				}
			});
		}else {
			holder.comment_img_video.setVisibility(View.GONE);
			RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			clp.topMargin = DisplayUtil.dip2px(context, 8);
		}
		// The avatar, nickname and relative age are set on every row, whatever the media type, so
		// a recycled row never keeps the previous comment's header.
		String imgAddr = item.face  + Constant.IMAGE_WEBP_W60;
		ImageManager.Display(context, imgAddr,holder.img_photo);
		holder.tv_nickname.setText(item.nickname);
		holder.tv_min.setText(Utils.calculateBeforeDay(item.dateline));
		
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView img_photo;
            TextView tv_nickname;
		TextView tv_content;
            TextView tv_min;
            public View slip_view;
        	public RelativeLayout comment_img_video;
        	public ImageView comment_img;
        	public TextView video_time_tv;
			public TextView little_img_tv;
			public ImageView little_img_iv;
	}
	/**
	 * Holds the picture URLs handed to the viewer. It is filled only inside the image click
	 * handler.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();

}
