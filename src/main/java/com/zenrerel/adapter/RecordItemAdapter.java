/*
 * Binds record entries to list rows. Each row shows a round avatar, the nickname, type, remark,
 * change amount, and the dateline formatted by Utils.formatDateLine with the pattern yyyy-MM-dd.
 * Child views are cached in a ViewHolder on the row's tag, so recycled rows skip the lookups.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.CapRecordBean;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecordItemAdapter extends LVSBaseAdapter<CapRecordBean.Detail, ListView> {

    /**
     * The shared ImageLoader singleton, fetched once for each adapter.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public RecordItemAdapter(Context context, ArrayList<CapRecordBean.Detail> records) {
        super(context, records);
    }

    /**
     * Reuses convertView when one is given. Every shown field is set again on each bind, so
     * nothing from the row's previous entry remains.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View
                    .inflate(context, R.layout.cap_record_list_item, null);
            holder.doyen_face = (ImageView) convertView.findViewById(R.id.doyen_face);
            holder.doyen_nickname = (TextView) convertView.findViewById(R.id.doyen_nickname);
            holder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
            holder.remark_tv = (TextView) convertView.findViewById(R.id.remark_tv);
            holder.change_num = (TextView) convertView.findViewById(R.id.change_num);
            holder.dateline = (TextView) convertView.findViewById(R.id.dateline);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CapRecordBean.Detail detail = list.get(position);

        imageLoader.displayImage(detail.face, holder.doyen_face,
				ImageLoaderUtils.getDisplayImageOptions("round"));
        holder.doyen_nickname.setText(detail.nickname);
        holder.type_tv.setText(detail.type);
        holder.remark_tv.setText(detail.remark);
        holder.change_num.setText(detail.change_num);
        // dateline is passed as stored, and the pattern yyyy-MM-dd keeps only the day, dropping
        // any time of day.
        holder.dateline.setText(Utils.formatDateLine(detail.dateline, "yyyy-MM-dd"));


        return convertView;
    }

    /**
     * Holds the six child views found once when a row is inflated.
     */
    class ViewHolder {
        public ImageView doyen_face;
        public TextView doyen_nickname;
        public TextView type_tv;
        public TextView remark_tv;
        public TextView change_num;
        public TextView dateline;
    }
}
