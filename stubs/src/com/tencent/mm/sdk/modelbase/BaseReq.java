/* Stand-in for the WeChat open SDK (WeChat is not installed here): a request sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
