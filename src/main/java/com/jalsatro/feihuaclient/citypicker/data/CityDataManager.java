/*
 * Builds an in-memory city list from a built-in table of name,pinyin rows. init parses and sorts
 * the table, getAllCities hands out copies, and searchCity filters the list. Call init first: the
 * list starts empty, and both queries read it.
 */
package com.jalsatro.feihuaclient.citypicker.data;

import android.content.Context;

import com.jalsatro.feihuaclient.citypicker.model.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 城市列表数据：内置主要城市及其拼音，按拼音排序；支持按名称或拼音搜索。
 */
public class CityDataManager {

    /** 城市名,拼音 */
    private static final String[] CITY_TABLE = {
            "鞍山,anshan", "安庆,anqing", "北京,beijing", "保定,baoding", "包头,baotou", "蚌埠,bengbu",
            "长沙,changsha", "长春,changchun", "成都,chengdu", "重庆,chongqing", "常州,changzhou",
            "大连,dalian", "东莞,dongguan", "大同,datong", "佛山,foshan", "福州,fuzhou",
            "广州,guangzhou", "贵阳,guiyang", "桂林,guilin", "杭州,hangzhou", "合肥,hefei",
            "哈尔滨,haerbin", "海口,haikou", "呼和浩特,huhehaote", "惠州,huizhou", "湖州,huzhou",
            "济南,jinan", "嘉兴,jiaxing", "金华,jinhua", "昆明,kunming", "开封,kaifeng",
            "兰州,lanzhou", "拉萨,lasa", "洛阳,luoyang", "柳州,liuzhou", "绵阳,mianyang",
            "南京,nanjing", "南昌,nanchang", "南宁,nanning", "宁波,ningbo", "南通,nantong",
            "莆田,putian", "青岛,qingdao", "泉州,quanzhou", "秦皇岛,qinhuangdao", "日照,rizhao",
            "上海,shanghai", "深圳,shenzhen", "沈阳,shenyang", "石家庄,shijiazhuang", "苏州,suzhou",
            "绍兴,shaoxing", "汕头,shantou", "天津,tianjin", "太原,taiyuan", "台州,taizhou",
            "唐山,tangshan", "武汉,wuhan", "无锡,wuxi", "温州,wenzhou", "乌鲁木齐,wulumuqi",
            "芜湖,wuhu", "西安,xian", "厦门,xiamen", "西宁,xining", "徐州,xuzhou", "烟台,yantai",
            "扬州,yangzhou", "银川,yinchuan", "宜昌,yichang", "郑州,zhengzhou", "珠海,zhuhai",
            "中山,zhongshan", "淄博,zibo", "镇江,zhenjiang"
    };

    /**
     * Filled only by init, so both queries return empty lists until init has run.
     */
    private final List<City> cities = new ArrayList<>();

    /**
     * The context is not used, and construction does no other work.
     */
    public CityDataManager(Context context) {
    }

    /** 读入城市表并按拼音排序 */
    public void init() {
        // Clearing first means a repeated init rebuilds the list instead of duplicating entries.
        cities.clear();
        for (String row : CITY_TABLE) {
            // Each row needs exactly one comma: parts[0] is the name and parts[1] the pinyin.
            String[] parts = row.split(",");
            cities.add(new City(parts[0], parts[1]));
        }
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                // Plain String order on pinyin, so "anqing" sorts before "anshan" and "changchun"
                // before "changsha".
                return a.getPinyin().compareTo(b.getPinyin());
            }
        });
    }

    /** 全部城市，返回新的列表，调用方可以修改 */
    public List<City> getAllCities() {
        // Returns a copy, so changes made by callers leave the shared sorted list intact.
        return new ArrayList<>(cities);
    }

    /** 名称包含关键字或拼音以关键字开头的城市 */
    public List<City> searchCity(String keyword) {
        // Lower-casing with Locale.US makes pinyin matching case-insensitive and leaves Chinese
        // characters as they are. A null keyword throws here.
        String key = keyword.trim().toLowerCase(Locale.US);
        List<City> result = new ArrayList<>();
        // Blank or whitespace-only input returns an empty list rather than every city.
        if (key.isEmpty()) {
            return result;
        }
        for (City city : cities) {
            // Example: "zh" matches 郑州, 珠海, 中山 and 镇江 by pinyin prefix, while "州" matches names
            // that contain it, such as 杭州 and 广州.
            if (city.getName().contains(key) || city.getPinyin().startsWith(key)) {
                result.add(city);
            }
        }
        return result;
    }
}
