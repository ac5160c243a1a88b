/*
 * Starts each of these screens directly and checks it against the test server: two forms keep
 * running after their main button and finish on the back icon, the word screen opens, and two feed
 * screens list the server's feed, one in rows and one in a two-page pager.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanix.mine.AppTest;
import com.mitanix.mine.R;

import org.junit.Test;

import static com.mitanix.mine.myfragment.UnhostedFragmentsTest.rows;
import static com.mitanix.mine.myfragment.UnhostedFragmentsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens nothing starts (GeDanActivity is opened from FirstFrgment's tiles in UnhostedFragmentsTest). */
public class UnstartedScreensTest extends AppTest {

    /**
     * Reads the title bar text, which these screens share by id.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void formsOpenWithTheirTitleAndButtonAndGoBack() {
        WorkInfoActivity work = start(WorkInfoActivity.class, null);
        assertEquals("作品信息", title(work));
        // The main button does not close the form.
        work.findViewById(R.id.btnCommit).performClick();
        assertFalse(work.isFinishing());
        work.findViewById(R.id.imgBack).performClick();
        assertTrue(work.isFinishing());

        PersonInfoActivity person = start(PersonInfoActivity.class, null);
        assertEquals("个人信息", title(person));
        person.findViewById(R.id.btnNext).performClick();
        assertFalse(person.isFinishing());
        person.findViewById(R.id.imgBack).performClick();
        assertTrue(person.isFinishing());

        // The word screen only has to open without finishing.
        assertFalse(start(MineWordActivity.class, null).isFinishing());
    }

    @Test
    public void testAndNewSignerScreensListTheServersFeed() {
        TestActivity test = start(TestActivity.class, null);
        // The list view is checked for null because the wait can begin before it exists; 10 rows
        // is the feed's first page.
        waitUntil(() -> test.findViewById(R.id.listView) != null && rows(test.findViewById(R.id.listView), R.id.txtNickName).size() == 10);
        assertEquals("angle", rows(test.findViewById(R.id.listView), R.id.txtNickName).get(0));
        assertEquals("星河", rows(test.findViewById(R.id.listView), R.id.txtName).get(0));

        // the list's one row holds a pager of two feed pages under the singer header
        NewSignerActivity signer = start(NewSignerActivity.class, null);
        ListView list = signer.findViewById(R.id.listView);
        waitUntil(() -> texts(list, R.id.txtNickName).size() == 10);
        assertEquals("angle", texts(list, R.id.txtNickName).get(0));
        assertEquals("星河", texts(list, R.id.txtName).get(0));
        // the second page loads once it is shown
        ((ViewPager) list.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Both pages are counted together, so 20 means page two has loaded.
        waitUntil(() -> texts(list, R.id.txtNickName).size() == 20);
    }
}
