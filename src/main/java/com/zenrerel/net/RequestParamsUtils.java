/*
 * Builds signed xUtils request parameters. getBaseMapParams supplies the os, version and timestamp
 * fields. getGetParamas and getPostParamas copy a map into query or body fields and add a "sign"
 * field. MD5Params computes that sign by sorting the query parameters by name, joining them and
 * appending a fixed key before hashing. Both static fields are reassigned on every call, so they
 * hold only the most recent result.
 */
package com.zenrerel.net;

import com.zenrerel.utils.MD5;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 *  获取参数的拼接
 */
public class RequestParamsUtils {
	
	/**
	 * Replaced by every getBaseMapParams call and shared by all callers.
	 */
	public static HashMap<String, String>	hashMap;
	/**
	 * Replaced by every get/post call, so it refers to the last params built.
	 */
	public static RequestParams	requestParamas;
	
	/**
	 * 
	 * <获取基本的参数,版本号,系统,时间戳>
	 */
	public static HashMap<String, String> getBaseMapParams() {
		hashMap = new HashMap<String, String>();
		hashMap.put("os", "android");
		hashMap.put("version", "V 2.5.2");
		// Seconds, not milliseconds: integer division drops the remainder, e.g. 12345678 ms
		// becomes "12345".
		hashMap.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
		return hashMap;
	}
	
	/**
	 * Get的方法，参数的获取
	 * 
	 * @param paraMap
	 * @return
	 */
	public static RequestParams getGetParamas(HashMap<String, String> paraMap) {
		requestParamas = new RequestParams("UTF-8");
		
		// HashMap order is unspecified, but the sign does not depend on it because MD5Params sorts
		// by name.
		for (Iterator<Map.Entry<String, String>> iter = paraMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			requestParamas.addQueryStringParameter(entry.getKey(), entry.getValue());
		}
		// The sign is computed before "sign" is added, so it is not part of its own input.
		String sign = MD5Params(requestParamas);
		requestParamas.addQueryStringParameter("sign", sign);
		return requestParamas;
	}
	
	
	
	/**
	 * 获取Post中的参数，参数
	 * 
	 * @param paraMap
	 * @return
	 */
	public static RequestParams getPostParamas(HashMap<String, String> paraMap) {
		requestParamas = new RequestParams("UTF-8");
		
		for (Iterator<Map.Entry<String, String>> iter = paraMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			requestParamas.addQueryStringParameter(entry.getKey(), entry.getValue());
		}
		
		// MD5Params reads only query-string parameters, so the sign is taken from this query-form
		// copy before the body-form params are built.
		String sign = MD5Params(requestParamas);
		
		/**---------------------sign-----和post  中一定要相同---------------**/
		requestParamas = new RequestParams("UTF-8");
		
		// The body fields are rebuilt from the same map, so the posted values match exactly what
		// was signed.
		for (Iterator<Map.Entry<String, String>> iter = paraMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			requestParamas.addBodyParameter(entry.getKey(), entry.getValue());
		}
		
		/** 添加Sign */
		requestParamas.addBodyParameter("sign", sign);
		return requestParamas;
	}
	
	/**
	 * MD5加密的类功能
	 * 
	 * @param params
	 * @return
	 */
	public static String MD5Params(RequestParams params) {
		/** 获取所有_get的参数信息_并且保持排序 */
		String keystr = "key=YOUR_SIGN_KEY";
		
		// Assumes the returned list is an ArrayList and sorts it in place.
		ArrayList<NameValuePair> list = (ArrayList<NameValuePair>) params.getQueryStringParams();
		Collections.sort(list, new Comparator<NameValuePair>() {
			
			@Override
			public int compare(final NameValuePair object1, final NameValuePair object2) {
				// String.compareTo is case-sensitive, so "Time" sorts before "os".
				// Collections.sort is stable, so duplicate names keep their order.
				return object1.getName().compareTo(object2.getName());
			}
		});
		
		StringBuffer buf = new StringBuffer();
		for (NameValuePair nameValuePair : list) {
			// A null value becomes empty, and every pair ends with '&' so keystr follows directly,
			// e.g. os=android, time=100 gives "os=android&time=100&" plus keystr.
			buf.append(nameValuePair.getName() + "=" + (nameValuePair.getValue() == null ? "" : nameValuePair.getValue()) + "&");
		}

		buf.append(keystr);// 在最后拼接上key参数（固定key）
	
		// 日志中不输出签名key
		Utils.Log(false, "加密前参数: " + buf.substring(0, buf.length() - keystr.length()) + "key=***");
		
		// The hash covers the full string, including the key.
		String sign = MD5.md5(buf.toString());
		
		Utils.Log(false, "sign=" + sign + " ,length=" + sign.length());

		return sign;
	}
	
	
	
	/**
	 * 测试查看拼接字符串
	 * @param params
	 * @return
	 */
	public static String TestRetParam(RequestParams params) {
		// Uses insertion order with no sorting and no key, so the output differs from the string
		// that MD5Params hashes.
		List<NameValuePair> list = params.getQueryStringParams();
		
		StringBuffer buffer = new StringBuffer();
		for (NameValuePair nameValuePair : list) {
			buffer.append(nameValuePair.getName()+"="+ (nameValuePair.getValue() == null ? "" : nameValuePair.getValue()) +"&");
		}
		
		// Drops the trailing '&'. An empty list leaves the buffer empty and this call throws
		// StringIndexOutOfBoundsException.
		buffer.deleteCharAt(buffer.length()-1);
		return buffer.toString();
	}
}
