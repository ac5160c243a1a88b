/*
 * Base class for all screens that fixes the setup order. onCreate calls loadContentView, initView,
 * initialized, setListener and initMethod in that order, so each step can rely on the ones before
 * it, for example finding views only after the layout is set. The back key is consumed and routed
 * to backEvent.
 */
package com.mitanix.mine.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * 所有页面的基类：按 loadContentView、initView、initialized、setListener、initMethod 的顺序初始化，返回键交给 backEvent。
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * The activity itself, stored for subclasses that need a Context.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must come first, because the next steps look up views from this layout.
        loadContentView();
        initView();
        initialized();
        setListener();
        initMethod();
    }

    protected abstract void loadContentView();

    protected abstract void initView();

    protected abstract void initialized();

    protected abstract void setListener();

    protected abstract void initMethod();

    protected abstract void backEvent();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            // Returning true consumes the key, so the default finish-on-back never runs; backEvent
            // must close the screen itself if it should.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Starts the new screen, then finishes this one, so it leaves the back stack.
     */
    public void startActivityFinish(Class<?> cls) {
        startActivity(cls);
        finish();
    }
}
