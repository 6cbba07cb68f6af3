/*
 * Binds each topic of a feed list to a reused row view and connects each row's controls to HTTP
 * requests. getView caches a ViewHolder on the row with setTag and then calls helpers that set the
 * level badge, the hot-rank badge, the like button, the picture or video block and a bottom-sheet
 * dialog for share, collect, report, follow and delete. Each action sends a GET carrying the base
 * parameters, a topic or user id and the cookies from Utils.getCookie. Its callback changes the
 * SquareItem and the holder's views in place, may broadcast REFRESH_LIKE or REFRESH_SQUARELIST,
 * and shows or hides a top-bar progress view picked by mfrom. The request fields paraMap, params,
 * httpUtils, jsonObject and intent are instance fields that the request methods overwrite instead
 * of keeping one set per request.
 */
package com.zenrerel.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.entity.PictureParams;
import com.zenrerel.entity.SquareItem;
import com.zenrerel.fragment.FoundMainFragment;
import com.zenrerel.fragment.UserInfoFragment;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.recorder.Util;
import com.zenrerel.taoren.CommentEditActivity;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.PictureViewerActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.VideoPlayActivity;
import com.zenrerel.taoren.bean.ShareBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场 Listview 适配器
 * 
 */
public class SquareListAdapter extends LVSBaseAdapter<SquareItem, ListView> {
	/**
	 * Activity used to start CommentEditActivity, to run the share helpers and to build the
	 * network and wifi dialogs of the video player; most other work uses the base adapter's
	 * context.
	 */
	private Activity mActivity;
	/**
	 * Number of recent comments on the row being bound; it is overwritten on every getView call
	 * and only matters inside that call's loop.
	 */
	private int commentListSize;
	/**
	 * Appended to thumb URLs for the large picture and the video cover, while avatars use
	 * IMAGE_WEBP_W60 instead.
	 */
	String tag1 = Constant.IMAGE_WEBP_W686;// 图片的后缀
	/**
	 * Comment count string of the row being bound; null, "0" or "" hides the comment block.
	 */
	private String comms;
	/**
	 * Shared by the click handlers, each of which builds a new Intent here just before it starts
	 * an activity or sends a broadcast.
	 */
	private Intent intent;
	/**
	 * Last parsed share response; the share-dialog buttons read this field when tapped, so a newer
	 * share request changes what they send.
	 */
	private ShareBean shareBean;
	/**
	 * Certification labels of the row being bound; only the first one is shown.
	 */
	private ArrayList<String> doyens;
	private LovesDialog.Builder buidler;
	private String location;
	private String distance;
	/**
	 * Read once in the constructor, with "-1" when nothing is stored; comparing it with a topic's
	 * uid decides whether the follow button becomes a delete button.
	 */
	private String loginUid;
	private PictureParams paramss;
	private PreferenceUtil preferenceUtil;
	/**
	 * Blocking progress dialog shown while share data loads and dismissed by the share callbacks.
	 */
	private Dialog dialog;
	private HashMap<String, String> paraMap;
	private RequestParams params;
	private HttpUtils httpUtils;
	private JSONObject jsonObject;
	/**
	 * Screen tag that controls the rank badge, the avatar click, which progress bar processUtil
	 * uses and an extra in the like broadcast; contains and equals are called on it, so it must
	 * not be null.
	 */
	private String mfrom;
	/**
	 * One share dialog shared by all rows; parseShare rebinds its four targets each time a share
	 * request succeeds.
	 */
	private Dialog sdialog;
	/**
	 * Used only for the video cover; other images go through ImageManager.Display.
	 */
	private ImageLoader imageLoader;

	/**
	 * 广场适配器兼构造方法
	 * 
	 * @param context
	 * @param activity
	 * @param list
	 */
	public SquareListAdapter(Context context, Activity activity,
			ArrayList<SquareItem> list, ImageLoader imageLoader, String from) {
		super(context, list);
		this.mActivity = activity;
		this.imageLoader = imageLoader;
		this.mfrom = from;
		// 获取当前登陆的用户ID
		preferenceUtil = PreferenceUtil.getInstance(context);
		// A missing login entry yields "-1", so initMoreDialog treats the user as a non-owner
		// unless a topic's uid is "-1".
		loginUid = preferenceUtil.getString(
				"SP_LOGIN_USERINFO_FOR_UID", "-1");
		// 加载对话框
		dialog = new Dialog(context, R.style.Dialog);
		// Back and outside taps cannot close the progress dialog, so every path of the share
		// request must dismiss it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog_lite);
		// The share dialog keeps the default cancel behaviour, so the user can close it without
		// picking a target.
		sdialog = new Dialog(context, R.style.Dialog);
		sdialog.setContentView(R.layout.share_dialog);
	}

	/**
	 * The new value applies to later getView calls and to callbacks still pending, because
	 * processUtil and the like broadcast read the field when they run.
	 */
	public void setMfrom(String from) {
		this.mfrom = from;
	}

	/**
	 * 自定义listview的ViewHolder
	 * 
	 */
	class ViewHolder {

