package com.galdarix.shuizhidao.util;

import com.galdarix.shuizhidao.base.MyApplication;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * JSON解析, through the application's Gson. Malformed JSON throws Gson's JsonSyntaxException.
 */
public class JsonPraise {

	public static <T> T jsonToObj(String json, Class<T> cls) {
		return MyApplication.instance().gson().fromJson(json, cls);
	}

	/**
	 * Parses json as type, e.g. a TypeToken's List type; the caller casts the result.
	 */
	public static Object optObj(String json, Type type) {
		return MyApplication.instance().gson().fromJson(json, type);
	}

	public static <T> List<T> jsonToList(JSONArray array, Type type) {
		return MyApplication.instance().gson().fromJson(array.toString(), type);
	}

	public static String objToJson(Object obj) {
		return MyApplication.instance().gson().toJson(obj);
	}
}
