/*
 * Keeps a process-wide list of BaseActivity instances. addActivity appends, allowing duplicates,
 * and removeActivity drops the first equal entry; each entry stays referenced until it is removed.
 */
package com.jalsatro.feihuaclient.global;

import com.jalsatro.feihuaclient.base.BaseActivity;

import java.util.ArrayList;

public class ActivityStack {

    private static ArrayList<BaseActivity> activities = new ArrayList<>();

    public static void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public static void addActivity(BaseActivity activity) {
        activities.add(activity);
    }
}
