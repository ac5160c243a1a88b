/*
 * Feeds a grid one image cell per drawable resource id in the given array, building each ImageView
 * in code instead of from a layout.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 作词界面的皮肤、字体格子：每格一张图片。
 */
public class CreateWordGridAdapter extends BaseAdapter {
    private Context context;
    private int[] imageIds;

    public CreateWordGridAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only hands out ImageViews, so any recycled view is
        // one.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // The cell height is 60 dp truncated, not rounded: density 2.0 gives 120 px and
            // density 1.33 gives 79 px.
            int size = (int) (60 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
