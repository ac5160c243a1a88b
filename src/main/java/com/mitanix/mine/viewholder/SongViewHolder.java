/*
 * Keeps a single image view, found once by id in the item layout, for an adapter to set on each
 * row.
 */
package com.mitanix.mine.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mitanix.mine.R;

public class SongViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_pic;

    public SongViewHolder(View itemView) {
        super(itemView);
        iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
    }
}
