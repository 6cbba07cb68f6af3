/*
 * Feeds a list of EffectStaticObject entries to a list view, showing each entry's thumbnail, label
 * and background frame. getView inflates a row only when no view is offered for reuse and stores
 * its child views in a Holder tag. It rebinds those children on every call. The item id is just
 * the position.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrerel.taoren.R;

import java.util.ArrayList;

public class EffectStaticListViewAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<EffectStaticObject> mlist;
	private LayoutInflater inflater;

	public EffectStaticListViewAdapter(Context context,
			ArrayList<EffectStaticObject> list) {
		super();
		mcontext = context;
		mlist = list;
		inflater = LayoutInflater.from(context);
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

	/**
	 * Reassigned on each getView call, so it only holds the last bound row.
	 */
	private Holder holder;

	private class Holder {
		ImageView image;
		public ImageView imageBG;
		TextView text;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.camear_effect_item, null);
			holder.image = (ImageView) view.findViewById(R.id.img);
			holder.imageBG = (ImageView) view.findViewById(R.id.img_bg);
			holder.text = (TextView) view.findViewById(R.id.txt);
			view.setTag(holder);
		}
		holder = (Holder) view.getTag();
		holder.image.setImageResource(mlist.get(pos).getDrawableid());
		holder.text
				.setText(mlist.get(pos).getStrid());
		// A background id of 0, the default when setBgid was never called, falls back to the
		// normal border drawable.
		if (mlist.get(pos).getBgid() == 0) {
			holder.imageBG.setBackgroundResource(R.drawable.image_border_normal);
		}
		else {
			holder.imageBG.setBackgroundResource(mlist.get(pos).getBgid());
		}
		return view;
	}

}
