/*
 * Chooser screen for releasing music or lyrics. Both choices only read the islogin preference and
 * open SplashActivity when it reads false; for a logged-in user they do nothing in this code. The
 * close icon and the back action both finish the activity.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.popup.FollowPopup;

public class ReleaseMusicOrLyrics extends BaseActivity {

    private ImageView iv_music, iv_lyrics, iv_closed;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_release_music);
    }

    @Override
    protected void initView() {
        iv_music = (ImageView) findViewById(R.id.iv_music);
        iv_lyrics = (ImageView) findViewById(R.id.iv_lyrics);
        iv_closed = (ImageView) findViewById(R.id.iv_closed);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {
        iv_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SplashActivity is started on top, so this chooser stays on the back stack
                // underneath it.
                if (!PreferencesUtils.getBoolean(getContext(), "islogin")) {
                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    startActivity(intent);
                }
            }
        });
        iv_lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login check as the music choice, with the same result.
                if (!PreferencesUtils.getBoolean(getContext(), "islogin")) {
                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    startActivity(intent);
                }
            }
        });
        iv_closed.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Shows a FollowPopup anchored to the music icon and dismisses it after 1500 ms through a
     * Handler on the calling thread.
     */
    private void showPopup(String text) {
        final FollowPopup followPopup = new FollowPopup(getContext(), iv_music, text);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (followPopup != null) {
                    followPopup.dismiss();
                }
            }
        }, 1500);
    }
}
