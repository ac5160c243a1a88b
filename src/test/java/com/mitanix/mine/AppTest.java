package com.mitanix.mine;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitanix.mine.activity.LoginActivity;
import com.mitanix.mine.service.PlayMusicService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import mineserver.MineServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Base of the job tests: a freshly seeded replacement server for each test, reached through the
 * JVM proxy setting, so the addresses in the app stay as written.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The member that the server's seed holds. */
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected static final int SONG_MILLIS = 30000;

    protected MineServer server;
    protected Application app;
    private final Map<String, Service> services = new HashMap<>();

    @Before
    public void startServer() {
        // What a device's VM reports: Retrofit then hands its answers to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        server = MineServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // A device's storage and media: the card is mounted, and each song plays for 30 s.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
        Intent player = new Intent(app, PlayMusicService.class);
        Service service = service(player);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(), service.onBind(player));
    }

    private Service service(Intent intent) {
        return services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
            try {
                return Robolectric.setupService(Class.forName(name).asSubclass(Service.class));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The host's part for services: each started service is created once and gets its start intents. */
    protected void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(intent).onStartCommand(intent, 0, 1);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    private HttpServer failing;
    private final AtomicInteger failed = new AtomicInteger();

    /** From now on every request is answered with an HTTP error status and no body, as a failing backend does. */
    protected void serverFails() throws IOException {
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            failed.incrementAndGet();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
    }

    /** Waits until the failing server has answered this many requests, then runs the main looper a while longer for their callbacks. */
    protected void waitFailed(int count) {
        waitUntil(() -> failed.get() >= count);
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds: the server's answers come on other threads. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            runServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the requests a screen sent through its own Retrofit are answered and their answers shown. */
    protected void settle(Activity screen) {
        try {
            Field field = screen.getClass().getDeclaredField("retrofit");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) field.get(screen)).callFactory()).dispatcher();
            waitUntil(() -> dispatcher.runningCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The device's media provider as far as a camera intent needs it (MediaStore.scanFile). */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    protected void mediaProvider() {
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent.setClass(app, cls));
        return controller.setup().get();
    }

    /** Logs in through the app's own login screen. */
    protected void logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_passwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
    }

    /** A POST to the replacement server; its answer. */
    protected String call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mp/v1" + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The replacement server's answer, as JSON. */
    protected JsonObject get(String path) {
        try {
            return new Gson().fromJson(call("/" + path), JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The seeded member publishes works of a type on the server, named prefix1 to prefixN. */
    protected void upload(String type, String prefix, int count) throws Exception {
        String login = call("/member/login?phone=" + PHONE + "&password=" + PASSWORD);
        String token = login.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        for (int i = 1; i <= count; i++) {
            call("/member/upload/works?type=" + type + "&token=" + token + "&name=" + URLEncoder.encode(prefix + i, "UTF-8") + "&lyric_content=la");
        }
    }
}
