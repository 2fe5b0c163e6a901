package com.obneza.news.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonUtils {
	private static Gson gson;

	/**
	 * 注册日期类型转换格式（秒级时间戳）
	 */
	static {
		GsonBuilder builder = new GsonBuilder();
		// Java field names map to lower case with underscores, e.g. field userName reads JSON key
		// "user_name".
		builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

		builder.registerTypeAdapter(Date.class, new JsonDeserializer() {

			@Override
			public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				return parseDate(json, typeOfT, context);
			}

			public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

				// Dates arrive as seconds since the epoch and are multiplied by 1000 for Date's
				// milliseconds, e.g. 1500000000 becomes 1500000000000 ms.
				return json == null ? null : new Date(json.getAsLong() * 1000);
			}
		});
		gson = builder.create();
	}

	/**
	 * 通过给定的json，以及返回类型来返回一个对象
	 * 
	 * @param json
	 * @param typeOfT
	 * @return T
	 */
	public static <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	/**
	 * 直接通过给定的json字符串以及类型信息转化为对象
	 * 
	 * @param json
	 *            字符串
	 * @param classOfT
	 *            类型
	 * @return T
	 */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	/**
	 * 直接通过给定的json字符串以及类型信息转化为对象
	 * 
	 * @param json
	 *            字符数组
	 * @param classOfT
	 *            class 类型
	 * @return T
	 */
	public static <T> T fromJson(byte[] json, Class<T> classOfT) {
		// The bytes are decoded with the platform default charset, which on Android is UTF-8.
		return gson.fromJson(new String(json), classOfT);
	}

	/**
	 * 将对象转换成json 数组，或直接转换成json字符串
	 * 
	 * @param obj
	 *            传入对象，list 数组等
	 * @return json 字符串
	 */
	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
