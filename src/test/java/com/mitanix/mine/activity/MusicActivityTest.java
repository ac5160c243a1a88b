/*
 * Tests the song screen MusicActivity and the PlayerService against the test server, with PlayBase
 * moving the device's clock. open() starts the download service and then the screen, as a works
 * list does. The playback test reads the time labels after a known number of idled milliseconds,
 * so each expected time follows from the clock. The like and follow test checks the server's
 * counts and a second screen's reading of them. Other tests leave a screen before its file
 * arrives, answer every request with an error, and drive the player service through
 * onStartCommand.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.Mp3Info;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.service.DownloadService;
import com.mitanix.mine.service.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MusicActivityTest extends PlayBase {

    /** As the works lists open a song: its download, then the player (type 0). */
    private MusicActivity open(MusicUse song) {
        // The download is started first, with the work's play_url and the file name name + ".mp3".
        // The playback test later expects exactly this file in the music folder.
        app.startService(new Intent(app, DownloadService.class).putExtra("musicurl", song.getPlay_url())
                .putExtra("musicname", song.getName() + ".mp3"));
        return start(MusicActivity.class, new Intent().putExtra("parcels", song).putExtra("type", 0));
    }

    /** It downloads, then plays with time and progress; pause holds, a tap goes on, the seek bar seeks. */
    @Test
    public void downloadsThenPlaysPausesAndSeeks() {
        MusicActivity music = open(work(101));
        // waitPlaying idles 100 ms before each check, so the loop also drives the download and the
        // player's polling. The total time reading "00:30" shows that the track was prepared.
        waitPlaying(() -> "00:30".equals(text(music, R.id.tv_total_time)));
        assertEquals("想你成一片海", text(music, R.id.tv_music_name));
        assertTrue(new File(new FileUtil().musicDir(), "想你成一片海.mp3").exists());
        // Utils.downState is reset to false before each test and is false again here once the
        // download has finished.
        assertFalse(Utils.downState);
        // iv_play is hidden while the song plays; after a pause it is shown (see the pause step
        // below).
        assertEquals(View.INVISIBLE, music.findViewById(R.id.iv_play).getVisibility());
        // With 2000 ms idled from the start of playback, the play-time label reads "00:02".
        idle(2000);
        assertEquals("00:02", text(music, R.id.tv_play_time));

        // A tap on the background pauses. runServices lets the started service handle the command
        // before the view is checked.
        music.findViewById(R.id.iv_bg).performClick();
        runServices();
        assertEquals(View.VISIBLE, music.findViewById(R.id.iv_play).getVisibility());
        // Five seconds pass while paused and the label stays at "00:02", so the position holds.
        idle(5000);
        assertEquals("00:02", text(music, R.id.tv_play_time));
        music.findViewById(R.id.iv_bg).performClick();
        runServices();
        // After the second tap resumes, one idled second moves the label from 00:02 to 00:03.
        idle(1000);
        assertEquals("00:03", text(music, R.id.tv_play_time));

        SeekBar seekBar = music.findViewById(R.id.seekbar_music);
        // setProgressInternal is called with fromUser true, so the bar's listener sees a user
        // drag. Progress 40 on the 30-second track is expected to give 12 s, hence "00:12".
        ReflectionHelpers.callInstanceMethod(seekBar, "setProgressInternal", ClassParameter.from(int.class, 40),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        waitPlaying(() -> "00:12".equals(text(music, R.id.tv_play_time)));
        assertEquals(40, seekBar.getProgress());
    }

    /** Comments listed and sent; like and follow; a second visit reads the state back from the server and undoes both; share. */
    @Test
    public void likeAndFollowThenUndoFromTheServersState() {
        // Logging in ties comments, likes and follows to the member, whose follow state follows()
        // reads as user 10.
        logIn(PHONE, PASSWORD);
        MusicActivity first = open(work(101));
        RecyclerView comments = first.findViewById(R.id.recycler_view);
        // Work 101 starts with two comments on the server.
        waitUntil(() -> comments.getAdapter().getItemCount() == 2);
        EditText input = first.findViewById(R.id.ci_shuru_comment);
        // Each send waits until its comment is shown before the next one goes out. The list then
        // ends in the server's newest-first order.
        for (String comment : new String[]{"好歌", "再听"}) {
            input.setText(comment);
            first.findViewById(R.id.btn_send).performClick();
            waitUntil(() -> shown(comments, R.id.tv_comment).contains(comment));
        }
        assertEquals("", input.getText().toString());
        assertEquals(comments("music", 101), shown(comments, R.id.tv_comment));
        first.findViewById(R.id.iv_like).performClick();
        first.findViewById(R.id.iv_jia).performClick();
        // 57 is one more than the work's starting favo_count of 56, which the undo step below
        // brings back.
        waitUntil(() -> likes(101) == 57 && follows(2) && shows(first.findViewById(R.id.iv_like), R.mipmap.liked));

        // A second screen instance for the same work reads the fields zan and guanzhu by
        // reflection. Both must become true from the server's answer.
        MusicActivity second = open(work(101));
        // sameIcon is needed because shows() compares only centre pixels, and liked and
        // liked_small match in colour. The bitmap widths tell them apart.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(second, "zan") && ReflectionHelpers.<Boolean>getField(second, "guanzhu")
                && shows(second.findViewById(R.id.iv_like), R.mipmap.liked) && shows(second.findViewById(R.id.iv_love), R.mipmap.liked_small)
                && sameIcon(first, second, R.id.iv_like) && sameIcon(first, second, R.id.iv_love));
        // The like and follow taps on the second screen flip the state it loaded: favo_count drops
        // from 57 to 56 and the follow of idol 2 ends.
        second.findViewById(R.id.iv_like).performClick();
        second.findViewById(R.id.iv_jia).performClick();
        waitUntil(() -> likes(101) == 56 && !follows(2) && shows(second.findViewById(R.id.iv_like), R.mipmap.like));
        second.findViewById(R.id.iv_share).performClick();
        assertShared(second);
    }

    /** The two screens' image views show icons of one size (liked and liked_small are alike in colour). */
    private static boolean sameIcon(MusicActivity one, MusicActivity other, int id) {
        // Both drawables must be BitmapDrawables of equal bitmap width; height and pixels are not
        // compared.
        Drawable a = ((ImageView) one.findViewById(id)).getDrawable(), b = ((ImageView) other.findViewById(id)).getDrawable();
        return a instanceof BitmapDrawable && b instanceof BitmapDrawable
                && ((BitmapDrawable) a).getBitmap().getWidth() == ((BitmapDrawable) b).getBitmap().getWidth();
    }

    /** Left before its download ends: the song doesn't start when the file comes. */
    @Test
    public void leftBeforeTheDownloadEndsPlaysNothing() throws Exception {
        MusicUse song = work(101);
        // The screen is built without a "type" extra and taken through pause, stop and destroy
        // before its file exists.
        Robolectric.buildActivity(MusicActivity.class, new Intent(app, MusicActivity.class).putExtra("parcels", song)).setup().pause().stop().destroy();
        // createNewFile returns true only if the file was not there yet. The file therefore
        // appears after the screen is gone.
        assertTrue(new File(new FileUtil().musicDir(), song.getName() + ".mp3").createNewFile());
        idle(1000);
        // Even after a second of clock, no service has been started in reaction to the file.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A failing server: no crash on an error answer (comments, state, like, unlike, follow, unfollow, send), and no follow shown as done. */
    @Test
    public void errorAnswers() throws Exception {
        // The intent is built before serverFails(), because work() itself asks the server.
        Intent intent = new Intent().putExtra("parcels", work(101)).putExtra("type", 0);
        serverFails();
        MusicActivity music = start(MusicActivity.class, intent);
        ((EditText) music.findViewById(R.id.ci_shuru_comment)).setText("好歌");
        // Two like taps, two follow taps and a send count as like, unlike, follow, unfollow and
        // send. With the comments and state loaded on start, that makes seven failing requests.
        for (int view : new int[]{R.id.iv_like, R.id.iv_like, R.id.iv_jia, R.id.iv_jia, R.id.btn_send}) {
            music.findViewById(view).performClick();
        }
        waitFailed(7);
        // No popup window was opened, so no follow was shown as done.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    /**
     * Wraps onStartCommand, passing msg, mp3info and progress_change as extras with start id 1.
     */
    private static void command(PlayerService player, int msg, Mp3Info track, int progress) {
        player.onStartCommand(new Intent().putExtra("msg", msg).putExtra("mp3info", track).putExtra("progress_change", progress), 0, 1);
    }

    /**
     * Counts the broadcasts sent with the seek-bar progress action. A growing count shows the
     * service's progress thread is still running.
     */
    private long progressSent() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.mine.seekbarprogress.action".equals(i.getAction())).count();
    }

    /** The player service: a sticky restart's missing intent, a file that won't open, a seek while paused goes on with progress, destroy ends it. */
    @Test
    public void playerServiceRestartBadFileSeekWhilePausedAndDestroy() {
        PlayerService player = Robolectric.setupService(PlayerService.class);
        // A sticky service restarted by the system gets a null intent; the service must not fail
        // on it.
        player.onStartCommand(null, 0, 1);
        String bad = new File(new FileUtil().musicDir(), "bad.mp3").getPath();
        // ShadowMediaPlayer makes setting this file as the data source throw an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + bad), new IOException("can't be decoded"));
        // A track command with the undecodable file comes first; the service must carry on to the
        // good file afterwards.
        command(player, 1, new Mp3Info(bad, "bad"), 0);
        command(player, 2, null, 0);
        command(player, 1, new Mp3Info(new File(new FileUtil().musicDir(), "good.mp3").getPath(), "good"), 0);
        command(player, 2, null, 0);
        command(player, 4, null, 40);
        // The count is taken just before idling, so any growth comes from the following second.
        long sent = progressSent();
        idle(1000);
        assertTrue(progressSent() > sent);
        // After onDestroy the count stays the same over a further second, so the progress
        // broadcasts have stopped.
        player.onDestroy();
        sent = progressSent();
        idle(1000);
        assertEquals(sent, progressSent());
    }
}
