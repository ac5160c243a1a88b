/*
 * Keeps the views of one RecyclerView item in public fields for an adapter to set. The constructor
 * looks up a background image, a circular user image and six text views. tv_report is the only
 * field that MyHeadViewHolder lacks.
 */
package com.mitanix.mine.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SongHeadViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv_bg;
    public CircleImageView civ_user;
    public TextView tv_follow_add;
    public TextView tv_fans_num;
    public TextView tv_follow_num;
    public TextView tv_report;
    public TextView tv_blurb;
    public TextView tv_music_num;

    /**
     * Each lookup runs once per holder, not on every bind. An id absent from the inflated layout
     * leaves its field null, which fails only later when the adapter uses it.
     */
    public SongHeadViewHolder(View itemView) {
        super(itemView);
        iv_bg = (ImageView) itemView.findViewById(R.id.iv_bg);
        civ_user = (CircleImageView) itemView.findViewById(R.id.civ_user);
        tv_follow_add = (TextView) itemView.findViewById(R.id.tv_follow_add);
        tv_fans_num = (TextView) itemView.findViewById(R.id.tv_fans_num);
        tv_follow_num = (TextView) itemView.findViewById(R.id.tv_follow_num);
        tv_report = (TextView) itemView.findViewById(R.id.tv_report);
        tv_blurb = (TextView) itemView.findViewById(R.id.tv_blurb);
        tv_music_num = (TextView) itemView.findViewById(R.id.tv_music_num);
    }

}
