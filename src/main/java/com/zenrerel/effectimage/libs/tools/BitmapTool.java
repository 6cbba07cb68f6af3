package com.zenrerel.effectimage.libs.tools;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.zenrerel.effectimage.libs.bean.FrameObject;

import java.util.ArrayList;

/**
 * Reads frame lists from resources.
 */
public class BitmapTool {

	/**
	 * arrayResId is an array of per-frame arrays, each holding: [0] thumbnail drawable,
	 * [1] folder name of the frame pieces, [2] border width (px at 480 dpi). One FrameObject per
	 * frame is appended to out; its thumbnail asset is assetsBasePath + folder + ".png".
	 */
	public static void getImagesFromAsserts(Context context, int arrayResId, String assetsBasePath,
			ArrayList<FrameObject> out) {
		Resources res = context.getResources();
		TypedArray frames = res.obtainTypedArray(arrayResId);
		for (int i = 0; i < frames.length(); i++) {
			int frameId = frames.getResourceId(i, 0);
			if (frameId == 0) {
				continue;
			}
			TypedArray item = res.obtainTypedArray(frameId);
			FrameObject object = new FrameObject();
			object.setDrawableid(item.getResourceId(0, 0));
			object.setJigsawPath(item.getString(1));
			object.setWidth(item.getInt(2, 0));
			object.setResourceName(assetsBasePath + item.getString(1) + ".png");
			item.recycle();
			out.add(object);
		}
		frames.recycle();
	}
}
