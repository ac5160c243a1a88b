/*
 * ViewPager whose swipe paging can be switched off at runtime, while setCurrentItem still changes
 * pages. One flag gates both touch entry points.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的ViewPager：setPagingEnabled(false)后只能通过setCurrentItem切换页面。
 */
public class NoSlideViewPage extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until it is disabled.
     */
    private boolean pagingEnabled = true;

    public NoSlideViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches are never intercepted, so child views still receive them.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, returning false leaves the touch unhandled instead of scrolling the
        // pager.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
