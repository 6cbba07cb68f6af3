/*
 * Wraps one shared Gson for turning JSON into objects or lists and objects back into JSON; the two
 * parse methods turn any exception into a null result.
 */
package com.zenrerel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson 解析与生成。解析失败时返回 null。
 */
public class GsonTools {

	private static final Gson gson = new Gson();

	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		try {
			return gson.fromJson(gsonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 返回的是 ArrayList，调用处会强转 */
	public static <T> List<T> changeGsonToList(String gsonString, Class<T> cls) {
		try {
			// Each element is converted on its own with cls because a Class cannot describe
			// List<T>; a top level that is not an array throws here and gives null.
			JsonArray array = JsonParser.parseString(gsonString).getAsJsonArray();
			ArrayList<T> list = new ArrayList<T>();
			for (JsonElement element : array) {
				list.add(gson.fromJson(element, cls));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String createGsonString(Object object) {
		return gson.toJson(object);
	}
}
