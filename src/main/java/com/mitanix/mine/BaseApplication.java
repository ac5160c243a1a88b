/*
 * Configures the Logger, initialises the image loader and constructs a FileUtil when the process
 * starts, then stores itself in a static field so other code can reach the Application without a
 * Context. It also holds two static fields that any class can read or write.
 */
package com.mitanix.mine;

import android.app.Application;

import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.ImageLoaderUtils;
import com.mitanix.mine.entity.MusicUse;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class BaseApplication extends Application {
    public static ArrayList<MusicUse> geInfoList;
    public static int songListId;

    @Override
    public void onCreate() {
        super.onCreate();
        //日志框架配置
        Logger.init("random")
                // (Optional) How many method line to show
                .methodCount(3)
                .hideThreadInfo()
                .logLevel(LogLevel.FULL) ;
        ImageLoaderUtils.getInstance().initImageLoader(this);
        new FileUtil();

        //初始化全局变量
        baseApplication = this;
    }

    public static BaseApplication baseApplication;

    /**
     * Returns null if called before onCreate has run, because the field is only assigned at the
     * end of onCreate.
     */
    public static BaseApplication getApplication() {
        return baseApplication;
    }
}