		/**
		 * View references are looked up once per inflated row; because rows are recycled, every
		 * field must be reset or rebound for whichever item the row shows next.
		 */
		ImageView headIV;
		TextView nicknameTV;
		public Button u_hd_lv;
		TextView timeTV;
		TextView descTV;
		TextView likeTV;
		TextView commentNumTV;
		LinearLayout commentContentLL;
		public RelativeLayout commLL;
		public LinearLayout like_num_ll;
		public ImageView likeIV;
		ImageView imgCommentIV;
		ImageView moreOperationIV;
		/**
		 * Each holder owns its own bottom-sheet dialog, so a recycled row reuses the dialog and
		 * initMoreDialog rebinds its buttons to the new item.
		 */
		public Dialog mdialog;
		public Button collectBtn;
		public Button reportBtn;
		public Button followBtn;
		public Button shareBtn;
		public Button cancleBtn;
		TextView distance_tv;
		ImageView distance_iv;
		public ImageView u_lv;
		public Button u_doyen;
		public RelativeLayout image_content_rl;
		public ImageView image1;
		public ImageView square_play_btn;
		public TextView video_time_tv;
		public ImageView little_img_iv;
		public TextView little_img_tv;
		public TextView themeTitle;
		/**
		 * Filled only by parseShare from the shared share dialog, so every holder that shared once
		 * points at the same four views.
		 */
		LinearLayout shareToQQLL;
		LinearLayout shareToSina;
		LinearLayout shareToWechat;
		LinearLayout shareToFriendCircleLL;

	}

