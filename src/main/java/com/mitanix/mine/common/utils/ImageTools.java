/*
 * Scales a bitmap to a given size, with each dimension raised to at least 1.
 */
package com.mitanix.mine.common.utils;

import android.graphics.Bitmap;

public class ImageTools {
    /** 缩放图片到给定的宽高 */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Zero or negative sizes become 1, because createScaledBitmap needs positive dimensions;
        // the last argument turns on filtering.
        return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
    }
}
