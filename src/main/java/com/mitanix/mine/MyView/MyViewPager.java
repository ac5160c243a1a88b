/*
 * ViewPager subclass that adds no behavior and provides the constructors for creation in code and
 * from layouts.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页面里的 ViewPager（歌手详情页的作品页）。
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
