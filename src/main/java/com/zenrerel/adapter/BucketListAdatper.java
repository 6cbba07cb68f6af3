/*
 * Lists photo albums by name, using each album's first image as its cover. Each row's album is
 * read from the static ImageManager.bucketList at the same position. A cover fades in over 200ms
 * the first time its URI finishes loading. The adapter remembers the URIs it has shown, so later
 * binds show that cover without fading it again.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.Bucket;
import com.zenrerel.entity.Images;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.ImageManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BucketListAdatper extends LVSBaseAdapter<Images, ListView> {

	/**
	 * URIs whose cover has already faded in. Collections.synchronizedList makes each add and
	 * contains call synchronized. Entries are never removed, so the list grows by one for each
	 * distinct cover shown.
	 */
	private final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

	public BucketListAdatper(Context context, ArrayList<Images> imagesList) {
		super(context, imagesList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.bucket_list_item, null);
			holder.bucketIV = (ImageView) convertView.findViewById(R.id.bucket_img_iv);
			holder.bucketTitleTv = (TextView) convertView.findViewById(R.id.bucket_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bucket bucket = ImageManager.bucketList.get(position);
		if (bucket != null) {
			holder.bucketTitleTv.setText(bucket.getName());
			// A null first entry skips the cover. Because get(0) is called, the album must hold at
			// least one image.
			if (bucket.getImages().get(0) != null) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage("file:///" + ((Images) bucket.getImages().get(0)).get_data(), holder.bucketIV, ImageLoaderUtils.getDisplayImageOptions("picture"), new ImageLoadingListener() {
					
					// Alias to the adapter's list of displayed URIs, shared by every row's
					// listener.
					List<String> displayedImages = displayedImageUris;
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The contains check runs before add, so only the first completion for a
						// URI animates. For example, scrolling back to an album whose cover
						// already faded in shows it without the animation.
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							// 首次显示时淡入
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 200);
								displayedImages.add(imageUri);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView bucketIV;
		TextView bucketTitleTv;
	}
}
