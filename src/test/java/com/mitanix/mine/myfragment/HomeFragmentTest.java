/*
 * Tests of the main screen's find and channel tabs, run against the test server. On the find tab,
 * the ad pager, the three grids and the shortcuts each open the expected screen with the expected
 * extras; the song grid pages by 18 on pull-up and starts over on pull-down. On the channel tab,
 * sub-category cells open song lists. The last test adds channels to the running server's seed
 * JSON, then stops and restarts the server to check that a failed load-more can be retried and
 * that leaving during a request does not throw.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.HomeJobTest;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.MainActivity;
import com.mitanix.mine.activity.MineSongActivity;
import com.mitanix.mine.activity.RecommendActivity;
import com.mitanix.mine.activity.SignerActivity;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.activity.SongListActivity;
import com.mitanix.mine.activity.WebActivity;
import com.mitanix.mine.entity.MusicUse;

import mineserver.MineServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends HomeJobTest {

    /**
     * Reads the title of each grid cell that is laid out, in order; only children are counted, so
     * every cell must be laid out.
     */
    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return out;
    }

    /**
     * Clicks cell i with its position as its id and returns the intent that was started next.
     */
    private Intent tap(GridView grid, int i) {
        grid.performItemClick(grid.getChildAt(i), i, i);
        return next();
    }

    @Test
    public void findShowsAdsSingersAndSongsAndOpensEach() {
        MainActivity main = start(MainActivity.class, null);
        View find = main.findViewById(R.id.frame_find);
        GridView hot = find.findViewById(R.id.gridHot), sole = find.findViewById(R.id.gridSole), all = find.findViewById(R.id.gridAllSong);
        ViewPager ads = find.findViewById(R.id.autoViewPager);
        // Each grid must show four cells and the ad pager three pages before anything is read.
        waitUntil(() -> hot.getChildCount() == 4 && sole.getChildCount() == 4 && all.getChildCount() == 4 && ads.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("周一鸣", "林小雨", "陈北", "angle"), titles(hot));
        assertEquals(Arrays.asList("初恋", "想你成一片海", "听见", "love"), titles(sole));
        assertEquals(Arrays.asList("love", "听见", "初恋", "想你成一片海"), titles(all));

        // every ad page opens what its ref_type names
        ads.setCurrentItem(1);
        // The map is keyed by target class, so the three ad children must open three different
        // screens.
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < ads.getChildCount(); i++) {
            Intent intent = click(ads.getChildAt(i));
            opened.put(intent.getComponent().getClassName(), intent);
        }
        assertEquals(3, opened.size());
        // The singer id, the work id, and the url and description come from the ads' own data.
        assertEquals(1, opened.get(SignerActivity.class.getName()).getIntExtra("singerId", 0));
        assertEquals(101, opened.get(SongDetActivity.class.getName()).getIntExtra("workId", 0));
        assertEquals("http://203.0.113.10:8080/files/page.html", opened.get(WebActivity.class.getName()).getStringExtra("url"));
        assertEquals("活动说明", opened.get(WebActivity.class.getName()).getStringExtra("description"));

        // Position 1 in the hot grid carries its singer as a whole MusicUse.
        Intent singer = tap(hot, 1);
        assertEquals(SignerActivity.class.getName(), singer.getComponent().getClassName());
        assertEquals("林小雨", ((MusicUse) singer.getParcelableExtra("musicUse")).getNick());
        Intent song = tap(sole, 0);
        assertEquals(SongDetActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(102, ((MusicUse) song.getParcelableExtra("geInfo")).getId());
        // The fourth all-songs cell opens work 101, and the shared play list then starts with work
        // 101.
        song = tap(all, 3);
        assertEquals(101, ((MusicUse) song.getParcelableExtra("geInfo")).getId());
        assertEquals(101, BaseApplication.geInfoList.get(0).getId());
        // More beside the song grid opens the detail with all four songs as its list.
        song = click(find.findViewById(R.id.txtMoreWhole));
        assertEquals(SongDetActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(4, song.getParcelableArrayListExtra("geInfoList").size());

        // the shortcuts
        assertEquals(RecommendActivity.class.getName(), click(find.findViewById(R.id.txtRecommend)).getComponent().getClassName());
        // The three work shortcuts open the same screen and are told apart by from values 1, 2 and
        // 3, in this order.
        int[] from = {R.id.txtVocie, R.id.txtWord, R.id.txtMusic};
        for (int i = 0; i < 3; i++) {
            Intent works = click(find.findViewById(from[i]));
            assertEquals(MineSongActivity.class.getName(), works.getComponent().getClassName());
            assertEquals(i + 1, works.getIntExtra("from", 0));
        }
        // "more" beside the hot singers switches to the Singer tab
        find.findViewById(R.id.txtMoreHot).performClick();
        waitUntil(() -> ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem() == 1);
    }

    @Test
    public void findLoadsTheNextPageOfSongsAndRefreshStartsOver() throws Exception {
        // 20 more songs on the server: 24 in all, two pages of 18
        upload("music", "新歌", 20);
        MainActivity main = start(MainActivity.class, null);
        View find = main.findViewById(R.id.frame_find);
        GridView all = find.findViewById(R.id.gridAllSong), hot = find.findViewById(R.id.gridHot), sole = find.findViewById(R.id.gridSole);
        ViewGroup refresh = find.findViewById(R.id.refresh);
        // With more songs on the server, the sole grid shows 6 and the all grid shows its first
        // 18.
        waitUntil(() -> all.getChildCount() == 18 && hot.getChildCount() == 4 && sole.getChildCount() == 6);
        List<String> first = titles(all);

        // The grid's grandparent is the ScrollView; at the bottom, the upward swipe is read as
        // load-more.
        ScrollView scroll = (ScrollView) all.getParent().getParent();
        scroll.scrollTo(0, 100000);
        swipe(refresh, 400, 100);
        waitUntil(() -> all.getChildCount() == 24);
        List<String> both = titles(all);
        // Page two adds 6 after the unchanged first 18 and ends with the three original songs in
        // this order.
        assertEquals(first, both.subList(0, 18));
        assertEquals(Arrays.asList("听见", "初恋", "想你成一片海"), both.subList(21, 24));

        scroll.scrollTo(0, 0);
        // At the top, a downward swipe refreshes, and the grid drops back to the same first 18.
        swipe(refresh, 100, 700);
        waitUntil(() -> all.getChildCount() == 18);
        assertEquals(first, titles(all));
    }

    @Test
    public void channelsListTheirSubCategoriesAndACellOpensItsSongs() {
        MainActivity main = start(MainActivity.class, null);
        // The channel tab loads its categories on selection, so linearAll may not exist before
        // then.
        main.findViewById(R.id.radioChannel).performClick();
        View channels = main.findViewById(R.id.frame_channel);
        waitUntil(() -> channels.getVisibility() == View.VISIBLE && channels.findViewById(R.id.linearAll) != null
                && ((ViewGroup) channels.findViewById(R.id.linearAll)).getChildCount() == 3);
        List<String> shown = texts(channels.findViewById(R.id.linearAll));
        // The group names and their sub-categories all appear as text.
        assertTrue(shown.containsAll(Arrays.asList("风格", "流行", "说唱", "心情", "伤感", "场景", "咖啡馆", "婚礼")));

        // A sub-category cell opens the song list with its name as the type extra.
        Intent top = click(withText(channels, "摇滚"));
        assertEquals(SongListActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("摇滚", top.getStringExtra("type"));
        assertEquals("婚礼", click(withText(channels, "婚礼")).getStringExtra("type"));

        SongListActivity list = start(SongListActivity.class, top);
        ListView songs = list.findViewById(R.id.listView);
        // That type lists one song.
        waitUntil(() -> songs.getChildCount() == 1);
        assertTrue(texts(songs).contains("听见"));
    }

    /** 18 more channels on the server: a page of 18 and a page of 3. */
    private void moreChannels() {
        // Appends 18 renamed deep copies of the first channel to the server's seed by reflection;
        // with the original three, this makes pages of 18 and 3.
        JsonArray channels = ReflectionHelpers.<JsonObject>getField(server, "seed").getAsJsonArray("channels");
        for (int i = 1; i <= 18; i++) {
            JsonObject channel = channels.get(0).getAsJsonObject().deepCopy();
            channel.addProperty("name", "频道" + i);
            channels.add(channel);
        }
    }

    @Test
    public void channelsStopTheirSpinnerAndAskForAFailedPageAgain() {
        moreChannels();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.radioChannel).performClick();
        View frame = controller.get().findViewById(R.id.frame_channel);
        // The first page holds 18 channels.
        waitUntil(() -> frame.findViewById(R.id.linearAll) != null && ((ViewGroup) frame.findViewById(R.id.linearAll)).getChildCount() == 18);
        ViewGroup all = frame.findViewById(R.id.linearAll);
        MaterialRefreshLayout refresh = frame.findViewById(R.id.refresh);

        // no connection: the pull down's spinner stops, and a load-more fails
        server.stop();
        swipe(refresh, 100, 700);
        // The pull-down's spinner must stop even though the request fails.
        waitUntil(() -> !refresh.isRefreshing());
        int toasts = ShadowToast.shownToastCount();
        ((ScrollView) all.getParent()).scrollTo(0, 100000);
        swipe(refresh, 400, 100);
        // The failed load-more shows a toast.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // back on line, the next load-more brings the second page
        server = MineServer.start(0);
        moreChannels();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        swipe(refresh, 400, 100);
        // The retried load-more brings the second page of 3, making 21 in all.
        waitUntil(() -> all.getChildCount() == 21);

        // the user leaves before the answer to a load-more
        ((ScrollView) all.getParent()).scrollTo(0, 100000);
        // Idling the main looper lets the scroll take effect before the swipe.
        ShadowLooper.idleMainLooper();
        swipe(refresh, 400, 100);
        // The screen is destroyed right after the swipe, so the answer arrives afterwards; the
        // one-second wait gives it time, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
