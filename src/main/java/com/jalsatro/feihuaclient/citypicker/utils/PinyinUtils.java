/*
 * Turns a pinyin string into the index label shown in the city list, based only on its first
 * character.
 */
package com.jalsatro.feihuaclient.citypicker.utils;

import android.text.TextUtils;

/**
 * 城市拼音的首字母。列表前两项的拼音"0"、"1"分别对应"定位"、"热门"。
 */
public class PinyinUtils {

    public static String getFirstLetter(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            // Null or empty pinyin gets "#", as does any first character that is not an ASCII
            // letter, '0' or '1'.
            return "#";
        }
        char c = pinyin.charAt(0);
        if (c == '0') {
            return "定位";
        }
        if (c == '1') {
            return "热门";
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            // Example: "hangzhou" gives "H", and a first letter that is already uppercase gives
            // the same capital.
            return String.valueOf(Character.toUpperCase(c));
        }
        return "#";
    }
}
