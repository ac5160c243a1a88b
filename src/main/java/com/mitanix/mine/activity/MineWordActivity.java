/*
 * Subclasses BaseActivity with every required hook left as an empty method, so it supplies no
 * layout, views, listeners or back handling of its own.
 */
package com.mitanix.mine.activity;

import com.mitanix.mine.common.activities.BaseActivity;

public class MineWordActivity extends BaseActivity {


    @Override
    protected void loadContentView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {

    }
}
