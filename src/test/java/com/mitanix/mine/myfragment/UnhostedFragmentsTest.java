/*
 * Robolectric tests of fragments that no screen in the app hosts, together with GeDanActivity,
 * which FirstFrgment's album tiles open. host() builds a new plain FragmentActivity for each
 * fragment, commits the fragment at once and returns the fragment's view. The tests then wait on
 * the inherited server's answers and read the shown texts with texts() and rows(). next() reads
 * the activity started by the latest host. Some tests change the server's data through reflection
 * before the fragment asks for it. One test stops and restarts the server to cover offline
 * requests and a screen that is destroyed before its answer arrives.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitanix.mine.AppTest;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.FeedbackActivity;
import com.mitanix.mine.activity.GeDanActivity;
import com.mitanix.mine.activity.MusicActivity;
import com.mitanix.mine.activity.MyCoreActivity;
import com.mitanix.mine.activity.PersonCoreActivity;
import com.mitanix.mine.activity.SplashActivity;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.service.DownloadService;

import mineserver.MineServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fragments no screen hosts (and GeDanActivity, which FirstFrgment's tiles open): each fragment hosted by a plain FragmentActivity. */
public class UnhostedFragmentsTest extends AppTest {
    /**
     * Replaced on each host() call, so next() only sees intents started from the most recently
     * hosted fragment.
     */
    private FragmentActivity host;

