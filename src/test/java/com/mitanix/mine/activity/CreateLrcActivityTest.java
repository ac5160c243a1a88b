/*
 * Checks the Today page and the lyric editor: the date and the server's mood line, the font,
 * colour, alignment and shadow controls, publishing a lyric, and the three ways of choosing a
 * background skin. Publishing is checked by reading the server's lyric list directly rather than
 * through the app. Gallery and camera answers are fed back to the editor by hand with
 * receiveResult, with a content URI registered on the shadow content resolver and a file written
 * to external storage. Test photos are blank PNGs made with ImageIO, so only their sizes matter.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitanix.mine.AppTest;
import com.mitanix.mine.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's page and writing a lyric. */
public class CreateLrcActivityTest extends AppTest {

    @Test
    public void todayShowsTheDateAndTheServersMoodThenOpensTheLyricEditor() {
        // The expected day, year and month are computed in GMT+8, the zone the page's date must
        // agree with.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        AddActivity add = start(AddActivity.class, null);
        TextView info = add.findViewById(R.id.txtInfo);
        ImageView cover = add.findViewById(R.id.imgBg);
        // The mood text and the cover both arrive later, so both are awaited before any check.
        waitUntil(() -> info.getText().length() > 0 && cover.getDrawable() != null);
        assertEquals("今天的心情像一首慢歌", info.getText().toString());
        assertEquals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), text(add, R.id.txtDay));
        // Calendar.MONTH counts from 0, so March gives 2 and the page must show 3, with no
        // padding.
        assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1), text(add, R.id.txtDate));
        assertTrue(text(add, R.id.txtWeek).startsWith("星期"));

        add.findViewById(R.id.linearCreateLrc).performClick();
        // Only the target of the intent is checked; the editor itself is not opened here.
        assertEquals(CreateLrcActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrittenLyricIsPublishedAndListedByTheServerAsAWork() throws IOException {
        // Publishing needs a stored login.
        logIn(PHONE, PASSWORD);
        CreateLrcActivity create = start(CreateLrcActivity.class, null);
        EditText word = create.findViewById(R.id.editWord);
        ((EditText) create.findViewById(R.id.editTitle)).setText("海边");
        word.setText("潮水带走脚印");
        // the second font from assets, black letters, the next alignment (right), a shadow
        create.findViewById(R.id.radioFont).performClick();
        pick(create.findViewById(R.id.gridFont), 1);
        assertNotEquals(Typeface.DEFAULT, word.getTypeface());
        create.findViewById(R.id.linearFontCor).performClick();
        create.findViewById(R.id.linearAlignment).performClick();
        create.findViewById(R.id.linearShadow).performClick();
        assertEquals(Color.BLACK, word.getCurrentTextColor());
        // Masking drops the vertical bits, so only the horizontal alignment is compared.
        assertEquals(Gravity.RIGHT, word.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(10f, word.getShadowRadius(), 0f);

        create.findViewById(R.id.txtRight).performClick();
        waitUntil(create::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The list comes newest first, so index 0 is the lyric just published.
        JsonObject newest = lyrics().get(0).getAsJsonObject();
        assertEquals("海边", newest.get("name").getAsString());
        assertEquals("潮水带走脚印", newest.get("content").getAsString());
        assertEquals(10, newest.get("user_id").getAsInt());
    }

    @Test
    public void publishingNeedsALoginAndATitle() throws IOException {
        CreateLrcActivity create = start(CreateLrcActivity.class, null);
        ((EditText) create.findViewById(R.id.editWord)).setText("没有标题的歌词");
        create.findViewById(R.id.txtRight).performClick();
        // Read without waiting: the missing login is refused during the click, before any request.
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());

        logIn(PHONE, PASSWORD);
        // Logged in now but still without a title, the server refuses the upload and the editor
        // stays open.
        create.findViewById(R.id.txtRight).performClick();
        waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // The server's list still holds three entries, so the refused upload added nothing.
        assertEquals(3, lyrics().size());
    }

    @Test
    public void skinsComeFromTheGridTheGalleryOrTheCamera() throws IOException {
        CreateLrcActivity create = start(CreateLrcActivity.class, null);
        ImageView bg = create.findViewById(R.id.imgBg);
        GridView skins = create.findViewById(R.id.gridSkin);
        create.findViewById(R.id.radioSkin).performClick();
        pick(skins, 2);
        // Cells count from 0, so cell 2 sets the skin3 drawable.
        assertEquals(R.mipmap.skin3, shadowOf(bg.getBackground()).getCreatedFromResId());

        // the gallery answers with a 100x100 photo, shown at a fifth of its size
        pick(skins, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ablum).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery and the camera use different request codes, 10 and 11, so the editor can
        // tell their results apart.
        assertEquals(10, gallery.requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Makes the content resolver return this PNG's bytes when the editor opens the URI.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(100, 100)));
        shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // A fifth of the 100-pixel height gives 20.
        assertEquals(20, ((BitmapDrawable) bg.getDrawable()).getBitmap().getHeight());

        // the camera writes a 100x60 photo to the file the app names, image.jpg on the card
        mediaProvider();
        pick(skins, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(11, camera.requestCode);
        // The photo is written before the result arrives, as a camera would. At a fifth of its
        // size, 100x60 becomes 20x12.
        Files.write(new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath(), png(100, 60));
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(12, shown.getHeight());

        // a camera that answers OK but leaves no photo changes nothing (a device decodes no bitmap then)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new File(Environment.getExternalStorageDirectory(), "image.jpg").delete();
        pick(skins, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The very same Bitmap must still be shown.
        assertEquals(shown, ((BitmapDrawable) bg.getDrawable()).getBitmap());
    }

    /** Taps a cell of a grid the way a finger would, once the grid is laid out. */
    private static void pick(GridView grid, int position) {
        // Running the main looper lets the grid lay out its children; before that getChildAt
        // returns null.
        ShadowLooper.idleMainLooper();
        // The cell's position serves as both its position and its id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is blank; encoding it as PNG yields a file that decodes to the requested size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The server's own list of published lyrics, newest first. */
    private static JsonArray lyrics() throws IOException {
        URL url = new URL("http://203.0.113.10:8080/mp/v1/lyric/list?order_by=create_time");
        // The stream is closed by try-with-resources, and the server's data array is returned as
        // sent.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class).getAsJsonArray("data");
        }
    }
}
