package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitanix.mine.AppTest;
import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myfragment.DynamicFragment;
import com.mitanix.mine.myfragment.SignerFragment;
import com.mitanix.mine.service.DownloadService;

import mineserver.MineServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Singers tab, singer page, idol page, feed and my follows, on the replacement server. */
public class SingersAndFeedTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the popup window shown last. */
    private void choose(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The texts one view id shows in each row of a list or grid, as its adapter draws them. */
    private static String rows(AbsListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i == 0 ? "" : ",").append(text(list.getAdapter().getView(i, null, list), id));
        }
        return out.toString();
    }

    private Intent nextStarted(Class<? extends Activity> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger pulling the refresh layout down: it starts refreshing and calls its listener. */
    private static void pullDown(MaterialRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 20 + i * 30, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 320, 0));
        assertTrue(layout.isRefreshing());
    }

    /** The layout's load-more, as a finger pushing up at the end of its content starts it. */
    private static void loadMore(MaterialRefreshLayout layout) {
        ReflectionHelpers.<MaterialRefreshListener>getField(layout, "listener").onRefreshLoadMore(layout);
    }

    /** MainActivity with one bottom tab chosen; the tab's fragment. */
    private <T extends Fragment> T tab(int radio, Class<T> cls) {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(radio).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getName());
    }

    /** The singer page as the feed opens it ("singerId"), once the server's detail is shown. */
    private SignerActivity singer(int id, String nick) {
        SignerActivity page = start(SignerActivity.class, new Intent().putExtra("singerId", id));
        waitUntil(() -> text(page, R.id.txtTitle).equals(nick));
        settle(page); // the follow state the page asked for arrives
        return page;
    }

    private void follow(int id, String nick) {
        SignerActivity page = singer(id, nick);
        page.findViewById(R.id.btnAttention).performClick();
        waitUntil(() -> text(page, R.id.btnAttention).equals("已关注"));
    }

    // The Singer tab shows the hot singers, refreshes, and opens a singer page.
    @Test
    public void singersTabShowsSingersAndOpensTheirPages() {
        SignerFragment singers = tab(R.id.geshou, SignerFragment.class);
        View view = singers.getView();
        AbsListView grid = view.findViewById(R.id.gridViewTwo);
        waitUntil(() -> text(view, R.id.txtTypeOne).equals("周一鸣"));
        assertEquals("林小雨,陈北,angle", rows(grid, R.id.txtName));

        MaterialRefreshLayout refresh = view.findViewById(R.id.refresh);
        pullDown(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals("林小雨,陈北,angle", rows(grid, R.id.txtName));

        view.findViewById(R.id.relativeOne).performClick();
        assertEquals("周一鸣", nextStarted(SignerActivity.class).<MusicUse>getParcelableExtra("musicUse").getNick());
        grid.performItemClick(null, 1, 1);
        SignerActivity page = start(SignerActivity.class, nextStarted(SignerActivity.class));
        assertEquals("陈北", text(page, R.id.txtTitle));
        waitUntil(() -> text(page, R.id.txtFans).equals("76\n粉丝"));
    }

    /** 18 more singers on the server: 22 in all, a page of 18 and a page of 4. */
    private void moreSingers() {
        Map<Integer, JsonObject> users = ReflectionHelpers.getField(server, "users");
        for (int i = 1; i <= 18; i++) {
            JsonObject idol = users.get(4).deepCopy();
            idol.addProperty("id", 20 + i);
            users.put(20 + i, idol);
        }
    }

    // A load-more without a connection asks for the same page again once back on line.
    @Test
    public void singersTabAsksForAFailedPageAgain() {
        moreSingers();
        View view = tab(R.id.geshou, SignerFragment.class).getView();
        AbsListView three = view.findViewById(R.id.gridViewThree);
        waitUntil(() -> three.getAdapter().getCount() == 9);
        MaterialRefreshLayout refresh = view.findViewById(R.id.refresh);
        server.stop();
        loadMore(refresh);
        waitUntil(() -> "访问失败".equals(ShadowToast.getTextOfLatestToast()));
        server = MineServer.start(0);
        moreSingers();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        loadMore(refresh);
        waitUntil(() -> three.getAdapter().getCount() == 13);
    }

    // The singer page shows the profile and the works of one kind, chosen in the filter.
    @Test
    public void singerPageFiltersWorksByKind() {
        SignerActivity page = singer(1, "周一鸣");
        assertEquals("3\n作品", text(page, R.id.txtWork));
        assertEquals("120\n粉丝", text(page, R.id.txtFans));
        AbsListView grid = page.findViewById(R.id.gridView);
        waitUntil(() -> rows(grid, R.id.txtTitle).equals("初恋"));

        int[] kinds = {R.id.txtLyric, R.id.txtMusic, R.id.txtMelody};
        String[] shown = {"阿言", "初恋", "清晨"};
        for (int i = 0; i < kinds.length; i++) {
            page.findViewById(R.id.txtRight).performClick();
            choose(kinds[i]);
            String title = shown[i];
            waitUntil(() -> rows(grid, R.id.txtTitle).equals(title));
        }
        // A pull to refresh keeps the chosen kind.
        MaterialRefreshLayout refresh = page.findViewById(R.id.refresh);
        pullDown(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals("清晨", rows(grid, R.id.txtTitle));

        grid.performItemClick(null, 0, 0);
        Intent song = nextStarted(SongDetActivity.class);
        assertEquals("melody", song.getStringExtra("type"));
        assertEquals(301, song.<MusicUse>getParcelableExtra("geInfo").getId());
    }

    // Load-more appends the next page of works; each singer page keeps its own kind; without
    // a connection a pull down's spinner stops.
    @Test
    public void singerWorksPageOnAndEachPageKeepsItsKind() throws Exception {
        upload("music", "新歌", 20); // the member's 20 songs: a page of 18 and one of 2
        SignerActivity mine = singer(10, "小明");
        AbsListView grid = mine.findViewById(R.id.gridView);
        MaterialRefreshLayout refresh = mine.findViewById(R.id.refresh);
        waitUntil(() -> grid.getAdapter().getCount() == 18);
        loadMore(refresh);
        waitUntil(() -> grid.getAdapter().getCount() == 20);
        loadMore(refresh); // the third page is empty
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(20, grid.getAdapter().getCount());
        // lyrics chosen before the answer to a load-more of songs: the member has none
        loadMore(refresh);
        mine.findViewById(R.id.txtRight).performClick();
        choose(R.id.txtLyric);
        waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getCount());

        // a singer page asks for lyrics before its songs arrive, and another singer page opens
        SignerActivity other = start(SignerActivity.class, new Intent().putExtra("singerId", 1));
        other.findViewById(R.id.txtRight).performClick();
        choose(R.id.txtLyric);
        singer(2, "林小雨");
        AbsListView lyrics = other.findViewById(R.id.gridView);
        waitUntil(() -> rows(lyrics, R.id.txtTitle).equals("阿言"));

        server.stop(); // no connection
        pullDown(refresh);
        waitUntil(() -> !refresh.isRefreshing());
    }

    // Follow then unfollow; the button follows the server's answers, and the page,
    // opened again, shows the fans the server counts.
    @Test
    public void followThenUnfollowShowsAsTheServerRecordsIt() {
        logIn(PHONE, PASSWORD);
        SignerActivity page = singer(2, "林小雨");
        waitUntil(() -> text(page, R.id.btnAttention).equals("+关注"));
        String following = text(page, R.id.txtAttention);
        page.findViewById(R.id.btnAttention).performClick();
        waitUntil(() -> text(page, R.id.btnAttention).equals("已关注"));
        assertEquals("99\n粉丝", text(page, R.id.txtFans));
        assertEquals(following, text(page, R.id.txtAttention));
        SignerActivity again = singer(2, "林小雨");
        waitUntil(() -> text(again, R.id.btnAttention).equals("已关注"));
        assertEquals("99\n粉丝", text(again, R.id.txtFans));

        again.findViewById(R.id.btnAttention).performClick();
        waitUntil(() -> !text(again, R.id.btnAttention).equals("已关注"));
        assertEquals("98\n粉丝", text(again, R.id.txtFans));
        SignerActivity third = singer(2, "林小雨");
        waitUntil(() -> text(third, R.id.txtFans).equals("98\n粉丝"));
        assertEquals("+关注", text(third, R.id.btnAttention));
    }

    // The singer page: error answers to the detail, the follow state and a follow are told as failures.
    @Test
    public void errorAnswersDontCrashTheSingerPage() throws Exception {
        logIn(PHONE, PASSWORD);
        serverFails();
        SignerActivity page = start(SignerActivity.class, new Intent().putExtra("singerId", 2));
        waitFailed(3);
        assertEquals("歌手", text(page, R.id.txtTitle));
        page.findViewById(R.id.btnAttention).performClick();
        waitUntil(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    // The idol page of a followed idol, opened as the melody and lyric pages do ("idol_id").
    @Test
    public void idolPageShowsProfileFollowStateAndFilteredWorks() {
        logIn(PHONE, PASSWORD);
        follow(2, "林小雨");
        PersonCoreActivity page = start(PersonCoreActivity.class, new Intent().putExtra("idol_id", "2"));
        RecyclerView works = page.findViewById(R.id.recycler_view);
        waitUntil(() -> text(page, R.id.tv_username).equals("林小雨") && works.getAdapter().getItemCount() == 2
                && works.findViewHolderForAdapterPosition(0) != null
                && text(works.findViewHolderForAdapterPosition(0).itemView, R.id.tv_follow_add).equals("已关注"));
        View head = works.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("99", text(head, R.id.tv_fans_num));
        assertEquals("1首歌", text(head, R.id.tv_music_num));
        works.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic).performClick();
        Intent music = nextStarted(MusicActivity.class);
        assertEquals("想你成一片海", music.<MusicUse>getParcelableExtra("parcels").getName());
        assertEquals(0, music.getIntExtra("type", -1));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        page.findViewById(R.id.tv_screen).performClick();
        choose(R.id.tv_word);
        waitUntil(() -> works.findViewHolderForAdapterPosition(0) != null
                && text(works.findViewHolderForAdapterPosition(0).itemView, R.id.tv_music_num).equals("1个词")
                && works.findViewHolderForAdapterPosition(1) != null);
        works.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic).performClick();
        assertEquals("恋恋不忘", nextStarted(CiActivity.class).<MusicUse>getParcelableExtra("id").getName());
    }

    // Error answers leave the idol page empty; a work tapped before the idol info has come opens nothing yet.
    @Test
    public void idolPageBearsErrorAnswers() throws Exception {
        serverFails();
        PersonCoreActivity page = start(PersonCoreActivity.class, new Intent().putExtra("idol_id", "2"));
        waitFailed(3);
        page.onItemMusicClick(new Gson().fromJson("{\"name\":\"想你成一片海\"}", MusicUse.class));
        page.onItemMelodyClick(new Gson().fromJson("{\"name\":\"清晨\"}", MusicUse.class));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    // The feed shows a new follow first; it opens the singer page, work rows the song page.
    @Test
    public void feedShowsFollowsAndOpensSingerAndSongPages() {
        logIn(PHONE, PASSWORD);
        follow(4, "angle");
        DynamicFragment feed = tab(R.id.dynamic, DynamicFragment.class);
        AbsListView list = feed.getView().findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        int count = list.getAdapter().getCount();
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("关注用户", text(first, R.id.txtSubInfo));
        assertEquals("小明", text(first, R.id.txtNickName));
        assertEquals("angle", text(first, R.id.txtName));

        MaterialRefreshLayout refresh = feed.getView().findViewById(R.id.refresh);
        pullDown(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(count, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        SignerActivity page = start(SignerActivity.class, nextStarted(SignerActivity.class));
        waitUntil(() -> text(page, R.id.txtTitle).equals("angle") && text(page, R.id.btnAttention).equals("已关注"));
        assertEquals("46\n粉丝", text(page, R.id.txtFans));

        list.performItemClick(null, 1, 1);
        Intent song = nextStarted(SongDetActivity.class);
        assertEquals("melody", song.getStringExtra("type"));
        assertEquals(303, song.getIntExtra("workId", 0));
    }

    // My follows list the singers the server records, newest first, and open their pages;
    // AttentionActivity asks with the stored token too.
    @Test
    public void myFollowsListFollowedSingers() {
        MyAttentionActivity none = start(MyAttentionActivity.class, null);
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((AbsListView) none.findViewById(R.id.gridView)).getAdapter().getCount());

        logIn(PHONE, PASSWORD);
        follow(2, "林小雨");
        follow(1, "周一鸣");
        MyAttentionActivity mine = start(MyAttentionActivity.class, null);
        AbsListView grid = mine.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("周一鸣,林小雨", rows(grid, R.id.txtTitle));
        grid.performItemClick(null, 1, 1);
        SignerActivity page = start(SignerActivity.class, nextStarted(SignerActivity.class));
        waitUntil(() -> text(page, R.id.txtTitle).equals("林小雨") && text(page, R.id.btnAttention).equals("已关注"));

        AttentionActivity attention = start(AttentionActivity.class, null);
        AbsListView cells = attention.findViewById(R.id.gridView);
        waitUntil(() -> cells.getAdapter().getCount() == 2);
        assertEquals("周一鸣,林小雨", rows(cells, R.id.txtName));
    }
}
