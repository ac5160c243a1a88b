/*
 * Feeds a grid one cell per followed singer, showing the head image and nick from each MusicUse.
 * Cells are inflated once, with their views cached in a ViewHolder tag, and are rebound on every
 * reuse.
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
import com.mitanix.mine.entity.MusicUse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 关注的歌手网格：头像与昵称。
 */
public class AttentionGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicUse> musicUseList;

    public AttentionGridAdapter(Context context, ArrayList<MusicUse> musicUseList) {
        this.context = context;
        this.musicUseList = musicUseList;
    }

    @Override
    public int getCount() {
        return musicUseList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicUseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the layout's own size parameters
            // without adding the view to the grid yet.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_attentiongrid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell already carries its holder, so the view lookups are not repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MusicUse musicUse = musicUseList.get(position);
        viewHolder.txtName.setText(musicUse.getNick());
        // Universal-Image-Loader ties each load to its ImageView, so rebinding a reused cell
        // replaces any load still pending for it.
        ImageLoader.getInstance().displayImage(musicUse.getHead_url(), viewHolder.imgIcon);
        return convertView;
    }

    public class ViewHolder {
        ImageView imgIcon;
        TextView txtName;
    }
}
