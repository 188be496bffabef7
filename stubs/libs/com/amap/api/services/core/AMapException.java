/* Stand-in for the AMap search SDK (com.amap.api.services): only the members this app calls. */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
