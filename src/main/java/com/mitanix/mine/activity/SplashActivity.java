/*
 * Entry screen with two roles chosen by the launching intent. A launcher start (ACTION_MAIN) waits
 * two seconds and opens MainActivity. Any other start opens LoginActivity for a result and returns
 * that result code to its own caller.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.os.Handler;

import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;

/**
 * 启动页：从桌面启动时显示闪屏后进入MainActivity；
 * 未登录的用户从应用内被送到这里时，转到登录页，并把登录的结果(RESULT_OK)交回给调用者。
 */
public class SplashActivity extends BaseActivity {
    /**
     * Request code that marks the login result in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * Splash delay in milliseconds before MainActivity opens.
     */
    private static final long SPLASH_TIME = 2000;

    private Handler handler = new Handler();
    /**
     * Opens MainActivity and finishes the splash so back does not return to it.
     */
    private Runnable toMain = new Runnable() {
        @Override
        public void run() {
            startActivityFinish(MainActivity.class);
        }
    };

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_splash);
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
        // Launcher starts carry ACTION_MAIN; any other action, or none, counts as an in-app
        // redirect to login.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            handler.postDelayed(toMain, SPLASH_TIME);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // Passes the login result, such as RESULT_OK, straight through to whoever started the
            // splash.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void backEvent() {
        // Removing the pending task stops MainActivity from opening after the user has left.
        handler.removeCallbacks(toMain);
        finish();
    }
}
