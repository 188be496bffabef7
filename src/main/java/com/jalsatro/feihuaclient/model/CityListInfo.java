/*
 * Holds a list of nested CityInfo entries, each a city name paired with its pinyin string.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 开放城市列表 */
public class CityListInfo implements Serializable {
    private List<CityInfo> cityList;

    public List<CityInfo> getCityList() {
        return cityList;
    }

    /**
     * A static nested class, so it serializes without an outer CityListInfo instance.
     */
    public static class CityInfo implements Serializable {
        private String cityName;
        private String pinyin;

        public String getCityName() {
            return cityName;
        }

        public String getPinyin() {
            return pinyin;
        }
    }
}
