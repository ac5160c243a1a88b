/*
 * Shows search result rows with an avatar, a nickname, a play count and a favorite count for each
 * item. Rows are recycled through a ViewHolder kept in the view's tag. Each row layout is also
 * tagged with its position.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchDetAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicUse> list;
    private String type;

    public SearchDetAdapter(Context context, ArrayList<MusicUse> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates and caches child views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_searchdet, null);
            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.txtPlayCount = (TextView) convertView.findViewById(R.id.txtPlayCount);
            viewHolder.txtCollectCount = (TextView) convertView.findViewById(R.id.txtCollectCount);
            viewHolder.relativeSearch = (RelativeLayout) convertView.findViewById(R.id.relativeSearch);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MusicUse musicUse = (MusicUse) getItem(position);
        // Uses the image loader's default display options.
        ImageLoader.getInstance().displayImage(musicUse.getHead_url(), viewHolder.imgIcon);
        viewHolder.txtName.setText(musicUse.getNick());
        // Each count is appended to a fixed label, so a play count of 12 shows as "播放12".
        viewHolder.txtPlayCount.setText("播放" + musicUse.getPlay_count());
        viewHolder.txtCollectCount.setText("收藏" + musicUse.getFavo_count());
        // The row layout is tagged with its current position, so the position can be read back
        // from the view with getTag().
        viewHolder.relativeSearch.setTag(position);
        return convertView;
    }

    public class ViewHolder {

        ImageView imgIcon;
        TextView txtName, txtPlayCount, txtCollectCount;
        RelativeLayout relativeSearch;
    }
}
