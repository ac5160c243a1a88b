/*
 * Adds to AppTest the steps the account tests share: reading list cells, filling fields, clicking,
 * reading the newest toast or popup, and opening the activity that another one started. It also
 * calls the test server's REST API directly with OkHttp and Gson, so tests can check the server's
 * state apart from what the app shows.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import com.google.gson.*;
import com.mitanix.mine.AppTest;
import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.PreferencesUtils;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;

import cn.smssdk.SMSSDK;
import okhttp3.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests. */
public abstract class AccountTestBase extends AppTest {

    /** The SMS stand-in's handlers are static; they end with the test as with the process. */
    @After
    public void dropSmsHandlers() {
        SMSSDK.unregisterAllEventHandler();
    }

    protected static List<String> cells(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with no view to recycle; the view under textId must be a TextView.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    protected static void set(Activity a, Object... idsAndTexts) {
        // Arguments come in id and text pairs; an odd count throws on the missing text, and each
        // id must name an EditText.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitToast(String expected) {
        // A toast with the expected text that is already showing passes at once.
        waitUntil(() -> expected.equals(toast()));
    }

    /** The text of the newest PromptPopup. */
    protected String popup() {
        PopupWindow w = shadowOf(app).getLatestPopupWindow();
        // Null before any popup is shown; the text is read from the popup's tv_phone.
        return w == null ? null : ((TextView) w.getContentView().findViewById(R.id.tv_phone)).getText().toString();
    }

    /** Opens the screen that `from` started. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // Taking the intent removes it from the queue, so each started intent is opened once, and
        // a screen that started nothing fails here with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    protected String token() {
        return PreferencesUtils.getString(app, "token");
    }

    /** The server's own answer to a GET or a POST of the body. */
    protected JsonObject api(String pathAndQuery, String body) {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/mp/v1/" + pathAndQuery);
        // A null body leaves the request a GET.
        if (body != null) request.post(RequestBody.create(MediaType.parse("application/json"), body));
        try {
            return new Gson().fromJson(new OkHttpClient().newCall(request.build()).execute().body().string(), JsonObject.class);
        } catch (IOException e) {
            // A network failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** POSTs the token and the JSON fields; the server must take it. */
    protected void post(String path, String fields) {
        // The fields are spliced in after the token as raw JSON, so they must be comma-separated
        // "key":value pairs without braces.
        assertEquals(Boolean.TRUE, api(path, "{\"token\":\"" + token() + "\"," + fields + "}").get("ok").getAsBoolean());
    }

    protected JsonObject member(int id) {
        return api("member/detail?id=" + id, null).getAsJsonObject("data");
    }
}
