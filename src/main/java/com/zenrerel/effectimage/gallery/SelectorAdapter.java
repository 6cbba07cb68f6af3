package com.zenrerel.effectimage.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 底部横条中已选图片的缩略图，点一张即取消选择（由 GallerySelectActivity 处理）。
 */
public class SelectorAdapter extends BaseAdapter {

	private Context mContext;
	private List<Image> mList;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SelectorAdapter(Context context, List<Image> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list yields no items.
		return mList == null ? 0 : mList.size();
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
		ImageView imageIV;
		// The ImageView is itself the item view, so no holder or tag is needed.
		if (convertView == null) {
			int size = DisplayUtil.dip2px(mContext, 60);
			int padding = DisplayUtil.dip2px(mContext, 2);
			imageIV = new ImageView(mContext);
			imageIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageIV.setPadding(padding, padding, padding, padding);
			// A fixed 60 dp square whatever the strip's height.
			imageIV.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			convertView = imageIV;
		} else {
			imageIV = (ImageView) convertView;
		}
		// Reloads on every bind, so a recycled view shows the new position's picture.
		imageLoader.displayImage("file://" + mList.get(position).getPath(), imageIV,
				ImageLoaderUtils.getDisplayImageOptions("release"));
		return convertView;
	}
}
