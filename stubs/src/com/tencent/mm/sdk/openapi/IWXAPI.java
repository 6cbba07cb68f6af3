/* Stand-in for the WeChat open SDK (WeChat is not installed here): the handle to the WeChat app. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** false when the request did not reach WeChat */
	boolean sendReq(BaseReq req);
}
