/*
 * Lays out tag views from an adapter left to right, starting a new row when the next tag would
 * overflow the width, with a fixed gap between tags and rows. Measuring and layout share one
 * place() pass, run without positioning in onMeasure to get the height and with positioning in
 * onLayout. Each tag's click reports its adapter position to an optional listener.
 */
package com.mitanix.mine.MyView.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 标签云：adapter的每个条目一个标签，从左到右排，排满一行换行，点击回调条目位置。
 */
public class TagCloudLayout extends ViewGroup {

    private TagItemClickListener listener;
    /**
     * Gap in pixels, 8dp, used both between tags in a row and between rows.
     */
    private int space;

    public interface TagItemClickListener {
        void itemClick(int position);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds every tag view once; adapter changes show only after setAdapter is called again.
     */
    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemClick(position);
                    }
                }
            });
            addView(view);
        }
    }

    public void setItemClickListener(TagItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Children may be as wide as the content area, and their height is unbounded.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = place(width, false);
        // Width always fills the spec, and height follows the rows as limited by the parent's
        // height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs place() again with the same content width so positions match what onMeasure
        // measured.
        place(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * 按行排放子视图，返回总高度；layout为true时同时摆放。
     */
    private int place(int width, boolean layout) {
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A tag starts a new row only if something is already on the row, so a tag wider than
            // the row still gets a row of its own; with width 100 and space 8, tags of 40 sit at x
            // 0 and 48, and a third wraps because 96 + 40 > 100.
            if (x > 0 && x + w > width) {
                x = 0;
                y += lineHeight + space;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w + space;
            lineHeight = Math.max(lineHeight, h);
        }
        // Adds the last row's height; the trailing gap after that row is not counted.
        return y + lineHeight;
    }
}
