/*
 * Builds a sectioned list in which each row takes its title from infoList and hosts a nested grid
 * filled from the matching inner list of allList. The row's position doubles as the grid's type,
 * so section 0 gets the nickname layout and sections 1 and 2 get the name-with-subtitle layouts.
 * The row count comes from infoList, and the bounds and null check in getView let allList be
 * shorter or hold nulls without failing.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.MyView.MyGridViewTwo;
import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ArrayList<MusicUse>> allList;
    private ArrayList<String> infoList;
    private MoreClickListener listener;
    private HomeGridAdapter gridAdapter;

    public HomeListAdapter(Context context, ArrayList<ArrayList<MusicUse>> allList, ArrayList<String> infoList) {
        this.context = context;
        this.allList = allList;
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_homelist, null);
            viewHolder = new ViewHolder();

            viewHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            viewHolder.txtMore = (TextView) convertView.findViewById(R.id.txtMore);
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.myGridView = (MyGridViewTwo) convertView.findViewById(R.id.myGridView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtType.setText(infoList.get(position));

        // Only the first three positions set a section icon. Later rows keep whatever image the
        // inflated or recycled view already holds.
        if (position == 0) {
            viewHolder.imgIcon.setImageResource(R.mipmap.home_hot);
        } else if (position == 1) {
            viewHolder.imgIcon.setImageResource(R.mipmap.home_sole);
        } else if (position == 2) {
            viewHolder.imgIcon.setImageResource(R.mipmap.home_whole);
        }

        // A missing or null section skips the grid setup, so the row keeps any adapter it had
        // before.
        if (allList.size() > position && allList.get(position) != null) {

            // A new HomeGridAdapter is created on every bind, with the position passed as its
            // type. The field keeps only the most recent one.
            gridAdapter = new HomeGridAdapter(context, allList.get(position), position);
            viewHolder.myGridView.setAdapter(gridAdapter);
        }

        viewHolder.txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first section responds to the "more" tap, by sending a broadcast with a
                // fixed action string. Taps on other rows do nothing.
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.ctech.moreclick");
                    context.sendBroadcast(intent);
                }
            }
        });
        return convertView;
    }

    public void setMoreListener(MoreClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback type with a single no-argument onClick, accepted by setMoreListener.
     */
    public interface MoreClickListener {
        public void onClick();
    }

    class ViewHolder {
        TextView txtType;
        TextView txtMore;
        ImageView imgIcon;
        MyGridViewTwo myGridView;
    }
}
