/* Stand-in for OkGo 3 (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls. */
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * OkHttp 拦截器：按 printLevel 把请求和响应记到 java.util.logging（日志级别 colorLevel）。
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        /** 不记录 */
        NONE,
        /** 记录请求行、响应码以及请求体和响应体 */
        BODY
    }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        // Unlike the library's BODY level, no request or response headers are logged.
        logger.log(colorLevel, "--> " + request.method() + " " + request.url());
        if (request.body() != null && !(request.body() instanceof MultipartBody)) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(colorLevel, buffer.readUtf8());
        }
        Response response = chain.proceed(request);
        logger.log(colorLevel, "<-- " + response.code() + " " + response.request().url());
        // Logs up to 1 MiB of any response body as text; the library logs only bodies with a
        // plain-text media type.
        logger.log(colorLevel, response.peekBody(1024 * 1024).string());
        return response;
    }
}
