/* Stand-in for the Tencent (QQ) open SDK (QQ sign-in declines here): the answer to login/reAuth. */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
