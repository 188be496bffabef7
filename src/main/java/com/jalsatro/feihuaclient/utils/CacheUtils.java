/*
 * Measures and clears the app's internal cache directory, plus the external cache directory when
 * external storage is mounted. getTotalCacheSize sums recursive sizes from getFileSize and turns
 * the byte count into text with formatFileSize. clearCache removes both directory trees through
 * the recursive deleteDir.
 */
package com.jalsatro.feihuaclient.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
    /**
     * 获取缓存大小
     *
     * @param context
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFileSize(context.getCacheDir());
        // Any state other than MEDIA_MOUNTED leaves the external cache out of the total, and out
        // of clearing below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }
        return formatFileSize(cacheSize);
    }

    /**
     * 清空缓存目录
     *
     * @param context
     */
    public static void clearCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The walk stops at
     * the first failed child and returns false, which leaves the remaining entries. A plain file
     * skips the loop and is deleted directly, and a null dir returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The cache directory itself is removed too, not just its contents.
        return dir != null && dir.delete();
    }


    /**
     * Adds file lengths recursively. For a null or non-directory f, the listing fails, the
     * exception is caught, and 0 is returned.
     */
    public static long getFileSize(File f) {
        long size = 0;
        try {
            File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 per unit step and returns two decimals rounded half-up. For example, 1536
     * bytes gives 1.5 and "1.50KB", and 5242880 bytes reaches 5 at the MB step, giving "5.00MB".
     * Anything under 1024 bytes gives "0K".
     */
    public static String formatFileSize(double fileSize) {
        double currentFileSize = fileSize / 1024; //kb
        if (currentFileSize < 1) {
            return "0K";
        }

        double nextLevelSize = currentFileSize / 1024; //mb
        if (nextLevelSize < 1) {
            // Double.toString makes the rounding act on the shortest decimal form of the value.
            return new BigDecimal(Double.toString(currentFileSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        currentFileSize = nextLevelSize;
        nextLevelSize = currentFileSize / 1024; //gb
        if (nextLevelSize < 1) {
            return new BigDecimal(Double.toString(currentFileSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        currentFileSize = nextLevelSize;
        nextLevelSize = currentFileSize / 1024; //tb
        if (nextLevelSize < 1) {
            return new BigDecimal(Double.toString(currentFileSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";

        }

        // Reached at 1024 GB and above.
        return new BigDecimal(nextLevelSize).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";

    }

}
