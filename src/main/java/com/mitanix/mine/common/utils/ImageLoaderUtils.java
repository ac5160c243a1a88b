/*
 * Sets up the image loader once with default options that cache images in memory and on disk, so
 * every later displayImage call uses that caching.
 */
package com.mitanix.mine.common.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载框架的全局配置
 */
public class ImageLoaderUtils {
    /**
     * Eagerly created single instance; the class holds no state of its own.
     */
    private static final ImageLoaderUtils instance = new ImageLoaderUtils();

    public static ImageLoaderUtils getInstance() {
        return instance;
    }

    public void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        // Must run before ImageLoader.getInstance() is used to display images.
        ImageLoader.getInstance().init(config);
    }
}
