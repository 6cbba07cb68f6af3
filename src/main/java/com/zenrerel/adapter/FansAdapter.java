/*
 * Lists fans or followed users, each row showing avatar, nickname, sex icon and signature, and
 * opening UserDetailActivity for the row's uid on tap. When the adapter is built with isself true,
 * each row also shows a follow toggle. Tapping the toggle flips its label at once, disables it and
 * sends a follow or unfollow GET request through addOrCancelFloow. The request's callback either
 * writes the confirmed state into the list entry or calls notifyDataSetChanged so the row is
 * rebound from the unchanged entry. It re-enables the toggle in every outcome.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.entity.Fans;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.UserDetailActivity;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FansAdapter extends LVSBaseAdapter<Fans, ListView> {
	
	/**
	 * Controls whether the follow controls are shown; it is set once in the constructor.
	 */
	private boolean isself;
	
	public FansAdapter(Context mContext, ArrayList<Fans> fansList, boolean _isself) {
		super(mContext, fansList);
		this.isself = _isself;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.fans_and_attention_list_item, null);
			holder = new ViewHolder();

			holder.headIV = (ImageView) convertView
					.findViewById(R.id.item_head_iv);
			holder.nicknameTV = (TextView) convertView
					.findViewById(R.id.item_name_tv);
			holder.sexTV = (ImageView) convertView
					.findViewById(R.id.item_sex_iv);
			holder.signatureTV = (TextView) convertView
					.findViewById(R.id.item_desc_tv);
			holder.attentionTV = (ImageView) convertView.findViewById(R.id.attention_iv);
			holder.attentionTVTxt = (TextView) convertView.findViewById(R.id.attention_tv);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Fans fans = list.get(position);
		
		holder.signatureTV.setText(fans.getSignature());
		holder.nicknameTV.setText(fans.getNickName());
		
		if(fans.getSex().equals("1")){
			holder.sexTV.setImageResource(R.drawable.sex_men);
		}else{
			holder.sexTV.setImageResource(R.drawable.sex_women);
		}
		if(isself){
			holder.attentionTVTxt.setVisibility(View.VISIBLE);
			holder.attentionTV.setVisibility(View.VISIBLE);
		}else{
			holder.attentionTVTxt.setVisibility(View.GONE);
			holder.attentionTV.setVisibility(View.GONE);
		}
		
		// The label text itself carries the follow state: the click handler below reads it back to
		// choose between follow and unfollow.
		if("1".equals(fans.getIsfollow())){
			holder.attentionTVTxt.setText("已关注");
		}else{
			holder.attentionTVTxt.setText("关注");
		}
		
		holder.attentionTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first keeps a second tap from sending another request before the
				// callback re-enables the toggle.
				holder.attentionTV.setEnabled(false);
				// The label flips before the request returns. If the server rejects it,
				// notifyDataSetChanged rebinds the row from the entry's isfollow and the old label
				// comes back.
				if ("已关注".equals(holder.attentionTVTxt.getText().toString())) {
					holder.attentionTVTxt.setText("关注");
					addOrCancelFloow(fans.getUid(),"/api_user_relation/unfollow",position,holder);
				} else {
					holder.attentionTVTxt.setText("已关注");
					addOrCancelFloow(fans.getUid(),"/api_user_relation/follow",position,holder);
				}
			}
		});
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(fans.getFace(), holder.headIV,ImageLoaderUtils.getDisplayImageOptions("round"));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, UserDetailActivity.class);
				intent.putExtra("uid", fans.getUid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Builds the base parameters plus fuid, attaches the cookie store from Utils.getCookie and
	 * sends a GET to the given api path. position and holder let the callback update that entry
	 * and re-enable that row's toggle.
	 */
	public void addOrCancelFloow(String fuid,final String api,final int position,final ViewHolder holder){
		HttpUtils httpUtils = HttpHelper.getInstance();
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("fuid", fuid);

		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		String url = "http://api.sample-host.example"+api;
		httpUtils.configCookieStore(Utils.getCookie(context));
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, R.string.request_faild, Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				holder.attentionTV.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					
					// Only ret "0" counts as success. The entry is then updated to match the label
					// already shown, so no rebind is needed.
					if("0".equalsIgnoreCase(ret)){
						if(api.equals("/api_user_relation/follow")){
							list.get(position).setIsfollow("1");
						}else{
							list.get(position).setIsfollow("0");
						}
					}else{
						// A non-zero ret shows the server's msg and rebinds the list to undo the
						// optimistic label change.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// When the body cannot be parsed, the rebind restores the label from the
					// entry's unchanged state.
					notifyDataSetChanged();
				}
				
				holder.attentionTV.setEnabled(true);
			}
		});
	}
	
	class ViewHolder {
		private ImageView headIV;
		private TextView nicknameTV;
		private TextView signatureTV;
		public ImageView sexTV;
		private ImageView attentionTV;
		public TextView attentionTVTxt;
	}
}
