/*
 * Starts the web screen with a url and a description extra, then checks that the description
 * becomes the title and that the url is the one the WebView last loaded, read through
 * Robolectric's WebView shadow.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitanix.mine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTheDescriptionAsTitleAndLoadsTheUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://m.example.com/a.html")
                .putExtra("description", "活动详情");
        // setup runs create, start and resume, so the load has already been requested when the
        // assertions run.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("活动详情", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://m.example.com/a.html", shadowOf(webView).getLastLoadedUrl());
    }
}
