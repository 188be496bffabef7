/*
 * Reads server responses after trimming them to the span from the first "{" to the last "}".
 * parseResponse fills a BaseResponseData with Gson for the given type. getStringField reads one
 * string value with JSONObject.
 */
package com.jalsatro.feihuaclient.utils;

import android.text.TextUtils;

import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json字符串解析
 */
public class JsonParser {
    /**
     * 解析json数据
     */
    public static <T> BaseResponseData<T> parseResponse(String json, Type type) {
        Gson gson = new Gson();
        BaseResponseData responseData = null;
        //只截取第一个"{"到最后一个"}"之间的内容进行解析
        try {
            // For "x{...}y", only "{...}" is parsed. With no braces, substring throws, the
            // exception is logged, and null is returned.
            responseData = gson.fromJson(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1), type);
        } catch (Exception e) {
            LogUtils2.log(e.getMessage());
        }
        return responseData;
    }

    /**
     * Returns null for empty json or on a parse error, and "" when the key text appears nowhere in
     * json.
     */
    public static String getStringField(String json, String key) {
        String stringField = null;
        if (!TextUtils.isEmpty(json)) {
            if (json.contains(key)) {
                try {
                    String jsonString = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    stringField = jsonObject.getString(key);
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                stringField = "";
            }
        }
        return stringField;
    }
}
