/*
 * Holds static helpers for pixel sizes, time and date text, storage state, email checking and
 * SHA-256 hashing, plus one download flag shared across threads.
 */
package com.mitanix.mine.common.utils;

import android.content.Context;
import android.os.Environment;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {
    /** 下载进行中为 true，下载完成后才能播放文件 */
    public static volatile boolean downState;

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which truncates to
     * 5.
     */
    public static int Dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 毫秒转成 分:秒 */
    public static String formatTime(int millis) {
        // Integer division drops leftover milliseconds, so 125999 ms becomes 125 s and shows as
        // 02:05; past 99 minutes the field just widens, as in 100:00.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getFormatedDateTime(String pattern, long dateTime) {
        // A new formatter is built per call because SimpleDateFormat instances are not thread-safe
        // to share.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(dateTime));
    }

    public static boolean hasSdcard() {
        // True only for the exact MEDIA_MOUNTED state, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** 密码的 SHA-256 摘要（十六进制），本地只存它，不存密码 */
    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                // Formatter prints a negative byte as unsigned, so -1 becomes ff, and the 32-byte
                // digest always gives 64 lowercase hex characters.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
