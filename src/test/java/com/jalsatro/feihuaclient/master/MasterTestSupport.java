package com.jalsatro.feihuaclient.master;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the masters, master orders and refunds tests. */
abstract class MasterTestSupport extends AppTestBase {

    /** The shown TextView whose text is exactly this, or null. */
    static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews with this id, in screen order. */
    static java.util.List<String> texts(View view, int id, java.util.List<String> into) {
        if (view.isShown() && view.getId() == id && view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
        return into;
    }

    static java.util.List<String> texts(Activity activity, int id) {
        return texts(activity.getWindow().getDecorView(), id, new java.util.ArrayList<>());
    }

    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text (or the nearest ancestor that listens for clicks), as a user would. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The next started activity of this type (earlier ones of other types are skipped). */
    static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    static <T extends Activity> T follow(Class<T> type) {
        return launch(type, started(type));
    }

    /** The window of the last dialog shown. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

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

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks the server stand-in directly, as the logged-in user, for the model of an endpoint. */
    static JSONObject ask(String path, Object... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder()
                .add("userId", String.valueOf(UserSession.getUserId())).add("token", UserSession.getToken());
        for (int i = 0; i < params.length; i += 2) {
            form.add((String) params[i], String.valueOf(params[i + 1]));
        }
        Request request = new Request.Builder().url(ApiUrls.baseUrl + path).post(form.build()).build();
        try (okhttp3.Response response = client().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("model");
        }
    }

    /** The bytes the server stand-in serves at this address (an image). */
    static byte[] fetch(String url) throws Exception {
        try (okhttp3.Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    private static OkHttpClient client() {
        return new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()))).build();
    }
}
