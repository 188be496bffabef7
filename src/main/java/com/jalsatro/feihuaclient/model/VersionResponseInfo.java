/*
 * Wraps a nested VersionInfo holding a version string, a url and a compel flag; getVersion returns
 * null if the nested object was never filled.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 软件版本 */
public class VersionResponseInfo implements Serializable {
    private VersionInfo version;

    public VersionInfo getVersion() {
        return version;
    }

    public static class VersionInfo implements Serializable {
        private String version;
        private String url;
        private boolean compel;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public boolean isCompel() {
            return compel;
        }
    }
}
