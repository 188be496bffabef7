package com.jalsatro.feihuaclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences 存取工具。String、int、boolean 直接保存，其它对象（如 AddressInfo）序列化后保存
 */
public class SpUtils {

    private static final String FILE_NAME = "feihua_sp";
    /** 序列化对象单独存放，读取时才知道该反序列化 */
    private static final String OBJECT_FILE_NAME = "feihua_sp_object";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences objectSp(Context context) {
        return context.getSharedPreferences(OBJECT_FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 保存数据，null 即删除 */
    public static void put(Context context, String key, Object value) {
        if (value == null) {
            remove(context, key);
            return;
        }
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.remove(key);
            objectSp(context).edit().putString(key, serialize((Serializable) value)).apply();
        }
        editor.apply();
    }

    /** 读取数据，没有时返回 defaultValue */
    public static Object get(Context context, String key, Object defaultValue) {
        Object value = sp(context).getAll().get(key);
        if (value != null) {
            return value;
        }
        String object = objectSp(context).getString(key, null);
        return object != null ? deserialize(object) : defaultValue;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
        objectSp(context).edit().remove(key).apply();
    }

    /** 以环信 id 保存店铺名，聊天页面标题和会话列表用它显示 */
    public static void saveImUserName(Context context, String imUserId, String name) {
        put(context, imUserId, name);
    }

    public static void saveShopInfo(Context context, String imName, String shopName) {
        saveImUserName(context, imName, shopName);
    }

    private static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object deserialize(String value) {
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
