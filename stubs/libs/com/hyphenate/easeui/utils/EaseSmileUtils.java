/* Stand-in for EaseUI (com.hyphenate.easeui), Hyphenate's UI kit: no emoji images here, the text is kept as it
 * is; only the members this app calls. */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
