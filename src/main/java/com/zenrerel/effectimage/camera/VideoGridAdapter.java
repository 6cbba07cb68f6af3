/*
 * Shows one square thumbnail per video in the given list, in list order, and reuses cells as the
 * grid scrolls.
 */
package com.zenrerel.effectimage.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrerel.taoren.R;

import java.util.ArrayList;

/**
 * Grid of video thumbnails, one square cell per video, in list order.
 */
public class VideoGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Video> mList;

	public VideoGridAdapter(Context context, ArrayList<Video> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are built in code, so any convertView is one of these image views.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(mContext);
			// Center crop fills the square cell and cuts off the longer side of the frame.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Decoded on each bind; a file with no readable frame shows empty_photo.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mList.get(position).getPath(),
				MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.empty_photo);
		return imageView;
	}

	/** as tall as the grid column is wide */
	private static class SquareImageView extends ImageView {

		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Passing the width spec as the height spec makes the cell as tall as it is wide.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
