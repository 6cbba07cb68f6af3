/*
 * Presents a reply box for one topic and posts the typed text as a comment. The topic id and its
 * current comment count arrive as the "tid" and "commentsize" intent extras, and the saved
 * location string from preferences is sent with the comment. On a reply with ret "0" it broadcasts
 * "REFRESH_COMMENT" with a TopicDetails built from the server data and the count plus one, then
 * closes without animation. The activity also binds to LovesService so the picture button can
 * refuse to open the gallery while a background topic or comment post is still running.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.entity.TopicDetails;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.TopicCommentItem;
import com.zenrerel.taoren.bean.TopicPostBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ScreenUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class CommentEditActivity extends Activity {

    private RelativeLayout commRL;
    private RelativeLayout textRL;

    private String tid;
    private String commentsize;
    private EditText text;
    private Button ok;
    private ImageView pictext;

    private PreferenceUtil pUtil;
    private String location;
    private String longti;
    private String lati;
    private TopicCommentItem topicCommentItem;
    /**
     * Null until onServiceConnected fires; the picture button checks it and does nothing while the
     * binding is pending.
     */
    LovesService mService;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to LovesService: cast the IBinder and get the service instance
            LovesService.LocalBinder binder = (LovesService.LocalBinder) service;
            // Keeps the bound instance and passes it the application context rather than this
            // activity's context.
            mService = binder.getService();
            mService.setContext(getApplicationContext());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        QueenActivity.addActivity(this);
        Intent intent = new Intent(getApplicationContext(), LovesService.class);
        // Starting the service before binding means it keeps running after unbindService in
        // onDestroy until something stops it, whereas binding alone would tie its life to the
        // binding.
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QueenActivity.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_edit_layout);
        ScreenUtil.setStatusStyle(this);

        pUtil = PreferenceUtil.getInstance(this);

        // Longitude and latitude default to "0.0"; only location, defaulting to an empty string,
        // is sent with the comment below.
        longti = pUtil.getString("SP_LOCATION_LONGITUDE", "0.0");
        lati = pUtil.getString("SP_LOCATION_LATITUDE", "0.0");
        location = pUtil.getString("SP_LOCATION_DIST", "");

        tid = getIntent().getStringExtra("tid");
        commentsize = getIntent().getStringExtra("commentsize");

        textRL = (RelativeLayout) findViewById(R.id.textRL);
        commRL = (RelativeLayout) findViewById(R.id.comment_rl);
        text = (EditText) findViewById(R.id.content_et);

        pictext = (ImageView) findViewById(R.id.onlookers_iv);
        ok = (Button) findViewById(R.id.send_btn);

        pictext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored quietly if the service has not bound yet.
                if (mService == null) {
                    return;
                }
                if (mService.isTopicPosting()) {
                    ToastUtil.showToast(CommentEditActivity.this,
                            "请待后台话题发布完后再试...");
                    return;
                }
                if (mService.isCommPosting()) {
                    ToastUtil.showToast(CommentEditActivity.this,
                            "请待后台评论发布完后再试...");
                    return;
                }
                
                // The draft travels through App.getInstance() rather than the intent: cuid is
                // blank, id and size come from the extras, and content is the trimmed text typed
                // so far.
                Intent intent = new Intent();                
                TopicPostBean topicPostBean = new TopicPostBean();                
                topicPostBean.cuid = "";
                topicPostBean.id = tid;
                topicPostBean.size = commentsize;
                topicPostBean.content = text.getText().toString().trim();
                App.getInstance().setTopicPostBean(topicPostBean);

                // "tpost" is the gtype passed to GallerySelectActivity; this screen finishes right
                // after starting it, with the transition animation turned off.
                intent.putExtra("gtype", "tpost");
                intent.setClass(CommentEditActivity.this,
                        GallerySelectActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                // The text is trimmed, so input of only spaces counts as empty and is rejected.
                if ("".equals(content) || content.length() <= 0) {
                    ToastUtil.showToast(CommentEditActivity.this, "请输入回复内容");
                    return;
                } else {
                    // Stays disabled until the request callback re-enables it, which keeps
                    // repeated taps from posting the same comment twice.
                    ok.setEnabled(false);
                    sendComment(content, tid);
                }
            }
        });

        textRL.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the outer area closes the box; returning false leaves the event
                // unconsumed.
                finish();
                overridePendingTransition(0, 0);
                return false;
            }
        });

        commRL.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes touches on the comment panel so they are not passed on
                // as unhandled events.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes without the default transition animation, matching the other exits.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 回复评论
     * 
     * @param content
     */
    private void sendComment(final String content, final String tid) {
        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(this));

        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", tid);
        paraMap.put("content", content);
        paraMap.put("location", location);

        // Sent as a POST with the session cookie; parameters are the base set plus the topic id,
        // the trimmed content and the saved location.
        RequestParams params = RequestParamsUtils.getPostParamas(paraMap);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sample.example/api_topic_comment/add", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        ToastUtil.showToast(CommentEditActivity.this,
                                R.string.request_faild);
                        ok.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // 有评论后刷新图文列表上评论
                        Utils.Log("resultBack:" + result);
                        topicCommentItem = GsonTools.changeGsonToBean(result,
                                TopicCommentItem.class);
                        if (topicCommentItem != null) {
                            // Precondition: a parsed reply carries ret, and on "0" also a data
                            // object, since both are dereferenced directly.
                            if (topicCommentItem.ret.equals("0")) {
                                Intent intent = new Intent("REFRESH_COMMENT");
                                TopicDetails topic = new TopicDetails(
                                        tid,
                                        topicCommentItem.data.uid,
                                        topicCommentItem.data.nickname,
                                        topicCommentItem.data.face,
                                        topicCommentItem.data.dateline,
                                        topicCommentItem.data.content, "", "",
                                        location);
                                intent.putExtra("tid", tid);
                                intent.putExtra("comment", topic);
                                // commentsize must parse as a decimal integer; for "5" the
                                // broadcast carries "6". The new count is derived locally rather
                                // than read from the server reply.
                                intent.putExtra(
                                        "comment_num",
                                        (Integer.valueOf(commentsize) + 1)
                                                + "");
                                sendBroadcast(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else {
                                ToastUtil.showToast(CommentEditActivity.this,
                                        topicCommentItem.msg);
                            }
                        } else {
                            ToastUtil.showToast(CommentEditActivity.this,
                                    R.string.request_faild);
                        }
                        // Runs for both parsed and unparsed replies, even after finish, so the
                        // button is usable again whenever the screen stays open.
                        ok.setEnabled(true);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        topicCommentItem = null;
        if (mConnection != null) {
            // Releases the binding made in onResume; the service started there keeps running.
            unbindService(mConnection);
        }
        QueenActivity.finishSingleActivity(this);
        super.onDestroy();
    }
}
