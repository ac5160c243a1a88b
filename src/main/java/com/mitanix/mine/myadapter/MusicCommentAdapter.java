/*
 * Feeds a RecyclerView of comments, reading every row from the data list of the first Comment in
 * the list given at construction and ignoring any later ones. Each row shows the commenter's
 * avatar, with a user icon while loading, for empty URLs and on failure, plus the nickname and the
 * comment text.
 */
package com.mitanix.mine.myadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.Comment;
import com.mitanix.mine.viewholder.UseCommentViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MusicCommentAdapter extends RecyclerView.Adapter<UseCommentViewHolder> {

    private List<Comment> mList;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.mipmap.ic_user)
            .showImageForEmptyUri(R.mipmap.ic_user)
            .showImageOnFail(R.mipmap.ic_user)
            .build();

    public MusicCommentAdapter(List<Comment> list) {
        mList = list;
    }

    @Override
    public int getItemCount() {
        // Zero when the outer list is empty or its first Comment has no data; otherwise the size
        // of that data, so a first Comment holding 3 entries gives 3 rows.
        int size = 0;
        if (mList.size() > 0 && mList.get(0).getData().size() > 0) {
            size = mList.get(0).getData().size();
        }
        return size;
    }

    @Override
    public UseCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_row_comment, parent, false);
        return new UseCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UseCommentViewHolder holder, final int position) {
        // Positions index only the first Comment's data, matching getItemCount.
        final Comment.CommentInfo info = mList.get(0).getData().get(position);

        ImageLoader.getInstance().displayImage(info.getHead_url(), holder.civ_user, options);
        holder.tv_time.setText("1天前");
        holder.tv_title.setText(info.getNick());
        holder.tv_comment.setText(info.getContent());

    }
}
