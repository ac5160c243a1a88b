/*
 * Covers searching from the Home tab's title bar to the tabbed results, the stored search history,
 * and failed or empty searches. A query is typed into the box and submitted with the keyboard's
 * done action, and the test reads the intent this starts, then starts the results screen itself
 * with it. History is kept in preferences under the key "hirstory", so a new search screen shows
 * what earlier ones saved or deleted. Results come from the test server; one test makes it fail
 * and checks the toast and the empty songs tab.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.mitanix.mine.HomeJobTest;
import com.mitanix.mine.R;
import com.mitanix.mine.MyView.tagview.TagCloudLayout;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myfragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends HomeJobTest {

    /** Types into the screen's search box and presses the keyboard's search key. */
    private Intent search(android.app.Activity screen, String text) {
        EditText box = screen.findViewById(R.id.editInput);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return next();
    }

    /** The host's part: the results screen closes and hands its result back to the search screen. */
    private void closeResults(SearchActivity search, Intent request, SearchDetialActivity results) {
        // Robolectric does not pass results between activities, so the results screen's code and
        // data are delivered to the search screen with the original request.
        results.finish();
        shadowOf(search).receiveResult(request, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
    }

    private static View tab(SearchDetialActivity results, int i) {
        ViewPager pager = results.findViewById(R.id.viewPager);
        // Tab indexes as the tests use them: 0 all, 1 songs, 2 lyrics, 4 singers.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static int rows(SearchDetialActivity results, int i) {
        // Counts drawn children, so it stays 0 until the tab's list has laid out its rows.
        return ((ListView) tab(results, i).findViewById(R.id.listView)).getChildCount();
    }

    @Test
    public void searchShowsHotTagsAndResultsInTabs() {
        // the Home tab's title bar opens it
        MainActivity main = start(MainActivity.class, null);
        Fragment home = null;
        // Keeps the last HomeFragment in the manager's list; if there is none, home stays null and
        // the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            home = f instanceof HomeFragment ? f : home;
        }
        View icon = home.getView().findViewById(R.id.imgSearch);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(SearchActivity.class.getName(), click(icon).getComponent().getClassName());
        SearchActivity search = start(SearchActivity.class, null);
        TagCloudLayout tags = search.findViewById(R.id.tagView);
        // Nine hot tags are shown; tapping one searches its text as the keywords extra.
        assertEquals(9, tags.getChildCount());
        Intent tag = click(withText(tags, "love"));
        assertEquals(SearchDetialActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("love", tag.getStringExtra("keywords"));

        SearchDetialActivity results = start(SearchDetialActivity.class, search(search, "你"));
        // songs 103 and 101, lyrics 202 and 201, no melody, the singer 林小雨
        waitUntil(() -> rows(results, 1) == 2 && rows(results, 2) == 2 && rows(results, 4) == 1);
        View all = tab(results, 0);
        // A kind with no results, here the melody one, gets no entry in the all tab.
        assertNull(withText(all, "曲子"));
        ListView users = tab(results, 4).findViewById(R.id.listView);
        assertEquals(Arrays.asList("林小雨", "播放0", "收藏0"), texts(users.getChildAt(0)));

        // a type in "all" switches to its tab
        withText(all, "歌词").performClick();
        ViewPager pager = results.findViewById(R.id.viewPager);
        // The pager switch is awaited, because it is not complete when the click returns.
        waitUntil(() -> pager.getCurrentItem() == 2);

        ListView songs = tab(results, 1).findViewById(R.id.listView);
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        Intent song = next();
        assertEquals(SongDetActivity.class.getName(), song.getComponent().getClassName());
        // The first song row is 103, matching the server's order of 103 before 101.
        assertEquals(103, ((MusicUse) song.getParcelableExtra("geInfo")).getId());
        users.performItemClick(users.getChildAt(0), 0, 0);
        Intent singer = next();
        assertEquals(SignerActivity.class.getName(), singer.getComponent().getClassName());
        assertEquals("林小雨", ((MusicUse) singer.getParcelableExtra("musicUse")).getNick());
    }

    @Test
    public void historyKeepsEachSearchNewestFirstAndDeletesEntries() {
        SearchActivity search = start(SearchActivity.class, null);
        Intent request = search(search, "风");
        SearchDetialActivity results = start(SearchDetialActivity.class, request);
        // a search from the results screen is kept too
        assertEquals("风大", search(results, "风大").getStringExtra("keywords"));
        closeResults(search, request, results);
        ListView history = search.findViewById(R.id.listHoristory);
        waitUntil(() -> history.getChildCount() == 2);
        assertEquals(Arrays.asList("风大", "风"), texts(history));

        // the deleted word is also part of the word that stays
        history.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        waitUntil(() -> history.getChildCount() == 1);
        // Deleting an entry removes only that whole entry, not every entry containing the word.
        assertEquals(Collections.singletonList("风大"), texts(history));
        // A new search screen reads history from preferences, so this shows the deletion was
        // saved.
        ListView kept = start(SearchActivity.class, null).findViewById(R.id.listHoristory);
        assertEquals(Collections.singletonList("风大"), texts(kept));

        kept.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        waitUntil(() -> kept.getChildCount() == 0);
        ListView none = start(SearchActivity.class, null).findViewById(R.id.listHoristory);
        assertEquals(0, none.getChildCount());
    }

    @Test
    public void anErrorAnswerShowsTheSearchFailed() throws Exception {
        serverFails();
        SearchDetialActivity results = start(SearchDetialActivity.class, new Intent().putExtra("keywords", "你"));
        // One failed request is enough for the results screen to show its failure toast.
        waitFailed(1);
        assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(results, 1));
    }

    @Test
    public void anEmptySearchBoxIsRefused() {
        SearchActivity search = start(SearchActivity.class, null);
        // Whitespace counts as empty: no screen starts, a prompt toast shows and nothing is
        // written to history.
        assertNull(search(search, "  "));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(PreferencesUtils.getString(search, "hirstory"));

        SearchDetialActivity results = start(SearchDetialActivity.class, new Intent().putExtra("keywords", "你"));
        // Clears the earlier toast, so the check below sees the one the results screen shows.
        ShadowToast.reset();
        assertNull(search(results, ""));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(PreferencesUtils.getString(search, "hirstory"));
    }
}
