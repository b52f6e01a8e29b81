package com.solnero.imagetowrod.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具类
 */
public class JsonUtils {

    /**
     * 取字符串值；键不存在或为null时返回""，对象/数组返回其JSON文本
     */
    public static String getJsonValue(JSONObject object, String key) {
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    /**
     * 取整数值；键不存在或不是数字时返回0
     */
    public static int getJsonIntValue(JSONObject object, String key) {
        if (object == null || key == null) {
            return 0;
        }
        return object.optInt(key, 0);
    }

    /**
     * 是否为JSON数组
     */
    public static boolean isJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONArray(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
