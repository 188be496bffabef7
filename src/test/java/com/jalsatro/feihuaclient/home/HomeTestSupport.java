package com.jalsatro.feihuaclient.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;

import org.robolectric.annotation.Config;

/** Helpers for the home and city tests: a tall screen so that every home row is laid out. */
@Config(qualifiers = "h2000dp")
abstract class HomeTestSupport extends AppTestBase {

    static View home(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    static ViewPager banner(View home) {
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_home_banner)).getChildAt(0);
    }

    static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }
}
