/*
 * Pages a ViewPager forward on a fixed delay, wrapping from the last page back to the first. One
 * self-reposting Runnable carries the loop: startAutoScroll queues it, each run queues the next,
 * and detaching from the window removes it.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：startAutoScroll()后每隔几秒翻到下一页，最后一页之后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Delay in milliseconds both before the first page turn and between later turns.
     */
    private static final long INTERVAL = 3000;

    /**
     * The task reposts itself even when it did not turn a page, so paging begins on its own once
     * the adapter has two or more pages.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo gives the wrap-around; with 3 pages, current item 2 gives (2 + 1) % 3
                // = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Clearing any queued run first means repeated calls restart the timer instead of stacking
        // parallel loops.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the reposting task would keep running on the handler after the view is
        // gone.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
