/*
 * Describes an upload policy and turns it into a signed token. token() changes expires from a
 * relative lifetime into an absolute deadline in seconds. It then marshals the policy to JSON and
 * passes the bytes to DigestAuth, which falls back to the default key when mac is null. marshal()
 * always writes scope and deadline; other string fields appear only when they are non-null and
 * non-empty.
 */
package com.zenrerel.qiniu.auth.token;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 上传策略的配置以及解析类。
 */
public class PutPolicy {
	/**
	 * 不能为空，上传的空间名
	 */
	public String scope;

	/**
	 * 截止时间（以秒为单位）, 如果不指定, 默认是3600秒
	 */
	public long expires;

	/**
	 * 上传成功提交业务服务器
	 */
	public String callbackUrl;

	public String callbackBody;

	/**
	 * 上传成功后客户端跳转的地址
	 */
	public String returnUrl;

	public String returnBody; // 保存结果格式

	public String endUser;
	
	/**
	 * 转码指令
	 */
	public String persistentOps;
	
	/**
	 * 转码队列名称，只有指定了转码命令才有意义。
	 */
	public String persistentPipeline;
	
	public String asyncOps;

	/**
	 * 初始化默认参数。
	 * @param scope 标识该上传任务的空间。
	 */
	public PutPolicy(String scope) {
		this.scope = scope;
	}
	
	public PutPolicy(String scope,String persistentOps,String persistentPipeline) {
		this.scope = scope;
		this.persistentOps = persistentOps;
		this.persistentPipeline = persistentPipeline;
	}

	/**
	 * 将参数整理为 Json 字符串。
	 */
	private String marshal() throws JSONException {
		JSONStringer stringer = new JSONStringer();

		stringer.object();

		// Default parameter.
		stringer.key("scope").value(scope);

		// Empty strings are treated the same as null and left out of the JSON.
		if ( callbackUrl != null && callbackUrl.length() > 0) {
			stringer.key("callbackUrl").value(callbackUrl);
		}

		if (returnUrl != null && returnUrl.length() > 0) {
			stringer.key("returnUrl").value(returnUrl);
		}

		if (asyncOps != null && asyncOps.length() > 0) {
			stringer.key("asyncOps").value(asyncOps);
		}

		if (returnBody != null && returnBody.length() > 0) {
			stringer.key("returnBody").value(returnBody);
		}
		
		if (persistentOps != null && persistentOps.length() > 0) {
			stringer.key("persistentOps").value(persistentOps);
		}
		
		if (persistentPipeline != null && persistentPipeline.length() > 0) {
			stringer.key("persistentPipeline").value(persistentPipeline);
		}

		// By this point token() has already made expires absolute.
		stringer.key("deadline").value(expires);

		stringer.endObject();

		return stringer.toString();
	}

	/**
	 * 对policy进行marshal，并签名，构造完整的token。
	 * @param mac
	 * @return token
	 * @throws AuthException
	 * @throws JSONException
	 */
	public String token(Mac mac) throws AuthException, JSONException {
		// Zero means unset and becomes one hour. For example, with the clock at 1000 s, expires
		// goes 0 → 3600 → deadline 4600.
		if (expires == 0) {
			expires = 3600;
		}
		// Overwrites expires in place, so a second token() call on the same instance would add the
		// current time again. Use each PutPolicy for one token.
		expires = System.currentTimeMillis() / 1000 + expires;

		byte[] data = marshal().getBytes();
		return DigestAuth.signWithData(mac, data);
	}
}
