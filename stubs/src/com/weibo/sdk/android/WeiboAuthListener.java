/* Stand-in for the old Sina Weibo SDK (Weibo declines here): the answer to authorize. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values: access_token, expires_in, remind_in, uid */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);
}
