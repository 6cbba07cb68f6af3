/*
 * Builds like-notification rows, one per NewsLike. Each row shows a relative time, the topic
 * picture or a fallback drawable, a count, and a strip of avatars built from the bean's content
 * list of maps. Tapping an avatar opens that user, and tapping elsewhere on the row opens the
 * topic by tid. There is only one layout, so a recycled view's tag is always a ViewHolder and
 * reuse needs only the null check.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.NewsLike;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 赞提醒适配器
 * 
 */
public class NewsLikeAdapter extends LVSBaseAdapter<NewsLike, ListView> {

    /**
     * Edge length of each square avatar, from Utils.dipToPx(context, 25), computed once in the
     * constructor rather than per row.
     */
    private int length;

    public NewsLikeAdapter(Context context, ArrayList<NewsLike> list) {
        super(context, list);
        length = Utils.dipToPx(context, 25);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.news_liked_list_item, null);
            holder = new ViewHolder();
            holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            holder.imageIV = (ImageView) convertView.findViewById(R.id.img_iv);
            holder.faceLL = (LinearLayout) convertView.findViewById(R.id.face_ll);
            holder.numsTV = (TextView) convertView.findViewById(R.id.nums_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsLike bean = list.get(position);
        holder.timeTV.setText(Utils.calculateBeforeDay(bean.getDateline()));
        // Only pictures starting with "http" are loaded. Anything else, an empty string for
        // example, shows the text_topic drawable.
        if (bean.getPicture().startsWith("http")) {
            ImageManager.Display(context, bean.getPicture(), holder.imageIV);
        } else {
            holder.imageIV.setImageResource(R.drawable.text_topic);
        }
        holder.numsTV.setText(bean.getNums());
        // face的显示
        holder.faceLL.removeAllViews();
        // faceLL is emptied before this loop because a recycled row still holds the previous
        // item's avatars. Each content entry is a HashMap with "uid" and "face" keys, and adds one
        // avatar. For example, three entries give three squares of length, each with a 5 dip right
        // margin.
        for (int i = 0; i < bean.getContent().size(); i++) {
            final String uid = (String) ((HashMap) bean.getContent().get(i)).get("uid");
            String face = (String) ((HashMap) bean.getContent().get(i)).get("face");
            View faceView = View.inflate(context, R.layout.face_layout, null);
            ImageView faceIV = (ImageView) faceView.findViewById(R.id.face_iv);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(length, length);
            localLayoutParams.rightMargin = Utils.dipToPx(context, 5);
            faceView.setLayoutParams(localLayoutParams);
            ImageManager.Display(context, face + Constant.IMAGE_WEBP_W60, faceIV);
            // Each listener captures its own entry's uid. Since the avatar handles its own tap,
            // the row listener below only answers taps outside the avatars.
            faceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }

            });
            holder.faceLL.addView(faceView);
        }
        final String tid = bean.getTid();
        // The row listener is set again on every bind, so a recycled row never keeps the previous
        // item's tid.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent();
                intent.setClass(context, TopicDetailActivity.class);
                intent.putExtra("tid", tid);
                context.startActivity(intent);
            }

        });
        return convertView;
    }

    /**
     * Cached child views of news_liked_list_item, stored in the row's tag.
     */
    class ViewHolder {

        TextView timeTV;

        LinearLayout faceLL;

        TextView numsTV;

        ImageView imageIV;

    }

}
