/*
 * Pages its fragments exactly as IndexPageAdapter does, adding no behaviour of its own.
 */
package com.mitanix.mine.myadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 作品ViewPager的适配器，每页是fragmentList里同位置的Fragment。
 */
public class MineWorkPageAdapter extends IndexPageAdapter {

    public MineWorkPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
