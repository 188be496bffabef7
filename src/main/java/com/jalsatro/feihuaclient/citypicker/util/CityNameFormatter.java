/*
 * Removes a trailing 县 from the district first; only if that does not apply does it remove a
 * trailing 市 from the city.
 */
package com.jalsatro.feihuaclient.citypicker.util;

import android.text.TextUtils;

/**
 * 把定位得到的城市、区县整理成城市列表中的名称：县级区域显示县名，否则显示城市名（都去掉"县"、"市"后缀）。
 * 例如 ("杭州市", "滨江区") -> "杭州"，("嘉兴市", "嘉善县") -> "嘉善"。
 */
public class CityNameFormatter {

    public static String format(String city, String district) {
        // The length > 1 check keeps a lone "县" from becoming empty; a district ending in 区 falls
        // through to the city.
        if (!TextUtils.isEmpty(district) && district.length() > 1 && district.endsWith("县")) {
            return district.substring(0, district.length() - 1);
        }
        if (!TextUtils.isEmpty(city) && city.length() > 1 && city.endsWith("市")) {
            return city.substring(0, city.length() - 1);
        }
        // Returns the city unchanged, possibly null or empty, when neither suffix applies.
        return city;
    }
}
