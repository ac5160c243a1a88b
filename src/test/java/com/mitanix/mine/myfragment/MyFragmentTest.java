/*
 * Robolectric tests of the Me tab that MainActivity shows after its R.id.mine button is clicked.
 * openMeTab() starts a new MainActivity, switches to the tab and keeps the MyFragment's view in
 * tab. tap() clicks an entry in that view and returns the activity the click started. The tests
 * cover the entries before and after login, the daily sign-in, and avatar changes from the camera
 * and the album, with results handed to MainActivity through receiveResult.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.activity.*;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.dialog.MarketDialog;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.*;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab of MainActivity. */
public class MyFragmentTest extends AccountTestBase {
    /**
     * Replaced on each openMeTab() call, so tap() always reads the activity the most recent call
     * started.
     */
    private MainActivity main;
    /**
     * Left null if no MyFragment is attached, and then the first findViewById on it throws.
     */
    private View tab;

    private void openMeTab() {
        main = start(MainActivity.class, null);
        click(main, R.id.mine);
        // Runs the work posted by the tab switch so the fragment's view exists before the fragment
        // list is searched.
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) tab = f.getView();
        }
        // Drops the activities started while opening the tab, so each later tap() sees only what
        // its own click started.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Returns null when the click starts no activity, which is how the logged-out Like entry is
     * checked.
     */
    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The login screen's result reaches the tab only through receiveResult, so the info row is
     * still GONE after LoginActivity finishes and turns VISIBLE once the result is delivered.
     */
    @Test
    public void entriesLoggedOutAndLoggedIn() {
        openMeTab();
        assertNull(tap(R.id.txtLike));
        assertEquals("请先登陆", toast());
        assertEquals(RegisterActivity.class.getName(), tap(R.id.btnRegister).getComponent().getClassName());
        Intent loginIntent = tap(R.id.btnLogin);
        // The intent the Login button built is launched by hand, because the shadow only records
        // started activities and does not run them.
        LoginActivity login = start(LoginActivity.class, loginIntent);
        set(login, R.id.et_phone, PHONE, R.id.et_passwd, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals(View.GONE, tab.findViewById(R.id.linearUserInfo).getVisibility());
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearUserInfo).getVisibility());
        assertEquals("小明", ((TextView) tab.findViewById(R.id.txtNickName)).getText().toString());

        // ids and screens are parallel arrays: index 2 pairs txtWork with MyWorkActivity, and
        // index 4 pairs txtSetting with NewSetting.
        int[] ids = {R.id.txtLike, R.id.txtAttention, R.id.txtWork, R.id.txtInfo, R.id.txtSetting, R.id.txtFeedback};
        Class<?>[] screens = {MyFavoActivity.class, MyAttentionActivity.class, MyWorkActivity.class,
                MyInfoActivity.class, NewSetting.class, NewFeedBackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), tap(ids[i]).getComponent().getClassName());
        }
        // Market opens a dialog instead of an activity, so the check uses the latest dialog and
        // not tap().
        tab.findViewById(R.id.txtMarket).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MarketDialog);
    }

    /**
     * A second, fresh MainActivity must still get the failure toast, so the once-a-day limit holds
     * across screens and not only within one tab.
     */
    @Test
    public void signsInOnceADay() {
        logIn(PHONE, PASSWORD);
        openMeTab();
        tab.findViewById(R.id.imgSign).performClick();
        waitUntil(() -> "今日已签到".equals(((TextView) tab.findViewById(R.id.txtSign)).getText().toString()));
        assertEquals(View.GONE, tab.findViewById(R.id.imgSign).getVisibility());
        openMeTab();
        tab.findViewById(R.id.imgSign).performClick();
        waitToast("签到失败");
    }

    /** The camera comes back without a photo: no file decodes to no bitmap, as on a device, and nothing is uploaded. */
    @Test
    public void cameraWithoutAPhotoUploadsNothing() {
        mediaProvider();
        // Turns off Robolectric's habit of decoding invalid data into a bitmap, so a missing photo
        // decodes to null as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        logIn(PHONE, PASSWORD);
        openMeTab();
        String before = PreferencesUtils.getString(app, "head_url");
        tab.findViewById(R.id.imgIcon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        // A null result intent stands for a camera that saved nothing.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), RESULT_OK, null);
        assertEquals(before, PreferencesUtils.getString(app, "head_url"));
    }

    /** PhotoAlbumPopup's camera and album buttons. */
    @Test
    public void changesAvatarFromCameraAndAlbum() throws Exception {
        mediaProvider();
        logIn(PHONE, PASSWORD);
        openMeTab();
        // The file is named .jpg but holds a 50x50 PNG, which decoders accept because they go by
        // the data, not the name.
        File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] actions = {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT};
        int[] buttons = {R.id.btn_camera, R.id.btn_ablum};
        // Pass 0 uses the camera button and expects ACTION_IMAGE_CAPTURE; pass 1 uses the album
        // button and expects ACTION_GET_CONTENT.
        for (int i = 0; i < 2; i++) {
            // Read again on each pass, so the album pass must change head_url a second time and
            // cannot succeed on the camera pass's value.
            String before = PreferencesUtils.getString(app, "head_url");
            tab.findViewById(R.id.imgIcon).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(buttons[i]).performClick();
            Intent asked = shadowOf(main).getNextStartedActivity();
            assertEquals(actions[i], asked.getAction());
            shadowOf(main).receiveResult(asked, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            waitUntil(() -> !before.equals(PreferencesUtils.getString(app, "head_url")));
            assertEquals("修改头像成功", toast());
            // The saved head_url must equal the one member(10) now reports, which ties the local
            // value to the upload.
            assertEquals(member(10).get("head_url").getAsString(), PreferencesUtils.getString(app, "head_url"));
        }
    }
}
