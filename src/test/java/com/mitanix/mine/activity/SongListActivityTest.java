/*
 * Robolectric tests of the song list screen, opened by album id or by channel type, and of how it
 * drives the shared player service. A row tap downloads the track and then plays it; the mini
 * player pauses, plays and skips; and the end of a song moves on to the next one. The tests check
 * the service's static current index, the application's static play list, the download flag, files
 * in the music directory, row text colours and the next-song broadcasts. Several tests run the
 * clock for one song length so that a track ends.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.service.PlayMusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SongListActivityTest extends PlayBase {

    /**
     * Starts the screen and waits until its list holds the expected number of rows, so callers can
     * tap rows straight away.
     */
    private SongListActivity open(Intent intent, int rows) {
        SongListActivity list = start(SongListActivity.class, intent);
        waitUntil(() -> ((ListView) list.findViewById(R.id.listView)).getCount() == rows);
        return list;
    }

    /**
     * Builds row i fresh from the adapter and returns its name view, whose text colour marks the
     * playing song.
     */
    private TextView row(SongListActivity list, int i) {
        ListView view = list.findViewById(R.id.listView);
        return view.getAdapter().getView(i, null, view).findViewById(R.id.txtName);
    }

    /**
     * The colour is resolved through the app's resources so it compares equal to the colour the
     * adapter set.
     */
    private int colour(int id) {
        return app.getResources().getColor(id);
    }

    /**
     * Returns the positions carried by each ACTION_MUSIC_CHANGE_NEXT broadcast so far, in the
     * order sent; a broadcast without the extra gives -1.
     */
    private List<Integer> nextBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_MUSIC_CHANGE_NEXT".equals(i.getAction()))
                .map(i -> i.getIntExtra("position", -1)).collect(Collectors.toList());
    }

    /** Album 1: a tapped row downloads then plays; mini player pause, play, next; open the detail. */
    @Test
    public void albumRowPlaysPausesAndSkips() {
        SongListActivity list = open(new Intent().putExtra("id", 1), 2);
        assertEquals("2首歌", text(list, R.id.txtPlayInfo));
        ListView view = list.findViewById(R.id.listView);
        view.getAdapter().getView(0, null, view).performClick();
        waitPlaying(() -> player().isPlaying());
        // The tapped track is written to the music directory before it plays, and a false
        // downState shows the download has finished.
        assertTrue(new File(new FileUtil().musicDir(), "想你成一片海.mp3").length() > 0);
        assertFalse(Utils.downState);
        // current is the index in the play list, so the first row is 0.
        assertEquals(0, PlayMusicService.current);
        assertEquals("想你成一片海", text(list, R.id.txtSongName));
        // The playing row is drawn in yellowCol.
        assertEquals(colour(R.color.yellowCol), row(list, 0).getCurrentTextColor());

        list.findViewById(R.id.imgPlay).performClick();
        assertFalse(player().isPlaying());
        list.findViewById(R.id.imgPlay).performClick();
        assertTrue(player().isPlaying());

        // Next moves current to 1 and changes the name at once, before the second file has
        // downloaded; playback then waits for that file.
        list.findViewById(R.id.imgNext).performClick();
        assertEquals(1, PlayMusicService.current);
        assertEquals("初恋", text(list, R.id.txtSongName));
        waitPlaying(() -> player().isPlaying() && new File(new FileUtil().musicDir(), "初恋.mp3").exists());

        list.findViewById(R.id.relativeBottom).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SongDetActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** Play all; at the end of a song the next one plays and the list follows; the last one just ends. */
    @Test
    public void songEndPlaysTheNextAndTheLastEnds() {
        SongListActivity list = open(new Intent().putExtra("id", 1), 2);
        list.findViewById(R.id.linearPlayAll).performClick();
        waitPlaying(() -> player().isPlaying());
        assertEquals(0, PlayMusicService.current);

        // One song length later the track ends: exactly one next broadcast goes out, for position
        // 1, and the highlight moves from row 0 to row 1.
        idle(SONG_MILLIS);
        assertEquals(List.of(1), nextBroadcasts());
        assertEquals("初恋", text(list, R.id.txtSongName));
        assertEquals(colour(R.color.yellowCol), row(list, 1).getCurrentTextColor());
        assertEquals(colour(R.color.whiteCol), row(list, 0).getCurrentTextColor());
        waitPlaying(() -> player().isPlaying());

        // At the end of the last song no further broadcast is sent, current stays at 1 and the
        // player stops.
        idle(SONG_MILLIS);
        assertFalse(player().isPlaying());
        assertEquals(1, PlayMusicService.current);
        assertEquals(List.of(1), nextBroadcasts());
    }

    /** On a fresh start, a channel with no songs has nothing to play; a channel lists the songs tagged with its type. */
    @Test
    public void channelListsItsSongs() {
        SongListActivity empty = start(SongListActivity.class, new Intent().putExtra("type", "古风"));
        // The wait for a non-null musicPlayer means the player is present before the tap, so the
        // toast comes from the empty list.
        waitUntil(() -> ReflectionHelpers.getField(empty, "musicPlayer") != null);
        empty.findViewById(R.id.imgPlay).performClick();
        assertEquals("暂无播放的歌曲", ShadowToast.getTextOfLatestToast());

        SongListActivity list = open(new Intent().putExtra("type", "民谣"), 1);
        // A channel's count label uses different wording from an album's.
        assertEquals("1首歌曲", text(list, R.id.txtPlayInfo));
        assertEquals("初恋", text(list, R.id.txtSongName));
    }

    /** A finger pulling up at the end of the screen's list: it loads more. */
    static void loadMore(Activity screen) {
        // Climbs from the list to the ScrollView around it, so the screen's list must sit inside
        // one.
        View scroll = screen.findViewById(R.id.listView);
        while (!(scroll instanceof ScrollView)) {
            scroll = (View) scroll.getParent();
        }
        // Scrolling far past the end puts the list at its bottom; the idle lets the scroll take
        // effect before the pull.
        scroll.scrollTo(0, 1000000);
        idle(100);
        View layout = screen.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        // A down, a 100-pixel upward move and an up, 10 ms apart, make a pull-up that the refresh
        // layout reads as load-more.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /** Back on the list that plays, its row is marked; play-all on another list plays that list. */
    @Test
    public void returnToThePlayingListThenPlayAnother() {
        SongListActivity first = open(new Intent().putExtra("id", 1), 2);
        ListView view = first.findViewById(R.id.listView);
        // Row 1 is played so the reopened list has a row other than the first one to mark.
        view.getAdapter().getView(1, null, view).performClick();
        waitPlaying(() -> player().isPlaying() && new File(new FileUtil().musicDir(), "初恋.mp3").exists());
        // A second screen for the same album must find the playing song and colour row 1.
        SongListActivity again = open(new Intent().putExtra("id", 1), 2);
        waitUntil(() -> row(again, 1).getCurrentTextColor() == colour(R.color.yellowCol));

        // Play-all on album 5 replaces the shared play list, so current then indexes album 5's
        // songs.
        SongListActivity other = open(new Intent().putExtra("id", 5), 2);
        other.findViewById(R.id.linearPlayAll).performClick();
        waitPlaying(() -> player().isPlaying() && new File(new FileUtil().musicDir(), "love.mp3").exists());
        assertEquals("love", BaseApplication.geInfoList.get(PlayMusicService.current).getName());
    }

    /** A channel binds the player once, however many pages answer, and lets it go when closed. */
    @Test
    public void aClosedListLetsItsPlayerConnectionGo() {
        player(); // the test's own connection comes first
        // This is the baseline taken after the test's own binding, so only the channel's binding
        // is measured.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        ActivityController<SongListActivity> channel = Robolectric.buildActivity(SongListActivity.class,
                new Intent(app, SongListActivity.class).putExtra("type", "民谣")).setup();
        waitUntil(() -> ((ListView) channel.get().findViewById(R.id.listView)).getCount() == 1);
        settle(channel.get());
        loadMore(channel.get()); // an empty page
        settle(channel.get());
        // After the full lifecycle the count must be back at the baseline, even though two pages
        // answered.
        channel.pause().stop().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    /** Before the player service connects, play-all and a row wait for it, and the detail's back comes back to the list. */
    @Test
    public void beforeThePlayerConnects() {
        // Binding to the player service is made to fail, so the screens never get a player in this
        // test.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayMusicService.class));
        SongListActivity list = open(new Intent().putExtra("id", 1), 2);
        // Neither play-all nor the row tap may crash while there is no player.
        list.findViewById(R.id.linearPlayAll).performClick();
        ListView view = list.findViewById(R.id.listView);
        view.getAdapter().getView(0, null, view).performClick();
        list.findViewById(R.id.relativeBottom).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        SongDetActivity det = start(SongDetActivity.class, detail);
        pressBack(det);
        // The detail's result is handed back to the list, as the framework does after back.
        shadowOf(list).receiveResult(detail, shadowOf(det).getResultCode(), shadowOf(det).getResultIntent());
        // With no player, nothing has set the shared play list.
        assertNull(BaseApplication.geInfoList);
    }

    /** A skip from the player's progress thread (its answer to a track of no length) plays the next song. */
    @Test
    public void skipFromTheProgressThreadPlaysTheNextSong() throws Exception {
        SongListActivity list = open(new Intent().putExtra("id", 1), 2);
        list.findViewById(R.id.linearPlayAll).performClick();
        waitPlaying(() -> player().isPlaying());
        // The player seeks near the end, then next is called from a separate thread, as the
        // progress thread calls it; the join makes sure the call has returned before the waits.
        player().seekTo(SONG_MILLIS - 1000);
        Thread progress = new Thread(player()::next);
        progress.start();
        progress.join();
        // The skip still downloads and plays the second track, and current becomes 1.
        waitPlaying(() -> new File(new FileUtil().musicDir(), "初恋.mp3").exists() && !Utils.downState);
        idle(2000);
        assertTrue(player().isPlaying());
        assertEquals(1, PlayMusicService.current);
    }
}
