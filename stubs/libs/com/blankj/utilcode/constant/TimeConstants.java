/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.constant.TimeConstants): time units in milliseconds;
   only the members this app calls. */
package com.blankj.utilcode.constant;

public final class TimeConstants {

    /** 毫秒 */
    public static final int MSEC = 1;

    private TimeConstants() {
    }
}
