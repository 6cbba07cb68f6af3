package com.zenrerel.effectimage.gallery;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 相册内图片的网格：方形缩略图，已选中的图片右上角显示勾。
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Image> mList;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageGridAdapter(Context context, List<Image> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list yields no cells, so the adapter can be set before the data arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws for an out-of-range position or a null list.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Builds the cell only when there is no recycled view; otherwise the holder from the tag
		// is reused, so the two child views are not rebuilt while scrolling.
		if (convertView == null) {
			SquareLayout layout = new SquareLayout(mContext);
			holder = new ViewHolder();
			holder.imageIV = new ImageView(mContext);
			holder.imageIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(holder.imageIV, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.selectedIV = new ImageView(mContext);
			holder.selectedIV.setImageResource(R.drawable.ic_gou_tag);
			int size = DisplayUtil.dip2px(mContext, 24);
			layout.addView(holder.selectedIV, new FrameLayout.LayoutParams(size, size,
					Gravity.TOP | Gravity.RIGHT));
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Image image = mList.get(position);
		imageLoader.displayImage("file://" + image.getPath(), holder.imageIV,
				ImageLoaderUtils.getDisplayImageOptions("release"));
		// Set on every bind, because a reused cell may still show the previous picture's tick.
		holder.selectedIV.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		ImageView imageIV;
		ImageView selectedIV;
	}

	/** 高度等于列宽的格子 */
	private static class SquareLayout extends FrameLayout {
		public SquareLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Passing the width spec as both specs makes the cell as high as it is wide; for
			// example, a 360 px column gives a 360 px high cell.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
