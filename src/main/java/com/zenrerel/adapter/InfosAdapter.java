/*
 * Binds a list of user service listings to ListView rows and connects each row's taps to other
 * screens and to three GET requests. getView reuses one cached ViewHolder per recycled row and
 * fills text, images, tags, price and location through the init helpers. It reattaches every click
 * listener on each bind, so a recycled row acts on its current item. Share, booking and report
 * requests go through the shared HttpHelper instance with the session cookie. Share and booking
 * keep the progress dialog up until their callback dismisses it, and a successful share response
 * opens the share dialog with its rows rebound to that response. The logged-in user id, read once
 * at construction, decides whether a row offers editing or booking and whether chat is allowed.
 */
package com.zenrerel.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.activity.ChatActivity;
import com.zenrerel.entity.PictureParams;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.ActDetailActivity;
import com.zenrerel.taoren.ForBuyActivity;
import com.zenrerel.taoren.MyInfoActivity;
import com.zenrerel.taoren.PictureViewerActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.UserInfoTagActivity;
import com.zenrerel.taoren.bean.ForBuyBean;
import com.zenrerel.taoren.bean.InfoShare;
import com.zenrerel.taoren.bean.InfoShare.Info;
import com.zenrerel.taoren.bean.UserInfoBean.InfoList;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.utils.Utils.MoreOperationOnClickListener;
import com.zenrerel.widget.FlowLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户信息adapter
 *
 */
public class InfosAdapter extends LVSBaseAdapter<InfoList, ListView> {

	/**
	 * Formatted distance of the row most recently bound by initLocation. It is overwritten on
	 * every bind, so it only means something during that call.
	 */
	private String distance;
	PreferenceUtil pUtil;
	/**
	 * Logged-in user id, read once in the constructor. It is an empty string when the preference
	 * is absent, and the chat click treats that as logged out. A later login is not seen until a
	 * new adapter is built.
	 */
	private final String uid;
	/**
	 * Progress dialog shown by shareInfo and forbuy and dismissed in both their success and
	 * failure callbacks. It is not cancelable, so the user waits until the request completes.
	 */
	private Dialog dialog;
	/**
	 * Share dialog built once and reused. initShare replaces its four row listeners each time it
	 * is shown, so each button acts on the latest share response.
	 */
	private Dialog sdialog;
	/**
	 * Request state used only by claimInfo and overwritten on each report. shareInfo and forbuy
	 * build local copies instead.
	 */
	private HttpUtils httpUtils;
	private RequestParams params;
	private HashMap<String, String> paraMap;
	private JSONObject jsonObject;
	/**
	 * Last parsed booking-check response. Only its ret and msg are read.
	 */
	private ForBuyBean buyBean;
	/**
	 * Shared by the row and avatar click listeners. Each listener assigns a fresh Intent before
	 * starting its screen.
	 */
	private Intent intent;

	/**
	 * Rows inside the share dialog, looked up once in the constructor and rebound by initShare.
	 */
	private LinearLayout shareToQQLL;
	private LinearLayout shareToSina;
	private LinearLayout shareToWechat;
	private LinearLayout shareToFriendCircleLL;
	
	/**
	 * Rebuilt on every tap of the row image and passed to the picture viewer.
	 */
	protected PictureParams paramss;
	/**
	 * Last share response, parsed in shareInfo's success callback.
	 */
	protected InfoShare infoShare;

	/**
	 * Reads the stored uid and builds both dialogs up front, so the request callbacks only show
	 * and dismiss them. The listeners cast context to Activity, so it must be one.
	 */
	public InfosAdapter(Context context, ImageLoader imageLoader,
			ArrayList<InfoList> list) {
		super(context, list);
		pUtil = PreferenceUtil.getInstance(context);
		uid = pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");

		dialog = new Dialog(context, R.style.Dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog_lite);

		sdialog = new Dialog(context, R.style.Dialog);
		sdialog.setContentView(R.layout.share_dialog);

		shareToQQLL = (LinearLayout) sdialog.findViewById(R.id.share_to_qq_ll);
		shareToSina = (LinearLayout) sdialog
				.findViewById(R.id.share_to_sina_ll);
		shareToWechat = (LinearLayout) sdialog
				.findViewById(R.id.share_to_wechat_ll);

		shareToFriendCircleLL = (LinearLayout) sdialog
				.findViewById(R.id.share_to_friend_circle_ll);

	}

