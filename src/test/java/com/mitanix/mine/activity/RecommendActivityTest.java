/*
 * Drives the recommend screen, the full activity list and the activity page under Robolectric,
 * checking which screen each tap asks for and which extras it carries. Each test waits for the
 * lists to draw their rows before tapping, then reads the intent the tap started. One test makes
 * the server fail and checks that both screens stay empty and show the failure toast.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanix.mine.HomeJobTest;
import com.mitanix.mine.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecommendActivityTest extends HomeJobTest {
    private static final String PAGE = "http://203.0.113.10:8080/files/page.html";

    /**
     * Clicks row i, passing i as both position and id, and returns the intent that click started;
     * the row must already be drawn, because getChildAt only sees laid-out children.
     */
    private Intent tap(ListView list, int i) {
        list.performItemClick(list.getChildAt(i), i, i);
        return next();
    }

    @Test
    public void recommendListsAlbumsAndTopActivitiesAndAllActivitiesOpenTheirPages() {
        RecommendActivity recommend = start(RecommendActivity.class, null);
        ListView albums = recommend.findViewById(R.id.listView_songmenu), top = recommend.findViewById(R.id.listView_activity);
        // Both adapters fill asynchronously, so the child views read below exist only once six
        // album rows and two activity rows are drawn.
        waitUntil(() -> albums.getChildCount() == 6 && top.getChildCount() == 2);
        assertEquals(Arrays.asList("夏日写词大赛", "原创旋律征集"), texts(top));
        assertEquals("3首歌", ((TextView) albums.getChildAt(2).findViewById(R.id.txtCount)).getText().toString());

        Intent album = tap(albums, 2);
        assertEquals(SongListActivity.class.getName(), album.getComponent().getClassName());
        // Position 2 sends id 3, so the extra is the album's own id, not the tapped index.
        assertEquals(3, album.getIntExtra("id", 0));
        Intent page = tap(top, 1);
        assertEquals(ActivityDetActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("url"));

        // Under Robolectric a started activity is only recorded, so the test starts the full list
        // itself with the same intent.
        Intent more = click(recommend.findViewById(R.id.txtMore));
        assertEquals(RecommenListActivity.class.getName(), more.getComponent().getClassName());
        ListView all = start(RecommenListActivity.class, more).findViewById(R.id.listView);
        waitUntil(() -> all.getChildCount() == 3);
        assertEquals(Arrays.asList("夏日写词大赛", "原创旋律征集", "校园歌手投票"), texts(all));
        page = tap(all, 2);
        assertEquals(ActivityDetActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("url"));
        // Besides the page url, a row from the full list also passes its title as the description
        // extra.
        assertEquals("校园歌手投票", page.getStringExtra("description"));
    }

    @Test
    public void errorAnswersLeaveTheListsEmpty() throws Exception {
        serverFails();
        RecommendActivity recommend = start(RecommendActivity.class, null);
        RecommenListActivity all = start(RecommenListActivity.class, null);
        // Three requests from the two screens must fail before the toast and the empty lists are
        // checked.
        waitFailed(3);
        assertEquals("访问失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) recommend.findViewById(R.id.listView_songmenu)).getCount());
        assertEquals(0, ((ListView) all.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void activityPageLoadsItsUrl() {
        // The page takes the url from the extra; the WebView shadow records the last url loaded.
        ActivityDetActivity page = start(ActivityDetActivity.class, new Intent().putExtra("url", PAGE).putExtra("description", "校园歌手投票"));
        assertEquals("活动详情", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
