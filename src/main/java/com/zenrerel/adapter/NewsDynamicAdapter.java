/*
 * Builds the notification rows of a ListView from NewsDynamic items. Each item's content string is
 * parsed as JSON, and its typeid picks the layout: 1 (follow) and 2 (reply) use the attention
 * layout with an avatar, and every other typeid uses the message layout. The holder object kept in
 * the row's tag tells which layout a recycled view has. Each row gets a click listener that opens
 * user detail, topic detail, activity detail or a web view, using ids read from the JSON. System
 * messages (typeid 3) get their click target from initSysMsgClick.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.NewsDynamic;
import com.zenrerel.taoren.HDDetailActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.WebViewAct;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 动态提醒适配器
 * 
 */
public class NewsDynamicAdapter extends LVSBaseAdapter<NewsDynamic, ListView> {

    /**
     * Hands context and list to the base adapter, whose inherited fields getView reads for every
     * row.
     */
    public NewsDynamicAdapter(Context context, ArrayList<NewsDynamic> list) {
        super(context, list);
    }

    /**
     * Binds the item at position to a recycled or new view and returns that view. Both the layout
     * and the click target depend on typeid and on keys in the content JSON.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewsDynamic newsDynamic = list.get(position);
        String typeid = newsDynamic.getTypeid();
        JSONObject contentJson = null;
        // Content that is null or not valid JSON becomes an empty object, so every optString below
        // yields an empty string instead of throwing.
        try {
            contentJson = new JSONObject(list.get(position).getContent());
        } catch (Exception e1) {
            contentJson = new JSONObject();
        }
        if ("1".equals(typeid) || "2".equals(typeid)) { // 关注或回复
            AttentionHolder holder;
            // A recycled view from the message layout carries a MessageHolder and lacks these
            // child views, so it is inflated again instead of being cast.
            if (convertView == null || !(convertView.getTag() instanceof AttentionHolder)) { // 为了方便了解结构，
                                                                                             // 以不同的holder区别
                convertView = View.inflate(context, R.layout.news_dynamic_attention_list_item, null);
                holder = new AttentionHolder();
                holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
                holder.faceIV = (ImageView) convertView.findViewById(R.id.face_iv);
                holder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
                holder.descTV = (TextView) convertView.findViewById(R.id.desc_tv);
                convertView.setTag(holder);
            } else {
                holder = (AttentionHolder) convertView.getTag();
            }
            String face = contentJson.optString("face");
            // The face URL is suffixed with Constant.IMAGE_WEBP_W60 before loading, so an empty
            // face still requests just that suffix.
            ImageManager.Display(context, face + Constant.IMAGE_WEBP_W60, holder.faceIV);
            final String uid = contentJson.optString("uid");
            // The avatar opens the user's detail page for both follows and replies, with the same
            // uid that the row click uses for follows.
            holder.faceIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }

            });
            String nickname = contentJson.optString("nickname");
            // This plain name is always overwritten by one of the two highlighted texts below.
            // Only the time set next survives as it is.
            holder.nameTV.setText(nickname);
            holder.timeTV.setText(Utils.calculateBeforeDay(list.get(position).getDateline()));
            if ("1".equals(typeid)) {
                // The nickname is HTML-escaped before it is wrapped in the font tag, so markup
                // inside a nickname shows as text and does not alter the styling.
                holder.nameTV.setText(Html.fromHtml("<font color='#FF5373'>" + TextUtils.htmlEncode(nickname) + "</font>" + " 关注了您"));
                // Follow rows hide the description. The reply branch sets it visible again,
                // because a recycled row may come in either state.
                holder.descTV.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }

                });
            } else {
                String msg = contentJson.optString("msg");
                final String tid = contentJson.optString("tid");
                holder.nameTV.setText(Html.fromHtml("<font color='#FF5373'>" + TextUtils.htmlEncode(nickname) + "</font>" + " 回复了您的话题"));
                holder.descTV.setVisibility(View.VISIBLE);
                // optString returns an empty string rather than null, so every reply row passes
                // this check and gets the topic click listener, even when msg is missing.
                if (msg != null) {
                    // Long messages keep their head and tail. For an 80-character msg, the text is
                    // chars 0–21, then "......", then substring(60, 79), which is chars 60–78.
                    if (msg.length() < 60) {
                        holder.descTV.setText(msg);
                    } else {
                        holder.descTV.setText(msg.substring(0, 22) + "......" + msg.substring(msg.length() - 20, msg.length() - 1));
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            Intent intent = new Intent();
                            intent.setClass(context, TopicDetailActivity.class);
                            intent.putExtra("tid", tid);
                            context.startActivity(intent);
                        }

                    });
                }
            }
        } else {
            MessageHolder holder;
            // Same reuse rule as above: a recycled attention row is replaced, not cast.
            if (convertView == null || !(convertView.getTag() instanceof MessageHolder)) {
                convertView = View.inflate(context, R.layout.news_dynamic_message_list_item, null);
                holder = new MessageHolder();
                holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
                holder.messageTypeTV = (TextView) convertView.findViewById(R.id.message_type_tv);
                holder.descTV = (TextView) convertView.findViewById(R.id.desc_tv);
                convertView.setTag(holder);
            } else {
                holder = (MessageHolder) convertView.getTag();
            }
            if ("3".equals(typeid)) { // 此处为系统消息
                final String msg = contentJson.optString("msg");
                final String type = contentJson.optString("type");
                final String value = contentJson.optString("value");
                holder.messageTypeTV.setText("系统消息");
                holder.descTV.setText(msg);
                // Click handling for system messages depends on the JSON "type" value, and the
                // helper clears any listener left on a recycled row.
                initSysMsgClick(convertView, msg, type, value);
            } else if ("4".equals(typeid)) { // 最新消息，点击无动作
                holder.messageTypeTV.setText("最新消息 ");
                holder.descTV.setText("");
                // The empty listener replaces any target left from a recycled row, so a tap on
                // this row does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                    }

                });
            } else { // 其他消息，点击进入用户详情
                holder.messageTypeTV.setText("系统消息");
                JSONObject podcastJson = null;
                try {
                    // Content is parsed again with the same empty-object fallback. The "uid" and
                    // "content" keys are then read from it.
                    podcastJson = new JSONObject(list.get(position).getContent());
                } catch (Exception e) {
                    podcastJson = new JSONObject();
                }
                final String uid = podcastJson.optString("uid");
                String content = podcastJson.optString("content");
                holder.descTV.setText(content);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }

                });
            }
            // The relative time is set once after the branches, so it covers all three message
            // kinds.
            holder.timeTV.setText(Utils.calculateBeforeDay(list.get(position).getDateline()));
        }
        return convertView;
    }

    /**
     * Views for typeid 1 and 2 rows. getView tells the two layouts apart by the class of this
     * holder.
     */
    class AttentionHolder {

