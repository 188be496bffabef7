/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.DeviceUtils): Android ID from Settings.Secure, MAC of
   wlan0 from NetworkInterface; only the members this app calls. */
package com.blankj.utilcode.util;

import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Reads device identifiers and gives "" on any failure.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // 某些旧设备共有的错误 ID
        if ("9774d56d682e549c".equals(id)) {
            return "";
        }
        return id == null ? "" : id;
    }

    /** wlan0 的 MAC，如 "aa:bb:cc:dd:ee:ff"；取不到时为 "" */
    public static String getMacAddress() {
        try {
            // Only wlan0 is tried, while the library also falls back to WifiInfo and other
            // sources.
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b));
            }
            String address = sb.toString();
            return "02:00:00:00:00:00".equals(address) ? "" : address;
        } catch (SocketException e) {
            return "";
        }
    }
}
