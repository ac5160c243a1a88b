/*
 * Tests the profile screens against the test server, logged in as member 10 whose stored record
 * member(10) reads back. The info and modify forms are checked in order: local checks, server
 * refusals, saves, and the camera avatar upload. MyCoreActivity lists works uploaded through
 * post() and switches between songs and lyrics. The favourites and works screens are read tab by
 * tab. row() and tab() bring lazily built lists into view so that their cells can be read.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.MusicUse;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My info and profile, my likes and works, my page, and the info screens. */
public class MyScreensTest extends AccountTestBase {

    /**
     * Checks run in order: a malformed email is refused locally, a taken nickname is refused by
     * the server, and a valid form saves.
     */
    @Test
    public void myInfoSavesThroughMemberUpdate() {
        logIn(PHONE, PASSWORD);
        MyInfoActivity info = start(MyInfoActivity.class, null);
        set(info, R.id.editEmail, "ming@");
        click(info, R.id.txtRight);
        // toast() is read without waiting, so the email check happens before any request.
        assertEquals("邮箱格式不正确", toast());
        set(info, R.id.editEmail, "ming@example.com", R.id.editNickName, "林小雨");
        click(info, R.id.txtRight);
        waitToast("昵称已存在");
        set(info, R.id.editNickName, "小明", R.id.editAddress, "北京", R.id.editSignature, "夜里听歌");
        click(info, R.id.txtRight);
        // The screen finishes with result -1, which is Activity.RESULT_OK; the city field then
        // holds the address entered.
        waitUntil(info::isFinishing);
        assertEquals(-1, shadowOf(info).getResultCode());
        assertEquals("北京", member(10).get("city").getAsString());
    }

