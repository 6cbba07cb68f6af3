/*
 * Supplies one grid cell per ImageAlbum, showing either a camera tile or an album cover with its
 * name and item count. Cells are recycled, and a holder stored as the view's tag means child
 * lookups happen only on inflation. Covers come from NativeImageLoader. A bitmap returned at once
 * is shown directly; otherwise a placeholder appears until the callback finds the ImageView by its
 * path tag in the parent. The list is kept as passed, not copied.
 */
package com.zenrerel.effectimage.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrerel.taoren.R;

import java.util.List;

public class AlbumGroupAdater extends BaseAdapter {
    private Context mContext;
    /**
     * Its size and order define the grid positions.
     */
    private List<ImageAlbum> mlist;

    public AlbumGroupAdater(Context context, List<ImageAlbum> list) {
        mContext = context;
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
        // Position doubles as the id, so ids shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageAlbumHolder holder = null;
        if (convertView == null) {
            // With a null parent, the root's layout params from the XML are ignored.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_group_item, null);
            holder = new ImageAlbumHolder();
            holder.thumbNail = (ImageView) convertView.findViewById(R.id.group_image);
            holder.dirname = (TextView) convertView.findViewById(R.id.group_title);
            holder.album_dir_item_num = (TextView) convertView.findViewById(R.id.group_count);
            holder.textBottom = (LinearLayout) convertView.findViewById(R.id.text_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ImageAlbumHolder) convertView.getTag();
        }
        ImageAlbum dir = mlist.get(position);

        // Clearing the tag means a pending cover callback can no longer find this view and replace
        // the camera icon.
        if (dir.isCameraBtn) {
            holder.textBottom.setVisibility(View.GONE);
            holder.thumbNail.setImageResource(R.drawable.gallery_take_photo);
            holder.thumbNail.setTag(null);
        } else {
            holder.textBottom.setVisibility(View.VISIBLE);
            String path = dir.getFimgpath();
            // This must be set before loading; a recycled cell now tagged with another path will
            // not match a stale callback.
            holder.thumbNail.setTag(path);
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(dir, null, new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // Null when no child of the grid still carries this path, for example after
                    // scrolling away; the bitmap is then dropped.
                    ImageView mImageView = (ImageView) parent.findViewWithTag(path);
                    if (mImageView != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            }, holder.thumbNail);
            // Null means the image is not ready yet.
            if (bitmap != null) {
                holder.thumbNail.setImageBitmap(bitmap);
            } else {
                holder.thumbNail.setImageResource(R.drawable.empty_photo);
            }
            holder.dirname.setText(dir.getAblumName());
            holder.album_dir_item_num.setText(dir.getCount());
        }

        return convertView;
    }

    /**
     * Holds the child views of one cell and is stored as that cell's tag.
     */
    private class ImageAlbumHolder {
        ImageView thumbNail;
        TextView dirname;
        TextView album_dir_item_num;
        TextView album_dir_path;
        public LinearLayout textBottom;
    }
}
