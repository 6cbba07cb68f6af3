/*
 * Fills a list row for each FoundDoyen with avatar, nickname, sex icon, signature, location,
 * distance and last-login text. Tapping the row opens UserDetailActivity for that user's uid.
 * Empty values get fallback text so no field shows blank. Child views are looked up once per
 * inflated row and kept in a ViewHolder in the view's tag.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.FoundDoyen;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageManager;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;

public class DoyenListAdapter extends LVSBaseAdapter<FoundDoyen, ListView> {

	public DoyenListAdapter(Context mContext, ArrayList<FoundDoyen> foundDoyenList) {
		super(mContext, foundDoyenList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 以下是item的内部控件的初始化
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.daren_main_list_item,
					null);
			holder.doyenFace = (ImageView) convertView.findViewById(R.id.doyen_face);
			holder.doyenNicename = (TextView) convertView.findViewById(R.id.doyen_nickname);
			holder.doyenSex = (ImageView) convertView.findViewById(R.id.doyen_sex);
			holder.doyenSign = (TextView) convertView.findViewById(R.id.doyen_signature);
			holder.doyenFollowIV = (ImageView) convertView.findViewById(R.id.attention_iv);
			holder.doyenFollowTV = (TextView) convertView.findViewById(R.id.attention_tv);
			holder.doyenDistance = (TextView) convertView.findViewById(R.id.doyen_distance);
			holder.doyenLoginTime = (TextView) convertView.findViewById(R.id.doyen_logintime);
			holder.doyenAddr = (TextView) convertView.findViewById(R.id.doyen_addr);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final FoundDoyen doyen =  list.get(position);
		
		// The Constant.IMAGE_WEBP_W150 suffix is appended to the face URL before ImageManager
		// loads it.
		ImageManager.Display(context, doyen.getFace()+Constant.IMAGE_WEBP_W150, holder.doyenFace);
		holder.doyenNicename.setText(doyen.getNickname());
		String sign = doyen.getSignature();
		// A signature made only of whitespace counts as empty and shows the placeholder text
		// instead.
		holder.doyenSign.setText("".equals(sign.trim())?"这家伙好懒~ 还没有签名~":sign);
		// Province and city are joined by a space. When both are empty, addr is " ", which trims
		// to "" and shows "暂无". With an empty province and a city "X", addr is " X" and shows "X"
		// after trimming.
		String addr = doyen.getProvince()+" "+doyen.getCity();
		holder.doyenAddr.setText("".equals(addr.trim())?"暂无":addr.trim());
		// Distance and login time arrive from the Utils formatters as strings, and an empty result
		// from either falls back to "暂无".
		String dist = Utils.formatDistance(doyen.getDistance());
		holder.doyenDistance.setText("".equals(dist)?"暂无":dist);
		String times = Utils.calculateBeforeDay(doyen.getLogintime());
		holder.doyenLoginTime.setText("".equals(times)?"暂无":times);
		// Only sex "1" gets the men's icon; any other value, including null, gets the women's
		// icon.
		if("1".equals(doyen.getSex())){
			holder.doyenSex.setBackgroundResource(R.drawable.sex_men);
		}else{
			holder.doyenSex.setBackgroundResource(R.drawable.sex_women);
		}
		
		// The listener is set again on each bind so a recycled row opens the user now at this
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动个人详情页
				Intent intent = new Intent();
				intent.setClass(context, UserDetailActivity.class);
				intent.putExtra("uid", doyen.getUid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		public ImageView doyenFace;
		public TextView doyenNicename;
		public ImageView doyenSex;
		public TextView doyenSign;
		public ImageView doyenFollowIV;
		public TextView doyenFollowTV;
		public TextView doyenDistance;
		public TextView doyenLoginTime;
		public TextView doyenAddr;
	}
}
