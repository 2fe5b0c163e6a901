/*
 * Keeps values in one private SharedPreferences file named "pref_util". getValue and put choose
 * the typed accessor by the runtime type of the default or the value: a Boolean is kept as a
 * boolean, and anything else is kept as its toString text. So a stored Integer 5 comes back as the
 * String "5". String lists are kept as JSON text under one key and converted by JsonUtils. Writes
 * use apply, which updates memory at once and writes to disk later.
 */
package com.obneza.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的本地存储：按默认值的类型存取 Boolean 或 String，字符串列表以 JSON 存放
 */
public class PrefUtil {

    private static final String PREF_NAME = "pref_util";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 返回值的类型与 defValue 相同
     */
    public static Object getValue(Context context, String key, Object defValue) {
        SharedPreferences sp = getPreferences(context);
        // Only the type of defValue picks the accessor. If the key holds a boolean but defValue is
        // not a Boolean, getString throws ClassCastException.
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else {
            // With a null default, an absent key yields null.
            return sp.getString(key, defValue == null ? null : defValue.toString());
        }
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // putString with null removes the key, so a later getValue returns the default.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * 没有保存过时返回空列表
     */
    public static List<String> loadStringList(Context context, String key) {
        String json = getPreferences(context).getString(key, null);
        // TextUtils.isEmpty covers both an absent key and an empty string. Each call returns a new
        // mutable list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<String>();
        }
        // The anonymous TypeToken subclass carries the generic type List<String>, which a plain
        // List.class would lose.
        return JsonUtils.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void saveStringList(Context context, List<String> list, String key) {
        getPreferences(context).edit().putString(key, JsonUtils.toJson(list)).apply();
    }
}
