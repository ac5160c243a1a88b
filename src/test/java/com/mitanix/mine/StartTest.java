/*
 * Drives the app against the test server the way a device would. The first test resolves the
 * launcher activity from the manifest and follows the splash to MainActivity. It waits for each
 * tab's lists to fill from the server, checks the selected tab's color and icon, and saves a
 * picture of each screen. The other tests cover exiting with a double back press, and the login
 * path the splash takes when opened without the launcher action. Helpers here play the host's
 * part: they take the next started activity, run the main looper's clock, and build activities
 * from intents.
 */
package com.mitanix.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitanix.mine.activity.LoginActivity;
import com.mitanix.mine.activity.MainActivity;
import com.mitanix.mine.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job and the start command: launches the manifest's launcher activity on the
 * replacement server, does the host's part (starts the activities the app asks for, lets the
 * clock run), and writes a PNG of each screen shown to screens/ in the build folder (target/screens).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest extends AppTest {
    /**
     * Counts the pictures within one test, giving file names their two-digit order, such as
     * 01-SplashActivity.png.
     */
    private int shots;

    @Test
    public void launcherLeadsToMainActivityWithItsTabsFilledFromTheServer() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // launch builds whichever class the resolved intent names, so the test follows the
        // manifest instead of naming the splash.
        Activity splash = launch(launch.setClassName(launcher.packageName, launcher.name));
        assertTrue(splash instanceof SplashActivity);
        shot(splash, "SplashActivity");

        // The splash's delayed start only shows up after nextStarted lets the clock run.
        MainActivity main = (MainActivity) launch(nextStarted());
        assertTrue(splash.isFinishing());
        ViewPager pager = main.findViewById(R.id.main_content);
        AdapterView<?> hot = main.findViewById(R.id.gridHot), sole = main.findViewById(R.id.gridSole), all = main.findViewById(R.id.gridAllSong);
        ViewPager ads = main.findViewById(R.id.autoViewPager);
        // Waits for all four counts together, because each comes from a separate server answer
        // arriving in any order.
        waitUntil(() -> ads.getAdapter().getCount() == 3 && hot.getCount() == 4 && sole.getCount() == 4 && all.getCount() == 4);
        // Singers by fans, the exclusive songs by likes, all songs newest first: as the seed has them.
        assertEquals("[周一鸣, 林小雨, 陈北, angle]", texts(hot, R.id.txtTitle));
        assertEquals("[初恋, 想你成一片海, 听见, love]", texts(sole, R.id.txtTitle));
        assertEquals("[love, 听见, 初恋, 想你成一片海]", texts(all, R.id.txtTitle));
        // Page 0, with the home button in yellow and showing its selected icon.
        assertTab(main, 0, R.id.shouye, R.mipmap.tabbar_home_selecte);
        shot(main, "Find");

        main.findViewById(R.id.radioChannel).performClick();
        // linearAll exists only after the Channel page is shown, and its three sections only after
        // the answer arrives.
        waitUntil(() -> main.findViewById(R.id.linearAll) != null && ((LinearLayout) main.findViewById(R.id.linearAll)).getChildCount() == 3);
        shot(main, "Channel");

        main.findViewById(R.id.geshou).performClick();
        assertTab(main, 1, R.id.geshou, R.mipmap.tabbar_singer_selecte);
        AdapterView<?> singers = main.findViewById(R.id.gridViewTwo);
        waitUntil(() -> singers.getCount() == 3);
        // The first singer is shown apart in txtTypeOne, so the grid holds the next three.
        assertEquals("周一鸣", ((TextView) main.findViewById(R.id.txtTypeOne)).getText().toString());
        assertEquals("[林小雨, 陈北, angle]", texts(singers, R.id.txtName));
        shot(main, "Singer");

        main.findViewById(R.id.dynamic).performClick();
        assertTab(main, 2, R.id.dynamic, R.mipmap.tabbar_dynamic_selecte);
        AdapterView<?> feed = main.findViewById(R.id.listView);
        // Only requires that the feed filled beyond a single row.
        waitUntil(() -> feed.getCount() > 1);
        shot(main, "Dynamic");

        main.findViewById(R.id.mine).performClick();
        assertTab(main, 3, R.id.mine, R.mipmap.tabbar_my_selecte);
        // Logged out, the Me page shows a login button.
        waitUntil(() -> main.findViewById(R.id.btnLogin).isShown());
        shot(main, "Me");

        // Home again, then the Find tab's "more" of the hot singers broadcasts the switch to the Singer tab.
        main.findViewById(R.id.shouye).performClick();
        main.findViewById(R.id.radioFind).performClick();
        assertTab(main, 0, R.id.shouye, R.mipmap.tabbar_home_selecte);
        // The switch to page 1 arrives through a broadcast, so the pager is polled instead of
        // checked at once.
        main.findViewById(R.id.txtMoreHot).performClick();
        waitUntil(() -> pager.getCurrentItem() == 1);
        assertTab(main, 1, R.id.geshou, R.mipmap.tabbar_singer_selecte);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows a toast; the second, sent at once and so well within two
        // seconds, finishes the activity.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedOutUserLogsInThroughTheSplashAndItsCallerGetsOk() {
        // As FourthFragment and ReleaseMusicOrLyrics send a logged-out user: no launcher action.
        SplashActivity splash = start(SplashActivity.class, null);
        // Opened without the launcher action, the splash asks for login with a result instead of
        // running its timer.
        Intent toLogin = shadowOf(splash).getNextStartedActivityForResult().intent;
        LoginActivity login = start(LoginActivity.class, toLogin);
        ((TextView) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((TextView) login.findViewById(R.id.et_passwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        // Hands the login's result code and intent back to the splash, as the host would once the
        // login finishes.
        shadowOf(splash).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // Only the login was started: the splash's timer to MainActivity runs for the launcher alone.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The started-activity queue is read in order: the login is the only entry, and three
        // seconds of clock add no MainActivity after it.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The host's part: the activity that the app asked for, after letting the clock run (the splash's delay). */
    private Intent nextStarted() {
        Intent next;
        // Advances the clock 100 ms per try for up to 100 tries, about ten seconds in all, before
        // failing.
        for (int i = 0; (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
            assertTrue("nothing started", i < 100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return next;
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Checks the pager page, then checks each of the four radio buttons. Only the selected one may
     * have the yellow text and its selected top icon; the others must be gray with a different
     * icon.
     */
    private void assertTab(MainActivity main, int page, int radio, int icon) {
        assertEquals(page, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());
        for (int id : new int[]{R.id.shouye, R.id.geshou, R.id.dynamic, R.id.mine}) {
            RadioButton button = main.findViewById(id);
            assertEquals(app.getResources().getColor(id == radio ? R.color.yellowCol : R.color.grayCol), button.getCurrentTextColor());
            Drawable top = button.getCompoundDrawables()[1];
            assertEquals(id == radio, shadowOf(top).getCreatedFromResId() == icon);
        }
    }

    /**
     * Reads only the rows the AdapterView has laid out as children, in order, and formats them
     * like a list's toString, e.g. "[a, b]".
     */
    private static String texts(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts.toString();
    }

    /** Lets a second pass (page switches settle), lays the window out at the phone's size and writes it as NN-name.png. */
    private void shot(Activity activity, String name) throws IOException {
        // One second of clock lets page switches and posted work finish before drawing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DisplayMetrics size = activity.getResources().getDisplayMetrics();
        View window = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at the configured size, 360 by 640 dp at xxhdpi,
        // which is 1080 by 1920 pixels.
        window.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, size.widthPixels, size.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // test_config.properties gives the path of the resource apk; screens is made in that
        // file's folder.
        File dir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
