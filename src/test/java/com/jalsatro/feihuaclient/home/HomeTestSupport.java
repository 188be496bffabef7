package com.jalsatro.feihuaclient.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.utils.SpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the home and city tests: a tall screen so that every home row is laid out. */
@Config(qualifiers = "h2000dp")
abstract class HomeTestSupport extends AppTestBase {

    static View home(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The texts of the shown TextViews with this id, in screen order. */
    static List<String> texts(View view, int id) {
        List<String> into = new ArrayList<>();
        collect(view, id, into);
        return into;
    }

    private static void collect(View view, int id, List<String> into) {
        if (!view.isShown()) return;
        if (view.getId() == id && view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, into);
        }
    }

    static ViewPager banner(View home) {
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_home_banner)).getChildAt(0);
    }

    /** Taps the view (or the nearest ancestor that listens for clicks), as a user would. */
    static void tap(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    static String saved(String key) {
        return (String) SpUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }
}
