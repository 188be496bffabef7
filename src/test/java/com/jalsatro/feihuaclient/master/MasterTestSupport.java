package com.jalsatro.feihuaclient.master;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalsatro.feihuaclient.AppTestBase;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the masters and booking tests: the city picker, results handed back, images served. */
abstract class MasterTestSupport extends AppTestBase {

    /** In the shown city picker, taps this name in its list "省", "市" or "区". */
    static void pick(String list, String name) {
        ArrayList<View> lists = new ArrayList<>();
        dialog().findViewsWithText(lists, list, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ListView view = (ListView) lists.get(0);
        for (int i = 0; i < view.getCount(); i++) {
            if (name.equals(view.getItemAtPosition(i))) {
                view.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Hands the result of the finished callee back to the caller that started it for a result. */
    static void answer(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** The bytes the server stand-in serves at this address (an image). */
    static byte[] fetch(String url) throws Exception {
        try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }
}
