/* Stand-in for the old Sina Weibo SDK (Weibo declines here): reading a user's profile. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Answers the profile of uid as JSON (screen_name, gender, profile_image_url...). */
	public void show(long uid, RequestListener listener) {
		decline("users/show", listener);
	}
}
