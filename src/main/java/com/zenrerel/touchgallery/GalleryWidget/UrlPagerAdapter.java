/*
 * Pager adapter whose pages are TouchImageViews that fill the container. ImageLoader loads each
 * one asynchronously from the address at its position, with ImageLoaderUtils' "picture" options.
 * Page removal and current-page tracking come from BasePagerAdapter.
 */
package com.zenrerel.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrerel.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 每页一张可缩放的网络 (或 file://) 图片, 由 ImageLoader 加载.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView imageView = new TouchImageView(mContext);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(mResources.get(position), imageView,
				ImageLoaderUtils.getDisplayImageOptions("picture"));
		return imageView;
	}
}
