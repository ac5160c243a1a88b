/*
 * Turns a horizontal LinearLayout into a tab strip for a ViewPager. Children are the tabs, either
 * inflated or built by setTabItemTitles. setViewPager wires tab clicks to the pager and listens to
 * the pager. On scroll it stores the page and offset that dispatchDraw uses to slide the
 * underline, and on selection it recolors the tabs. Pager events are forwarded to an optional
 * PageChangeListener. Tabs must exist before setViewPager is called, because click listeners are
 * attached only to the children present then.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanix.mine.R;

import java.util.List;

/**
 * ViewPager的标签栏：子视图（布局里写的或setTabItemTitles生成的）是各页的标签，
 * 点击标签切页，当前页的标签变色，底部横线跟着页面滑动。
 */
public class ViewPagerIndicator extends LinearLayout {

    private Paint paint = new Paint();
    /**
     * Underline thickness in pixels, 3dp scaled by screen density.
     */
    private int lineHeight;
    /**
     * Pager page whose tab the underline starts from, updated on every scroll callback.
     */
    private int position;
    /**
     * Fraction from 0 to 1 of the way toward the next tab, used to place the underline between two
     * tabs.
     */
    private float positionOffset;
    /**
     * Optional outside listener that gets every pager event after the indicator has handled it.
     */
    private PageChangeListener listener;

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.yellowCol));
        lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all tabs with equal-weight TextViews, so each title gets the same share of the
     * width.
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (String title : titles) {
            TextView textView = new TextView(getContext());
            textView.setText(title);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Attaches click listeners, subscribes to the pager, then moves it to pos and highlights that
     * tab so the strip is right before any scroll event arrives.
     */
    public void setViewPager(final ViewPager viewPager, int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            // Captured copy of the loop index, so each click listener opens its own page.
            final int item = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(item);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ViewPagerIndicator.this.position = position;
                ViewPagerIndicator.this.positionOffset = positionOffset;
                // Requests a redraw so dispatchDraw moves the underline along with the drag.
                invalidate();
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highLight(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        viewPager.setCurrentItem(pos);
        position = pos;
        highLight(pos);
    }

    /**
     * Colors the tab at pos with the highlight color and every other TextView child with the gray
     * color; children that are not TextViews are skipped.
     */
    private void highLight(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == pos ? R.color.yellowCol : R.color.darker_gray));
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draws nothing when the page index has no matching tab, for example when the pager has
        // more pages than tabs.
        if (position < getChildCount()) {
            float left = getChildAt(position).getLeft();
            float right = getChildAt(position).getRight();
            if (position + 1 < getChildCount()) {
                // Interpolates toward the next tab; with tab 0 at 0–100, tab 1 at 100–200 and
                // offset 0.25, the line spans 25–125.
                left += (getChildAt(position + 1).getLeft() - left) * positionOffset;
                right += (getChildAt(position + 1).getRight() - right) * positionOffset;
            }
            // The line sits in the bottom lineHeight pixels of the strip, drawn over the children.
            canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
        }
    }
}
