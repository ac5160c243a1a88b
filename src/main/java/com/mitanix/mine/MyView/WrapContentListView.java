/*
 * ListView that sizes itself to all its rows through MyListView. It also computes that height
 * directly by inflating and measuring every adapter row itself, so callers can use it before
 * layout.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * 放在 WrapContentViewPager 里的列表：按全部内容测量高度，getRealHeight 给出所有行加分隔线的总高度。
 */
public class WrapContentListView extends MyListView {

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRealHeight() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }
        // Before the list is laid out its width is 0, so the screen width is used to measure rows.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Height is UNSPECIFIED so each row reports its natural height.
            item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Dividers are counted between rows only; 3 rows of 50px with a 1px divider and no
            // padding give 152.
            height += item.getMeasuredHeight() + (i > 0 ? getDividerHeight() : 0);
        }
        return height;
    }
}
