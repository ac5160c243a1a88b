/*
 * Checks the works list screen, which is opened with a from extra (1 songs, 2 lyrics, 3 melodies)
 * and shows three tabs, each holding one top work above a grid of the rest. Tabs are reached
 * through the ViewPager's FragmentPagerAdapter; taps on grid cells are checked through the detail
 * intents they start. Paging is checked against the server's own sort order and the fragment's
 * private page counter, read by reflection. Other tests cover failing server answers and the reuse
 * of grid cards, with works uploaded, lists fetched and swipes made through HomeJobTest.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mitanix.mine.HomeJobTest;
import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MineSongActivityTest extends HomeJobTest {

    /** The works list as FindFragment's shortcuts open it: 1 songs, 2 lyrics, 3 melodies. */
    private MineSongActivity open(int from) {
        return start(MineSongActivity.class, new Intent().putExtra("from", from));
    }

    /** Tab 0 recommended, 1 hot, 2 latest. */
    private static View tab(MineSongActivity works, int i) {
        ViewPager pager = works.findViewById(R.id.viewPager);
        // Relies on getItem returning the fragment already attached, since its view must not be
        // null.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The work shown on top of the tab. */
    private static String top(MineSongActivity works, int i) {
        return ((TextView) tab(works, i).findViewById(R.id.txtName)).getText().toString();
    }

    private Intent tapFirst(GridView grid) {
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Returns the next intent started after the tap on cell 0.
        return next();
    }

    @Test
    public void songsAndMelodiesListByRecommendedHotAndLatest() {
        MineSongActivity songs = open(1);
        assertEquals("Mine声", ((TextView) songs.findViewById(R.id.txtTitle)).getText().toString());
        // Each tab sorts its works differently, so each has its own top work.
        waitUntil(() -> top(songs, 0).equals("初恋") && top(songs, 1).equals("想你成一片海") && top(songs, 2).equals("love"));
        GridView latest = tab(songs, 2).findViewById(R.id.gridView);
        waitUntil(() -> latest.getChildCount() == 3);
        // The latest tab's grid holds the works below its top one, including works shown on top of
        // the other tabs.
        assertTrue(texts(latest).containsAll(java.util.Arrays.asList("听见", "初恋", "想你成一片海")));
        songs.findViewById(R.id.txtNew).performClick();
        // txtNew switches the pager to the latest tab, index 2.
        assertEquals(2, ((ViewPager) songs.findViewById(R.id.viewPager)).getCurrentItem());
        Intent song = tapFirst(latest);
        assertEquals(SongDetActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("music", song.getStringExtra("type"));
        // The detail screen gets the tapped work as a MusicUse parcelable.
        assertEquals(103, ((MusicUse) song.getParcelableExtra("geInfo")).getId());

        MineSongActivity melodies = open(3);
        waitUntil(() -> top(melodies, 0).equals("海风") && top(melodies, 2).equals("星河"));
        GridView recommended = tab(melodies, 0).findViewById(R.id.gridView);
        waitUntil(() -> recommended.getChildCount() == 2);
        assertEquals("melody", tapFirst(recommended).getStringExtra("type"));
    }

    @Test
    public void lyricsFollowEachTabsSortOrder() {
        MineSongActivity lyrics = open(2);
        waitUntil(() -> top(lyrics, 0).equals("恋恋不忘") && top(lyrics, 2).equals("阿言"));
        GridView latest = tab(lyrics, 2).findViewById(R.id.gridView);
        waitUntil(() -> latest.getChildCount() == 2);
        assertTrue(texts(latest).contains("恋恋不忘，是你唱过的歌。"));
        Intent lyric = tapFirst(latest);
        assertEquals(SongDetActivity.class.getName(), lyric.getComponent().getClassName());
        assertEquals("lyric", lyric.getStringExtra("type"));
        assertEquals(202, lyric.getIntExtra("workId", 0));
        // A lyric passes its id as workId and sets isFromCI, instead of a MusicUse.
        assertTrue(lyric.getBooleanExtra("isFromCI", false));
    }

    /** Songs, lyrics and melodies over three pages: load more shows each work once, under the first page's top. */
    @Test
    public void loadMoreShowsEveryWorkOnceUnderTheFirstPagesTop() throws Exception {
        // Query prefixes for songs, lyrics and melodies; the songs list is filtered by
        // is_material=0 and is_voting=0.
        String[] lists = {"music/list?is_material=0&is_voting=0&", "lyric/list?", "melody/list?"};
        for (int from = 1; from <= 3; from++) {
            // The text before the slash names the kind to upload, such as music; forty works of
            // each kind are uploaded.
            upload(lists[from - 1].substring(0, lists[from - 1].indexOf('/')), "作品" + from + "-", 40);
        }
        for (int from = 1; from <= 3; from++) {
            List<String> all = new ArrayList<>();
            // A single request with rows=100 gives the full expected order of the recommended tab.
            for (JsonElement work : get(lists[from - 1] + "order_by=favo_count&rows=100").getAsJsonArray("data")) {
                all.add(work.getAsJsonObject().get("name").getAsString());
            }
            MineSongActivity works = open(from);
            Fragment recommended = ((FragmentPagerAdapter) ((ViewPager) works.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
            GridView grid = recommended.getView().findViewById(R.id.gridView);
            // The first page fills the top work and 17 grid cells, 18 works in all.
            waitUntil(() -> top(works, 0).equals(all.get(0)) && grid.getAdapter().getCount() == 17);
            for (int page = 1; page <= 3; page++) { // the third page is the last one, the fourth is empty
                // Each later page adds 18 cells, capped at every work but the top one; with 45
                // works the counts are 35, then 44, then 44.
                int expected = Math.min(all.size() - 1, 17 + 18 * page);
                loadMore(recommended.getView(), grid);
                // The page counter goes up as soon as load more starts, before its answer arrives.
                assertEquals(page, (int) ReflectionHelpers.getField(recommended, "page"));
                waitUntil(() -> grid.getAdapter().getCount() == expected);
            }
            waitUntil(() -> (int) ReflectionHelpers.getField(recommended, "page") == 2); // the empty page steps back
            List<String> shown = new ArrayList<>();
            shown.add(top(works, 0));
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                shown.add(((MusicUse) grid.getAdapter().getItem(i)).getName());
            }
            // The top work followed by the grid must repeat the server's order exactly, with no
            // work missing or shown twice.
            assertEquals(all, shown);
            assertEquals(View.VISIBLE, recommended.getView().findViewById(R.id.relative).getVisibility());
        }
    }

    /** Error answers to the lists' requests, here and on My works, leave the lists as they were. */
    @Test
    public void errorAnswersDoNotCrashTheWorksLists() throws Exception {
        MineSongActivity songs = open(1), lyrics = open(2);
        waitUntil(() -> top(songs, 0).equals("初恋") && top(lyrics, 0).equals("恋恋不忘"));
        // Called once both lists have loaded, so only the refreshes and MyWorkActivity's loads
        // meet the failing server.
        serverFails();
        swipe(tab(songs, 0).findViewById(R.id.refresh), 100, 700);
        swipe(tab(lyrics, 0).findViewById(R.id.refresh), 100, 700);
        start(MyWorkActivity.class, null); // its songs and lyrics tabs load at once
        // Two refreshes and MyWorkActivity's two tabs make four failed calls.
        waitFailed(4);
        // The failed refresh leaves the loaded top work in place.
        assertEquals("初恋", top(songs, 0));
    }

    /** A lyric without a cover, on top or on a recycled card, shows no other work's cover. */
    @Test
    public void lyricsWithoutACoverShowNoOtherCover() throws Exception {
        MineSongActivity lyrics = open(2);
        lyrics.findViewById(R.id.txtNew).performClick();
        ImageView top = tab(lyrics, 2).findViewById(R.id.imgBg);
        waitUntil(() -> top(lyrics, 2).equals("阿言") && top.getDrawable() != null);
        // Adds two lyrics newer than 阿言, so after the refresh one of them is on top.
        upload("lyric", "新词", 2);
        swipe(tab(lyrics, 2).findViewById(R.id.refresh), 100, 700);
        GridView grid = tab(lyrics, 2).findViewById(R.id.gridView);
        waitUntil(() -> top(lyrics, 2).startsWith("新词") && grid.getAdapter().getCount() == 4);
        // The new top lyric must clear the cover that 阿言 left on the top image.
        assertNull(top.getDrawable());
        View card = grid.getAdapter().getView(1, null, grid); // 阿言, with a cover
        ImageView cover = card.findViewById(R.id.imgIcon);
        waitUntil(() -> cover.getDrawable() != null);
        // Reuses 阿言's card for position 0, whose cover must then be cleared.
        grid.getAdapter().getView(0, card, grid); // the other new lyric
        assertNull(cover.getDrawable());
    }

    /** A finger pulling up at the end of the grid. */
    private static void loadMore(View tab, GridView grid) {
        // Where the grid sits inside a ScrollView, that view is scrolled to the bottom; otherwise
        // the grid selects its last cell.
        if (grid.getParent().getParent() instanceof ScrollView) {
            ((ScrollView) grid.getParent().getParent()).scrollTo(0, 1000000);
        } else {
            grid.setSelection(grid.getCount() - 1);
        }
        // Lets the scroll settle for 100 ms before the upward swipe from y 400 to y 100 on the
        // refresh layout.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        swipe(tab.findViewById(R.id.refresh), 400, 100);
    }
}
