/*
 * Plays a playlist held in BaseApplication.geInfoList, using the static current as the track index
 * and mpName as the track's file name. A bound client drives playback through MusicBinder.
 * playCurrentMusic and next set current and call clickToListen, which starts DownloadService if
 * the mp3 is not in the music directory. It then polls every 300 ms until the file exists and
 * Utils.downState is false, and plays the file from its descriptor. A background thread broadcasts
 * progress each second, and on completion the next track starts and a change broadcast names it.
 */
package com.mitanix.mine.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.GeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class PlayMusicService extends Service {
    private MediaPlayer player;
    /**
     * Static, so the fresh MusicBinder instances created by the completion, error and progress
     * paths all act on this same index.
     */
    public static int current;
    private ArrayList<GeInfo> geInfoList;
    private boolean isLoop = true;
    /**
     * Bound to the looper of the thread that constructs the service, so the polling runnable runs
     * there.
     */
    private Handler mHandler = new Handler();
    public static String mpName;

    public interface IMusicPlayer extends Serializable {
        public void playOrPause();

        public void seekTo(int progress);

        public void playCurrentMusic(int position);

        public void next();

        public boolean isPlaying();

        public long getDuriaiton();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        new UpdateProgressThread().start();

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Advances only while a later track exists. With 3 items and current 2, 3 > 3
                // fails and playback simply ends. The broadcast reads current after next() has
                // incremented it, so it names the new track.
                if (BaseApplication.geInfoList.size() > current + 1) {
                    new MusicBinder().next();
                    Intent intent = new Intent("ACTION_MUSIC_CHANGE_NEXT");
                    intent.putExtra("position", current);
                    intent.putExtra("geInfo", BaseApplication.geInfoList.get(current));
                    sendBroadcast(intent);
                }
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // An extra of 0 retries the same track through clickToListen, and any other value
                // skips ahead. Returning true marks the error as handled, so MediaPlayer does not
                // also call onCompletion.
                if (extra == 0) {
                    clickToListen();
                } else {
                    new MusicBinder().next();
                }
                return true;
            }
        });
    }


    @Override
    public IBinder onBind(Intent intent) {
        return new MusicBinder();
    }

    public class MusicBinder extends Binder implements IMusicPlayer {

        public PlayMusicService getService() {
            return PlayMusicService.this;
        }

        @Override
        public void playOrPause() {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }

        @Override
        public void seekTo(int progress) {
            player.seekTo(progress);
        }

        @Override
        public long getDuriaiton() {
            return player.getDuration();
        }

        @Override
        public void playCurrentMusic(int position) {
            current = position;
            // position must be a valid index into the list, since only a null list or a null entry
            // is skipped. The start broadcast goes out once loading begins, before the file is
            // ready.
            if (BaseApplication.geInfoList != null && BaseApplication.geInfoList.get(position) != null) {
                clickToListen();
                Intent intent = new Intent("ACTION_MUSIC_START_PLAY");
                sendBroadcast(intent);
            }

        }

        @Override
        public void next() {
            // At the last track it pauses instead of wrapping, and current stays unchanged.
            if (current + 1 < BaseApplication.geInfoList.size()) {
                current = current + 1;
                clickToListen();
            } else {
                player.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        public void setPosition(int position) {
            current = position;
        }
    }

    public void clickToListen() {
        // Returns quietly when the list is absent or current is past its end.
        if (BaseApplication.geInfoList == null || BaseApplication.geInfoList.size() <= current) {
            return;
        }
        mpName = BaseApplication.geInfoList.get(current).getName() + ".mp3";
        File mpFile = new File(new FileUtil().musicDir() + File.separator + mpName);
        if (!mpFile.exists()) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("musicurl", BaseApplication.geInfoList.get(current).getPlay_url());
            intent.putExtra("musicname", mpName);
            startService(intent);
        }
        // Polling starts whether or not a download was launched, so a file already on disk plays
        // within about 300 ms.
        mHandler.postDelayed(runnable, 300);
    }

    private final Runnable runnable = new Runnable() {
        public void run() {
            // Reposts itself first, so it keeps polling every 300 ms until musicExists removes it
            // after finding a playable file.
            mHandler.postDelayed(this, 300);
            musicExists();
        }
    };

    private void musicExists() {
        boolean musicState = new File(new FileUtil().musicDir() + "/" + BaseApplication.geInfoList.get(current).getName() + ".mp3").exists();
        // Both conditions must hold: the file exists and Utils.downState is false. Otherwise
        // nothing happens and the next poll checks again.
        if (!Utils.downState) {
            if (musicState) {
                mHandler.removeCallbacks(runnable);
                File file = new File(new FileUtil().musicDir() + "/" + BaseApplication.geInfoList.get(current).getName() + ".mp3");
                try {

                    FileInputStream fis = new FileInputStream(file);
                    // reset returns the player to idle, so a new data source can be set even while
                    // a previous track is playing or prepared.
                    player.reset();
                    player.setDataSource(fis.getFD());
                    player.prepare();
                    player.start();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the progress thread's loop at its next check. The runnable is removed before
        // release so no later poll calls into the released player.
        isLoop = false;
        mHandler.removeCallbacks(runnable);
        player.release();
    }

    class UpdateProgressThread extends Thread {
        @Override
        public void run() {
            while (isLoop) {
                try {
                    Thread.sleep(1000);
                    if (player.isPlaying()) {
                        // This local current is the playback position in milliseconds, and it
                        // hides the static track index within this block.
                        long current = player.getCurrentPosition();
                        long total = player.getDuration();
                        // A zero duration skips to the next track, but the progress broadcast is
                        // still sent for this one.
                        if (total == 0) {
                            new MusicBinder().next();
                        }
                        Intent intent = new Intent("ACTION_MUSIC_UPDATE_PROGRESS");
                        intent.putExtra("current", current);
                        intent.putExtra("total", total);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
