/* Stand-in for the xUtils 2 library (com.lidroid.xutils), written from its callers: query-string and form-body parameters. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	final String charset;
	// callers cast the query list to ArrayList and sort it in place
	final ArrayList<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	final ArrayList<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	// 有文件时按 multipart/form-data 发送
	final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams(String charset) {
		this.charset = charset;
	}

	/** 加在URL后的参数 */
	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	/** POST表单参数 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	/** POST上传的文件 */
	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}
}
