/*
 * Robolectric tests of the song detail screen, run against the test server and the player service.
 * Most tests reach the screen the way a user does: log in, open album 5's list, tap its first row,
 * wait for playback, then tap the mini player and start the detail from the intent the list fired.
 * The other tests start it directly in creation mode, with a work id, the isFromCI flag and the
 * lyric type. Assertions read likes, follows and comments back from the server, so the counts on
 * screen must match the server's state and not just local increments.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myfragment.UnhostedFragmentsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SongDetActivityTest extends PlayBase {

    /**
     * Counts the rows of the screen's comment list; this is zero until the first comment page has
     * answered.
     */
    private static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.listView)).getCount();
    }

    /** Album 5 (love, 想你成一片海): the first song plays, the mini player opens the detail. */
    private SongDetActivity openPlaying() {
        logIn(PHONE, PASSWORD);
        SongListActivity list = start(SongListActivity.class, new Intent().putExtra("id", 5));
        ListView rows = list.findViewById(R.id.listView);
        // The album must answer with both songs before a row can be tapped, or the adapter would
        // be empty.
        waitUntil(() -> rows.getCount() == 2);
        // The row comes fresh from the adapter, so the click relies on the listener the adapter
        // sets on that row view.
        rows.getAdapter().getView(0, null, rows).performClick();
        waitPlaying(() -> player().isPlaying());
        list.findViewById(R.id.relativeBottom).performClick();
        // The detail is started from the exact intent that the mini player's click queued, so it
        // gets the extras the list sent.
        SongDetActivity det = start(SongDetActivity.class, shadowOf(list).getNextStartedActivity());
        // 21 likes and 45 followers are the server's counts for this song and its singer; waiting
        // on both means the detail's first requests have answered.
        waitUntil(() -> "21".equals(text(det, R.id.txtPraise)) && "45".equals(text(det, R.id.txtAttention)));
        settle(det); // the like and follow state the screen asked for arrive
        return det;
    }

    /** Pause, play, progress, seek, the voice icon pausing for a recording, the next song's comments. */
    @Test
    public void playsPausesSeeksAndFollowsTheNextSong() {
        SongDetActivity det = openPlaying();
        assertEquals("暂停", text(det, R.id.txtPlay));
        // Each tap toggles the player, and the label follows the player's state.
        det.findViewById(R.id.txtPlay).performClick();
        assertFalse(player().isPlaying());
        assertEquals("播放", text(det, R.id.txtPlay));
        det.findViewById(R.id.txtPlay).performClick();
        assertTrue(player().isPlaying());
        // 00:30 is the track's length in minutes and seconds; it shows once the player reports a
        // duration.
        waitUntil(() -> "00:30".equals(text(det, R.id.txtTotalTime)));

        SeekBar seekBar = det.findViewById(R.id.seekBar);
        // Setting the progress only moves the bar, so the stop-tracking callback is called by
        // reflection, as at the end of a drag; 12000 ms then shows as 00:12.
        seekBar.setProgress(12000);
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        waitUntil(() -> "00:12".equals(text(det, R.id.txtCurrentTime)));

        // The voice icon pauses playback and starts the recorder with the current song as the
        // musicUse extra.
        det.findViewById(R.id.imgVoice).performClick();
        assertFalse(player().isPlaying());
        Intent record = shadowOf(det).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("love", ((MusicUse) record.getParcelableExtra("musicUse")).getName());
        // A cancelled recording hands the result back, and the detail resumes the song.
        shadowOf(det).receiveResult(record, Activity.RESULT_CANCELED, null);
        assertTrue(player().isPlaying());

        assertEquals(0, rows(det));
        // Running the clock for one song length ends the track; the detail then loads the next
        // song's comments, and its row 1 is that song's second comment.
        idle(SONG_MILLIS);
        waitUntil(() -> rows(det) == 2);
        assertEquals("太好听了", ((TextView) det.<ListView>findViewById(R.id.listView).getAdapter().getView(1, null, null)
                .findViewById(R.id.comment_content)).getText().toString());
    }

    /** Like, unlike, follow, unfollow and two comments: the counts and comments are the server's. */
    @Test
    public void likeFollowAndComment() {
        SongDetActivity det = openPlaying();
        // Each tap moves the count by one, and the server's count for the playing work, 104,
        // matches, so the toggle reaches the server.
        det.findViewById(R.id.linearPraise).performClick();
        waitUntil(() -> "22".equals(text(det, R.id.txtPraise)));
        assertEquals(22, likes(104));
        det.findViewById(R.id.linearPraise).performClick();
        waitUntil(() -> "21".equals(text(det, R.id.txtPraise)));
        assertEquals(21, likes(104));

        // The follow goes to the song's singer, user 4, and moves the follower count between 45
        // and 46.
        det.findViewById(R.id.linearAttention).performClick();
        waitUntil(() -> "46".equals(text(det, R.id.txtAttention)));
        assertTrue(follows(4));
        det.findViewById(R.id.linearAttention).performClick();
        waitUntil(() -> "45".equals(text(det, R.id.txtAttention)));
        assertFalse(follows(4));

        EditText edit = det.findViewById(R.id.editComment);
        edit.setText("好听");
        // IME_ACTION_DONE submits the typed text; the list grows by one row for each comment once
        // the server answers.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> rows(det) == 1);
        edit.setText("真好");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> rows(det) == 2);
        // The rows must equal the server's stored comments for work 104, in order.
        assertEquals(comments("music", 104), UnhostedFragmentsTest.rows(det.<ListView>findViewById(R.id.listView), R.id.comment_content));
    }

    /** Creation mode, as the lyric lists open it: the lyric shows, no player; a like counts. */
    @Test
    public void creationModeShowsTheLyric() {
        logIn(PHONE, PASSWORD);
        // The lyric work is passed as myMusicUse, the way the lyric lists pass it.
        MusicUse lyric = work(201);
        SongDetActivity det = start(SongDetActivity.class, new Intent().putExtra("workId", 201).putExtra("isFromCI", true)
                .putExtra("type", "lyric").putExtra("myMusicUse", lyric));
        // One comment row and 12 likes are the server's state for work 201.
        waitUntil(() -> rows(det) == 1 && "12".equals(text(det, R.id.txtPraise)));
        assertEquals(lyric.getContent(), text(det, R.id.txtWord));
        // Creation mode hides the progress area, because no track plays.
        assertEquals(View.GONE, det.findViewById(R.id.relativeProgress).getVisibility());
        det.findViewById(R.id.linearPraise).performClick();
        waitUntil(() -> "13".equals(text(det, R.id.txtPraise)));
        assertEquals(13, likes(201));
        det.findViewById(R.id.linearAttention).performClick();
        waitUntil(() -> "77".equals(text(det, R.id.txtAttention)));
        // Here the follow goes to the lyric's author, user 3.
        assertTrue(follows(3));
    }

    /** Creation mode without the passed work; then, with the server failing, an opening, a like, a follow and a comment answer without a crash. */
    @Test
    public void missingWorkAndErrorAnswersDontCrashIt() throws Exception {
        logIn(PHONE, PASSWORD);
        // There is no myMusicUse extra, so the screen must work from the id alone and still show
        // the work's comment.
        Intent lyric = new Intent().putExtra("workId", 201).putExtra("isFromCI", true).putExtra("type", "lyric");
        SongDetActivity det = start(SongDetActivity.class, lyric);
        waitUntil(() -> rows(det) == 1);
        settle(det);
        // The same intent object is reused and now carries the work, so the second screen opens as
        // the lyric lists open it.
        lyric.putExtra("myMusicUse", work(201));
        serverFails();
        SongDetActivity failing = start(SongDetActivity.class, lyric);
        failing.findViewById(R.id.linearPraise).performClick();
        failing.findViewById(R.id.linearAttention).performClick();
        EditText edit = failing.findViewById(R.id.editComment);
        edit.setText("好听");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The test waits for six failed calls, which cover the screen's opening requests and the
        // three taps; none may crash the screen, and no comment row appears.
        waitFailed(6);
        assertEquals(0, rows(failing));
    }

    /** Comments read past their first page, then the next song: its comments from their first page; a lyric opened
     *  meanwhile keeps its own; a closed detail lets its player connection go. */
    @Test
    public void nextSongShowsItsCommentsFromTheFirstPage() throws Exception {
        // The test logs in over HTTP directly and cuts the token out of the JSON answer with a
        // regex, so the comments go to the server without the app.
        String token = call("/member/login?phone=" + PHONE + "&password=" + PASSWORD).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // 19 comments on work 104 pass one page: the first page shows 18 rows, and a load-more
        // brings the 19th.
        for (int i = 0; i < 19; i++) {
            call("/comment/add?type=music&ref_id=104&content=c" + i + "&token=" + token);
        }
        SongDetActivity det = openPlaying();
        waitUntil(() -> rows(det) == 18);
        SongListActivityTest.loadMore(det);
        waitUntil(() -> rows(det) == 19);
        // A lyric detail is opened while the song still plays.
        SongDetActivity lyric = start(SongDetActivity.class, new Intent().putExtra("workId", 201).putExtra("isFromCI", true)
                .putExtra("type", "lyric").putExtra("myMusicUse", work(201)));
        waitUntil(() -> rows(lyric) == 1);

        // When the song ends, the first detail must load the next song's comments from page one,
        // showing its 2 rather than adding to the old 19, while the lyric screen keeps its single
        // row.
        idle(SONG_MILLIS);
        waitUntil(() -> rows(det) == 2);
        assertEquals(1, rows(lyric));
        // A new detail taken through its whole lifecycle must leave the number of bound service
        // connections unchanged.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        Robolectric.buildActivity(SongDetActivity.class, new Intent(app, SongDetActivity.class)).setup().pause().stop().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }
}
