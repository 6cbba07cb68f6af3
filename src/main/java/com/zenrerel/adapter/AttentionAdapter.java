/*
 * Lists followed users with avatar, nickname, sex icon and signature, and tapping a row opens
 * UserDetailActivity with the user's uid. When the adapter is built for the viewer's own list, a
 * follow toggle is shown. Tapping it flips the label at once, disables the button and calls
 * addOrCancelFloow with the follow or unfollow path. The request callback either records the new
 * isfollow on the list item or puts the label back, then enables the button again. The click
 * handler reads the label text itself as the current state, so each bind sets the label from the
 * item's isfollow.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.Attention;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注适配器
 */
public class AttentionAdapter extends LVSBaseAdapter<Attention, ListView> {

	/**
	 * Whether this is the current user's own list; when false, the follow button and its label are
	 * hidden in every row.
	 */
	private boolean isself;

	public AttentionAdapter(Context context, ArrayList<Attention> attentionList, boolean ismyself) {
		super(context, attentionList);
		isself = ismyself;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fans_and_attention_list_item, null);
			holder = new ViewHolder();
			holder.headIV = (ImageView) convertView.findViewById(R.id.item_head_iv);
			holder.nicknameTV = (TextView) convertView.findViewById(R.id.item_name_tv);
			holder.sexTV = (ImageView) convertView.findViewById(R.id.item_sex_iv);
			holder.signatureTV = (TextView) convertView.findViewById(R.id.item_desc_tv);
			holder.attentionTV = (ImageView) convertView.findViewById(R.id.attention_iv);
			holder.attentionTVTxt = (TextView) convertView.findViewById(R.id.attention_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Attention attention = list.get(position);
		final String uid = attention.getUid();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(attention.getFace(), holder.headIV, ImageLoaderUtils.getDisplayImageOptions("round"));
		holder.signatureTV.setText(attention.getSignature());
		holder.nicknameTV.setText(attention.getNickname());

		// Any sex value other than "1", including an empty string, shows the women icon; a null
		// value throws here because equals is called on it.
		if (attention.getSex().equals("1")) {
			holder.sexTV.setImageResource(R.drawable.sex_men);
		} else {
			holder.sexTV.setImageResource(R.drawable.sex_women);
		}

		if (isself) {
			holder.attentionTVTxt.setVisibility(View.VISIBLE);
			holder.attentionTV.setVisibility(View.VISIBLE);
		} else {
			holder.attentionTVTxt.setVisibility(View.GONE);
			holder.attentionTV.setVisibility(View.GONE);
		}

		// 第三状态，当前人是否关注了这个人的状态
		if ("1".equals(attention.getIsfollow())) {
			// The label is reset from isfollow on every bind, so a recycled row does not keep the
			// previous user's state. Any value but "1", including null, reads as not followed.
			holder.attentionTVTxt.setText("已关注");
		} else {
			holder.attentionTVTxt.setText("关注");
		}

		// A final copy lets the anonymous click listener reach this row's views.
		final ViewHolder holder1 = holder;
		holder.attentionTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until the request callback enables it again, which
				// blocks a second tap while the request is pending.
				holder1.attentionTV.setEnabled(false);
				// 取消关注
				if ("已关注".equals(holder1.attentionTVTxt.getText().toString())) {
					// The label, not the item's isfollow, decides the direction: "已关注" means the
					// user is followed, so the tap unfollows. The label changes before the request
					// returns so the row responds immediately.
					holder1.attentionTVTxt.setText("关注");
					addOrCancelFloow(uid, "/api_user_relation/unfollow", position, holder1);
				}
				// 关注
				else {
					holder1.attentionTVTxt.setText("已关注");
					addOrCancelFloow(uid, "/api_user_relation/follow", position, holder1);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, UserDetailActivity.class);
				intent.putExtra("uid", uid);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Sends a GET for fuid to the base host plus the api path, using the cookie store from
	 * Utils.getCookie and the base params plus fuid. When ret is "0", the item at position records
	 * isfollow "1" after a follow or "0" after an unfollow. On a network failure, any other ret or
	 * JSON that will not parse, the label goes back to its text from before the click. The button
	 * is enabled again after each of these outcomes.
	 */
	public void addOrCancelFloow(String fuid, final String api, final int position, final ViewHolder holder) {
		HttpUtils httpUtils = HttpHelper.getInstance();

		// 配置cookie
		httpUtils.configCookieStore(Utils.getCookie(context));

		// 构造参数
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("fuid", fuid);
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example" + api, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(context, R.string.request_faild);
				// Reverts the label from the api path: a failed follow goes back to "关注", and a
				// failed unfollow goes back to "已关注".
				holder.attentionTVTxt.setText(api.equals("/api_user_relation/follow") ? "关注" : "已关注");
				holder.attentionTV.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");

					// optString returns "" for a missing ret, which falls into the else branch and
					// toasts msg.
					if ("0".equalsIgnoreCase(ret)) {
						if (api.equals("/api_user_relation/follow")) {
							// Updating the model means the next bind of this position shows the
							// new follow state.
							list.get(position).setIsfollow("1");
						} else {
							list.get(position).setIsfollow("0");
						}
					} else {
						ToastUtil.showToast(context, msg);
						holder.attentionTVTxt.setText(api.equals("/api_user_relation/follow") ? "关注" : "已关注");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					holder.attentionTVTxt.setText(api.equals("/api_user_relation/follow") ? "关注" : "已关注");
				}
				holder.attentionTV.setEnabled(true);

			}
		});

	}

	class ViewHolder {
		private ImageView headIV;
		private TextView nicknameTV;
		public ImageView sexTV;
		private TextView signatureTV;
		private ImageView attentionTV;
		public TextView attentionTVTxt;
	}
}