	/**
	 * Reuses the row's holder when convertView exists, otherwise inflates the layout and builds
	 * the holder and its dialog. It then binds every part of the item, resetting optional badges
	 * first so that a recycled row shows nothing from its previous item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final SquareItem square = list.get(position);
		// Lookups and dialog creation happen only for new rows; recycled rows take the holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.square_list_item, null);
			holder.headIV = (ImageView) convertView
					.findViewById(R.id.head_iv);
			holder.nicknameTV = (TextView) convertView
					.findViewById(R.id.nickname_tv);
			holder.u_hd_lv = (Button) convertView
					.findViewById(R.id.u_hd_lv);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.time_tv);
			holder.descTV = (TextView) convertView
					.findViewById(R.id.desc_tv);
			holder.themeTitle = (TextView) convertView
					.findViewById(R.id.topic_list_theme_tv);
			holder.likeTV = (TextView) convertView
					.findViewById(R.id.like_num_tv);
			holder.likeIV = (ImageView) convertView
					.findViewById(R.id.like_num_iv);
			holder.like_num_ll = (LinearLayout) convertView.findViewById(R.id.like_num_ll);
			holder.commentNumTV = (TextView) convertView
					.findViewById(R.id.comment_num_tv);
			holder.commLL = (RelativeLayout) convertView
					.findViewById(R.id.comment_ll);
			holder.commentContentLL = (LinearLayout) convertView
					.findViewById(R.id.comment_content_ll);
			holder.imgCommentIV = (ImageView) convertView
					.findViewById(R.id.comment_iv);
			holder.moreOperationIV = (ImageView) convertView
					.findViewById(R.id.more_operation_iv);
			holder.distance_tv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			holder.distance_iv = (ImageView) convertView
					.findViewById(R.id.distance_iv);
			holder.u_lv = (ImageView) convertView
					.findViewById(R.id.u_lv);
			holder.u_doyen = (Button) convertView
					.findViewById(R.id.u_doyen);
			holder.image_content_rl = (RelativeLayout) convertView
					.findViewById(R.id.image_content_rl);
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.image1);
			holder.square_play_btn = (ImageView) convertView
					.findViewById(R.id.square_play_btn);
			holder.video_time_tv = (TextView) convertView
					.findViewById(R.id.video_time_tv);
			holder.little_img_iv = (ImageView) convertView
					.findViewById(R.id.little_img_iv);
			holder.little_img_tv = (TextView) convertView
					.findViewById(R.id.little_img_tv);
			// 更多操作对话框
			holder.mdialog = new Dialog(context, R.style.Dialog);
			// Configures the per-row more-operations dialog as a full-width bottom sheet: a 6 dp
			// side padding on the decor view, a MATCH_PARENT width, a bottom gravity and a slide
			// animation.
			holder.mdialog.setCanceledOnTouchOutside(true);
			Window window = holder.mdialog.getWindow();
			window.getDecorView().setPadding(
					DisplayUtil.dip2px(context, 6), 0,
					DisplayUtil.dip2px(context, 6), 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.bottomDialogWindowAnim);
			window.setGravity(Gravity.BOTTOM);
			holder.mdialog.setContentView(R.layout.more_operation);
			holder.collectBtn = (Button) holder.mdialog
					.findViewById(R.id.collect_btn);
			holder.reportBtn = (Button) holder.mdialog
					.findViewById(R.id.report_btn);
			holder.followBtn = (Button) holder.mdialog
					.findViewById(R.id.follow_btn);
			holder.shareBtn = (Button) holder.mdialog
					.findViewById(R.id.share_btn);
			holder.cancleBtn = (Button) holder.mdialog
					.findViewById(R.id.cancel_btn);
			// Storing the holder in the tag is what lets the else branch reuse it without more
			// findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nicknameTV.setText(square.getNickname());
		// Hidden first because initLv only shows it for levels 1 to 6; a level of 0 or 7 leaves it
		// hidden.
		holder.u_lv.setVisibility(View.GONE);
		initLv(square, holder);
		holder.u_hd_lv.setVisibility(View.GONE);
		// The rank badge appears only when mfrom contains "HDFragementDetail" and also "hot" or
		// "essence"; for any other screen it stays hidden.
		if ((mfrom.contains("HDFragementDetail"))&&(mfrom.contains("hot")||mfrom.contains("essence"))) {
			initHDlv(square, list, holder);
		}
		// Only the exact empty string clears the title; any other value is shown after a "#"
		// prefix.
		if (!"".equals(square.getThemetitle())) {
			holder.themeTitle.setText("#" + square.getThemetitle());
				// Theme id "96" is drawn grey and has its click listener removed; any other id is
				// highlighted and opens NewLoveDetail with the theme title and id.
				if ("96".equals(square.getThemeid())) {
					holder.themeTitle.setTextColor(context.getResources().getColor(R.color.light_gray));
					holder.themeTitle.setOnClickListener(null);
				}else {
					holder.themeTitle.setTextColor(context.getResources().getColor(R.color.title_top_bar_color));
					holder.themeTitle.setOnClickListener(new OnClickListener() {
				        @Override
				        public void onClick(View v) {
				                intent = new Intent();
				                intent.setClass(context, NewLoveDetail.class);
				                intent.putExtra("title", square.getThemetitle());
				                intent.putExtra("id", square.getThemeid());
				                context.startActivity(intent);
				        }
				    });
				}
		} else {
						holder.themeTitle.setText("");
		}
		if (!TextUtils.isEmpty(square.getContent())) {
			holder.descTV.setVisibility(View.VISIBLE);
			holder.descTV.setText(square.getContent());
		} else {
			holder.descTV.setVisibility(View.GONE);
		}
		// Reset before the check so that a recycled row without labels does not keep the previous
		// item's label.
		holder.u_doyen.setVisibility(View.GONE);
		// 显示达人认证
		doyens = square.getDoyen();
		if (doyens != null && doyens.size() > 0) {
			holder.u_doyen.setVisibility(View.VISIBLE);
			holder.u_doyen.setText(doyens.get(0));
		}
		initLikeBtn(square, holder);
		comms = square.getComments();
		// The text is set even when the block is hidden; for a count of "12" it reads 查看全部12条评论,
		// meaning "view all 12 comments".
		holder.commentNumTV.setText("查看全部" + comms + "条评论");
		if (comms == null || "0".equals(comms) || ("").equals(comms)) {
			holder.commLL.setVisibility(View.GONE);
		} else {
			holder.commLL.setVisibility(View.VISIBLE);
		}
		holder.timeTV.setText(Utils.calculateBeforeDay(square.getDateline()));
		// Avatar URL is the face path plus the 60-pixel WebP suffix.
		ImageManager.Display(context, square.getFace() + Constant.IMAGE_WEBP_W60,
						holder.headIV);
		// On UserInfoFragment no avatar listener is set here; on other screens a tap opens that
		// author's UserDetailActivity.
		if (!"UserInfoFragment".equals(mfrom)) {
			holder.headIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					intent.putExtra("uid", square.getUid());
					context.startActivity(intent);
				}
			});
		}
		// Opens the comment editor for this topic and passes the current comment count along with
		// its id.
		holder.imgCommentIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mActivity,CommentEditActivity.class);  
				i.putExtra("tid", square.getId());
				i.putExtra("commentsize", square.getComments());
				mActivity.startActivity(i);	
			}
		});

		initImageContent(holder, square);
		// getNewComment must not be null; each map in it supplies face, content and uid for one
		// inline comment.
		commentListSize = square.getNewComment().size();
		// Inline comments from the previous item are removed before the loop adds this item's
		// comments.
		holder.commentContentLL.removeAllViews();
		for (int i = 0; i < commentListSize; i++) {
			HashMap<String, String> map = square.getNewComment().get(i);
			final String face = map.get("face");
			final String content = map.get("content");
			final String commentUid = map.get("uid");
			RelativeLayout commentView = (RelativeLayout) View.inflate(context, R.layout.square_comment_item, null);
			ImageView faceIV =  (ImageView) commentView.findViewById(R.id.face_iv);
			TextView contentTV =  (TextView) commentView.findViewById(R.id.content_tv);
			// String.valueOf turns a missing face into the text "null" before the 60-pixel suffix
			// is appended.
			ImageManager.Display(context, new StringBuilder(String.valueOf(face)).append(Constant.IMAGE_WEBP_W60).toString(), faceIV);			
			faceIV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, UserDetailActivity.class);
						intent.putExtra("uid", commentUid);
						context.startActivity(intent);
					}
				});
			contentTV.setText(content);
			holder.commentContentLL.addView(commentView);
		}
		// A tap anywhere else on the row opens TopicDetailActivity for this topic id.
		convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent();
						intent.setClass(context,
								TopicDetailActivity.class);
						intent.putExtra("tid", square.getId());
						context.startActivity(intent);
					}
				});
		initMoreDialog(square, holder);
		location = square.getLocation();
		distance = square.getDistance();
		// Distance is formatted by Utils.formatDistance before the location text is built from it.
		distance = Utils.formatDistance(distance);
		// Three cases: no location but a distance shows " " plus the distance; neither shows a
		// message saying the user has not shared a location; a location shows the distance, if
		// any, then a space and the location, so location "Park" with no distance gives " Park".
		// The pin icon is visible in all three.
		if ("".equals(location)) {
			if (!TextUtils.isEmpty(distance)) {
				holder.distance_tv
						.setText(" " + distance);
				holder.distance_iv.setVisibility(View.VISIBLE);
			} else {
				holder.distance_tv
				.setText(" "+"该用户未共享地理位置");
				holder.distance_iv.setVisibility(View.VISIBLE);
			}
		} else {
			holder.distance_tv
					.setText((!TextUtils.isEmpty(distance) ? distance : "")
							+ " " + location);
			holder.distance_iv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 初始化更多功能对话框
	 * 
	 * @param square
	 * @param holder
	 */
	private void initMoreDialog(final SquareItem square, final ViewHolder holder) {
		// All listeners are set again on each bind because the dialog belongs to a recycled holder
		// and would otherwise act on the row's previous item.
		holder.cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				holder.mdialog.dismiss();
			}
		});
		holder.moreOperationIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				holder.mdialog.show();
			}
		});
		// The sheet closes first and then the share request starts, which shows the progress
		// dialog.
		holder.shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				holder.mdialog.dismiss();
				initShareData(square, holder);
			}
		});
		// Collect and report share getUserTopic and differ only in the API path.
		holder.collectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				holder.mdialog.dismiss();
				getUserTopic(square, "/api_topic_favorite/add");
			}
		});
		holder.reportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				holder.mdialog.dismiss();
				getUserTopic(square, "/api_topic_main/report");
			}
		});
		// square.getUid() must not be null; the author sees 删除 (delete) behind a confirmation
		// dialog, and others see follow or unfollow based on isfollow.
		if (square.getUid().equals(loginUid)) {
			holder.followBtn.setText("删除");
			holder.followBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.mdialog.dismiss();
					// The confirmation runs deleteTopic only from the positive button; the
					// negative button just closes the dialog.
					buidler = new LovesDialog.Builder(context);
					buidler.setMessage("确定要删除这个话题吗?");
					buidler.setTitle("提示");
					buidler.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									deleteTopic(square);
								}
							});

					buidler.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					buidler.create().show();
				}
			});
		} else {
			// isfollow "1" means already followed, so the button reads 取消关注 (unfollow) and calls
			// the unfollow path; any other value gives follow.
			if ("1".equals(square.getIsfollow())) {
				holder.followBtn.setText("取消关注");
				holder.followBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.mdialog.dismiss();
						addOrCancelFloow(square, "/api_user_relation/unfollow",
								holder);
					}
				});
			} else {
				holder.followBtn.setText("关注");
				holder.followBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.mdialog.dismiss();
						addOrCancelFloow(square, "/api_user_relation/follow",
								holder);
					}
				});
			}
		}

	}

	/**
	 * 初始化喜欢的按钮
	 * 
	 * @param square
	 * @param holder
	 */
	private void initLikeBtn(final SquareItem square, final ViewHolder holder) {
		// Shows the like count and icon and sets a tap to like or unlike depending on the item's
		// current islike value.
		if (square != null) {
			holder.likeTV.setText(square.getLikes());
			// islike must parse as an integer; only 0 and 1 change the icon.
			switch (Integer.valueOf(square.getIslike())) {
			case 0:
				holder.likeIV.setImageResource(R.drawable.icon_info_like);
				break;
			case 1:
				holder.likeIV.setImageResource(R.drawable.icon_info_like_press);
				break;
			}
			holder.like_num_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled at once to block a second tap; getTopicState enables it again when
					// its request fails or finishes.
					holder.like_num_ll.setEnabled(false);
					// islike is read at tap time, so it reflects changes that earlier requests
					// made to the item.
					if ("1".equals(square.getIslike())) {
						getTopicState("/api_topic_main/unlike", holder, square);
					} else {
						getTopicState("/api_topic_main/like", holder, square);
					}
				}
			});

		}
	}

	/**
	 * 初始化listview显示的图片或小视频
	 * 
	 * @param holder
	 * @param square
	 */
	private void initImageContent(final ViewHolder holder, final SquareItem square) {
		if (square != null) {
			holder.image_content_rl.setVisibility(View.VISIBLE);
			// The topic id tag lets getVideoInfo's callbacks detect that the row has since been
			// rebound to another topic.
			holder.square_play_btn.setTag(square.getId());
			// typeid "1" is a picture post and "2" is a video post.
			if ("1".equals(square.getTypeid())) {
				initImageView(holder, 1);
				// The badge shows the number of thumbs, for example "3" for three pictures.
				holder.little_img_tv.setText(new StringBuilder().append(square.getThumb().size()).toString());
				// The first thumb must be non-blank; otherwise the whole image block is hidden.
				if (square.getThumb().size() > 0&&!"".equals(square.getThumb().get(0).trim())) {																																																				
					ImageManager.Display(context, square.getThumb().get(0)+ tag1, holder.image1);
					// A tap opens PictureViewerActivity at position 0 with the full thumb list;
					// the context is cast to Activity for the zoom transition, so it must be an
					// Activity.
					holder.image1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									paramss = new PictureParams();
									paramss.setImageUrlList(square.getThumb());
									paramss.setType("spuare");
									paramss.setPosition(0);
									Intent intent = new Intent();
									intent.putExtra("PictureParams", paramss);
									intent.setClass(context, PictureViewerActivity.class);
									context.startActivity(intent);
									((Activity) context)
										.overridePendingTransition(
												R.anim.zoomin, R.anim.zoomout);
								}
							});
				}else {
					holder.image_content_rl.setVisibility(View.GONE);
				}
			} else if ("2".equals(square.getTypeid())) {
				// The listeners and duration are cleared before the request so that a recycled row
				// cannot play an earlier video while this one loads; getThumb() must hold at least
				// one entry.
				initImageView(holder, 2);
				holder.image1
						.setOnClickListener(null);
				holder.square_play_btn.setOnClickListener(null);
				holder.video_time_tv.setText("");
				imageLoader.displayImage(square.getThumb().get(0) + tag1, holder.image1);
				getVideoInfo(holder, square.getId(), context, square.getThumb()
						.get(0), square.getContent());
			}
		}
	}

	/**
	 * Mode 1 shows the picture count badge, mode 2 shows the play button and duration, and any
	 * other value changes nothing.
	 */
	private void initImageView(ViewHolder holder, int i) {
		switch (i) {
		case 1:
			holder.square_play_btn.setVisibility(View.GONE);
			holder.video_time_tv.setVisibility(View.GONE);
			holder.little_img_iv.setVisibility(View.VISIBLE);
			holder.little_img_tv.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.square_play_btn.setVisibility(View.VISIBLE);
			holder.video_time_tv.setVisibility(View.VISIBLE);
			holder.little_img_iv.setVisibility(View.GONE);
			holder.little_img_tv.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 话题热门名次初始化
	 * @param square
	 * @param list
	 * @param holder
	 */
	private void initHDlv(final SquareItem square, List<SquareItem> list, ViewHolder holder) {
		// Compares the item's id with the first three list entries in order and labels it 第一名, 第二名
		// or 第三名 (first, second, third). An item at index k reaches list.get(k) at the latest, so
		// the lookups stay inside the list; an item at index 3 fails all three checks and keeps
		// the badge hidden.
		if (square.getId().equals(list.get(0).getId())) {
			holder.u_hd_lv.setVisibility(View.VISIBLE);
			holder.u_hd_lv.setText("第一名");
		}else if (square.getId().equals(list.get(1).getId())) {
			holder.u_hd_lv.setVisibility(View.VISIBLE);
			holder.u_hd_lv.setText("第二名");
		}else if (square.getId().equals(list.get(2).getId())) {
			holder.u_hd_lv.setVisibility(View.VISIBLE);
			holder.u_hd_lv.setText("第三名");
		}
		
	}
	
	/**
	 * 初始化分享数据
	 * @param square
	 * @param holder
	 */
	private void initShareData(final SquareItem square, final ViewHolder holder) {
		// Shown before the request; every outcome in onFailure or parseShare dismisses it.
		dialog.show();
		paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", square.getId());
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(context));
		// The topic id and cookies go to the share endpoint, and the response body goes to
		// parseShare.
		httpUtils.send(HttpMethod.GET, "http://api.host.example/api_topic_main/share",
				params, new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(context, "分享失败！请检查您的网络");
						dialog.dismiss();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Utils.Log("share data "+square+" :" + result);
						// On success the progress dialog is still showing, and parseShare decides
						// whether to swap it for the share dialog or show an error.
						parseShare(result, holder);
					}
				});
	}

	/**
	 * 解析分享的数据
	 * @param result
	 * @param holder 
	 */
	private void parseShare(String result, final ViewHolder holder) {
		// A null bean, data or topic gives the toast 分享信息加载异常, meaning the share info failed to
		// load.
		shareBean = GsonTools
				.changeGsonToBean(result, ShareBean.class);
		if (shareBean != null && shareBean.data != null&&shareBean.data.topic != null) {
			// With ret "0" the progress dialog is replaced by the share dialog and its four
			// targets are bound; any other ret shows the server's msg.
			if ("0".equals(shareBean.ret)) {
				dialog.dismiss();
				sdialog.show();
				// The views are looked up after show() and stored in the holder, and the listeners
				// read shareBean only when tapped.
				holder.shareToQQLL = (LinearLayout) sdialog.findViewById(R.id.share_to_qq_ll);
				holder.shareToSina = (LinearLayout) sdialog.findViewById(R.id.share_to_sina_ll);
				holder.shareToWechat = (LinearLayout) sdialog.findViewById(R.id.share_to_wechat_ll);
				holder.shareToFriendCircleLL = (LinearLayout) sdialog.findViewById(R.id.share_to_friend_circle_ll);
				holder.shareToQQLL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.shareToQQFriends(context,
								mActivity,
								"一路人·"+shareBean.data.topic.theme_name,
								shareBean.data.topic.thumb, 
								shareBean.data.topic.url, 
								shareBean.data.topic.content);
						sdialog.dismiss();
					}
				});
				holder.shareToSina.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The microblog target sends one text: a fixed prefix plus the theme name,
						// three spaces and "#", the content, a space and the URL, so theme "A",
						// content "B" and URL "U" end in "A   #B U", with the thumb passed on its
						// own.
						Utils.shareToSinaWeiBo(mActivity, "一路人·"+shareBean.data.topic.theme_name+"   #"+shareBean.data.topic.content+" "+shareBean.data.topic.url, shareBean.data.topic.thumb);
						sdialog.dismiss();
					}
				});
				holder.shareToWechat.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.shareToWeChatFriend(context, mActivity, "一路人·"+shareBean.data.topic.theme_name, shareBean.data.topic.thumb, shareBean.data.topic.url, shareBean.data.topic.content);
						sdialog.dismiss();
					}
				});
				holder.shareToFriendCircleLL.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.shareToWechatFriendCircle(context, mActivity, "一路人·"+shareBean.data.topic.theme_name, shareBean.data.topic.thumb, shareBean.data.topic.url, shareBean.data.topic.content);
						sdialog.dismiss();
					}
				});
			} else {
				ToastUtil.showToast(context, shareBean.msg);
				dialog.dismiss();
			}
		} else {
			ToastUtil.showToast(context, "分享信息加载异常");
			dialog.dismiss();
		}
		
	}

	/**
	 * 用户身份图像显示
	 * @param square
	 * @param holder
	 */
	private void initLv(final SquareItem square, final ViewHolder holder) {
		// The level must parse as an integer; levels 1 to 6 map to drawables lv1 to lv6, and any
		// other level leaves the badge hidden as getView set it.
		int ulv = Integer.parseInt(square.getUlv());
		switch (ulv) {
		case 1:
			holder.u_lv.setVisibility(View.VISIBLE);
			holder.u_lv.setImageResource(R.drawable.lv1);
			break;
		case 2:
			holder.u_lv.setVisibility(View.VISIBLE);
			holder.u_lv.setImageResource(R.drawable.lv2);
			break;
		case 3:
			holder.u_lv.setVisibility(View.VISIBLE);
			holder.u_lv.setImageResource(R.drawable.lv3);
			break;
		case 4:
			holder.u_lv.setVisibility(View.VISIBLE);
			holder.u_lv.setImageResource(R.drawable.lv4);
			break;
		case 5:
			holder.u_lv.setVisibility(View.VISIBLE);
			holder.u_lv.setImageResource(R.drawable.lv5);
			break;
		case 6:
			holder.u_lv.setVisibility(View.VISIBLE);
			holder.u_lv.setImageResource(R.drawable.lv6);
			break;
		}

	}

	/**
	 * 获得视频信息
	 * 
	 * @param holder
	 * @param id
	 * @param context
	 */
	private void getVideoInfo(final ViewHolder holder, final String id,
			final Context context, final String thumb, final String squareContent) {

		// Requests the topic's video file and duration; the callbacks act only when the play
		// button's tag still equals this id.
		paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", id);
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "http://api.host.example/api_topic_main/play",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					public void onFailure(HttpException arg0, String arg1) {
						// The failure toast appears only when the row still shows this topic.
						if (id.equals(holder.square_play_btn.getTag())) {
							ToastUtil.showToast(context, R.string.request_faild);
						}
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						// Responses that arrive after the row was rebound to another topic are
						// dropped.
						if (!id.equals(holder.square_play_btn.getTag())) {
							return;
						}
						String result = arg0.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							if ("0".equalsIgnoreCase(ret)) {
								// The video object sits under data.video; if it is missing, the
								// play button keeps the null listener set in initImageContent.
								JSONObject videObject = jsonObject
										.optJSONObject("data").optJSONObject(
												"video");
								if (videObject != null) {
									final String path = videObject
											.optString("fileurl");
									// The times field is parsed as a long and formatted by
									// Util.getRecordingTimeFromMillis into the duration text.
									String time = Util
											.getRecordingTimeFromMillis(Long
													.parseLong(videObject
															.optString("times")));
									holder.video_time_tv.setText(time);
									// Tapping play checks the network: without a connection it
									// offers the network settings; on a non-wifi connection it
									// asks for confirmation first; on wifi it starts
									// VideoPlayActivity at once with the path, content and thumb.
									holder.square_play_btn
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View view) {
													if (Utils
															.isNetworkAvailable(mActivity)) {
														if (!Utils
																.isWifi(mActivity)) {
															buidler = new LovesDialog.Builder(
																	mActivity);
															buidler.setMessage(
																	"当前非wifi，是否继续播放?");
															buidler.setTitle("提示");
															buidler.setPositiveButton(
																	"确定",
																	new android.content.DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																			Intent intent = new Intent(
																					context,
																					VideoPlayActivity.class);
																			intent.putExtra(
																					"videoPath",
																					path);
																			intent.putExtra(
																					"topicContent",
																					squareContent);
																			intent.putExtra(
																					"videoThumb",
																					thumb);
																			context.startActivity(intent);
																		}
																	});

															buidler.setNegativeButton(
																	"取消",
																	new android.content.DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	});
															buidler.create()
																	.show();
														} else {
															Intent intent = new Intent(
																	context,
																	VideoPlayActivity.class);
															intent.putExtra(
																	"videoPath",
																	path);
															intent.putExtra(
																	"topicContent",
																	squareContent);
															intent.putExtra(
																	"videoThumb",
																	thumb);
															context.startActivity(intent);
														}
													} else {
														// This local builder is used only for the no-network
														// dialog and leaves the buidler field untouched.
														LovesDialog.Builder buidler = new LovesDialog.Builder(
																mActivity);
														buidler.setMessage("当前网络不可用，您是否要打开网络设置?");
														buidler.setTitle("提示");
														buidler.setPositiveButton(
																"设置网络",
																new android.content.DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		Utils.openSetting(mActivity);
																		dialog.dismiss();
																	}
																});

														buidler.setNegativeButton(
																"取消播放",
																new android.content.DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});
														buidler.create().show();
													}
												}
											});
								}
							}

						} catch (JSONException e) {
							ToastUtil.showToast(context, R.string.request_faild);
						}
					}
				});
	}

	/**
	 * 爱或不爱按钮
	 * @param address
	 * @param holder
	 * @param square
	 */
	public void getTopicState(String address, final ViewHolder holder,final SquareItem square) {

		// The address is appended to the host and must be either the like or the unlike path; the
		// callbacks mutate the item and the holder.
		paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", square.getId());
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "http://api.host.example" + address, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// Shows the top-bar progress and keeps the like area disabled
								// until a callback enables it again.
								super.onStart();
								processUtil(true);
								holder.like_num_ll.setEnabled(false);
							}

							// On network failure the icon and count stay unchanged and the like
							// area is enabled again.
							public void onFailure(HttpException arg0,
									String arg1) {
								ToastUtil.showToast(context, R.string.request_faild);
								processUtil(false);
								holder.like_num_ll.setEnabled(true);
							}

							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								try {
									JSONObject jsonObject = new JSONObject(result);
									String ret = jsonObject.optString("ret");
									String msg = jsonObject.optString("msg");
									// The count shown on screen must parse as an integer; it is
									// used for the text in both branches, while the item's likes
									// field is changed separately.
									int likenum = Integer.valueOf(holder.likeTV.getText().toString());
									if ("0".equalsIgnoreCase(ret)) {
										// The unlike path sets the icon and islike to "0" and
										// lowers the item's likes by one, then finds the acting
										// user's uid under data.user.
										if (address.equals("/api_topic_main/unlike")) {
											holder.likeIV.setImageResource(R.drawable.icon_info_like);
											square.setIslike("0");
											int likeNum = Integer.parseInt(square.getLikes());
											likeNum = likeNum - 1;
											square.setLikes(String.valueOf(likeNum));
											JSONObject dataObject = jsonObject.optJSONObject("data");
											String uid = dataObject.optJSONObject("user").optString("uid");
																			
											// Removes that uid's entry from the recent-likes list
											// and rebinds the tap to the like path.
											for (int j = 0; j < square.getNewLike().size(); j++) {
												if (uid.equals(square.getNewLike().get(j).get("uid"))) {
													square.getNewLike().remove(j);
													holder.likeTV.setText(new StringBuilder().append(likenum-1).toString());
													square.setIslike("0");
													holder.like_num_ll.setOnClickListener(new OnClickListener() {
														
														@Override
														public void onClick(View v) {
															getTopicState("/api_topic_main/like", holder, square);
														}
													});
												}
											}
											// Overrides the loop's text with the item's new count,
											// so likes "5" ends up showing "4".
											holder.likeTV.setText(String.valueOf(likeNum));
											// Other screens receive the topic id, uid, like "0",
											// an empty face and the source tag.
											intent = new Intent("REFRESH_LIKE");
											intent.putExtra("tid", square.getId());
											intent.putExtra("uid", uid);
											intent.putExtra("like", "0");
											intent.putExtra("face", "");
											intent.putExtra("mfrom", mfrom);
											context.sendBroadcast(intent);
										} else {
											// The like path sets islike to "1" and raises the
											// item's likes by one.
											square.setIslike("1");
											holder.likeIV.setImageResource(R.drawable.icon_info_like_press);
											int likeNum = Integer.parseInt(square.getLikes());
											likeNum = likeNum + 1;
											square.setLikes(String.valueOf(likeNum));
											JSONObject dataObject = jsonObject.optJSONObject("data");
											String uid = dataObject.optJSONObject("user").optString("uid");
											String face = dataObject.optJSONObject("user").optString("face");
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("uid", uid);
											map.put("face", face);
											// The acting user is put at the front of the
											// recent-likes list, and the same uid and face go out
											// in a REFRESH_LIKE broadcast with like "1".
											square.getNewLike().add(0, map);
											Intent intent = new Intent("REFRESH_LIKE");
											intent.putExtra("tid", square.getId());
											intent.putExtra("uid", uid);
											intent.putExtra("like", "1");
											intent.putExtra("face", face);
											intent.putExtra("mfrom", mfrom);
											context.sendBroadcast(intent);
											// Here the text comes from the shown count plus one,
											// so "5" becomes "6", and the tap is rebound to the
											// unlike path.
											holder.likeTV.setText(new StringBuilder().append(likenum+1).toString());
											holder.like_num_ll.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													getTopicState("/api_topic_main/unlike", holder, square);
												}
											});
										}
									} else {
										ToastUtil.showToast(context,msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs after either branch and after a JSONException, so the
								// progress bar hides and the button works again.
								processUtil(false);
								holder.like_num_ll.setEnabled(true);
							}
						});

	}

	/**
	 * 收藏或举报话题
	 * @param square
	 * @param address
	 */
	public void getUserTopic(SquareItem square, String address) {

		// Sends the topic id to the collect or report path and only shows a toast; neither the
		// item nor the row changes.
		paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", square.getId());
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "http://api.host.example" + address, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(context, R.string.request_faild, Toast.LENGTH_SHORT).show();
							}

							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								try {
									jsonObject = new JSONObject(result);
									String ret = jsonObject.optString("ret");
									String msg = jsonObject.optString("msg");
									if ("0".equalsIgnoreCase(ret)) {
										// Any address other than the report path counts as
										// collect, giving 收藏成功 (collected) instead of 举报成功
										// (reported).
										if (address.equals("/api_topic_main/report")) {
											Toast.makeText(context, "举报成功",Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "收藏成功",Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, R.string.request_faild, Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	/**
	 * 加关注取消关注
	 * @param square
	 * @param api
	 * @param holder
	 */
	public void addOrCancelFloow(final SquareItem square, final String api, final ViewHolder holder) {
		// Follows or unfollows the topic's author and flips the follow button on success.
		httpUtils = HttpHelper.getInstance();
		paraMap = RequestParamsUtils.getBaseMapParams();
		// The author's uid is sent as fuid, while the other requests send the topic id.
		paraMap.put("fuid", square.getUid());
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "http://api.host.example" + api, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						processUtil(true);
					}

					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(context, R.string.request_faild);
						processUtil(false);
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								// The follow path sets isfollow to "1", changes the text to 取消关注
								// (unfollow) and rebinds the button to the unfollow path; any
								// other api is treated as unfollow and does the opposite.
								if (api
										.equals("/api_user_relation/follow")) {// 加关注
									square.setIsfollow("1");
									ToastUtil.showToast(context, "关注成功");
									holder.followBtn.setText("取消关注");
									holder.followBtn.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											holder.mdialog.dismiss();
											addOrCancelFloow(
													square,
													"/api_user_relation/unfollow",
													holder);
										}
									});

								} else {
									square.setIsfollow("0");
									ToastUtil.showToast(context, "取消关注成功");
									holder.followBtn.setText("关注");
									holder.followBtn.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											holder.mdialog.dismiss();
											addOrCancelFloow(
													square,
													"/api_user_relation/follow",
													holder);
										}
									});

								}
							} else {
								ToastUtil.showToast(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after success, a server error or a JSON error, so the progress bar
						// always hides once a response arrives.
						processUtil(false);
					}
				});
	}

	/**
	 * 删除话题
	 * @param square
	 */
	private void deleteTopic(final SquareItem square) {
		// Deletes the topic on the server; only ret "0" removes it locally.
		httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(context));
		paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("id", square.getId());
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils.send(HttpMethod.GET,
				"http://api.host.example/api_topic_main/delete", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						processUtil(true);
					}

					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(context, R.string.request_faild);
						processUtil(false);
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							if ("0".equalsIgnoreCase(ret)) {
								// 刷新广场
								intent = new Intent("REFRESH_SQUARELIST");
								// The broadcast carries the deleted topic id together with dotype
								// "1" and fwtype "1" so other screens can refresh their lists.
								intent.putExtra("tid", square.getId());
								intent.putExtra("dotype", "1");
								intent.putExtra("fwtype", "1");
								context.sendBroadcast(intent);
								ToastUtil.showToast(context, "话题删除成功");
								// Removes the item from this adapter's list and redraws the rows
								// at once.
								list.remove(square);
								notifyDataSetChanged();
							} else {
								ToastUtil.showToast(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						processUtil(false);
					}
				});
	}

	/**
	 * 顶部加载进度条的显示与隐藏
	 * @param isvisible
	 */
	private void processUtil(boolean isvisible) {
		// Picks the progress view by mfrom: "UserInfoFragment" uses UserInfoFragment.topbar_proc
		// and "MyLoveItemFragment" uses FoundMainFragment.topbar_proc, each null-checked; any
		// other value, including "LoveDetailActivity", changes nothing.
		if (isvisible) {
			if (!mfrom.equals("LoveDetailActivity")) {
				if (mfrom.equals("UserInfoFragment")) {
					if (UserInfoFragment.topbar_proc != null) {
						UserInfoFragment.topbar_proc.setVisibility(View.VISIBLE);
					}
				} else if (mfrom.equals("MyLoveItemFragment")) {
					if (FoundMainFragment.topbar_proc != null) {
						FoundMainFragment.topbar_proc.setVisibility(View.VISIBLE);
					}
				} 
			}
		} else {
			if (!mfrom.equals("LoveDetailActivity")) {
				if (mfrom.equals("UserInfoFragment")) {
					if (UserInfoFragment.topbar_proc != null) {
						UserInfoFragment.topbar_proc
								.setVisibility(View.GONE);
					}
				} else if (mfrom.equals("MyLoveItemFragment")) {
					if (FoundMainFragment.topbar_proc != null) {
						FoundMainFragment.topbar_proc
								.setVisibility(View.GONE);
					}
				}
			}
		}

	}
}
