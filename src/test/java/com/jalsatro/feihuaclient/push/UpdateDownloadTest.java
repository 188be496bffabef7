package com.jalsatro.feihuaclient.push;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * the update download, started as the update dialog starts it (StartTest). Robolectric's DownloadManager only
 * records the request; the test plays the download system: it writes the file at the request's destination and
 * broadcasts DOWNLOAD_COMPLETE. The package check reads the archive's PackageInfo, given to Robolectric for the file.
 */
@Config(shadows = UpdateDownloadTest.LegacyStorageRequest.class)
public class UpdateDownloadTest extends AppTestBase {
    private static final String APK_URL = "http://www.appserver.example:8080/download/feihua-2.0.apk";
    private static final Signature OWN = new Signature("3082016a30820113a003");

    private DownloadService service;
    private long downloadId;
    private File apk;

    @Before
    public void startDownload() {
        // As on a device: public directories lie in external storage; an app that targets SDK 28 has legacy storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{OWN};
        Intent start = new Intent(app(), DownloadService.class).putExtra("downloadUrl", APK_URL);
        service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();

        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(downloadId));
        assertEquals(APK_URL, request.getUri().toString());
        apk = new File(request.getDestination().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "feihua"), apk.getParentFile());
    }

    @Test
    public void downloadedUpdateOpensTheInstaller() throws IOException {
        finishDownload(OWN);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jalsatro.feihuaclient.provider/feihua/" + apk.getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = app().getContentResolver().query(install.getData(), null, null, null, null)) {  // the provider serves the file
            c.moveToFirst();
            assertEquals(apk.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void otherDownloadsAreIgnoredAndAFileThatFailsTheCheckIsDeleted() throws IOException {
        write();
        complete(downloadId + 1);
        assertTrue(apk.exists());
        assertFalse(shadowOf(service).isStoppedBySelf());

        finishDownload(new Signature("30820168308201d1a003"));
        assertFalse(apk.exists());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void restartedServiceStopsAndARepeatedStartKeepsOneReceiver() {
        // the system recreates the killed sticky service with no intent
        DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        // a repeated update request before the first download finishes
        service.onStartCommand(new Intent(app(), DownloadService.class).putExtra("downloadUrl", APK_URL), 0, 2);
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }

    /** The download system finishes: the file is at its destination (an archive of this package, of the given signer). */
    private void finishDownload(Signature signer) throws IOException {
        write();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{signer};
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        complete(downloadId);
    }

    private void write() throws IOException {
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
    }

    private static void complete(long id) {
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric's Request refuses any but the standard public directories from SDK 29 on; Android itself does so
     * only for apps on scoped storage, and makes the directory for an app that targets SDK < 29 on legacy storage.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            if (app().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q || !Environment.isExternalStorageLegacy()) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
