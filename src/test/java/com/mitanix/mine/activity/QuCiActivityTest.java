/*
 * Tests the lyric page CiActivity and the melody page QuActivity, each opened with a server work
 * under "id" and checked against the server's records. Comment rows are read with rows() from
 * UnhostedFragmentsTest and compared with comments() in newest-first order. settle() is called
 * between steps so that each tap acts on the state the last answer left. The paging test posts 24
 * comments per work and scrolls until every comment has arrived exactly once.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.widget.*;

import com.google.gson.JsonElement;
import com.mitanix.mine.R;
import com.mitanix.mine.popup.FollowPopup;
import com.mitanix.mine.popup.ReportPopup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.mitanix.mine.myfragment.UnhostedFragmentsTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Melody and lyric pages, opened as the works lists do: the work under "id". */
public class QuCiActivityTest extends PlayBase {

    /** Lyric: text, comments, two comments sent, like and unlike, follow and unfollow, report, share, back. */
    @Test
    public void lyricPage() {
        logIn(PHONE, PASSWORD);
        CiActivity ci = start(CiActivity.class, new Intent().putExtra("id", work(201)));
        ListView list = ci.findViewById(R.id.ci_comment_list);
        // Row 0 of the list holds the lyric text, so the count includes it: text plus one comment
        // is 2, and each send adds one.
        waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        settle(ci); // each click below flips the state the last answer left
        assertEquals(work(201).getContent(), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ci_zi)).getText().toString());

        EditText input = ci.findViewById(R.id.ci_shuru_comment);
        input.setText("好词");
        ci.findViewById(R.id.ci_shuru_image).performClick();
        waitUntil(() -> list.getCount() == 3);
        assertEquals("", input.getText().toString());
        input.setText("妙");
        ci.findViewById(R.id.ci_shuru_image).performClick();
        waitUntil(() -> list.getCount() == 4);
        assertEquals(comments("lyric", 201), rows(list, R.id.comment_content));

        ci.findViewById(R.id.ci_like).performClick();
        settle(ci);
        // A like moves work 201's favo_count from 12 to 13; the second tap brings it back to 12.
        assertEquals(13, likes(201));
        waitUntil(() -> shows(ci.findViewById(R.id.ci_like), R.mipmap.liked));
        ci.findViewById(R.id.ci_like).performClick();
        waitUntil(() -> likes(201) == 12 && shows(ci.findViewById(R.id.ci_like), R.mipmap.like));
        ci.findViewById(R.id.ci_jia).performClick();
        settle(ci);
        // A follow leaves idol 3 followed on the server and a FollowPopup open.
        assertTrue(follows(3) && shadowOf(app).getLatestPopupWindow() instanceof FollowPopup);
        ci.findViewById(R.id.ci_jia).performClick();
        waitUntil(() -> !follows(3));

        ci.findViewById(R.id.ci_report).performClick();
        // The report tap opens a ReportPopup; tv_report inside it closes the popup.
        PopupWindow report = shadowOf(app).getLatestPopupWindow();
        assertTrue(report instanceof ReportPopup && report.isShowing());
        report.getContentView().findViewById(R.id.tv_report).performClick();
        assertFalse(report.isShowing());

        ci.findViewById(R.id.ci_share).performClick();
        assertShared(ci);
        pressBack(ci);
    }

    /** Melody: comments sent; a second visit reads like and follow back and undoes both; share; the author opens the idol page; back. */
    @Test
    public void melodyPage() {
        logIn(PHONE, PASSWORD);
        QuActivity first = start(QuActivity.class, new Intent().putExtra("id", work(302)));
        ListView list = first.findViewById(R.id.qu_comment_list);
        waitUntil(() -> list.getAdapter() != null);
        // Row 0 of the melody list shows work 302's like count, 15 before the like below makes it
        // 16.
        assertEquals("15", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.qu_like_number)).getText().toString());
        EditText input = first.findViewById(R.id.qu_shuru_comment);
        for (String comment : new String[]{"好曲", "再来"}) {
            input.setText(comment);
            first.findViewById(R.id.qu_shuru_image).performClick();
            waitUntil(() -> rows(list, R.id.comment_content).contains(comment));
        }
        assertEquals(comments("melody", 302), rows(list, R.id.comment_content));
        first.findViewById(R.id.qu_like).performClick();
        first.findViewById(R.id.qu_jia).performClick();
        waitUntil(() -> likes(302) == 16 && follows(2) && shows(first.findViewById(R.id.qu_like), R.mipmap.liked));

        QuActivity second = start(QuActivity.class, new Intent().putExtra("id", work(302)));
        // A new QuActivity must read zan and guanzhu back as true from the server before the taps
        // that undo them.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(second, "zan") && ReflectionHelpers.<Boolean>getField(second, "guanzhu")
                && shows(second.findViewById(R.id.qu_like), R.mipmap.liked));
        second.findViewById(R.id.qu_like).performClick();
        second.findViewById(R.id.qu_jia).performClick();
        waitUntil(() -> likes(302) == 15 && !follows(2) && shows(second.findViewById(R.id.qu_like), R.mipmap.like));

        second.findViewById(R.id.qu_share).performClick();
        assertShared(second);
        // The qu_framer tap only records a started intent. The test starts PersonCoreActivity with
        // it to check that the idol's name loads.
        second.findViewById(R.id.qu_framer).performClick();
        PersonCoreActivity idol = start(PersonCoreActivity.class, shadowOf(second).getNextStartedActivity());
        waitUntil(() -> "林小雨".equals(((TextView) idol.findViewById(R.id.tv_username)).getText().toString()));
        pressBack(second);
    }

    /** 24 more comments on each page: scrolled to the end, the next page comes, and each comment shows once, in the server's order. */
    @Test
    public void commentsLoadPageByPage() throws Exception {
        // Logs in over a raw call and keeps only the token value from the answer's JSON with a
        // regex.
        String token = call("/member/login?phone=" + PHONE + "&password=" + PASSWORD).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        for (int i = 1; i <= 24; i++) {
            call("/comment/add?type=lyric&ref_id=201&content=c" + i + "&token=" + token);
            call("/comment/add?type=melody&ref_id=302&content=c" + i + "&token=" + token);
        }
        scrollThrough(start(CiActivity.class, new Intent().putExtra("id", work(201))).findViewById(R.id.ci_comment_list), "lyric", 201);
        scrollThrough(start(QuActivity.class, new Intent().putExtra("id", work(302))).findViewById(R.id.qu_comment_list), "melody", 302);
    }

    /**
     * The expected list is fetched with rows=99 so that one answer holds every comment. Selecting
     * each position in turn lets reaching the end load the next page.
     */
    private void scrollThrough(ListView list, String type, int id) {
        List<String> all = new ArrayList<>();
        for (JsonElement c : get("comment/list?rows=99&type=" + type + "&ref_id=" + id).getAsJsonArray("data")) {
            all.add(c.getAsJsonObject().get("content").getAsString());
        }
        waitUntil(() -> list.getAdapter() != null);
        // i runs up to all.size(), so the position past the last comment is also selected.
        for (int i = 0; i <= all.size(); i++) {
            list.setSelection(i);
            idle(100);
        }
        // The count must exceed all.size() because the list's first row belongs to the work, not
        // to a comment.
        waitUntil(() -> list.getCount() > all.size());
        // An extra half second lets a late page arrive, so a duplicated page would appear in the
        // comparison.
        idle(500);
        assertEquals(all, rows(list, R.id.comment_content));
    }

    /** A failing server: neither page crashes on an error answer (comments, state, like, unlike, follow, unfollow, send), nor shows a follow as done. */
    @Test
    public void errorAnswers() throws Exception {
        logIn(PHONE, PASSWORD);
        // Both intents are built before serverFails(), since work() needs a working server.
        Intent ciIntent = new Intent().putExtra("id", work(201)), quIntent = new Intent().putExtra("id", work(302));
        serverFails();
        CiActivity ci = start(CiActivity.class, ciIntent);
        QuActivity qu = start(QuActivity.class, quIntent);
        ((EditText) ci.findViewById(R.id.ci_shuru_comment)).setText("好词");
        ((EditText) qu.findViewById(R.id.qu_shuru_comment)).setText("好曲");
        // Each page sends like, unlike, follow, unfollow and send. With its comments and state
        // loaded on start, that is seven failures per page, fourteen in all.
        for (int view : new int[]{R.id.ci_like, R.id.ci_like, R.id.ci_jia, R.id.ci_jia, R.id.ci_shuru_image}) {
            ci.findViewById(view).performClick();
        }
        for (int view : new int[]{R.id.qu_like, R.id.qu_like, R.id.qu_jia, R.id.qu_jia, R.id.qu_shuru_image}) {
            qu.findViewById(view).performClick();
        }
        waitFailed(14);
        settle(ci);
        settle(qu);
        // No popup window is open, so neither page showed a follow as done.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }
}
