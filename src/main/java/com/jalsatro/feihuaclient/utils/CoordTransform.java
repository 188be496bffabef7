package com.jalsatro.feihuaclient.utils;

/**
 * 坐标系转换
 */

public class CoordTransform {
    public static double PI = Math.PI;
    public static double X_PI = 52.35987755982988;     // 圆周率转换量

    // 克拉索夫斯基椭球参数长半轴a
    public static double SEMI_MAJOR_AXIS = 6378245.0;
    // 克拉索夫斯基椭球参数第一偏心率平方
    public static double ECCENTRICITY_SQUARED = 0.006693421622965943;

    /**
     * 火星坐标系 (GCJ-02) 与 百度坐标系 (BD-09)的转换
     * 即 谷歌、高德 转 百度
     *
     * @param gcjLat 火星坐标纬度
     * @param gcjLon 火星坐标经度
     * @return 百度坐标
     */
    public static double[] gcj02ToBd09(double gcjLat, double gcjLon) {
        double x = gcjLon;
        double y = gcjLat;
        // Input and output are both in degrees.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(X_PI * y);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(X_PI * x);
        // The result is {latitude, longitude}, the same order as the arguments.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