        ImageView faceIV;

        TextView nameTV;

        TextView descTV;

        TextView timeTV;

    }

    /**
     * Views for every typeid other than 1 and 2, which share the message layout.
     */
    class MessageHolder {

        TextView messageTypeTV;

        TextView descTV;

        TextView timeTV;

    }

    /**
     * Sets the row click from type: "1" opens activity detail with title and id, "2" opens the
     * topic, and "3" and "4" open the web view, differing only in the hasMore extra. Any other
     * type, like "0", is left with no listener.
     */
    private void initSysMsgClick(View convertView, final String msg, final String type, final String value) { // msg为标题，type为类型，value为跳转目标
        // 复用的条目可能带有之前的点击事件
        convertView.setOnClickListener(null);
        if ("0".equals(type)) { // 类型为0时不响应点击
            return;
        }
        // 活动详情
        if ("1".equals(type)) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Intent intent = new Intent();
                    intent.setClass(context, HDDetailActivity.class);
                    intent.putExtra("title", msg);
                    intent.putExtra("id", value);
                    context.startActivity(intent);
                }

            });
        } else if ("2".equals(type)) { // 话题详情
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Intent intent = new Intent();
                    intent.setClass(context, TopicDetailActivity.class);
                    intent.putExtra("tid", value);
                    context.startActivity(intent);
                }

            });
        } else if ("3".equals(type)) { // 网页，hasMore为false
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewAct.class);
                    intent.putExtra("hasMore", false);
                    intent.putExtra("title", msg);
                    intent.putExtra("url", value);
                    context.startActivity(intent);
                }

            });
        } else if ("4".equals(type)) { // 网页，hasMore为true
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewAct.class);
                    intent.putExtra("hasMore", true);
                    intent.putExtra("title", msg);
                    intent.putExtra("url", value);
                    context.startActivity(intent);
                }

            });
        }
    }

}
