package com.cybenex.earn.util;

import com.google.gson.Gson;

/**
 * JSON to bean with default Gson naming; JsonToBean and json2Bean are the same function.
 */
public class GsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T JsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> T json2Bean(String json, Class<T> cls) {
		return JsonToBean(json, cls);
	}
}
