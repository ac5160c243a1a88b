/*
 * Runs each start request's download on its own thread, then stops itself for that request via
 * stopSelf(startId). A static counter, changed under the class lock, keeps Utils.downState true
 * while any download counted by it has not returned.
 */
package com.mitanix.mine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 "musicurl" 到 FileUtil.musicDir() 下的 "musicname"。
 * 有下载进行时 Utils.downState 为 true；文件先写到 .part，写完才改名，所以轮询的页面看到文件时它已完整。
 */
public class DownloadService extends Service {
    private static int running;//进行中的下载数

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("musicurl");
        final File file = new File(new FileUtil().musicDir(), intent.getStringExtra("musicname"));
        // Counted before the thread starts, so downState turns true at once. It is undone after
        // download returns, whatever the outcome, since download catches its own exceptions.
        setRunning(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file);
                setRunning(-1);
                // Stopping with this request's id leaves the service running if a later start
                // arrived meanwhile.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static synchronized void setRunning(int change) {
        running += change;
        Utils.downState = running > 0;
    }

    private void download(String url, File file) {
        // The thread id in the suffix gives parallel downloads of the same name separate temporary
        // files.
        File part = new File(file.getPath() + ".part" + Thread.currentThread().getId());
        try {
            // 名字解析到音乐目录以外的不下载
            if (!file.getCanonicalFile().getParentFile().equals(new FileUtil().musicDir().getCanonicalFile())) {
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            // After a successful rename the .part file no longer exists, so the delete in finally
            // only clears leftovers from errors or a failed rename.
            part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            part.delete();
        }
    }
}
