/* Stand-in for the Hyphenate (环信) IM SDK (com.hyphenate.util): only the members this app calls. The SDK asks
 * ActivityManager for the task's activities; here the app's live activities are counted from
 * EMClient.init on (track). */
package com.hyphenate.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EasyUtils {
    private static int liveActivities;

    /** Whether the app has just one activity (created and not yet destroyed). */
    public static boolean isSingleActivity(Context context) {
        return liveActivities == 1;
    }

    /** Stand-in only, called by EMClient.init: starts counting the application's activities. */
    public static void track(Application application) {
        liveActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                liveActivities++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                liveActivities--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
