/*
 * Stand-in for the MaterialRefreshLayout library, written for this project: a SwipeRefreshLayout
 * around one content view. Pulling down refreshes; pulling up once the content (or any list or
 * scroll view inside it) is at its end loads more, until finishRefreshLoadMore().
 */
package com.cjj;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class MaterialRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private MaterialRefreshListener listener;
    private boolean loadingMore;
    private float downY;
    private View content;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    // SwipeRefreshLayout adds its progress circle first (and later moves it to the front), so
    // the content is the child added after it.
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != getChildAt(0)) {
            content = child;
        }
    }

    @Override
    public boolean canChildScrollUp() {
        return content != null && canScroll(content, -1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop
                && listener != null && !loadingMore && !isRefreshing()
                && content != null && !canScroll(content, 1)) {
            loadingMore = true;
            listener.onRefreshLoadMore(this);
        }
        // A pull that starts the spinner refreshes at once, not after the spinner's animation.
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && listener != null) {
            listener.onRefresh(this);
        }
        return handled;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof ScrollView)) { // a scroll view's content scrolls with it
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
