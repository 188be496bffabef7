package com.jalsatro.feihuaclient.push;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.service.DownloadService;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 16: the update download. Robolectric's DownloadManager only records the request; the test plays the download
 * system: it writes the file at the request's destination and broadcasts DOWNLOAD_COMPLETE. The package check reads the
 * archive's PackageInfo, which Robolectric's package manager is given for the file.
 */
public class UpdateDownloadTest extends AppTestBase {
    private static final String APK_URL = "http://www.appserver.example:8080/download/feihua-2.0.apk";
    private static final Signature OWN = new Signature("3082016a30820113a003");

    private DownloadService service;
    private long downloadId;
    private File apk;

    @Before
    public void acceptUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OWN};
        server.setVersion("2.0", APK_URL, false);
        launch(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(downloadId));
        assertEquals(APK_URL, request.getUri().toString());
        apk = new File(request.getDestination().getPath());
        assertEquals("feihua", apk.getParentFile().getName());
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void downloadedUpdateOpensTheInstaller() throws IOException {
        finishDownload(app().getPackageName(), OWN);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jalsatro.feihuaclient.provider/feihua/" + apk.getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app().getContentResolver().openInputStream(install.getData())) {
            assertEquals('P', in.read());
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void otherDownloadsAreIgnoredAndAFileThatFailsTheCheckIsDeleted() throws IOException {
        write();
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId + 1));
        idle();
        assertTrue(apk.exists());
        assertFalse(shadowOf(service).isStoppedBySelf());

        finishDownload(app().getPackageName(), new Signature("30820168308201d1a003"));
        assertFalse(apk.exists());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The download system finishes: the file is at its destination (an archive of the given package and signer). */
    private void finishDownload(String packageName, Signature signer) throws IOException {
        write();
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{signer};
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        idle();
    }

    private void write() throws IOException {
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
