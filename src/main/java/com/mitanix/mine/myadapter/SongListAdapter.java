/*
 * Feeds the song list one row per MusicUse with its one-based number, name and author nick. The
 * name is coloured yellow when the item reports isSelected. A click on a row passes that row's
 * item to the ItemClick listener given through setListener, if one is set.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;

import java.util.List;

/**
 * 歌单列表：歌名、作者，正在播放（selected）的一行歌名变黄；点一行交给 ItemClick。
 */
public class SongListAdapter extends BaseAdapter {
    private Context context;
    private List<MusicUse> list;
    /**
     * Null until setListener is called; clicks before then are ignored.
     */
    private ItemClick listener;

    public SongListAdapter(Context context, List<MusicUse> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(ItemClick listener) {
        this.listener = listener;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_songlist, parent, false);
            holder = new ViewHolder();
            holder.txtNum = (TextView) convertView.findViewById(R.id.txtNum);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtSinger = (TextView) convertView.findViewById(R.id.txtSinger);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MusicUse info = list.get(position);
        // Numbers are one-based, so position 0 shows 1.
        holder.txtNum.setText(String.valueOf(position + 1));
        holder.txtName.setText(info.getName());
        // The colour is set in both cases, so a recycled row that was yellow turns back to white.
        holder.txtName.setTextColor(context.getResources().getColor(info.isSelected() ? R.color.yellowCol : R.color.whiteCol));
        holder.txtSinger.setText(info.getNick());
        // A fresh listener is attached on every bind so that a recycled row reports its current
        // item, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the rows are drawn
                // still takes effect.
                if (listener != null) {
                    listener.onClick(info);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView txtNum, txtName, txtSinger;
    }

    public interface ItemClick {
        void onClick(MusicUse info);
    }
}
