/*
 * Fades an image in over 500 ms the first time its address loads into an ImageView. Addresses are
 * remembered in a shared list, so later loads of the same address appear at once.
 */
package com.zenrerel.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入，之后再显示同一地址不再做动画。
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/** 已经显示过的图片地址，退出登录时清空 */
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A failed load or a target that is not an ImageView is not recorded, so a later
		// successful load still fades in.
		if (loadedImage != null && view instanceof ImageView) {
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
