package com.mitanix.mine.myadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 作品ViewPager的适配器，每页是fragmentList里同位置的Fragment。
 */
public class MineWorkPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public MineWorkPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
