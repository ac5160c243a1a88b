/*
 * Lets the carousel library load each slide image, either by URI through the
 * Universal-Image-Loader singleton or by drawable resource id.
 */
package com.mitanix.mine.common.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.lightsky.infiniteindicator.ImageLoader;

/**
 * 轮播图用 Universal-Image-Loader 加载图片
 */
public class UILoader implements ImageLoader {
    @Override
    public void load(Context context, ImageView targetView, Object res) {
        // Null or any other type matches neither branch, so the view keeps whatever image it
        // already had.
        if (res instanceof String) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) res, targetView);
        } else if (res instanceof Integer) {
            targetView.setImageResource((Integer) res);
        }
    }
}