    /** The save reaches member/update; the avatar from the camera is uploaded. */
    @Test
    public void modifyInfoSavesProfile() throws Exception {
        logIn(PHONE, PASSWORD);
        ModifyInfoActivity mod = start(ModifyInfoActivity.class, null);
        // An empty form and then a nickname of only a space each stop at a popup at once, before
        // any request.
        click(mod, R.id.btn_complete);
        assertEquals("请输入签名", popup());
        EditText nick = mod.findViewById(R.id.et_nick);
        nick.setText(" ");
        click(mod, R.id.btn_complete);
        assertEquals("请输入昵称", popup());
        nick.setText("林小雨");
        // The focus listener is called directly with hasFocus false, which runs the server's
        // nickname check as leaving the field would.
        nick.getOnFocusChangeListener().onFocusChange(nick, false);
        waitUntil(() -> "昵称已存在".equals(popup()));

        nick.setText("新昵称");
        set(mod, R.id.et_autograph, "写词的人");
        // One tap on btn_sex is expected to store gender "F".
        click(mod, R.id.btn_sex);
        click(mod, R.id.btn_complete);
        waitUntil(() -> "新昵称".equals(member(10).get("nick").getAsString()));
        assertEquals("F", member(10).get("gender").getAsString());
        waitUntil(() -> "修改成功".equals(popup()));
        // A freshly started screen shows the saved nickname, so the value came back from the
        // server.
        assertEquals("新昵称", text(start(ModifyInfoActivity.class, null), R.id.et_nick));
        click(mod, R.id.tv_eula);
        next(mod, EulaActivity.class);

        // a camera photo for the avatar: stored by the server as the member's head, then shown
        mediaProvider();
        click(mod, R.id.civ_user);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        // The camera intent names the output file in EXTRA_OUTPUT. The test writes a 40×40 red PNG
        // there, as a camera app would.
        Intent camera = shadowOf(mod).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the screen must read the photo from the output file it
        // named.
        shadowOf(mod).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> member(10).get("head_url").getAsString().contains("/files/avatar/"));
        ImageView head = mod.findViewById(R.id.civ_user);
        // The centre pixel (20, 20) being red shows that the uploaded photo, not a placeholder, is
        // displayed.
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);
        assertEquals(member(10).get("head_url").getAsString(), PreferencesUtils.getString(app, "head_url"));
    }

    /** Error answers of the server crash none of the profile screens; the info form says the save failed. */
    @Test
    public void myScreensBearErrorAnswers() throws Exception {
        logIn(PHONE, PASSWORD);
        // Failing starts after login, so only the screens' own requests get error answers.
        serverFails();
        start(MyCoreActivity.class, null);
        waitFailed(2);
        MyInfoActivity info = start(MyInfoActivity.class, null);
        click(info, R.id.txtRight);
        waitToast("修改资料失败");
        // A failed save keeps the form open instead of finishing it.
        assertFalse(info.isFinishing());
        ModifyInfoActivity mod = start(ModifyInfoActivity.class, null);
        EditText nick = mod.findViewById(R.id.et_nick);
        nick.getOnFocusChangeListener().onFocusChange(nick, false);
        set(mod, R.id.et_autograph, "写词的人");
        click(mod, R.id.btn_complete);
        waitFailed(5);
    }

    /**
     * Measures and lays out the list at 480×1600 so the adapter creates child views. Row 0 carries
     * the profile and the count; later rows carry works.
     */
    private static View row(MyCoreActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(1600, exactly));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(i);
    }

    private static String count(MyCoreActivity a) {
        return ((TextView) row(a, 0).findViewById(R.id.tv_music_num)).getText().toString();
    }

    /** MyCoreActivity shows the logged-in member. */
    @Test
    public void myPageShowsMyProfileAndWorks() {
        logIn(PHONE, PASSWORD);
        // One work is uploaded as music and one as lyric, so each filter later shows a count of
        // one.
        post("member/upload/works?type=music", "\"name\":\"我的歌\",\"lyric_content\":\"啦\"");
        post("member/upload/works?type=lyric", "\"name\":\"我的词\",\"lyric_content\":\"啦\"");
        MyCoreActivity core = start(MyCoreActivity.class, null);
        waitUntil(() -> row(core, 1) != null && "1首歌".equals(count(core)));
        assertEquals("爱听歌", ((TextView) row(core, 0).findViewById(R.id.tv_blurb)).getText().toString());
        // A song's picture opens MusicActivity with the work under "parcels". A lyric's picture
        // opens CiActivity with it under "id".
        row(core, 1).findViewById(R.id.iv_pic).performClick();
        Intent song = shadowOf(core).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("我的歌", ((MusicUse) song.getParcelableExtra("parcels")).getName());

        // The tv_word item of the screen's popup switches the list to lyrics, and the count text
        // changes to match.
        click(core, R.id.tv_screen);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_word).performClick();
        waitUntil(() -> "1个词".equals(count(core)));
        row(core, 1).findViewById(R.id.iv_pic).performClick();
        Intent lyric = shadowOf(core).getNextStartedActivity();
        assertEquals(CiActivity.class.getName(), lyric.getComponent().getClassName());
        assertEquals("我的词", ((MusicUse) lyric.getParcelableExtra("id")).getName());
        // The follow-add view in the header leads to ModifyInfoActivity.
        row(core, 0).findViewById(R.id.tv_follow_add).performClick();
        next(core, ModifyInfoActivity.class);
    }

    /** The texts of tab `tab`'s grid once it has `count` cells. */
    private List<String> tab(android.app.Activity screen, int tab, int count, int textId) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        AdapterView<?> grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter().getCount() == count);
        return cells(grid, textId);
    }

    @Test
    public void myLikesInThreeTabs() {
        logIn(PHONE, PASSWORD);
        // Ids below 200 are posted as music, 200–299 as lyric and 300 and up as melody. 101 and
        // 102 fill tab 0, 301 tab 1 and 201 tab 2.
        for (int id : new int[]{101, 102, 301, 201}) {
            post("fav/add", "\"type\":\"" + (id < 200 ? "music" : id < 300 ? "lyric" : "melody") + "\",\"ref_id\":" + id);
        }
        MyFavoActivity favo = start(MyFavoActivity.class, null);
        assertEquals(Arrays.asList("初恋", "想你成一片海"), tab(favo, 0, 2, R.id.txtTitle));
        assertEquals(Arrays.asList("清晨"), tab(favo, 1, 1, R.id.txtTitle));
        assertEquals(Arrays.asList("门打开，风进来，你站在光里等我回来。"), tab(favo, 2, 1, R.id.txtWord));
    }

    @Test
    public void myWorksInThreeTabs() {
        logIn(PHONE, PASSWORD);
        // Two music works, one melody and one lyric are posted. The lyric tab shows the
        // lyric_content value "词", not the name.
        String[][] works = {{"music", "歌一"}, {"music", "歌二"}, {"melody", "曲一"}, {"lyric", "词一"}};
        for (String[] w : works) {
            post("member/upload/works", "\"type\":\"" + w[0] + "\",\"name\":\"" + w[1] + "\",\"lyric_content\":\"词\"");
        }
        MyWorkActivity mine = start(MyWorkActivity.class, null);
        // The two songs are compared as a set, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("歌一", "歌二")), new HashSet<>(tab(mine, 0, 2, R.id.txtTitle)));
        assertEquals(Arrays.asList("曲一"), tab(mine, 1, 1, R.id.txtTitle));
        assertEquals(Arrays.asList("词"), tab(mine, 2, 1, R.id.txtWord));
    }

    @Test
    public void infoScreens() {
        logIn(PHONE, PASSWORD);
        // Following idols 1 and 2 makes the follow grid show two cells, in that order.
        post("idol/follow", "\"idol_id\":1,\"follow\":1");
        post("idol/follow", "\"idol_id\":2,\"follow\":1");
        AdapterView<?> grid = start(GuanzhuACtivity.class, null).findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("林小雨", "周一鸣"), cells(grid, R.id.txtTitle));

        ProblemActivity problem = start(ProblemActivity.class, null);
        assertEquals(problem.getString(R.string.account_problem_text), text(problem, R.id.txtContent));
    }
}
