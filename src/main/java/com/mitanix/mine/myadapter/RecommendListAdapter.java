/*
 * Feeds a list one row per recommended song menu, showing its cover image and track count. Rows
 * are inflated once, with their views cached in a ViewHolder stored as the row's tag, and are
 * rebound on every reuse.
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
import com.mitanix.mine.entity.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐歌单列表：封面和歌曲数。
 */
public class RecommendListAdapter extends BaseAdapter {

    private Context context;
    private List<Album.SongMenu> list;

    public RecommendListAdapter(Context context, List<Album.SongMenu> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_recommend, null);
            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already holds its ViewHolder, so findViewById is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Album.SongMenu songMenu = list.get(position);
        // The cover URL goes to the shared Universal-Image-Loader instance, which loads it off the
        // UI thread.
        ImageLoader.getInstance().displayImage(songMenu.getAlbum_pic(), viewHolder.imgIcon);
        // The count is joined with the Chinese word for songs, so 12 tracks shows as 12首歌.
        viewHolder.txtCount.setText(songMenu.getTracks() + "首歌");
        return convertView;
    }

    /**
     * Keeps a row's looked-up views so that getView skips findViewById on reuse.
     */
    public class ViewHolder {
        ImageView imgIcon;
        TextView txtCount;
    }
}
