/*
 * Shows the user's liked works as three swipeable pages, music, melody and lyrics, under an
 * indicator and a title bar whose back button closes the screen. initView builds each fragment
 * with 5 and its kind string and hands them in order to MineWorkPageAdapter. The other lifecycle
 * hooks do nothing apart from registering the back listener.
 */
package com.mitanix.mine.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.MyView.ViewPagerIndicator;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.myadapter.MineWorkPageAdapter;
import com.mitanix.mine.myfragment.MineSongFragment;
import com.mitanix.mine.myfragment.MineWordFragment;

import java.util.ArrayList;

/**
 * 我的喜欢界面
 */
public class MyFavoActivity extends BaseActivity {

    private TitileBar titleBar;
    private ViewPagerIndicator indicator;
    private ViewPager viewPager;

    private Fragment mineWordFragment,songFragment,voiceFragment;
    private MineWorkPageAdapter pageAdapter;

    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_myfavo);
    }

    @Override
    protected void initView() {

        titleBar = (TitileBar) findViewById(R.id.titleBar);

        indicator = (ViewPagerIndicator) findViewById(R.id.indicator);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        mineWordFragment = MineWordFragment.newFragment(5,"lyric");
        voiceFragment = MineSongFragment.newFragment(5,"music");
        songFragment  = MineSongFragment.newFragment(5,"melody");

        // The order of this list is the page order: music, melody, then lyric.
        fragmentList.add(voiceFragment);
        fragmentList.add(songFragment);
        fragmentList.add(mineWordFragment);

        // A limit equal to the page count keeps all three fragments alive while swiping, so a page
        // is not rebuilt when revisited.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        pageAdapter = new MineWorkPageAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(pageAdapter);
        indicator.setViewPager(viewPager,0);

        titleBar.setTitle("我喜欢的");

    }

    @Override
    protected void initialized() {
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
