/* Stand-in for the Easemob IM SDK (no IM server here): the callback the SDK's calls answer through. */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
