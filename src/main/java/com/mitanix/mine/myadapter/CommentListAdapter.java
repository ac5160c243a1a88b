/*
 * Shows Comment.CommentInfo entries as rows with an avatar, nickname, content and creation time.
 * getView loads the avatar through the shared ImageLoader with memory and disk caching. It turns
 * the create_time string, read as Unix seconds, into a yyyy-MM-dd HH:mm:ss text through
 * formatData.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Avatars are cached in memory and on disk, so a recycled row can reload an avatar from cache
     * instead of fetching it again.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private Context context;
    private List<Comment.CommentInfo> list;

    public CommentListAdapter(List<Comment.CommentInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // On a recycled view this fresh holder is replaced by the one stored in the view's tag.
        CommentHolder commentHolder = new CommentHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
            commentHolder.comment_item_image = (ImageView) view.findViewById(R.id.comment_item_image);
            commentHolder.comment_person_name = (TextView) view.findViewById(R.id.comment_person_name);
            commentHolder.comment_content = (TextView) view.findViewById(R.id.comment_content);
            commentHolder.comment_time = (TextView) view.findViewById(R.id.comment_time);
            view.setTag(commentHolder);
        } else {
                commentHolder = (CommentHolder) view.getTag();
        }
        String url = list.get(position).getHead_url();
        ImageLoader.getInstance().displayImage(url, commentHolder.comment_item_image, options);
        commentHolder.comment_person_name.setText(list.get(position).getNick());
        commentHolder.comment_content.setText(list.get(position).getContent());
        // Long.parseLong throws NumberFormatException when create_time is null or not a plain
        // integer, so every comment needs a numeric timestamp string.
        long unixtime = Long.parseLong(list.get(position).getCreate_time());
        commentHolder.comment_time.setText(formatData("yyyy-MM-dd HH:mm:ss", unixtime));
        return view;
    }

    /** Formats a Unix timestamp in seconds; 0 yields an empty string. */
    public String formatData(String dataFormat, long timeStamp) {
        if (timeStamp == 0) {
            return "";
        }
        // SimpleDateFormat uses the device's default locale and time zone, so one timestamp can
        // read differently across zones. For example, 1500000000 seconds becomes 1500000000000 ms
        // before it is formatted.
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        return sdf.format(new Date(timeStamp * 1000L));
    }

    class CommentHolder{
        public ImageView comment_item_image;
        public TextView comment_person_name;
        public TextView comment_content;
        public TextView comment_time;
    }
}
