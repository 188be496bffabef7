/*
 * Asks for coarse and fine location permission through Dexter as soon as the screen opens. When
 * both are granted, it posts a runnable on the application's shared mainHandler that opens
 * MainActivity and finishes this screen about two seconds later. When either is refused, a
 * non-cancelable dialog appears, and its click asks again. The posted runnable carries this
 * activity as its token, which lets onDestroy remove it.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.utils.CustomDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
    }

    @Override
    public void onContentViewSet() {
        // The splash screen hides the base class's title bar.
        setTitleLayoutVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes only the messages posted with this activity as the token, so the shared
        // handler's other work is kept.
        FeiHuaClientAplicaton.mainHandler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    private void initViews() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both permissions are required; a single refusal leads to the dialog
                        // instead of the delay.
                        if (report.areAllPermissionsGranted()) {
                            // Tagged with this screen, so onDestroy drops it when the screen is
                            // left before it runs.
                            FeiHuaClientAplicaton.mainHandler.postAtTime(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, SplashActivity.this, SystemClock.uptimeMillis() + 2000L);
                        } else {
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on to the system prompt without showing a rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    private void showPermissionDialog() {
        // Not cancelable, so the only way out of the dialog is its click listener.
        new CustomDialog.CustomDialogBuilder(SplashActivity.this)
                .setCancelable(false)
                .setLayoutResId(R.layout.dialog_requestpermission)
                .setWidth(270)
                .setHeight(160)
                .setClickListener(new CustomDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(View view, CustomDialog customDialog) {
                        customDialog.dismiss();
                        // Dismisses, then starts the permission check again, so the cycle repeats
                        // until both permissions are granted.
                        initViews();
                    }
                })
                .build()
                .show();
    }
}
