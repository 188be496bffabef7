/*
 * Launches the app from its splash screen with location permissions granted and follows whatever
 * activity the splash starts after two seconds. The test records the screen that results by
 * printing its class and the visible non-empty texts. It then draws the decor view into a bitmap
 * and writes it as a PNG under target. collectTexts walks the view tree depth first, so the texts
 * come out in layout order.
 */
package com.jalsatro.feihuaclient;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the server stand-in, the location permissions granted, the launcher activity, its 2 s, then
 * the screen that shows, printed and saved as target/start-screen.png. Run with `mvn -B test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = launch(SplashActivity.class);
        idleFor(2000);
        Intent next = nextStarted(splash);
        // If the splash started nothing within its two seconds, the splash itself is the screen
        // that is recorded.
        Activity screen = next == null ? splash
                : launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        for (int i = 0; i < 20; i++) {  // Glide's pictures arrive on their own threads
            Thread.sleep(100);
            idle();
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts:" + texts);
        // The decor view is laid out by this point, so its width and height size the bitmap; a
        // zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // getGlobalVisibleRect drops views that are shown but clipped or scrolled out of the
        // window, so only texts actually on screen are printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
