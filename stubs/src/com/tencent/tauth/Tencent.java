/*
 * Stand-in for the Tencent (QQ) open SDK: QQ sign-in declines here. login and reAuth answer
 * onCancel() on the main looper, no session is ever valid, and open-API requests answer that the
 * QQ open API cannot be reached.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.NetworkUnavailableException;

public class Tencent {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		decline(listener);
	}

	public void reAuth(Activity activity, String scope, IUiListener listener) {
		decline(listener);
	}

	public boolean isSessionValid() {
		return false;
	}

	/** null: nobody has signed in */
	public String getOpenId() {
		return null;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onNetworkUnavailableException(
						new NetworkUnavailableException("the QQ open API is not reachable here"), state);
			}
		});
	}

	/** login never opens QQ here, so no result comes back to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void decline(final IUiListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
