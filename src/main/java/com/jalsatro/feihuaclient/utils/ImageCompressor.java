package com.jalsatro.feihuaclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传前压缩图片：长边缩到 MAX_SIDE 以内，再存为 JPEG。在子线程调用
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /** 压缩图片，返回 JPEG 数据；解码不了的文件原样返回 */
    public static byte[] compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return readFile(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public static byte[] compressImage(String path) {
        return compress(path);
    }

    /** 压缩图片文件，返回压缩后的新文件 */
    public static File compress(File file) {
        return saveToFile(compress(file.getPath()));
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /** 把数据存到缓存目录下的新文件；写失败时返回的文件不存在 */
    public static File saveToFile(byte[] bytes) {
        File file = new File(FeiHuaClientAplicaton.getAppContext().getCacheDir(),
                "compressed_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            file.delete();
        }
        return file;
    }

    private static byte[] readFile(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            LogUtils2.log(e.getMessage());
        }
        return out.toByteArray();
    }
}
