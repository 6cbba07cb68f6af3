/*
 * Lists love groups, each with an avatar, a title, topic and member counts, and a join or quit
 * button. Each bind reads the item's join flag to set the button's text and background and to wire
 * its click to the opposite action. A click sends a GET request with the base parameters, the
 * group id and cookies. A success response flips the button, updates the item's flag and member
 * count, and refreshes the list so the next bind wires the new action.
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

public class MoreLovesAdapter extends LVSBaseAdapter<UserLovesItem, ListView> {

	/**
	 * The image loader instance is fetched once per adapter.
	 */
	private ImageLoader imageLoader;
	public MoreLovesAdapter(Context context, ArrayList<UserLovesItem> items) {
		super(context, items);
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.loves_result_list_item, null);
			/* 头像 */
			holder.LoveImgIV = (ImageView) convertView.findViewById(R.id.my_love_img_iv);
			/* 爱情名字 */
			holder.LoveTitleTV = (TextView) convertView.findViewById(R.id.my_love_title_tv);
			/* 爱情具体数据 */
			holder.LoveSubTitleTV = (TextView) convertView.findViewById(R.id.my_love_subtitle_tv);
			/* 爱情加入按钮 */
			holder.LoveJoinIV = (ImageView) convertView.findViewById(R.id.love_join_iv);
			/* 爱情加入文字标识 */
			holder.LoveJoinTV = (TextView) convertView.findViewById(R.id.love_join_tv);
			/* 跳转爱情 */
			holder.LoveListRL = (RelativeLayout) convertView.findViewById(R.id.loves_list_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserLovesItem uli = list.get(position);

		final String id = uli.getId();
		final String title = uli.getTitle();
		String imageUrl = uli.getPicture() + Constant.IMAGE_WEBP;
		// The image URL is also stored as the view's tag. The loader gets the view wrapped in an
		// ImageViewAware, along with the round display options.
		holder.LoveImgIV.setTag(imageUrl);
		imageLoader.displayImage(imageUrl, new ImageViewAware(holder.LoveImgIV), ImageLoaderUtils.getDisplayImageOptions("round"));

		/* 进入爱情页 */
		holder.LoveImgIV.setOnClickListener(new View.OnClickListener() {

			// Tapping the avatar opens the group detail screen with the group's title and id.
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, NewLoveDetail.class);
				intent.putExtra("title", title);
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
		});
		holder.LoveTitleTV.setText(uli.getTitle());
		holder.LoveTitleTV.setTextSize(18);
		// The subtitle joins both counts, so 5 topics and 20 members read "5 个话题/ 20 圈友". Text
		// sizes are in scaled pixels, the TextView default unit.
		holder.LoveSubTitleTV.setText(uli.getTopics() + " 个话题/ " + uli.getJoins() + " 圈友");
		holder.LoveSubTitleTV.setTextSize(12);
		/* handle the join/quit */
		final String isjoin = uli.getIsjoin();
		// Only a flag of exactly "1" counts as joined. Null or any other value shows the join
		// button.
		if ("1".equals(isjoin)) {
			holder.LoveJoinTV.setText(R.string.main_string_cancel);
			holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_exit_btn);
			LovesJoinQuit(position, holder, id, "quit", uli);
		} else {
			holder.LoveJoinTV.setText(R.string.main_join_string);
			holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_join_btn);
			LovesJoinQuit(position, holder, id, "join", uli);
		}

		return convertView;
	}

	/**
	 * Installs the button's click handler for one row. The type string, "join" or "quit", picks
	 * the endpoint and decides how the row and its item change on success.
	 */
	private void LovesJoinQuit(final int position, final ViewHolder holder, final String id, final String type, final UserLovesItem uli) {

		holder.LoveJoinIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 请求后台解析
				String url = "";
				if (type.equals("join")) {
					url = "http://api.app.example/api_find_love/join";
				} else {
					url = "http://api.app.example/api_find_love/quit";
				}
				// The parameters are the shared base map with this group's id added, sent as GET
				// query parameters. The cookie store comes from Utils.getCookie.
				HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
				paraMap.put("id", id);
				RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

				HttpUtils http = HttpHelper.getInstance();
				http.configCookieStore(Utils.getCookie(context));
				http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// A request failure only shows the request-failed toast, and the row and
						// item stay unchanged.
						Toast.makeText(context, R.string.request_faild, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						String result = arg0.result;
						// JSONObject请求解析
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.optString("ret");
							String msg = jsonObject.optString("msg");
							// A ret of "0", compared ignoring case, marks success. Any other ret
							// shows the server's msg text as the toast.
							if ("0".equalsIgnoreCase(ret)) {

								if (type.equals("join")) {
									holder.LoveJoinTV.setText(R.string.main_string_cancel);
									holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_exit_btn);
									list.get(position).setIsjoin("1");
									// The member count is parsed and stepped by one, so "20"
									// becomes "21" on join and "19" on quit. A non-numeric count
									// throws into the catch below.
									list.get(position).setJoins((Integer.valueOf(uli.getJoins()) + 1) + "");
									Toast.makeText(context, R.string.join_something_success_string, Toast.LENGTH_SHORT).show();
								} else {
									holder.LoveJoinTV.setText(R.string.main_join_string);
									holder.LoveJoinIV.setBackgroundResource(R.drawable.more_love_join_btn);
									list.get(position).setIsjoin("0");
									list.get(position).setJoins((Integer.valueOf(uli.getJoins()) - 1) + "");
									Toast.makeText(context, R.string.cancel_something_success_string, Toast.LENGTH_SHORT).show();
								}
								// Refreshing rebinds the rows, so getView reads the new flag and
								// rewires the button to the opposite action.
								notifyDataSetChanged();
							} else {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Bad JSON or an unparsable count is printed, a toast is shown and the
							// list is refreshed.
							e.printStackTrace();
							Toast.makeText(context, R.string.request_faild, Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
						}

					}
				});
			}
		});

	}

	class ViewHolder {
		public ImageView LoveImgIV;
		public TextView LoveTitleTV;
		public TextView LoveSubTitleTV;
		public ImageView LoveJoinIV;
		public TextView LoveJoinTV;
		public RelativeLayout LoveListRL;

	}

}
