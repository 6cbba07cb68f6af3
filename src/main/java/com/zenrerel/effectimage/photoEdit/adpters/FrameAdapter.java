/*
 * Binds FrameObject items to fixed-size ImageViews. It reuses a recycled view when the list passes
 * one, and otherwise creates and sizes a new one. The list is held by reference, so changes to it
 * show once the list view rebinds.
 */
package com.zenrerel.effectimage.photoEdit.adpters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrerel.effectimage.libs.bean.FrameObject;
import com.zenrerel.taoren.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Frame thumbnails for the horizontal list, each in its border (bgid, 0 = normal border). The
 * thumbnail is the asset named by getResourceName, or the drawable when the assets lack it.
 */
public class FrameAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<FrameObject> mlist;

	public FrameAdapter(Context context, ArrayList<FrameObject> list) {
		mcontext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// Recycled views are assumed to be ImageViews made below.
		ImageView image = (ImageView) view;
		if (image == null) {
			float density = mcontext.getResources().getDisplayMetrics().density;
			image = new ImageView(mcontext);
			// A 64 dp square with 4 dp padding: at density 2, that is 128 px and 8 px.
			image.setLayoutParams(new ViewGroup.LayoutParams((int) (64 * density), (int) (64 * density)));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int pad = (int) (4 * density);
			image.setPadding(pad, pad, pad, pad);
		}
		FrameObject item = mlist.get(pos);
		// The asset wins whenever it decodes; a null result falls back to the drawable id.
		Bitmap thumb = loadAsset(item.getResourceName());
		if (thumb != null) {
			image.setImageBitmap(thumb);
		} else {
			image.setImageResource(item.getDrawableid());
		}
		image.setBackgroundResource(item.getBgid() == 0 ? R.drawable.image_border_normal : item.getBgid());
		return image;
	}

	/**
	 * Returns null for a null path or any exception from open or decode; decodeStream itself also
	 * returns null for data it cannot decode.
	 */
	private Bitmap loadAsset(String path) {
		if (path == null) {
			return null;
		}
		try {
			InputStream is = mcontext.getAssets().open(path);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}
}
