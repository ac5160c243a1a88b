package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mitanix.mine.AppTest;
import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.service.PlayMusicService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playing tests' helpers: the device's clock, the player service, the server's answers. */
abstract class PlayBase extends AppTest {
    private PlayMusicService.MusicBinder player;

    /** A fresh process: no static play state. */
    @Before
    public void freshProcess() {
        BaseApplication.geInfoList = null;
        BaseApplication.songListId = 0;
        PlayMusicService.current = 0;
        Utils.downState = false;
        // Frames 1 ms apart: with the default 15 ms the paused looper spins on a frame behind a layout
        // barrier, and with none the clock stands still, so a running animation never ends and idling never returns.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    /** The host ends the player service and its progress thread. */
    @After
    public void endPlayer() {
        if (player != null) {
            player.getService().onDestroy();
        }
    }

    /** The device's clock moves on, running what falls due on the main looper. */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** waitUntil while the device's clock moves on 100 ms a step (the app polls on delayed posts). */
    protected void waitPlaying(BooleanSupplier condition) {
        waitUntil(() -> {
            idle(100);
            return condition.getAsBoolean();
        });
    }

    /** The player service's binder, as the screens get it. */
    protected PlayMusicService.MusicBinder player() {
        if (player == null) {
            app.bindService(new Intent(app, PlayMusicService.class), new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    player = (PlayMusicService.MusicBinder) service;
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            waitUntil(() -> player != null);
        }
        return player;
    }

    /** A work as the server lists it, the item lists hand on. */
    protected MusicUse work(int id) {
        return new Gson().fromJson(get("music/detail?id=" + id).get("data"), MusicUse.class);
    }

    protected int likes(int id) {
        return get("music/detail?id=" + id).getAsJsonObject("data").get("favo_count").getAsInt();
    }

    /** Whether member 10 follows the idol, by the server. */
    protected boolean follows(int idol) {
        return get("check/isFavAndFollow?user_id=10&idol_id=" + idol).getAsJsonObject("data").get("follow").getAsBoolean();
    }

    /** The comments the server holds for a work, in its order (newest first). */
    protected List<String> comments(String type, int id) {
        List<String> out = new ArrayList<>();
        for (JsonElement c : get("comment/list?type=" + type + "&ref_id=" + id).getAsJsonArray("data")) {
            out.add(c.getAsJsonObject().get("content").getAsString());
        }
        return out;
    }

    /** The text of one view in each row of a RecyclerView, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    protected static List<String> shown(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Whether the image view shows the mipmap (the placeholders differ in colour). */
    protected boolean shows(View view, int mipmap) {
        Drawable shown = ((ImageView) view).getDrawable();
        Bitmap expected = BitmapFactory.decodeResource(app.getResources(), mipmap);
        return shown instanceof BitmapDrawable && centre(((BitmapDrawable) shown).getBitmap()) == centre(expected);
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The share button handed the share text to the system's chooser. */
    protected static void assertShared(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("我是分享文本\nhttp://sharesdk.cn", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The back key, as the device hands it to the screen. */
    protected static void pressBack(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
