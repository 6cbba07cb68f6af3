/*
 * Binds topic comments from the inherited list to rows and handles each row's actions. A row shows
 * avatar, nickname, floor number, relative time, content with an HTML reply prefix, and an image
 * or video attachment chosen by typeid. The action icon deletes the logged-in user's own comment
 * through a confirm dialog and deleteComment, or, on others' comments, starts a reply by writing
 * the target into static fields of TopicDetailActivity and focusing its input. A successful delete
 * removes the comment by id, renumbers the remaining floors, lowers TopicDetailActivity.comments
 * and refreshes the list.
 */
package com.zenrerel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.entity.PictureParams;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.recorder.Util;
import com.zenrerel.taoren.PictureViewerActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.VideoPlayActivity;
import com.zenrerel.taoren.bean.NormalBean;
import com.zenrerel.taoren.bean.TopicComment;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicDetailsAdapter extends LVSBaseAdapter<TopicComment.Comment, ListView> {

    /**
     * Topic id sent with every delete request alongside the comment id.
     */
    private String tid;
    /**
     * One buffer reused by every row's image viewer launch and cleared before each fill.
     */
    private ArrayList<String> imgList;
    /**
     * Logged-in user id, read once in the constructor; when none is stored it is empty and no row
     * gets the delete icon.
     */
    private String curruid;
    private InputMethodManager inputMethodManager;

    public TopicDetailsAdapter(Context context, ArrayList<TopicComment.Comment> list, String tid) {
        super(context, list);
        this.tid = tid;
        imgList = new ArrayList<String>();
        // The "" default keeps curruid non-null, which the equals calls in getView rely on.
        curruid = PreferenceUtil.getInstance(this.context).getString("SP_LOGIN_USERINFO_FOR_UID", "");
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.topic_details_commnt_list_item, null);
            viewHolder.img_photo = (ImageView) view.findViewById(R.id.topic_details_img);
            viewHolder.tv_nickname = (TextView) view.findViewById(R.id.tv_coffer);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.tv_min = (TextView) view.findViewById(R.id.tv_min);
            viewHolder.slip_view = view.findViewById(R.id.slip_view);
            viewHolder.comment_img_video = (RelativeLayout) view.findViewById(R.id.comment_img_video);
            viewHolder.comment_img = (ImageView) view.findViewById(R.id.comment_img);
            viewHolder.video_time_tv = (TextView) view.findViewById(R.id.video_time_tv);
            viewHolder.little_img_tv = (TextView) view.findViewById(R.id.little_img_tv);
            viewHolder.little_img_iv = (ImageView) view.findViewById(R.id.little_img_iv);
            viewHolder.topic_commnt_lc = (TextView)view.findViewById(R.id.topic_commnt_lc);
            viewHolder.distance_tv = (TextView)view.findViewById(R.id.distance_tv);
            viewHolder.topic_del_img = (ImageView)view.findViewById(R.id.topic_del_img);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Final so the click listeners below keep this row's comment.
        final TopicComment.Comment t = list.get(position);

        if(!"".equals(t.location)){
            viewHolder.distance_tv.setText(t.location);
        }else{
            viewHolder.distance_tv.setText("");
        }
        viewHolder.distance_tv.setVisibility(View.GONE);

        // Floor label is the stored lcid followed by 楼; deleteComment rewrites lcid so the labels
        // stay contiguous after a removal.
        viewHolder.topic_commnt_lc.setText(t.lcid + "楼");
        // Own comments, matched by uid and only when someone is logged in, get the delete icon;
        // all others get the reply icon. Both branches set a listener, so a recycled row never
        // keeps the other branch's action.
        if(!"".equals(curruid) && curruid.equals(t.uid)) {
            viewHolder.topic_del_img.setImageResource(R.drawable.icon_delete_comment);
            viewHolder.topic_del_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //弹出一个对话框，确定？
                    LovesDialog.Builder buidler = new LovesDialog.Builder(context);
                    buidler.setMessage("确定要删除这条评论吗?");
                    buidler.setTitle("提示");
                    // Confirming passes the comment id and topic id to deleteComment, which finds
                    // the row again by id when the response arrives.
                    buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before the request starts.
                            deleteComment(t.id,tid,position);
                        }

                    });
                    buidler.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    LovesDialog dialog = buidler.create();
                    dialog.show();
                }
            });
        } else {
            viewHolder.topic_del_img.setImageResource(R.drawable.icon_reply_comment);
            viewHolder.topic_del_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replying needs TopicDetailActivity to hold an input field. The target's uid
                    // and nickname go into its static cuid and cnickname, the hint names the
                    // target when a nickname exists, and SHOW_FORCED opens the keyboard on that
                    // field.
                    if (TopicDetailActivity.contentET != null) {
                        if(t.nickname != null) {
                            TopicDetailActivity.contentET.setHint("回复" + t.nickname);
                        }
                        TopicDetailActivity.cuid = t.uid;
                        TopicDetailActivity.cnickname = t.nickname;
                        TopicDetailActivity.contentET.requestFocus();
                        inputMethodManager.showSoftInput(TopicDetailActivity.contentET, InputMethodManager.SHOW_FORCED);
                    }
                }
            });
        }
        // typeid "2" is an image comment: the first image is shown with Constant.IMAGE_WEBP_W150
        // appended to its URL, plus a count badge. typedata must hold at least one entry or get(0)
        // throws.
        if (t.typeid != null && t.typeid.equals("2")) {
            viewHolder.comment_img_video.setVisibility(View.VISIBLE);
            viewHolder.video_time_tv.setVisibility(View.GONE);
            viewHolder.little_img_iv.setVisibility(View.VISIBLE);
            viewHolder.little_img_tv.setVisibility(View.VISIBLE);
            ArrayList<TopicComment.TypeData> mtypedata = t.typedata;
            // For example, three attached images show "3".
            viewHolder.little_img_tv.setText(new StringBuilder(String.valueOf(mtypedata.size())).toString());
            ImageManager.Display(context,
                    new StringBuilder(String.valueOf(mtypedata.get(0).url)).append(
                            Constant.IMAGE_WEBP_W150).toString(),
                    viewHolder.comment_img);
            // Opens PictureViewerActivity on all the comment's image URLs starting at the first;
            // the cast requires context to be an Activity.
            viewHolder.comment_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    imgList.clear();
                    for (int i = 0; i < t.typedata.size(); i++) {
                        imgList.add(t.typedata.get(i).url);
                    }
                    PictureParams pictureParams = new PictureParams();
                    pictureParams.setImageUrlList(imgList);
                    pictureParams.setType("spuare");
                    pictureParams.setPosition(0);
                    Intent intent = new Intent();
                    intent.putExtra("PictureParams", pictureParams);
                    intent.setClass(context, PictureViewerActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });
        } else if (t.typeid != null && t.typeid.equals("3")) {
            viewHolder.comment_img_video.setVisibility(View.VISIBLE);
            viewHolder.video_time_tv.setVisibility(View.VISIBLE);
            viewHolder.little_img_iv.setVisibility(View.GONE);
            viewHolder.little_img_tv.setVisibility(View.GONE);

            ImageManager.Display(context,
                    new StringBuilder(String.valueOf(t.typedata.get(0).thumb)).append(
                            Constant.IMAGE_WEBP_W150).toString(), viewHolder.comment_img);
            // times must be a decimal count of milliseconds; Long.parseLong throws
            // NumberFormatException on anything else, including null.
            String time = Util.getRecordingTimeFromMillis(Long.parseLong(t.typedata
                    .get(0).times));
            viewHolder.video_time_tv.setText(time);
            viewHolder.comment_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The player receives the video file URL, the comment text and the thumbnail
                    // URL.
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("videoPath", t.typedata.get(0).fileurl);
                    intent.putExtra("topicContent", t.content);
                    intent.putExtra("videoThumb", t.typedata.get(0).thumb);
                    context.startActivity(intent);
                }
            });
        } else {
            // Any other typeid, null included, hides the attachment area.
            viewHolder.comment_img_video.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.topMargin = DisplayUtil.dip2px(context, 8.0F);
        }
        // Avatar URL is the face value with Constant.IMAGE_WEBP_W60 appended.
        ImageManager.Display(context, t.face + Constant.IMAGE_WEBP_W60, viewHolder.img_photo);
        // Other users' avatars open UserDetailActivity for that uid; the own-avatar branch clears
        // the listener.
        if (!curruid.equals(t.uid)) {
            viewHolder.img_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    intent.putExtra("uid", t.uid);
                    context.startActivity(intent);
                }
            });
        } else {
            // 复用的列表项可能带有其他用户的头像点击事件
            viewHolder.img_photo.setOnClickListener(null);
        }
        viewHolder.tv_nickname.setText(t.nickname);
        viewHolder.tv_min.setText(Utils.calculateBeforeDay(t.dateline));
        String cnickname = t.cnickname;
        // Without a reply target the content is shown plain; otherwise it is prefixed with 回复 and
        // the target nickname coloured #FF5373 through a font tag that Html.fromHtml parses.
        if(TextUtils.isEmpty(cnickname)) {
            viewHolder.tv_content.setText(t.content);
        } else {
            String content = "回复" + "<font color='#FF5373'>" + cnickname + "</font> ：" + t.content;
            Utils.Log("--------comment content -----------" + t.content);
            viewHolder.tv_content.setText(Html.fromHtml(content));
        }

        return view;
    }

    /**
     * Holds one row's views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView topic_del_img;
        public TextView distance_tv;
        public TextView topic_commnt_lc;
        ImageView img_photo;
        TextView tv_nickname;
        TextView tv_min;
        public View slip_view;
        public RelativeLayout comment_img_video;
        public ImageView comment_img;
        public TextView video_time_tv;
        public TextView little_img_tv;
        public ImageView little_img_iv;
        TextView tv_content;
    }

    /**
     * Sends a GET delete request made of the shared base parameters plus tid and cid, with the
     * app's cookie store attached. A failure is ignored, as is a response that yields no
     * NormalBean; in both cases the list is unchanged.
     */
    private void deleteComment(final String cid, final String tid, final int position) {
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(context));
        HashMap<String,String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("tid", tid);
        paraMap.put("cid",cid);
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_topic_comment/delete", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Utils.Log("del comment ret :"+arg0.result);
                        NormalBean bean = GsonTools.changeGsonToBean(arg0.result, NormalBean.class);
                        if(bean != null){
                            // The comment is located by id rather than by the position it had when
                            // tapped, because rows may shift while the request runs; -1 means not
                            // found.
                            int index = -1;
                            for (int i = 0; i < list.size(); i++) {
                                if (cid.equals(list.get(i).id)) {
                                    index = i;
                                    break;
                                }
                            }
                            // Only ret "0" together with a found row changes anything.
                            if("0".equals(bean.ret) && index >= 0) {
                                // This removes the row found by comment id in the current list.
                                list.remove(index);
                                // Floors are renumbered from the new size down to one, so the
                                // first row gets the highest number: with four comments left they
                                // become "4", "3", "2", "1".
                                int commsize = list.size();
                                for(int i=0; i<list.size(); i++){
                                    list.get(i).lcid = new StringBuilder(String.valueOf(commsize)).toString();
                                    commsize--;
                                }
                                // Lowers the activity's static comment count to match the removal
                                // before the list redraws.
                                TopicDetailActivity.comments--;
                                notifyDataSetChanged();
                            }
                            Utils.Log("ret:" + bean.ret + ",msg:" + bean.msg);
                        }
                    }
                });
    }
}
