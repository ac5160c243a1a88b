/*
 * Plays a single mp3 file on command rather than through binding: each intent to onStartCommand
 * carries msg, mp3info and progress_change, which select play, pause or seek. While playing,
 * UpdateSeekbarProgress reposts itself on the handler every 10 ms and broadcasts the percent
 * played and the elapsed time as mm:ss. musicTime broadcasts the total length and track name once
 * per play. Stopping releases the player and forgets the track, so the next play creates a new
 * player.
 */
package com.mitanix.mine.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.mitanix.mine.entity.Mp3Info;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PlayerService extends Service {
    private MediaPlayer mediaPlayer = null;
    private Mp3Info mp3Info = null;
    private UpdateSeekbarProgress updateSeekbarProgress = null;

    private int seekbar_duration;
    /**
     * The last progress_change as a percent. Every command overwrites it, not only seeks, and an
     * absent extra sets it to 0.
     */
    private int seekbarchange;
    /**
     * True only between a pause and the next play, seek or stop.
     */
    private boolean isPause = false;
    private Handler handler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // msg: 1 = play the given mp3info, 2 = pause, 4 = seek to progress_change; other values
        // are ignored. A sticky restart brings no intent, and nothing is left to play then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        int msg = intent.getIntExtra("msg", 0);
        Mp3Info requested = intent.getParcelableExtra("mp3info");
        seekbarchange = intent.getIntExtra("progress_change", 0);
        switch (msg) {
            case 1:
                // A different track name stops and releases the current player first, so play()
                // creates a new one. The same name keeps the existing player and just resumes it.
                // For msg 1, requested must be non-null.
                if (mp3Info != null) {
                    Logger.d(mp3Info.getName() + "    " + requested.getName());
                    if (!requested.getName().equals(mp3Info.getName())) {
                        stop();
                    }
                }
                mp3Info = requested;
                play();
                break;
            case 2:
                pause();
                break;
            case 4:
                seekbarControl();
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void play() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse("file://" + mp3Info.getUrl()));
            // create answers null when the file is missing or can't be decoded: nothing plays.
            if (mediaPlayer == null) {
                return;
            }
        }

        // Looping means the track never ends by itself, so only pause, stop or onDestroy end
        // playback.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // Replaces updateSeekbarProgress before posting, so the removeCallbacks calls in pause and
        // stop target this instance.
        prepareSeekbar();
        handler.postDelayed(updateSeekbarProgress, 5);
        musicTime();
        if (isPause) {
            isPause = false;
        }
    }


    /**
     * Does nothing to the player while none exists (before a play, or after a file that didn't open).
     */
    private void pause() {
        if (mediaPlayer == null) {
            return;
        }
        isPause = true;
        mediaPlayer.pause();
        handler.removeCallbacks(updateSeekbarProgress);
    }

    private void stop() {
        if (mediaPlayer != null) {
            Logger.d("stop");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mp3Info = null;
            isPause = false;
            handler.removeCallbacks(updateSeekbarProgress);
        }
    }

    private void seekbarControl() {
        Logger.d("seekbarControl");
        if (mediaPlayer != null) {
            if (isPause) {
                // Resumes as play() does: no longer paused, and the progress updater runs again.
                mediaPlayer.start();
                isPause = false;
                handler.postDelayed(updateSeekbarProgress, 5);
            }
            seekbar_duration = mediaPlayer.getDuration();
            // Scales the percent to milliseconds, multiplying before the integer divide: 40
            // percent of a 200000 ms track gives 40 * 200000 / 100 = 80000.
            mediaPlayer.seekTo(seekbarchange * seekbar_duration / 100);
        }
    }

    private void prepareSeekbar() {
        updateSeekbarProgress = new UpdateSeekbarProgress();
    }

    /**
     * 更新进度条信息
     */
    class UpdateSeekbarProgress implements Runnable {
        int seekbarprogress;

        public void run() {
            int seekbarprogress_duration = mediaPlayer.getDuration();
            int seekbarprogress_current = mediaPlayer.getCurrentPosition();
            // The percent played, truncated: 61500 of 200000 ms gives 6150000 / 200000 = 30.
            int seekbarprogress_time = seekbarprogress_current * 100 / seekbarprogress_duration;

            SimpleDateFormat playFmt = new SimpleDateFormat("mm:ss");
            // UTC keeps the local offset out of the result, so 61500 ms prints as 01:01. Hours are
            // not shown, so tracks of an hour or more wrap around.
            playFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            String playtime = playFmt.format(seekbarprogress_current);
            Intent intent = new Intent();
            intent.setAction("com.mine.seekbarprogress.action");
            intent.putExtra("seekbarprogress", seekbarprogress_time);
            intent.putExtra("playtime", playtime);
            sendBroadcast(intent);

            // Reposts itself every 10 ms until pause or stop removes it.
            handler.postDelayed(updateSeekbarProgress, 10);
        }

    }

    /**
     * 获取音乐播放时间
     */
    private void musicTime() {
        if (mediaPlayer != null) {
            SimpleDateFormat myFmt1 = new SimpleDateFormat("mm:ss");
            myFmt1.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Formats the total length the same way as the elapsed time, and sends it with the
            // track name so a receiver can label the song.
            String time = myFmt1.format(mediaPlayer.getDuration());
            Intent intent = new Intent();
            intent.setAction("com.mine.musictime.action");
            intent.putExtra("musictime", time);
            intent.putExtra("musicname", mp3Info.getName());
            sendBroadcast(intent);
        }
    }


}
