/*
 * Shows a web page whose address and title arrive as the "url" and "description" intent extras.
 * initView binds the WebView and title bar, initialized reads the extras, configures the WebView
 * and loads the address, and setListener closes the screen from the title bar's back icon.
 */
package com.mitanix.mine.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;

/**
 * 网页展示页
 */
public class WebActivity extends BaseActivity{
    private WebView webView;
    private String url;
    private String description;
    private TitileBar titileBar;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        titileBar = (TitileBar) findViewById(R.id.titleBar);
    }

    @Override
    protected void initialized() {
        url = getIntent().getStringExtra("url");
        description = getIntent().getStringExtra("description");
        titileBar.setTitle(description);
        // DOM storage and JavaScript are switched on before the first loadUrl, so the page's
        // scripts run from its first load.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){

            // Loading each link into this same WebView and returning true keeps navigation inside
            // this screen rather than passing it to a browser app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        titileBar.setImgBackClickListener(new TitileBar.MyClickListener() {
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
