/* Stand-in for OkGo 3 (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls. */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** 不使用缓存 */
    NO_CACHE,
    /** 先请求网络，失败时读取缓存 */
    REQUEST_FAILED_READ_CACHE
}
