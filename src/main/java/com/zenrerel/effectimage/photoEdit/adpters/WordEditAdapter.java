/*
 * Binds WordEditObject items to fixed-size ImageViews, each showing the item's drawable over its
 * border. The list is held by reference, so changes show once the list view rebinds.
 */
package com.zenrerel.effectimage.photoEdit.adpters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrerel.effectimage.libs.bean.WordEditObject;
import com.zenrerel.taoren.R;

import java.util.ArrayList;

/**
 * Sticker thumbnails for the horizontal list, each in its border (bgid, 0 = normal border).
 */
public class WordEditAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<WordEditObject> mlist;

	public WordEditAdapter(Context context, ArrayList<WordEditObject> list) {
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
		// A recycled view is reused as it is; only a new one gets the 64 dp size and 4 dp padding,
		// for example 128 px and 8 px at density 2.
		ImageView image = (ImageView) view;
		if (image == null) {
			float density = mcontext.getResources().getDisplayMetrics().density;
			image = new ImageView(mcontext);
			image.setLayoutParams(new ViewGroup.LayoutParams((int) (64 * density), (int) (64 * density)));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int pad = (int) (4 * density);
			image.setPadding(pad, pad, pad, pad);
		}
		WordEditObject item = mlist.get(pos);
		// The image is set on every bind, since a recycled view still shows the previous item.
		image.setImageResource(item.getDrawableid());
		image.setBackgroundResource(item.getBgid() == 0 ? R.drawable.image_border_normal : item.getBgid());
		return image;
	}
}
