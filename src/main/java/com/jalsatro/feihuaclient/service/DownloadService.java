/*
 * Downloads an APK named by the "downloadUrl" extra through the system DownloadManager into the
 * feihua folder of external storage, then offers it for installation. onCreate wipes and recreates
 * that folder. onStartCommand registers a completion receiver and then calls startDownload, which
 * records the enqueued id in downloadId. The receiver matches that id and verifies with
 * hasSameSignature that the APK's package name and signatures equal the running app's. It then
 * either deletes the file or opens the installer on a Uri from getFileUri, and stops the service.
 * The receiver field is shared state that both onStartCommand and onDestroy unregister.
 */
package com.jalsatro.feihuaclient.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public class DownloadService extends Service {
    /**
     * Computed once when the class loads, so every download in the same process reuses this name;
     * the receiver rebuilds the path from it to find the finished file.
     */
    private static final String FILE_NAME = "feihuaclient" + System.currentTimeMillis() + "_.apk";
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    /**
     * Set by startDownload and compared with each completion broadcast, so only this service's
     * download leads to installation.
     */
    private long downloadId;
    private String downloadUrl;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Removing the whole folder first clears APKs left by earlier runs, and the folder is then
        // recreated empty for the new download.
        deleteFile(new File(Environment.getExternalStorageDirectory() + "/feihua"));
        File downloadDir = new File(Environment.getExternalStorageDirectory() + "/feihua");
        boolean dirExists = downloadDir.exists() && downloadDir.isDirectory();
        if (!dirExists) {
            downloadDir.mkdirs();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings a null intent.
        String url = intent == null ? null : intent.getStringExtra("downloadUrl");
        if (TextUtils.isEmpty(url)) {
            stopSelf();
            // NOT_STICKY here so the system does not restart a service that has nothing to
            // download.
            return START_NOT_STICKY;
        }
        downloadUrl = url;
        // A repeated start replaces the receiver of the earlier one, which would else stay
        // registered and handle the new download as well.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback when the broadcast carries no id extra.
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                // Broadcasts for any other id, such as an earlier download, are ignored.
                if (completedId != downloadId) {
                    return;
                }
                // Same folder and FILE_NAME as given to setDestinationInExternalPublicDir, so this
                // is the file just downloaded.
                File apkFile = new File(Environment.getExternalStorageDirectory() + "/feihua/" + FILE_NAME);
                // An archive that fails the package or signature check is removed instead of being
                // offered for install.
                if (!hasSameSignature(apkFile)) {
                    apkFile.delete();
                    stopSelf();
                    return;
                }
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The grant flags added below let the installer app open this Uri.
                installIntent.setDataAndType(getFileUri(DownloadService.this, apkFile), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(installIntent);
                // The service ends after one completed download, and onDestroy then unregisters
                // the receiver.
                stopSelf();
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
        startDownload();
        return START_STICKY;
    }

    /**
     * 判断下载的安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo gives null for a file it cannot parse, and a missing or empty
        // signature array leaves nothing to compare, so each of these counts as a mismatch.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Both the package name and the whole signature array must match; Arrays.equals
            // compares the Signature elements pairwise in order.
            return getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 根据版本获取在当前版本安卓系统下对应的Uri
     *
     * @param context 上下文
     * @param file    要转换的文件
     * @return uri
     */
    private static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.jalsatro.feihuaclient.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    public void onDestroy() {
        // Only set once onStartCommand has run, so a service stopped before any start has nothing
        // to unregister.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDescription("正在为您下载飞花新版本");
        request.setTitle("飞花下载");
        request.setMimeType("application/vnd.android.package-archive");
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Places the file at <external storage>/feihua/FILE_NAME, the folder onCreate cleared and
        // the path the receiver reads.
        request.setDestinationInExternalPublicDir("feihua", FILE_NAME);
        // enqueue returns at once; completion arrives later as the ACTION_DOWNLOAD_COMPLETE
        // broadcast registered in onStartCommand.
        downloadId = downloadManager.enqueue(request);
    }


    /**
     * Deletes a file or a whole directory tree depth first, children before their parent, since
     * File.delete fails on a non-empty directory. A path that is neither a file nor a directory,
     * such as one that does not exist, is left alone. Delete results are ignored.
     */
    public void deleteFile(File file) {
        // 判断File对象是文件还是目录。
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // 首先遍历，先删除File对象下所有文件或文件夹。
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error or an unreadable directory; both that and an
            // empty folder go straight to deleting the directory itself.
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (File child : files) {
                    deleteFile(child);
                }
                file.delete();
            }
        }
    }

}
