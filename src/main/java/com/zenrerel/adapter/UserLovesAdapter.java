/*
 * Lists circles on a user's profile, and each row shows the circle's picture, title, topic and
 * member counts and a join or quit button. Tapping the picture opens NewLoveDetail with the
 * circle's id and title. The uid given to the constructor picks the button logic: "-1" follows
 * each item's own join flag through LovesJoinQuit2, which flips the flag and member count in
 * place, while any other uid goes through LovesJoinQuit, where a successful quit removes the row.
 * Both send a GET with the base parameters plus the circle id and the stored cookies, and treat a
 * JSON ret of "0" as success.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.entity.UserLovesItem;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述：用户详情我的圈子adapter
 */
public class UserLovesAdapter extends LVSBaseAdapter<UserLovesItem, ListView> {

	private ImageLoader imageLoader;
	/**
	 * "-1" means rows follow their own isjoin flag; the constructor always replaces this default
	 * with its argument.
	 */
	private String uid = "-1";
	private String loginUID;

	public UserLovesAdapter(Context context, ArrayList<UserLovesItem> loveItems, String uid) {
		super(context, loveItems);
		this.uid = uid ;
		this.imageLoader = ImageLoader.getInstance();
		// Id of the logged-in user, or null when none is stored; compared with uid to tell the
		// viewer's own profile from someone else's.
		this.loginUID = PreferenceUtil.getInstance(context).getString("SP_LOGIN_USERINFO_FOR_UID", null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.my_loves_result_list_item, null);
			holder.LoveImgIV = (ImageView) convertView
					.findViewById(R.id.my_love_img_iv);
			holder.LoveTitleTV = (TextView) convertView
					.findViewById(R.id.my_love_title_tv);
			holder.LoveSubTitleTV = (TextView) convertView
					.findViewById(R.id.my_love_subtitle_tv);
			holder.LoveJoinIV = (ImageView) convertView
					.findViewById(R.id.love_join_iv);
			holder.LoveJoinTV = (TextView) convertView
					.findViewById(R.id.love_join_tv);
			holder.LoveListRL = (RelativeLayout) convertView
					.findViewById(R.id.loves_list_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserLovesItem uli = list.get(position);
		final String id = uli.getId();
		final String title = uli.getTitle();

		String imageUrl = uli.getPicture() + Constant.IMAGE_WEBP;
		// The tag holds the same URL that is passed to the loader.
		holder.LoveImgIV.setTag(uli.getPicture() + Constant.IMAGE_WEBP);
		imageLoader.displayImage(imageUrl, new ImageViewAware(
				holder.LoveImgIV), ImageLoaderUtils.getDisplayImageOptions("round"));

		holder.LoveImgIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, NewLoveDetail.class);
				intent.putExtra("id", id);
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		});

		holder.LoveTitleTV.setText(uli.getTitle());
		holder.LoveSubTitleTV.setText(uli.getTopics() + "个话题 / "
				+ uli.getJoins() + " 圈友");
		
		// The viewer's own profile or an empty uid gets the quit button, where a successful quit
		// removes the row; a null uid passes both constant-first tests and shows join.
		if(!"-1".equals(uid)){
			if((loginUID == null || !loginUID.equals(uid)) && !"".equals(uid)){ // 查看别人的成员圈，不管有没有加入，都显示加入
				holder.LoveJoinTV
					.setText(R.string.main_join_string);
				holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_join_btn);
				LovesJoinQuit(position,holder,id,"join");
			}else{
				holder.LoveJoinTV
					.setText(R.string.main_string_cancel);
				holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_exit_btn);
				LovesJoinQuit(position,holder,id,"quit");
			}
		}else{ // 按是否已加入显示
			// Any isjoin other than "1", including null, counts as not joined.
			String isjoin = uli.getIsjoin();
			if ("1".equals(isjoin)) {
				holder.LoveJoinTV
					.setText(R.string.main_string_cancel);
				holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_exit_btn);
				LovesJoinQuit2(position,holder,id,"quit",uli);
			} else {
				holder.LoveJoinTV
					.setText(R.string.main_join_string);
				holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_join_btn);
				LovesJoinQuit2(position,holder,id,"join",uli);
			}
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView LoveImgIV; // 左面图片
		public TextView LoveTitleTV; // 圈子名字
		public TextView LoveSubTitleTV; // 话题数和圈友数
		public RelativeLayout LoveListRL; // 圈子外面内容，
		public ImageView LoveJoinIV; // 加入/退出按钮
		public TextView LoveJoinTV; // 加入/退出文字
	}

	/**
	 * 加入和退出圈子，成功后更新按钮、加入状态和圈友数
	 */
	private void LovesJoinQuit2(final int position,final ViewHolder holder,
			final String id, final String type,final UserLovesItem uli) {
		// The listener captures the action chosen at bind time, so after a success
		// notifyDataSetChanged re-binds the row to read the flipped isjoin and attach the opposite
		// action.
		holder.LoveJoinIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String url;
				if (type.equals("join")) {
					url = "http://api.circles.example/api_find_love/join";
				} else {
					url = "http://api.circles.example/api_find_love/quit";
				}
				HashMap<String, String> paraMap = RequestParamsUtils
						.getBaseMapParams();
				paraMap.put("id", id);

				RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

				HttpUtils httpUtils = HttpHelper.getInstance();
				httpUtils.configCookieStore(Utils.getCookie(context));
				httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException exception,
									String message) {
								Toast.makeText(context,
										R.string.request_faild,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {

								String result = response.result;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									String ret = jsonObject.optString("ret");
									String msg = jsonObject.optString("msg");
									// Success is ret "0"; any other ret, including a missing key,
									// which optString reads as an empty string, shows the server's
									// msg instead.
									if ("0".equalsIgnoreCase(ret)) {
										if (type.equals("join")) {
											holder.LoveJoinTV
													.setText(R.string.main_string_cancel);
											holder.LoveJoinIV
													.setBackgroundResource(R.drawable.more_love_exit_btn);
											list.get(position).setIsjoin("1");
											// The member count is parsed from the bound item's
											// string, so "12" becomes "13" here and "11" on quit;
											// a non-numeric count throws into the catch below,
											// after isjoin has already been set.
											list.get(position).setJoins(Integer.valueOf(uli.getJoins())+1+ "");
											Toast.makeText(
													context,
													R.string.join_something_success_string,
													Toast.LENGTH_SHORT).show();

										} else {
											holder.LoveJoinTV
													.setText(R.string.main_join_string);
											holder.LoveJoinIV
													.setBackgroundResource(R.drawable.more_love_join_btn);
											list.get(position).setIsjoin("0");
											list.get(position).setJoins(Integer.valueOf(uli.getJoins())-1 + "");
											Toast.makeText(
													context,
													R.string.cancel_something_success_string,
													Toast.LENGTH_SHORT).show();
										}
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// Bad JSON or a bad count shows the request-failed toast and
									// re-binds the list, which then shows whatever isjoin value
									// was stored before the failure.
									e.printStackTrace();
									Toast.makeText(context, R.string.request_faild, Toast.LENGTH_SHORT).show();
									notifyDataSetChanged();
								}
							}
						});
			}
		});

	}

	/**
	 * 加入和退出圈子，退出成功后从列表中移除
	 */
	private void LovesJoinQuit(final int position,final ViewHolder holder,
			final String id, final String type) {
		// The item is captured at bind time and later removed by identity rather than by position,
		// so the right row is removed even if earlier rows were removed in the meantime.
		final UserLovesItem item = list.get(position);
		holder.LoveJoinIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url;
				if (type.equals("join")) {
					url = "http://api.circles.example/api_find_love/join";
				} else {
					url = "http://api.circles.example/api_find_love/quit";
				}

				HashMap<String, String> paraMap = RequestParamsUtils
						.getBaseMapParams();
				paraMap.put("id", id);

				RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

				HttpUtils httpUtils = HttpHelper.getInstance();
				httpUtils.configCookieStore(Utils.getCookie(context));
				httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException exception,
									String message) {
								Toast.makeText(context,
										R.string.request_faild,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								String result = response.result;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									String ret = jsonObject.optString("ret");
									String msg = jsonObject.optString("msg");

									if ("0".equalsIgnoreCase(ret)) {
										// A successful join only shows a toast; the item's data is
										// left unchanged, and the notify below re-binds it with
										// the same join button.
										if (type.equals("join")) {
											Toast.makeText(
													context,
													R.string.join_something_success_string,
													Toast.LENGTH_SHORT).show();
										} else {
											list.remove(item);
											Toast.makeText(
													context,
													R.string.cancel_something_success_string,
													Toast.LENGTH_SHORT).show();
										}
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									// Here a parse failure is only printed, with no toast and no
									// re-bind.
									e.printStackTrace();
								}
							}
						});
			}
		});

	}

}
