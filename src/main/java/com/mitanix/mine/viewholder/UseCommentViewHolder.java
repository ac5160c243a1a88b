/*
 * Holds the four views of one comment row, looked up once when the holder is made. The adapter can
 * then bind each item without searching the layout again, setting the public fields directly.
 */
package com.mitanix.mine.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mitanix.mine.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 评论行：头像、昵称、时间、内容。
 */
public class UseCommentViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView civ_user;
    public TextView tv_title;
    public TextView tv_time;
    public TextView tv_comment;

    public UseCommentViewHolder(View itemView) {
        super(itemView);
        civ_user = (CircleImageView) itemView.findViewById(R.id.civ_user);
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
    }
}
