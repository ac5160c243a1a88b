/*
 * Exercises the recording screen: a check box starts and stops a MediaRecorder, stopping opens the
 * finish dialog, and that dialog takes a cover picture from the gallery or the camera. The first
 * test follows the whole normal path; the second checks that an unwritable folder, unmounted
 * storage, a camera that leaves no photo and leaving mid-recording neither crash the screen nor
 * keep the recorder held. The recorder is read from the activity's private field by reflection,
 * and picker results are fed back through the activity shadow with the request it recorded.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.*;

import com.mitanix.mine.R;
import com.mitanix.mine.dialog.RecordFinishDialog;
import com.mitanix.mine.entity.MusicUse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RecordActivityTest extends PlayBase {

    /** A picture as the gallery or the camera leaves it. */
    private static File picture(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The cast assumes the dialog's background shows a BitmapDrawable; it fails if no cover was
     * set.
     */
    private static Bitmap cover(Dialog dialog) {
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imgBg)).getDrawable()).getBitmap();
    }

    /** As the detail's voice icon opens it: record to a file, stop, finish dialog, cover from gallery and camera. */
    @Test
    public void recordsThenTakesACover() throws IOException {
        MusicUse song = work(101);
        RecordActivity record = start(RecordActivity.class, new Intent().putExtra("musicUse", song));
        assertEquals(song.getName(), text(record, R.id.txtSongName));

        CheckBox check = record.findViewById(R.id.checkRecord);
        check.performClick();
        // Read after the first click, since the field holds the recorder that click created; its
        // shadow reports the state and output path.
        ShadowMediaRecorder mic = shadowOf(ReflectionHelpers.<MediaRecorder>getField(record, "mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        File file = new File(mic.getOutputPath());
        assertTrue(file.exists());
        // The recording goes straight into the external storage root, not a subfolder.
        assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());

        check.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordFinishDialog && dialog.isShowing());
        assertEquals(file.getName(), ((TextView) dialog.findViewById(R.id.txtFile)).getText().toString());

        dialog.findViewById(R.id.txtAlbum).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(record).getNextStartedActivityForResult();
        // Gallery uses request code 10 and camera 11, which is how the screen tells the two
        // results apart.
        assertEquals(10, gallery.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File photo = picture(new File(Environment.getExternalStorageDirectory(), "photo.png"), 100, 50);
        shadowOf(record).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A 100 px wide photo gives a 20 px cover, and below a 200 px one gives 40, so the cover
        // is one fifth of the source width.
        assertEquals(20, cover(dialog).getWidth());

        mediaProvider();
        dialog.findViewById(R.id.txtCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the screen must read the photo from this image.jpg
        // file; the 40 px width below shows that file was used.
        picture(new File(Environment.getExternalStorageDirectory(), "image.jpg"), 200, 50);
        shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(40, cover(dialog).getWidth());

        dialog.findViewById(R.id.txtFinish).performClick();
        assertTrue(!dialog.isShowing());
    }

    /** A card folder that can't be written, no card, a camera that leaves no photo, leaving while recording. */
    @Test
    public void failuresAndLeavingDontCrashAndLetTheMicGo() {
        // Pointing external storage at a folder that doesn't exist makes the output file fail, so
        // the click leaves the box unchecked and opens no dialog.
        ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "gone").toPath());
        CheckBox check = start(RecordActivity.class, null).findViewById(R.id.checkRecord);
        check.performClick();
        assertFalse(check.isChecked());
        assertNull(ShadowDialog.getLatestDialog());

        // With storage unmounted a recording is still made and the dialog names its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity record = screen.get();
        check = record.findViewById(R.id.checkRecord);
        check.performClick();
        File file = new File(shadowOf(ReflectionHelpers.<MediaRecorder>getField(record, "mMediaRecorder")).getOutputPath());
        check.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(file.getName(), ((TextView) dialog.findViewById(R.id.txtFile)).getText().toString());
        mediaProvider();
        // With invalid image data refused, the missing camera photo decodes to nothing and the
        // cover stays empty.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        dialog.findViewById(R.id.txtCamera).performClick();
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(((ImageView) dialog.findViewById(R.id.imgBg)).getDrawable());

        // Starts a new recording, then runs pause, stop and destroy; the recorder must be released
        // by the lifecycle alone.
        check.performClick();
        ShadowMediaRecorder mic = shadowOf(ReflectionHelpers.<MediaRecorder>getField(record, "mMediaRecorder"));
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
    }
}
