/*
 * Read-only banner entry holding its pic, url and name as plain strings.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 首页焦点图 */
public class BannerInfo implements Serializable {
    private String pic;
    private String url;
    private String name;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
