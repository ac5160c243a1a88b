/*
 * Shows an activity detail page: the title bar is labelled, the page at the intent's "url" extra
 * is loaded into a WebView, and both the title bar's back image and the back event close the
 * screen.
 */
package com.mitanix.mine.activity;

import android.webkit.WebView;

import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;

/************************************************
 * 类名:ActivityDetActivity
 * 功能描述：  $活动详情
 ***************************************************/
public class ActivityDetActivity extends BaseActivity {
    private String url;
    private WebView webView;
    private TitileBar titleBar;

    @Override
    protected void loadContentView() {
        this.setContentView(R.layout.activity_actdet);
    }

    @Override
    protected void initView() {
        webView = (WebView)findViewById(R.id.webView);
        titleBar = (TitileBar)findViewById(R.id.titleBar);
    }

    @Override
    protected void initialized() {
        titleBar.setTitle("活动详情");
        // The caller must pass the page address under the "url" extra. It is read once here and is
        // not reloaded later, and initialized relies on initView having already looked up webView
        // and titleBar.
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }

}
