/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.RegexUtils): regex checks; only the members this app
   calls. */
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    /** 中国大陆手机号(精确): 号段 13x, 14[579], 15x(除 154), 16[2567], 17[0-35-8], 18x, 19x(除 194) */
    private static final String REGEX_MOBILE_EXACT =
            "^((13[0-9])|(14[579])|(15[0-35-9])|(16[2567])|(17[0-35-8])|(18[0-9])|(19[0-35-9]))\\d{8}$";

    private RegexUtils() {
    }

    public static boolean isMobileExact(CharSequence input) {
        return isMatch(REGEX_MOBILE_EXACT, input);
    }

    public static boolean isMatch(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
