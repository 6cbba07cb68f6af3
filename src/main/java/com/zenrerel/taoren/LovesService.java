/*
 * Runs as a bound Android service that keeps a queue of pending posts (topics or comments), saves
 * that queue in preferences under a per-user key, and sends each entry to the server. AllInit
 * merges the saved queue into memory once, saves it back, and hands every entry not already in
 * flight to oneInit. oneInit either sends text directly or first uploads images (parseUpPic,
 * counted by heartBeatI) or a video plus thumbnail (parseUpVideo), then postTopic or postComment
 * does the HTTP POST. On success the post leaves the queue, the queue is re-saved and checkDone
 * clears the cache folders once nothing is left. Each outcome goes out as a "SERVICE_POST_BC"
 * broadcast whose "type" is 0 for a topic and 1 for a comment, and whose "stat" is 1 for success
 * and 0 for failure.
 */
package com.zenrerel.taoren;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenrerel.entity.TopicDetails;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.qiniu.config.Conf;
import com.zenrerel.taoren.bean.PostBean;
import com.zenrerel.taoren.bean.TopicCommentItem;
import com.zenrerel.taoren.bean.UploadImg;
import com.zenrerel.taoren.bean.UploadMv;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.MathUtil;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LovesService extends Service{
	/**
	 * Set through setContext and handed to the upload helpers; it stays null until a caller sets
	 * it.
	 */
	private Context context;
	/**
	 * Part of the preference key md5(uid + "_post"), so it must be set before AllInit or any send
	 * completes.
	 */
	private String uid;
	/**
	 * Name of the companion process that keepService looks for.
	 */
	private String Process_Name = "com.android.lovesports:YLR";
	private final LocalBinder mBinder = new LocalBinder();
	private PostBean postBean;
	/**
	 * Holds the most recently built report broadcast; each outcome overwrites it.
	 */
	protected Intent spitt;
	/**
	 * Live queue shared by callers and the upload and HTTP callbacks; successful sends take their
	 * entry out with remove.
	 */
	private ArrayList<PostBean> posts = new ArrayList<PostBean>();
	PreferenceUtil pUtil;
	/**
	 * Makes AllInit merge the saved queue into posts at most once; only clearPosts resets it.
	 */
	private boolean postsLoaded = false;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Runs from onCreate and on every onTrimMemory call, so each memory trim re-checks the
	 * companion process.
	 */
	private void keepService() {
		//守护进程未运行时重新启动LService
		boolean isRun = Utils.isProessRunning(this, Process_Name);
		if (!isRun) {
			try {
				startLS.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		keepService();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned here because AllInit and the success callbacks read and write the saved
		// queue through it.
		pUtil = PreferenceUtil.getInstance(this);
		keepService();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	/**
	 * In-process stub whose methods start or stop LService using the base context; keepService
	 * calls it directly, and onBind returns mBinder instead.
	 */
	private YLRService startLS = new YLRService.Stub() {

		public void stopService() throws RemoteException {
			Intent i = new Intent(getBaseContext(), LService.class);
			getBaseContext().stopService(i);
		}

		public void startService() throws RemoteException {
			Intent i = new Intent(getBaseContext(), LService.class);
			getBaseContext().startService(i);
		}
	};

	/**
	 * Returned by onBind so clients in the same process can call getService and use this instance
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public LovesService getService() {
			return LovesService.this;
		}
	}
	
	/**
	 * Resets postsLoaded as well, so the next AllInit reads the saved queue again; the saved
	 * preference string itself is left as it was.
	 */
	public void clearPosts(){
		if (posts != null) {
			posts.clear();
		}
		postsLoaded = false;
	}
	
	/**
	 * Returns the same list the service adds to and removes from.
	 */
	public ArrayList<PostBean> getPosts() {
		return posts;
	}

	/**
	 * If null is passed, AllInit then skips all of its work.
	 */
	public void setPosts(ArrayList<PostBean> posts) {
		this.posts = posts;
	}

	public PostBean getPostBean() {
		return postBean;
	}

	/**
	 * Appends to the queue and leaves the postBean field unchanged; nothing is sent until AllInit
	 * or oneInit runs.
	 */
	public void setPostBean(PostBean postBean) {
		posts.add(postBean);
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Needed before any media post, since parseUpPic and parseUpVideo pass this context to the
	 * upload helpers.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Safe to call repeatedly: posts already marked isUploading are skipped, so each entry is
	 * started once per run.
	 */
	public void AllInit(){
		if (posts!=null) {
			//1.app实例化第一步的时候，posts为空，需要从sharepreference中读取数据加入到posts
			if (!postsLoaded&&!isCommPosting&&!isTopicPosting) {
				postsLoaded = true;
				String p = pUtil.getString(
						MD5.md5(uid + "_" + "post"), "");
				if (p != null && !"".equals(p)) {
					List<PostBean> ps = GsonTools.changeGsonToList(p,
							PostBean.class);
					if (ps != null && ps.size() > 0) {
						for (int i = 0; i < ps.size(); i++) {
							// Saved copies can carry isUploading true from a send that was running
							// when the queue was saved; clearing it lets step 2 start them again.
							ps.get(i).isUploading = false;
							posts.add(ps.get(i));
						}
					}
				}
			}
			// Writes the merged queue back right away, with each entry's current flag values.
			pUtil.saveString(MD5.md5(uid + "_" + "post"),
					GsonTools.createGsonString(posts));

			//2.遍历posts，未在上传中的逐个标记为上传中并开始发送
			for (int i = 0; i < posts.size(); i++) {
				if (!posts.get(i).isUploading) {
					posts.get(i).isUploading = true;
					oneInit(posts.get(i));
				}
			}
		}
	}

	public void oneInit(PostBean postBean){
		if (postBean != null) {

			// Flags are set before the media uploads so isCommPosting/isTopicPosting read true
			// during them. A post without media goes straight to postComment or postTopic with no
			// attachment.
			if (postBean.hasPic) {
				if (postBean.isComment) {
					isCommPosting =true;
				} else {
					isTopicPosting =true;
				}
				// Only the exact string "0" takes the image path; any other value, null included,
				// takes the video path.
				if ("0".equals(postBean.isvideo)) {
					parseUpPic(postBean);
				} else {
					parseUpVideo(postBean);
				}
			} else if (postBean.isComment) {
				postComment(postBean, null);
			} else {
				postTopic(postBean,null);

			}
		}
	}

	/**
	 * Each file is compressed to a new path and uploaded, and each upload callback checks its
	 * compressed copy. The one-element array lets every anonymous callback increment the same
	 * per-post counter.
	 */
	private void parseUpPic(final PostBean postBean){
		final ArrayList<UploadImg> uploadImgs = new ArrayList<UploadImg>();
		final ArrayList<String> files = postBean.files;
		// 本条话题已传完的图片数
		final int[] temp = new int[1];
		for(final String pic:files){					
			File file = new File(pic);
			// The new name is the current time in milliseconds, then a random number from 1000 to
			// 9999, then the source extension: "/sd/a.jpg" becomes ".../release/<millis>4821.jpg".
			// The source path must contain a dot for the extension cut to work.
			final String relasepic = Constant.LOVES_CACHE_ROOT+"/release/"+ String.valueOf(System.currentTimeMillis()) + MathUtil.randomInt(1000, 9999) + pic.substring(pic.lastIndexOf("."));
			Utils.Log(file.length()+"----------压缩前+++----");
			Utils.compImage(file, relasepic);
			Utils.Log(new File(relasepic).length()+"----------压缩后+++----");							
			Utils.doUpload(context,  Uri.fromFile(new File(relasepic)),relasepic, Conf.getToken(), new Utils.OnUploadListener() {
				
				@Override
				public void OnUploadListener(boolean isUploadSuccess , String key) {
					if (isUploadSuccess) {
						Utils.Log("----------图片上传成功了------------");
						// Decodes the compressed local file only to read its width and height for
						// the server.
						BitmapDrawable bd=new BitmapDrawable(getResources(),relasepic);	
						Bitmap bp=bd.getBitmap();
						if (bp==null) {
							
							postBean.isUploading = false;
							if (postBean.isComment) {
								spitt = new Intent(
										"SERVICE_POST_BC");
								spitt.putExtra("type", 1);
								spitt.putExtra("stat", 0);
								spitt.putExtra("commdt", "异常~请清除上次未发送成功的消息再试!");
								sendBroadcast(spitt);
								isCommPosting = false;
							} else {
								spitt = new Intent(
										"SERVICE_POST_BC");
								spitt.putExtra("type", 0);
								spitt.putExtra("stat", 0);
								spitt.putExtra("reason", "异常~请清除上次未发送成功的消息再试!");
								spitt.putExtra("isShare", postBean.isShare);
								sendBroadcast(spitt);
								isTopicPosting = false;
							}
							
							
							// Returns before heartBeatI, so this callback is not added to the
							// post's count.
							return;
						}else{
							// The public URL is the CDN prefix plus the key the upload returned.
							UploadImg upimg = new UploadImg("http://file.cdn.example/" + key,
									bp.getWidth()+"", bp.getHeight()+"");
							uploadImgs.add(upimg);
						}
					}else{
						Utils.Log("----------存在上传不成功的图片------------");
						Utils.Log("--路径:"+pic);
					}
					// Reached after a successful upload and after a failed one, so failures also
					// count toward the total heartBeatI waits for.
					heartBeatI(files, uploadImgs, postBean, temp);
				}
			});
		}
		
	}
	
	/**
	 * Set when a media upload or HTTP send of that kind starts, and cleared on every reported
	 * outcome; callers read them through the accessors below.
	 */
	private boolean isCommPosting = false;
	private boolean isTopicPosting = false;
	
	/**
	 * temp counts this post's finished image callbacks, successful or not. When it reaches
	 * files.size() every callback for that post has come back. The post is sent only if every file
	 * succeeded: with 3 files and 2 successes it reports failure instead.
	 */
	private void heartBeatI(ArrayList<String> files,ArrayList<UploadImg> uploadImgs,PostBean postBean,int[] temp){
		
		temp[0]++;
		if (files != null && files.size() == temp[0]) {
			// uploadImgs is filled in the order callbacks finish, which can differ from the order
			// of files.
			if (files.size() == uploadImgs.size()) {
				if (postBean.isComment) {
					postComment(postBean,GsonTools.createGsonString(uploadImgs));
				} else {
					postTopic(postBean,GsonTools.createGsonString(uploadImgs));
				}
			} else {
				Utils.Log("----------存在上传不成功的图片------------");
				postBean.isUploading = false;
				if (postBean.isComment) {
					spitt = new Intent("SERVICE_POST_BC");
					spitt.putExtra("type", 1);
					spitt.putExtra("stat", 0);
					spitt.putExtra("commdt", "存在上传不成功的图片");
					sendBroadcast(spitt);
					isCommPosting = false;
				} else {
					spitt = new Intent("SERVICE_POST_BC");
					spitt.putExtra("type", 0);
					spitt.putExtra("stat", 0);
					spitt.putExtra("reason", "存在上传不成功的图片");
					spitt.putExtra("isShare", postBean.isShare);
					sendBroadcast(spitt);
					isTopicPosting = false;
				}
			}
		}
	}
	
	/**
	 * The thumbnail is taken before the upload starts. The video is uploaded first and its
	 * thumbnail only after that succeeds, so a post needs both uploads to succeed before it is
	 * sent.
	 */
	private void parseUpVideo(final PostBean postBean){
		final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(postBean.videoPath, 2);
		// Keeps the directory part with its trailing slash: "/sd/v/a.mp4" gives "/sd/v/", where
		// the thumbnail is then saved.
		final String path = postBean.videoPath
				.substring(
						0,
						postBean.videoPath
								.lastIndexOf("/") + 1);
		String key = Conf.getUploadFileName(context, postBean.videoPath);
		Utils.doVideoUpload(context,  Uri.fromFile(new File(postBean.videoPath)), Conf.getToken(), key, new Utils.OnUploadListener() {
			
			@Override
			public void OnUploadListener(boolean isUploadSuccess, final String key) {
				if (isUploadSuccess) {
					Utils.Log("----------视频上传成功了------------");
					// The thumbnail takes the video key without its extension plus ".png": key
					// "abc.mp4" gives "abc.png".
					String thumbname = key.substring(0,
							key.lastIndexOf("."));
					final File thumbfile = Utils.saveBitmap(path, thumbname+".png", bitmap);
					//同时上传视频截图
					Utils.doUpload(context,  Uri.fromFile(thumbfile),thumbfile.getName(), Conf.getToken(), new Utils.OnUploadListener() {
						
						@Override
						public void OnUploadListener(boolean isUploadSuccess, String thumbkey) {
							if (isUploadSuccess) {
								Utils.Log("----------视频截图上传成功了------------");
								// Bundles the thumbnail URL, the video URL and the clip length;
								// postTopic and postComment send it under "video" only when
								// isvideo is "1".
								UploadMv mv = new UploadMv("http://file.cdn.example/" + thumbkey,"http://file.cdn.example/" + key,postBean.videoTime);
								if (postBean.isComment) {
									postComment(postBean,GsonTools.createGsonString(mv));
								} else {
									postTopic(postBean,GsonTools.createGsonString(mv));
								}
								
							} else {
								Utils.Log("----------视频截图上传不成功------------");
								
								postBean.isUploading = false;
								if (postBean.isComment) {
									spitt = new Intent("SERVICE_POST_BC");
									spitt.putExtra("type", 1);
									spitt.putExtra("stat", 0);
									spitt.putExtra("commdt", "视频截图上传不成功");
									sendBroadcast(spitt);
									isCommPosting = false;
								} else {
									spitt = new Intent("SERVICE_POST_BC");
									spitt.putExtra("type", 0);
									spitt.putExtra("stat", 0);
									spitt.putExtra("reason", "视频截图上传不成功");
									spitt.putExtra("isShare", postBean.isShare);
									sendBroadcast(spitt);
									isTopicPosting = false;
								}
							}
						
						}
					});
					
				} else {
					Utils.Log("----------视频上传不成功------------");
					Utils.Log("--路径:"+postBean.videoPath);
					
					
					postBean.isUploading = false;
					if (postBean.isComment) {
						spitt = new Intent("SERVICE_POST_BC");
						spitt.putExtra("type", 1);
						spitt.putExtra("stat", 0);
						spitt.putExtra("commdt", "视频上传不成功 路径:" + postBean.videoPath);
						sendBroadcast(spitt);
						isCommPosting = false;

					} else {
						spitt = new Intent("SERVICE_POST_BC");
						spitt.putExtra("type", 0);
						spitt.putExtra("stat", 0);
						spitt.putExtra("reason", "视频上传不成功 路径:" + postBean.videoPath);
						spitt.putExtra("isShare", postBean.isShare);
						sendBroadcast(spitt);
						isTopicPosting = false;
					}
					
				}
				
			}
		});		
	}
	
	/**
	 * Builds the form from the base parameters plus the post's fields; a null upStr means the form
	 * carries no picture or video field.
	 */
	private void postTopic(final PostBean postBean ,String upStr){
		HashMap<String, String> paraMap = RequestParamsUtils
				.getBaseMapParams();
		paraMap.put("content", postBean.content);
		paraMap.put("themeid", postBean.themeid);
		paraMap.put("long", postBean.lon);
		paraMap.put("lat", postBean.lat);
		paraMap.put("location", postBean.location);
		paraMap.put("isself", postBean.isself);

		if (upStr != null) {
			if ("1".equals(postBean.isvideo)) {
				paraMap.put("video", upStr);
			} else {
				
				paraMap.put("picture", upStr);
			}
		}

		RequestParams params = RequestParamsUtils
				.getPostParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// The shared HttpUtils gets the current cookie store before every send.
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.service.example/api_topic_main/add", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Sets the flag here too, so text-only topics, which skip the media step,
						// are also marked as posting.
						isTopicPosting = true;
					}

					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						Utils.Log("----------话题发布过程中连接失败------------");

						spitt = new Intent(
								"SERVICE_POST_BC");
						spitt.putExtra("type", 0);
						spitt.putExtra("stat", 0);
						spitt.putExtra("reason", "话题发布过程中连接失败");
						spitt.putExtra("isShare", postBean.isShare);
						sendBroadcast(spitt);
						isTopicPosting = false;
						postBean.isUploading = false;
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("---发布ret---"+result);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							// The server reports success as ret "0"; any other value is reported
							// with the server's msg.
							if ("0".equals(ret)) {
								Utils.Log("----------话题发布成功了------------");

								JSONObject data = jsonObject
										.optJSONObject("data");
								String tid = data.optString("tid");//代表话题的id
								Utils.Log("返回话题ID：" + tid);
								// The post is removed and the queue re-saved before checkDone, so
								// the stored queue no longer holds it when the caches are cleared.
								posts.remove(postBean);

								pUtil.saveString(
										MD5.md5(uid + "_"
												+ "post"),
										GsonTools
												.createGsonString(posts));
								checkDone();

								isTopicPosting = false;
								spitt = new Intent(
										"SERVICE_POST_BC");
								spitt.putExtra("type", 0);
								spitt.putExtra("stat", 1);//代表状态为1，即为话题发送成功，并刷新列表
								// On success "reason" carries the new topic id; on failure it
								// carries error text.
								spitt.putExtra("reason",tid);
								spitt.putExtra("isShare", postBean.isShare);
								sendBroadcast(spitt);
							} else {
								Utils.Log("----------话题发布过程中出现异常------------");
								Utils.Log("错误信息:"+msg);
								
								isTopicPosting = false;
								
								spitt = new Intent(
										"SERVICE_POST_BC");
								spitt.putExtra("type", 0);
								spitt.putExtra("stat", 0);
								spitt.putExtra("reason", "错误信息:"+msg);
								spitt.putExtra("isShare", postBean.isShare);
								sendBroadcast(spitt);
								postBean.isUploading = false;
								
							}
						} catch (JSONException e) {
							// A response that is not valid JSON is reported as a failed topic and
							// leaves the post in the queue for a later AllInit.
							e.printStackTrace();
							isTopicPosting = false;
							spitt = new Intent(
									"SERVICE_POST_BC");
							spitt.putExtra("type", 0);
							spitt.putExtra("stat", 0);
							spitt.putExtra("reason", "话题发布过程中出现异常");
							spitt.putExtra("isShare", postBean.isShare);
							sendBroadcast(spitt);
							postBean.isUploading = false;
						}
						
					}
				});
	}
	
	/**
	 * Unlike postTopic, this always adds either a "video" or a "picture" field, even when upStr is
	 * null.
	 */
	private void postComment(final PostBean postBean, String upStr){
		HashMap<String, String> paraMap = RequestParamsUtils
				.getBaseMapParams();
		paraMap.put("content", postBean.content);
		paraMap.put("id", postBean.ctid);
		paraMap.put("cuid", postBean.cuid);
		paraMap.put("location", postBean.location);
		if ("1".equals(postBean.isvideo)) {
			paraMap.put("video", upStr);
		} else {
			paraMap.put("picture", upStr);
		}

		HttpUtils httpUtils = HttpHelper.getInstance();
		RequestParams params = RequestParamsUtils
				.getPostParamas(paraMap);
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.service.example/api_topic_comment/add", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						isCommPosting = true;
					}

					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						Utils.Log("----------评论发布过程中连接失败------------");
						spitt = new Intent(
								"SERVICE_POST_BC");
						spitt.putExtra("type", 1);
						spitt.putExtra("stat", 0);
						spitt.putExtra("commdt", "评论发布过程中连接失败");
						sendBroadcast(spitt);
						isCommPosting = false;
						postBean.isUploading = false;
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log(result);
						// The whole response is mapped onto TopicCommentItem; a null result means
						// it could not be parsed and is reported as a failure.
						TopicCommentItem topicCommentItem = GsonTools
								.changeGsonToBean(result,
										TopicCommentItem.class);
						if (topicCommentItem == null) {
							Utils.Log("----------评论发布过程中出现异常，返回null------------");
							spitt = new Intent(
									"SERVICE_POST_BC");
							spitt.putExtra("type", 1);
							spitt.putExtra("stat", 0);
							spitt.putExtra("commdt",
									"评论发布过程中出现异常，返回null");
							sendBroadcast(spitt);
							isCommPosting = false;
							postBean.isUploading = false;

						} else if ("0".equals(topicCommentItem.ret)) {
							Utils.Log("----------评论发布成功------------");
							posts.remove(postBean);

							pUtil.saveString(MD5.md5(uid + "_"
									+ "post"), GsonTools
									.createGsonString(posts));
							checkDone();
							// A separate broadcast gives comment screens the new comment as a
							// TopicDetails, along with the topic id (ctid) and lcid under
							// "comment_num".
							Intent intent = new Intent("REFRESH_COMMENT");
							TopicDetails topic = new TopicDetails(
									topicCommentItem.data.id,
									topicCommentItem.data.uid,
									topicCommentItem.data.nickname,
									topicCommentItem.data.face,
									topicCommentItem.data.dateline,
									topicCommentItem.data.content, "", "",
									topicCommentItem.data.location);
							intent.putExtra("tid", postBean.ctid);
							intent.putExtra("comment", topic);
							intent.putExtra("comment_num", postBean.lcid);
							sendBroadcast(intent);

							// lcid is copied onto the item before it goes out as the "commdt"
							// extra, so a successful comment report carries the object where
							// failures carry text.
							topicCommentItem.data.lcid = postBean.lcid;
							isCommPosting = false;
							spitt = new Intent(
									"SERVICE_POST_BC");
							spitt.putExtra("type", 1);
							spitt.putExtra("stat", 1);
							spitt.putExtra("commdt", topicCommentItem);
							sendBroadcast(spitt);

						} else {

							Utils.Log("----------评论发布过程中出现异常------------");
							Utils.Log("错误信息:"+topicCommentItem.msg);
							
							postBean.isUploading=false;
							isCommPosting = false;
							spitt = new Intent(
									"SERVICE_POST_BC");
							spitt.putExtra("type", 1);
							spitt.putExtra("stat", 0);
							spitt.putExtra("commdt", "错误信息:"+topicCommentItem.msg);
							sendBroadcast(spitt);

						}
					}
				});
	}
	
	/**
	 * Acts only when the queue is empty, so media files still needed by queued posts are kept.
	 */
	private void checkDone() {
		if (posts.size() == 0) {
			//删除所有记录的本地路径 和 缓存
			try {
				FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT
						+ "releaseTemp/");
				FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT
						+ "release/");

				// 删除视频拍摄的缓存目录
				FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT + "videotrim/");

				// 视频录制存放路径重置
				File file = new File(Environment
						.getExternalStorageDirectory()
						+ "/Android/data/"
						+ getPackageName() + "/" + "video");
				// Creates the video folder if it is missing and then passes its path to
				// FileUtil.deleteDir along with the other cache folders.
				if (!file.exists() || !file.isDirectory()) {
					file.mkdirs();
				}
				FileUtil.deleteDir(file.getAbsolutePath());
				FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT + "Temp/");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lets callers see whether a comment upload or send is running before they queue or start
	 * another.
	 */
	public boolean isCommPosting(){
		return isCommPosting;
	}
	public boolean isTopicPosting(){
		return isTopicPosting;
	}
	
	/**
	 * Exposes the topic-posting flag through the LoveService remote interface.
	 */
	private class LovesSImpl extends LoveService.Stub {

		@Override
		public boolean isTopicPosting() throws RemoteException {
			return LovesService.this.isTopicPosting;
		}
	}
}