    /**
     * commitNow adds the fragment synchronously, so getView() is non-null on return instead of
     * after a later looper pass.
     */
    private View host(Fragment fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The texts of the views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        // Depth-first and pre-order: root is checked before its children, so the texts come out in
        // layout order. Any TextView subclass with the id counts. With id View.NO_ID, every such
        // view that has no id matches.
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The texts with this id in every row of the list, shown or scrolled off. */
    public static List<String> rows(AdapterView<?> list, int id) {
        // getView(i, null, list) inflates a fresh row for each position, so rows scrolled off
        // screen count too. A list with no adapter yet gives an empty list, which lets the waits
        // poll before data arrives.
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    /**
     * Output is grouped by id, not by layout: for ids {a, b}, all of a's texts come before any of
     * b's, so each tile id yields one name in the order of the array.
     */
    private static List<String> texts(View root, int[] ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.addAll(texts(root, id));
        }
        return out;
    }

    /**
     * Returns null when nothing was started, as the login-routing checks expect.
     */
    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void firstShowsLatestSongsAndAlbumTilesThatOpenTheAlbum() {
        View first = host(new FirstFrgment());
        AdapterView<?> songs = first.findViewById(R.id.musiclist);
        // Also waits for the first album tile's image to load, because tapping a tile before its
        // album arrives opens nothing (see the error-answer test).
        waitUntil(() -> rows(songs, R.id.songname_left).size() == 4 && first.findViewById(R.id.singmenu_one) != null
                && ((ImageView) first.findViewById(R.id.singmenu_one)).getDrawable() != null);
        assertEquals(Arrays.asList("love", "听见", "初恋", "想你成一片海"), rows(songs, R.id.songname_left));
        // the banner: a page for each of the server's ads
        ViewPager banner = (ViewPager) ((ViewGroup) first.findViewById(R.id.header)).getChildAt(0);
        // Three pages means one banner page for each of the server's three ads.
        waitUntil(() -> banner.getAdapter().getCount() == 3);

        first.findViewById(R.id.singmenu_one).performClick();
        Intent album = next();
        assertEquals(GeDanActivity.class.getName(), album.getComponent().getClassName());
        GeDanActivity gedan = start(GeDanActivity.class, album);
        View list = gedan.findViewById(R.id.listView);
        waitUntil(() -> texts(list, R.id.songname_left).size() == 2);
        assertEquals("2首", ((TextView) gedan.findViewById(R.id.txtTracks)).getText().toString());
        assertEquals(Arrays.asList("想你成一片海", "初恋"), texts(list, R.id.songname_left));

        // a song of the album is downloaded and played
        ((AdapterView<?>) list).getChildAt(1).findViewById(R.id.image_left).performClick();
        // The download is started as a service on the application, while MusicActivity is started
        // from GeDanActivity itself.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("初恋.mp3", download.getStringExtra("musicname"));
        Intent play = shadowOf(gedan).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), play.getComponent().getClassName());
        // The parcel is the second row's song, so its id, 102, belongs to 初恋.
        assertEquals(102, ((MusicUse) play.getParcelableExtra("parcels")).getId());
    }

    @Test
    public void secondThirdAndChannelShowSingersWorksAndChannels() {
        View second = host(new SecondFragment());
        waitUntil(() -> texts(second, R.id.idol_name).size() == 4);
        assertEquals(Arrays.asList("周一鸣", "林小雨", "陈北", "angle"), texts(second, R.id.idol_name));
        second.findViewById(R.id.ll_idol).performClick();
        Intent idol = next();
        assertEquals(PersonCoreActivity.class.getName(), idol.getComponent().getClassName());
        // idol_id travels as a String extra, so the first singer's id is compared as "1".
        assertEquals("1", idol.getStringExtra("idol_id"));

        View third = host(new ThirdFragment());
        waitUntil(() -> texts(third.findViewById(R.id.qu), R.id.qu_name).size() == 3);
        assertEquals(Arrays.asList("星河", "海风", "清晨"), texts(third.findViewById(R.id.qu), R.id.qu_name));
        // findViewById returns the first qu_item, the tile of 星河, which the service and activity
        // checks below confirm.
        third.findViewById(R.id.qu_item).performClick();
        assertEquals("星河.mp3", shadowOf(app).getNextStartedService().getStringExtra("musicname"));
        Intent melody = next();
        assertEquals(MusicActivity.class.getName(), melody.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing type extra fails the check rather than
        // passing.
        assertEquals(1, melody.getIntExtra("type", 0));
        // Robolectric's TabHost stand-in switches no content, so the 词 grid is read through its adapter
        AdapterView<?> ci = third.findViewById(R.id.ci);
        waitUntil(() -> rows(ci, R.id.ci_name).size() == 3);
        assertEquals(Arrays.asList("周一鸣", "林小雨", "陈北"), rows(ci, R.id.ci_name));

        View channels = host(new ChannelFragment());
        waitUntil(() -> texts(channels, R.id.txtFirst).size() == 3);
        assertEquals(Arrays.asList("风格", "心情", "场景"), texts(channels, R.id.txtFirst));
        // With View.NO_ID, texts() collects the id-less sub-category cells. 伤感 plus three empty
        // cells fill one row of four, and 咖啡馆 and 婚礼 plus two empty cells fill the next.
        assertEquals(Arrays.asList("流行", "快乐", "夜晚"), texts(channels, R.id.txt11));
        // past the first six, sub categories fill rows of four cells
        assertEquals(Arrays.asList("伤感", "", "", "", "咖啡馆", "婚礼", "", ""), texts(channels, View.NO_ID));
    }

    @Test
    public void fourthRoutesByLoginAndSingerDynamicAndMyWorkShowTheirLists() throws Exception {
        View fourth = host(new FourthFragment());
        fourth.findViewById(R.id.fourth_one).performClick();
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        fourth.findViewById(R.id.guanzhu_event).performClick();
        assertNotNull(shadowOf(app).getLatestPopupWindow());
        assertNull(next());
        fourth.findViewById(R.id.fourth_three).performClick();
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
        fourth.findViewById(R.id.invite_friend).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());

        // four singers a page; "change" shows the next four (four more on the server)
        Map<Integer, JsonObject> users = ReflectionHelpers.getField(server, "users");
        // The new singers go into the running server's users map while this block holds the
        // server's monitor. Each copies user 4 and gets id 21 to 24, nick 新人1 to 新人4 and
        // fans_count 4, 3, 2, 1.
        synchronized (server) {
            for (int i = 1; i <= 4; i++) {
                JsonObject idol = users.get(4).deepCopy();
                idol.addProperty("id", 20 + i);
                idol.addProperty("nick", "新人" + i);
                idol.addProperty("fans_count", 5 - i);
                users.put(20 + i, idol);
            }
        }
        List<String> names = Arrays.asList("周一鸣", "林小雨", "陈北", "angle");
        int[] tiles = {R.id.idolname_one, R.id.idolname_two, R.id.idolname_three, R.id.idolname_four};
        // The first page must still be the four original singers before change is clicked.
        waitUntil(() -> names.equals(texts(fourth, tiles)));
        fourth.findViewById(R.id.forth_two).performClick();
        // The second tile opens its singer's core page with idol_id "2".
        assertEquals("2", next().getStringExtra("idol_id"));
        fourth.findViewById(R.id.change).performClick();
        waitUntil(() -> Arrays.asList("新人1", "新人2", "新人3", "新人4").equals(texts(fourth, tiles)));
        fourth.findViewById(R.id.forth_one).performClick();
        // After change, the first tile belongs to 新人1, whose id is 21.
        assertEquals("21", next().getStringExtra("idol_id"));

        // From here the member is logged in, so a FourthFragment hosted now shows member data and
        // routes to MyCoreActivity instead of SplashActivity.
        logIn(PHONE, PASSWORD);
        View dynamic = host(new SignerDynamicFragment());
        waitUntil(() -> texts(dynamic, R.id.txtNickName).size() == 10);
        assertEquals("angle", texts(dynamic, R.id.txtNickName).get(0));
        assertEquals("星河", texts(dynamic, R.id.txtName).get(0));

        upload("lyric", "我的词", 2);
        View member = host(new FourthFragment());
        waitUntil(() -> "2".equals(texts(member, R.id.product_num).get(0)));
        // The order follows the id array: the phone number first, then the attention count and the
        // fan count, both "0".
        assertEquals(Arrays.asList(PHONE, "0", "0"), texts(member, new int[]{R.id.cell_number, R.id.attention_num, R.id.fan_num}));
        member.findViewById(R.id.fourth_one).performClick();
        assertEquals(MyCoreActivity.class.getName(), next().getComponent().getClassName());

        View work = host(new MyWorkFragment());
        AdapterView<?> lyrics = work.findViewById(R.id.gridView);
        waitUntil(() -> rows(lyrics, R.id.txtName).equals(Arrays.asList("小明", "小明"))); // the member's two lyrics
    }

    /** The works tab made for an idol lists that idol's lyrics, not the logged-in member's. */
    @Test
    public void idolWorksListTheIdolsLyrics() {
        logIn(PHONE, PASSWORD);
        // Although a member is logged in, the grid must show only the one lyric that belongs to
        // the fragment's arguments.
        AdapterView<?> grid = host(MineWordFragment.newFragment(4, "lyric", 2)).findViewById(R.id.gridView);
        waitUntil(() -> rows(grid, R.id.txtWord).equals(Arrays.asList("恋恋不忘，是你唱过的歌。")));
    }

    /** A feed row that showed a liked lyric's cover, recycled for a liked lyric without one, shows no cover. */
    @Test
    public void recycledFeedRowShowsNoOtherCover() throws Exception {
        upload("lyric", "无图", 1);
        // The regex keeps only the token value captured in group 1. If the login answer has no
        // token field, the whole answer is left in place and the later calls carry it unchanged.
        String token = call("/member/login?phone=" + PHONE + "&password=" + PASSWORD).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // Ordered by create_time, element 0 is the lyric just uploaded.
        int uploaded = get("lyric/list?order_by=create_time").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        // Likes lyric 201, which has a cover, and then the uploaded one, which has none. The feed
        // then lists the uploaded one at position 0 and 门打开 at position 1.
        for (int id : new int[]{201, uploaded}) {
            call("/fav/add?token=" + token + "&type=lyric&ref_id=" + id);
        }
        AdapterView<?> feed = host(new SignerDynamicFragment()).findViewById(R.id.listView);
        waitUntil(() -> feed.getAdapter().getCount() > 2);
        View row = feed.getAdapter().getView(1, null, feed); // liked 门打开, with a cover
        ImageView cover = row.findViewById(R.id.imgMusicBg);
        waitUntil(() -> cover.getDrawable() != null);
        // Passing row as convertView makes the adapter reuse it, so the cover left from position 1
        // must be cleared, not kept.
        feed.getAdapter().getView(0, row, feed); // liked 无图1
        assertNull(cover.getDrawable());
    }

    @Test
    public void firstAndSecondTakeErrorAnswersAndTilesWaitForTheirAlbums() throws Exception {
        serverFails();
        View first = host(new FirstFrgment());
        // The first fragment must survive its failed requests without crashing.
        waitFailed(3);
        first.findViewById(R.id.singmenu_one).performClick();
        // With no album loaded, the tile click starts no activity.
        assertNull(next());
        host(new SecondFragment());
        waitFailed(4);
    }

    @Test
    public void channelStopsItsSpinnerOfflineAsksForAFailedPageAgainAndOutlivesItsScreen() throws Exception {
        View channels = host(new ChannelFragment());
        waitUntil(() -> texts(channels, R.id.txtFirst).size() == 3);
        MaterialRefreshLayout refresh = channels.findViewById(R.id.refresh);
        MaterialRefreshListener listener = ReflectionHelpers.getField(refresh, "listener");
        // From here every request fails to connect until a new server starts.
        server.stop();
        // a pull down and a load-more without a connection
        long t = SystemClock.uptimeMillis();
        // Eleven events 10 ms apart drag from y 20 to y 620 in 60-pixel steps: DOWN at i 0, MOVE
        // for i 1 to 9, UP at i 10. That downward pull starts the refresh.
        for (int i = 0; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, 20 + i * 60, 0));
        }
        assertTrue(refresh.isRefreshing());
        // The spinner must stop on its own once the offline refresh fails.
        waitUntil(() -> !refresh.isRefreshing());
        // Called directly so the load-more runs without another simulated gesture.
        listener.onRefreshLoadMore(refresh);
        waitUntil(() -> ShadowToast.shownToastCount() == 2); // both failed

        // back on line with 18 more channels, the load-more brings the second page: the last three
        server = MineServer.start(0);
        JsonArray more = ReflectionHelpers.<JsonObject>getField(server, "seed").getAsJsonArray("channels");
        // Adds 18 copies of the first channel named 频道1 to 频道18, for 21 in all. The second page
        // must then hold the last three, 频道16 to 频道18.
        for (int i = 1; i <= 18; i++) {
            more.add(more.get(0).deepCopy());
            more.get(more.size() - 1).getAsJsonObject().addProperty("name", "频道" + i);
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        listener.onRefreshLoadMore(refresh);
        waitUntil(() -> texts(channels, R.id.txtFirst).size() == 6);
        assertEquals(Arrays.asList("频道16", "频道17", "频道18"), texts(channels, R.id.txtFirst).subList(3, 6));

        // the user leaves before the channels' answer
        ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
        left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChannelFragment()).commitNow();
        // The screen is paused, stopped and destroyed while its channel request is still out.
        left.pause().stop().destroy();
        // The test fails if the late answer, arriving during this one-second wait, throws against
        // the destroyed screen.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
