/*
 * Shows the images of a local album in a three-column grid. Each image is loaded from its file
 * path, and a tick is shown over any image whose path equals the path of an entry in the
 * selected-image list held by App. The cell side is computed once and applied to every bind.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.entity.Images;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BucketDetailAdapter extends LVSBaseAdapter<Images, ListView> {
	private int widthOrHeight;

	public BucketDetailAdapter(Context context, List<Images> imageList, int mScreenWidth) {
		super(context, imageList);
		// Three columns split the screen width minus 48dp of spacing. For example, a 1080px screen
		// at 3x density gives (1080 - 144) / 3 = 312px.
		widthOrHeight = (mScreenWidth - Utils.dipToPx(context, 48.0f)) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.bucket_detail_gridview_item, null);
			holder.bucketImgIV = (ImageView) convertView.findViewById(R.id.bucket_img_iv);
			holder.bucketTickIV = (ImageView) convertView.findViewById(R.id.bucket_tick_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.bucketImgIV.getLayoutParams();
		params.width = widthOrHeight;
		params.height = widthOrHeight;
		Images image = list.get(position);
		String _data = image.get_data();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("file:///" + _data, holder.bucketImgIV, ImageLoaderUtils.getDisplayImageOptions("picture"));
		// ticked when the picture is among the app's selected pictures
		holder.bucketTickIV.setVisibility(View.GONE);
		// The tick is hidden first so a recycled cell does not keep an earlier tick, then it is
		// shown if any selected path equals this image's _data. The whole selection is scanned for
		// each cell.
		for (Image selected : App.getInstance().getSelectedImageList()) {
			if (_data.equals(selected.getPath())) {
				holder.bucketTickIV.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView bucketImgIV;
		ImageView bucketTickIV;
	}
}