	/**
	 * Inflates uinfo_list_item and caches its children in a ViewHolder tag only when convertView
	 * is null; recycled rows reuse that holder. A null item returns the row untouched, still
	 * showing the previous item's content.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final InfoList info = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.uinfo_list_item, null);
			holder.headIV = (ImageView) convertView.findViewById(R.id.head_iv);
			holder.nicknameTV = (TextView) convertView
					.findViewById(R.id.nickname_tv);
			holder.attentionTv = (ImageView) convertView
					.findViewById(R.id.attention_iv);
			holder.attentionTvtxt = (TextView) convertView
					.findViewById(R.id.attention_tv);
			holder.imageContentLR = (RelativeLayout) convertView
					.findViewById(R.id.image_content_rl);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.descTV = (TextView) convertView.findViewById(R.id.desc_tv);
			holder.little_img_tv = (TextView) convertView
					.findViewById(R.id.little_img_tv);
			holder.likeLL = (LinearLayout) convertView
					.findViewById(R.id.like_num_ll);
			holder.likeTV = (TextView) convertView
					.findViewById(R.id.like_num_tv);
			holder.likeContentLL = (LinearLayout) convertView
					.findViewById(R.id.like_content_ll);
			holder.commentNumTV = (TextView) convertView
					.findViewById(R.id.comment_num_tv);
			holder.commLL = (RelativeLayout) convertView
					.findViewById(R.id.comment_ll);
			holder.commentContentLL = (LinearLayout) convertView
					.findViewById(R.id.comment_content_ll);
			holder.moreShareIV = (ImageView) convertView.findViewById(R.id.share_iv);
			holder.imgCommentIV = (ImageView) convertView
					.findViewById(R.id.comment_iv);
			holder.moreOperationIV = (ImageView) convertView
					.findViewById(R.id.more_operation_iv);
			holder.distance_tv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			holder.distance_iv = (ImageView) convertView
					.findViewById(R.id.distance_iv);
			holder.u_job = (Button) convertView
					.findViewById(R.id.u_job);
			holder.sexIV = (ImageView) convertView.findViewById(R.id.sex_iv);
			holder.stars = (TextView) convertView.findViewById(R.id.stars_sex);
			holder.tagRL = (RelativeLayout) convertView
					.findViewById(R.id.tag_rl);
			holder.time = (TextView) convertView
					.findViewById(R.id.main_info_time);
			holder.cost = (TextView) convertView
					.findViewById(R.id.main_info_cost);
			holder.label_content_ll = (FlowLayout) convertView
					.findViewById(R.id.label_content_ll);
			holder.main_info_area = (TextView) convertView
					.findViewById(R.id.main_info_area);
			holder.tag1 = (TextView) convertView.findViewById(R.id.tag1);
			holder.tag2 = (TextView) convertView.findViewById(R.id.tag2);
			holder.tag3 = (TextView) convertView.findViewById(R.id.tag3);
			holder.buys = (TextView) convertView.findViewById(R.id.buys);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (info != null) {
			// 加载头像
			initHeadView(info, holder);

			holder.nicknameTV.setText(info.nickname);
			
			
			holder.u_job.setText(info.job);

			initLocation(info, holder);

			holder.time.setText(Html.fromHtml("可约时间："
					+ "<font color='#454545'>" + info.adate + "</font>"));

			// Only the exact string "0.00" counts as free. For example, "0" or "0.0" would be
			// shown as a priced service.
			if ("0.00".equals(info.price)) {
				holder.cost.setText(Html.fromHtml("服务费用："
						+ "<font color='#454545'>" + "免费" + "</font>"));
			} else {
				String units = "";
				// A unit that already contains a slash is shown as is; otherwise 元/ is prefixed.
				// For example, price "50" with unit "小时" gives "50元/小时", and unit "元/次" gives
				// "50元/次".
				if (info.unit != null && info.unit.contains("/")) {
					units = info.unit;
				} else {
					units = "元/" + info.unit;
				}
				holder.cost.setText(Html.fromHtml("服务费用："
						+ "<font color='#454545'>" + info.price + units
						+ "</font>"));
			}

			holder.descTV.setText(info.title);

			holder.main_info_area.setText(Html.fromHtml("服务区域："
					+ "<font color='#454545'>" + info.area + "</font>"));

			// tag
			initTags(info.tags, holder);

			initLikeBtn(info, holder);

			// 缩略图数量
			holder.little_img_tv.setText(info.thumb.size() + "");

			// 加载小图片
			ImageManager.Display(context, info.thumb.get(0)
					+ Constant.IMAGE_WEBP_W338, holder.image1);
			// Opens the picture viewer on the full thumb URL list, starting at index 0. The zoom
			// transition is applied right after startActivity, because overridePendingTransition
			// takes effect only when called immediately after it.
			holder.image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					paramss = new PictureParams();
					paramss.setImageUrlList(info.thumb);
					paramss.setType("spuare");
					paramss.setPosition(0);
					Intent intent = new Intent();
					intent.putExtra("PictureParams", paramss);
					intent.setClass(context, PictureViewerActivity.class);
					context.startActivity(intent);

					((Activity) context).overridePendingTransition(
							R.anim.zoomin, R.anim.zoomout);

				}
			});

			initSex(info.sex, holder);
			initAge(info.birthday, holder);

			holder.buys.setText("已被约" + Utils.formatHits(info.buys) + "次");

			holder.imgCommentIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Chat opens when no user is logged in (uid empty) or the row belongs to
					// someone else. For example, uid "" and info.uid "42" starts ChatActivity with
					// userId 42. Only the owner's own row gets the self-chat toast.
					if ("".equals(uid) || !info.uid.equals(uid)) {
						// 聊天
						Intent intenet = new Intent(context, ChatActivity.class);
						intenet.putExtra("userId", info.uid);
						context.startActivity(intenet);
					} else {
						// 不能和自己聊天
						ToastUtil.showToast(context, "不能和自己聊天！");
					}

				}
			});

			holder.moreOperationIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first callback dismisses its dialog before requesting share data. The
					// second sends the report first and dismisses afterwards.
					Utils.createMoreOperation(context,
							new MoreOperationOnClickListener() {

								@Override
								public void OnClickListenter(Dialog dialog) {
									dialog.dismiss();
									shareInfo(info);
								}
							}, new MoreOperationOnClickListener() {

								@Override
								public void OnClickListenter(Dialog dialog) {
									claimInfo(info);
									dialog.dismiss();
								}
							}, 0);

				}
			});

			// 编辑或约TA
			if (uid.equals(info.uid)) {
				holder.attentionTvtxt.setText("编辑");
				// On the owner's row, opens MyInfoActivity for this listing with request code 8,
				// so the hosting Activity receives the result in onActivityResult.
				holder.attentionTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, MyInfoActivity.class);
						i.putExtra("iid", info.id);
						((Activity) context).startActivityForResult(i, 8);
					}
				});
			} else {
				// Rows of other users take this branch, and so do all rows when logged out (uid
				// empty) unless info.uid is also empty. Booking is checked with the server before
				// the booking screen opens.
				holder.attentionTvtxt.setText("约TA");
				holder.attentionTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						forbuy(info.id);
					}
				});
			}

			// 整个子项点击
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap anywhere else on the row opens the listing detail by listing id. This
					// reuses the shared intent field.
					intent = new Intent();
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("id", info.id);
					context.startActivity(intent);
				}
			});

		}
		return convertView;
	}

	/**
	 * 分享
	 * 
	 * @param info
	 */
	private void shareInfo(InfoList info) {
		// The progress dialog goes up before the request. Both callbacks dismiss it first, so a
		// toast or the share dialog never appears under it.
		dialog.show();

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();

		paraMap.put("id", info.id);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();

		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "https://api.sample.example/api_info_main/share", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.showToast(context, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;

						Utils.Log("API_INFO_SHARE " + result);

						dialog.dismiss();
						
						infoShare = GsonTools.changeGsonToBean(result, InfoShare.class);
						// A body Gson cannot map, or one lacking data.info, gets the generic
						// failure toast. Only a complete response whose ret is "0" opens the share
						// dialog. A complete response with any other ret shows the server's msg.
						if(infoShare!=null&&infoShare.data!=null&&infoShare.data.info!=null){
							
							if("0".equals(infoShare.ret)){
								initShare(infoShare.data.info);
							}else{
								ToastUtil.showToast(context,infoShare.msg);
							}
							
						}else{
							ToastUtil.showToast(context, "拉取分享数据失败...请稍后再试!");
						}
					}

				});

	}

	/**
	 * Shows the share dialog and rebinds its four rows to this response. Each row dismisses the
	 * dialog before passing title, thumb, url and content to the matching Utils share method.
	 */
	private void initShare(final Info info) {

		sdialog.show();
		shareToQQLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();

				Utils.shareToQQFriends(context, (Activity) context,
						info.title, info.thumb, info.url, info.content);
			}
		});
		shareToSina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();
				// Weibo receives one combined text. For example, title "A", content "B" and url
				// "u" give "A---B u", with thumb passed separately.
				Utils.shareToSinaWeiBo((Activity) context, info.title
						+ "---" + info.content + " " + info.url, info.thumb);
			}
		});
		shareToWechat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();

				Utils.shareToWeChatFriend(context, (Activity) context,
						info.title, info.thumb, info.url, info.content);
			}
		});

		shareToFriendCircleLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.dismiss();
				Utils.shareToWechatFriendCircle(context, (Activity) context,
						info.title, info.thumb, info.url, info.content);
			}
		});
	}

	/**
	 * 该方法只是联网校验，具体操作界面逻辑在for buy界面
	 */
	private void forbuy(final String id) {
		// Only checks with the server whether the listing can be booked. The progress dialog
		// blocks further taps until either callback dismisses it.
		dialog.show();

		// 联网校验
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();

		paraMap.put("id", id);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		HttpUtils httpUtils = HttpHelper.getInstance();

		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "https://api.sample.example/api_info_buy/forbuy", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.showToast(context, "网络异常");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;

						Utils.Log("forbuy data " + result);

						dialog.dismiss();

						buyBean = GsonTools.changeGsonToBean(result,
								ForBuyBean.class);

						// Only a null parse result counts as failure here. When ret is "0", both
						// the id and the raw response string are forwarded, so ForBuyActivity
						// parses the booking data itself. Any other ret shows the server msg.
						if (buyBean == null) {
							ToastUtil.showToast(context, "拉取订购信息失败...请稍后再试!");
						} else {
							if ("0".equals(buyBean.ret)) {

								Intent intent = new Intent();
								intent.setClass(context, ForBuyActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("forbuydata", result);
								context.startActivity(intent);

							} else {
								ToastUtil.showToast(context, buyBean.msg);
							}
						}
					}

				});

	}

	/**
	 * 举报信息
	 * 
	 * @param info
	 */
	private void claimInfo(InfoList info) {
		// The report request shows no progress dialog. A body that is not valid JSON shows the
		// request failure toast.
		paraMap = RequestParamsUtils.getBaseMapParams();

		paraMap.put("id", info.id);
		params = RequestParamsUtils.getGetParamas(paraMap);
		httpUtils = HttpHelper.getInstance();

		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpMethod.GET, "https://api.sample.example/api_info_main/report", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {

							jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							// ret is compared ignoring case. A missing ret becomes optString's
							// empty string and falls to the else branch, which toasts msg; msg may
							// itself be empty.
							if ("0".equalsIgnoreCase(ret)) {
								ToastUtil.showToast(context, "举报成功!");
							} else {
								ToastUtil.showToast(context, msg);

							}
						} catch (JSONException e) {
							ToastUtil.showToast(context, R.string.request_faild);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows the same request_faild string as an unparsable
						// body.
						ToastUtil.showToast(context, R.string.request_faild);
					}
				});

	}

	/**
	 * Loads the avatar from the face URL with Constant.IMAGE_WEBP_W60 appended. A tap on it opens
	 * the poster's user detail by uid.
	 */
	private void initHeadView(final InfoList info, ViewHolder holder) {

		ImageManager.Display(context,
				info.face + Constant.IMAGE_WEBP_W60, holder.headIV);

		holder.headIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(context, UserDetailActivity.class);
				intent.putExtra("uid", info.uid);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Appends 岁 to whatever Utils.calculateAge returns for the birthday string.
	 */
	private void initAge(String birthday, ViewHolder holder) {
		String age = Utils.calculateAge(birthday);
		holder.stars.setText(age + "岁");
	}

	private void initSex(String sex, ViewHolder holder) {
		// sex must be a decimal string; a null or non-numeric value throws NumberFormatException
		// during binding. Values 1 and 2 select the male and female icons, and any other number
		// sets no image.
		switch (Integer.parseInt(sex)) {
		case 1:
			holder.sexIV.setImageResource(R.drawable.sex_men);
			break;
		case 2:
			holder.sexIV.setImageResource(R.drawable.sex_women);
			break;
		}
	}

	/**
	 * getView already checks info for null, so the check here only matters for other callers.
	 */
	private void initLikeBtn(InfoList info, ViewHolder holder) {
		if (info != null) {
			// 点赞数
			holder.likeTV.setText(info.likes);
		}
	}

	/**
	 * All three tag views are hidden first, so a recycled row drops tags it no longer has. Then
	 * the first tags fill tag1 to tag3 in order. For example, two tags show tag1 and tag2 and
	 * leave tag3 gone.
	 */
	private void initTags(final ArrayList<String> tags, ViewHolder holder) {

		holder.tag1.setVisibility(View.GONE);
		holder.tag2.setVisibility(View.GONE);
		holder.tag3.setVisibility(View.GONE);
		// 标签
		int tagsize = tags.size();
		for (int i = 0; i < tagsize; i++) {
			// The row has only three tag views. With five tags, only the first three are shown.
			if (i == 3) {
				break;
			}
			final String tagname = tags.get(i);
			if (i == 0) {

				tagClick(holder.tag1, tagname);

			} else if (i == 1) {
				tagClick(holder.tag2, tagname);

			} else if (i == 2) {
				tagClick(holder.tag3, tagname);
			}
		}

	}

	/**
	 * Makes the view visible and shows the tag. A tap opens UserInfoTagActivity, which lists
	 * entries for that tag.
	 */
	private void tagClick(TextView view, final String tagname) {
		view.setVisibility(View.VISIBLE);
		view.setText(tagname);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UserInfoTagActivity.class);
				intent.putExtra("tag", tagname);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * The distance icon is made visible in every branch. The text depends on whether location is
	 * exactly empty and whether formatDistance returned anything.
	 */
	private void initLocation(InfoList info, ViewHolder holder) {
		distance = Utils.formatDistance(info.distance);
		if ("".equals(info.location)) {

			if (!TextUtils.isEmpty(distance)) {

				holder.distance_tv.setText(distance);
				holder.distance_iv.setVisibility(View.VISIBLE);
			} else {
				// With an empty location and no distance, the not-shared notice is shown, with a
				// leading space.
				holder.distance_tv.setText(" " + "该用户未共享地理位置");
				holder.distance_iv.setVisibility(View.VISIBLE);
			}
		} else {

			String locationStr = "";
			if (!TextUtils.isEmpty(distance)) {

				locationStr = distance;
			}

			// For example, distance "D" and location "X" give "D X". With no distance the text
			// starts with a space.
			holder.distance_tv.setText(locationStr + " " + info.location);
			holder.distance_iv.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Child views of one row, looked up once at inflation and stored as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView headIV;
		public TextView nicknameTV;
		public Button u_job;
		public ImageView attentionTv;
		public TextView attentionTvtxt;
		public RelativeLayout imageContentLR;
		public ImageView image1;
		public TextView descTV;
		public TextView little_img_tv;
		public LinearLayout likeLL;
		public TextView likeTV;
		public LinearLayout likeContentLL;
		public TextView commentNumTV;
		public ImageView moreShareIV;
		public RelativeLayout commLL;
		public LinearLayout commentContentLL;
		public ImageView imgCommentIV;
		public ImageView moreOperationIV;
		public TextView distance_tv;
		public ImageView distance_iv;
		public ImageView sexIV;
		public TextView stars;
		public RelativeLayout tagRL;
		public TextView main_info_area;
		public TextView time;
		public TextView cost;
		public FlowLayout label_content_ll;
		// 标签
		public TextView tag1;
		public TextView tag2;
		public TextView tag3;
		public TextView buys;
	}

}
