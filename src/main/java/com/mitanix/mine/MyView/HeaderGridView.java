/*
 * Lets a GridView show full-width header rows above the normal grid cells. Every header is wrapped
 * in a FullWidthFrame, and HeaderAdapter wraps the caller's adapter. It turns each header into one
 * row of cells: the first cell is the header frame and the others are Placeholders with the same
 * height. Adapter positions are shifted by headers × columns, so the header list and the column
 * count are the state both the adapter and the row views read. Headers must be added before
 * setAdapter, because the adapter reads the header list live but is not told when it grows.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 带头部的 GridView：每个头部占满一整行（该行其余格子是同高的空白），下面是适配器的格子。
 * addHeaderView 要在 setAdapter 之前调用；还没有适配器时先只显示头部。
 */
public class HeaderGridView extends GridView {
    /**
     * Header frames in display order; the index of each frame is its header row number.
     */
    private ArrayList<FrameLayout> headers = new ArrayList<>();
    /**
     * Column count last passed to setNumColumns, kept as a fallback for columns().
     */
    private int requestedColumns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        // The frame, not the view passed in, goes into the list; getView returns this frame as the
        // row's first cell.
        FrameLayout frame = new FullWidthFrame(getContext());
        frame.addView(view);
        headers.add(frame);
        // With no adapter yet, installing a header-only wrapper makes the headers visible at once.
        if (getAdapter() == null) {
            setAdapter(null);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter, including null, is wrapped so header rows come before the caller's items.
        super.setAdapter(new HeaderAdapter(adapter));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        requestedColumns = numColumns;
    }

    /**
     * Uses the grid's reported column count when it is positive, otherwise the last requested
     * count, and never returns less than 1, so the division and modulo in the adapter never divide
     * by zero.
     */
    private int columns() {
        int columns = getNumColumns() > 0 ? getNumColumns() : requestedColumns;
        return Math.max(1, columns);
    }

    /** 头部的外框：宽度取整个 GridView 的内容宽度。 */
    private class FullWidthFrame extends FrameLayout {
        FullWidthFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures the header to the grid's content width rather than one cell's width, so the
            // header spans all columns of its row.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid has been measured this width is 0 or less, and the parent's spec is
            // kept unchanged.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** 头部所在行的空白格子：高度跟这一行的头部一样。 */
    private class Placeholder extends View {
        /**
         * Header of the same row, set by getView each time the placeholder is bound.
         */
        FrameLayout header;

        Placeholder(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the header's measured height so the blank cells do not make the row shorter
            // or taller than the header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Number of positions taken by header rows; with 2 headers and 3 columns this is 6, so
         * adapter item 0 sits at position 6.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item, and the rest map back by subtracting the header cell
            // count.
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // One extra type is reserved for placeholders; with no wrapped adapter there is 1 type
            // plus that one.
            return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the header cells pass through with the header offset removed.
            if (position >= headerCells()) {
                return adapter.getItemViewType(position - headerCells());
            }
            // 头部不回收；空白格子用最后一种类型
            return position % columns() == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : getViewTypeCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // Row index is position / columns; with 3 columns, position 4 is header row 1, column
            // 1, so it gets a placeholder.
            FrameLayout header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // Reuses a recycled placeholder when one is offered, and rebinds it below to this
            // row's header.
            Placeholder placeholder = convertView instanceof Placeholder ? (Placeholder) convertView : new Placeholder(getContext());
            placeholder.header = header;
            return placeholder;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering the observer on the wrapped adapter too lets its notifyDataSetChanged
            // reach the grid directly.
            super.registerDataSetObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
