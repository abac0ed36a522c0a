/*
 * Looks up a string on a JSONObject through optString, so a missing key does not throw and the
 * caller gets the empty-string fallback.
 */
package com.welvonor.funclassroom.tools;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * 取字符串值，没有该字段时返回 ""
     */
    public static String getStringFromJson(JSONObject json, String key) {
        return json.optString(key, "");
    }
}
