/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.TimeUtils): date arithmetic with DateFormat; only
   the members this app calls. */
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 给定时间加上一段时长后的时间字符串
     *
     * @param time     时间字符串，格式为 format
     * @param timeSpan 时长
     * @param unit     时长单位，TimeConstants 中的毫秒数(MSEC = 1)
     */
    public static String getString(String time, DateFormat format, long timeSpan, int unit) {
        return format.format(new Date(string2Millis(time, format) + timeSpan * unit));
    }

    /** 解析失败时为 -1 */
    private static long string2Millis(String time, DateFormat format) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
