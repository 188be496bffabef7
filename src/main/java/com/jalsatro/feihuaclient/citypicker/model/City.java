/*
 * An immutable pair of a city's display name and its pinyin, which CityDataManager uses for
 * sorting and search.
 */
package com.jalsatro.feihuaclient.citypicker.model;

/**
 * 城市：名称和拼音（全小写，不带声调）。
 */
public class City {

    private String name;
    private String pinyin;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
