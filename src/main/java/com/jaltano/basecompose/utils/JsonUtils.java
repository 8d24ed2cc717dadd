/*
 * Converts objects and maps to JSON text and reads single values out of JSON strings, without
 * throwing to the caller. toJson uses Gson. map2JsonString builds the text by hand with sorted
 * keys. getJsonDataValue falls back to "" on any problem.
 */
package com.jaltano.basecompose.utils;

import android.os.Build;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class JsonUtils {

    //兼容android4.4以下版本

    public static String toJson(Object object) {
        // Tries Gson first. On an exception, API 19+ falls back to JSONObject.wrap; older APIs, and
        // values that wrap cannot convert, return null.
        try {
            return new Gson().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Object json = JSONObject.wrap(object);
                return json instanceof String ? JSONObject.quote((String) json) : json == null ? null : json.toString();
            } else {
                return null;
            }
        }
    }

    /**
     * Keys are sorted by a TreeSet, and every value is turned into a quoted string with
     * String.valueOf. For example, b=2 and a=null give {"a":"null","b":"2"}. A null key makes the
     * TreeSet throw.
     */
    public static String map2JsonString(HashMap<String, Object> map) {
        SortedSet<String> keys = new TreeSet<>(map.keySet());
        String jsonString = "{";
        for (String k : keys) {
            String v = String.valueOf(map.get(k));
            jsonString += JSONObject.quote(k) + ":" + JSONObject.quote(v) + ",";
        }
        // Trims the final comma; an empty map skips the loop and yields "{}".
        if (jsonString.endsWith(",")) {
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        jsonString += "}";
        return jsonString;
    }

    /**
     * Returns "" when jsonData does not parse, the key is absent, or its value is JSON null.
     */
    public static String getJsonDataValue(String jsonData, String key) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has(key)) {
                value = jsonObject.optString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
