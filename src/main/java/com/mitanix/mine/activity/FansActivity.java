/*
 * Shows the fans layout without loading any data. A tap on the header text and the base class's
 * back event both just finish the activity.
 */
package com.mitanix.mine.activity;

import android.view.View;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;

public class FansActivity extends BaseActivity {

    private TextView fans;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.fans);
    }

    @Override
    protected void initView() {
        // The header TextView serves as the close control wired in setListener.
        fans = (TextView) findViewById(R.id.fans_head);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {
        fans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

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
