/*
 * Rows of found users, each with a round avatar and a nickname, backed by the caller's list
 * through LVSBaseAdapter. Tapping a row opens UserDetailActivity for that user's uid.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.entity.SearchUserInfo;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 搜索到的用户：头像和昵称，点击进入该用户的主页。
 */
public class SearchUserAdapter extends LVSBaseAdapter<SearchUserInfo, ListView> {

	public SearchUserAdapter(Context context, ArrayList<SearchUserInfo> userList) {
		super(context, userList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder stores the two child views at first inflation, so reused rows skip
		// findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_user_result_list_item, null);
			holder = new ViewHolder();
			holder.headIV = (ImageView) convertView.findViewById(R.id.item_head_iv);
			holder.nicknameTV = (TextView) convertView.findViewById(R.id.item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SearchUserInfo user = list.get(position);
		holder.nicknameTV.setText(user.getNickname());
		ImageLoader.getInstance().displayImage(user.getFace(), holder.headIV,
				ImageLoaderUtils.getDisplayImageOptions("round"));

		// The listener is replaced on every bind, so a recycled row opens the user it now shows,
		// not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UserDetailActivity.class);
				intent.putExtra("uid", user.getUid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView headIV;
		TextView nicknameTV;
	}
}
