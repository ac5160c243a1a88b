/*
 * Pages its fragments exactly as IndexPageAdapter does, one page per list position.
 */
package com.mitanix.mine.myadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.mitanix.mine.MyView.WrapContentViewPager;

import java.util.List;

/**
 * 放在列表一行里的 WrapContentViewPager 的适配器：每页是 fragmentList 里同位置的 Fragment。
 */
public class FragmentPageAdapter extends IndexPageAdapter {

    public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList, WrapContentViewPager viewPager) {
        // All paging comes from the superclass; nothing here changes it.
        super(fm, fragmentList);
    }
}
