/*
 * Lists MusicUse items as rows showing content, user nickname and play count, reusing inflated
 * rows through a ViewHolder kept in the view tag. Tapping a row's ci_item layout starts CiActivity
 * with that row's item in the intent.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.activity.CiActivity;
import com.mitanix.mine.entity.MusicUse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CiAdapter extends BaseAdapter {
    private Context context;
    private List<MusicUse> list;
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();

    public CiAdapter(List<MusicUse> list, Context context) {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A null view means there is no row to recycle, so the layout is inflated and its four
        // child views are looked up once. A recycled view already carries its holder in the tag.
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ci_adapter, null);
            holder.ci_item = (LinearLayout) view.findViewById(R.id.ci_item);
            holder.ci_content = (TextView) view.findViewById(R.id.ci_content);
            holder.ci_name = (TextView) view.findViewById(R.id.ci_name);
            holder.ci_number = (TextView) view.findViewById(R.id.ci_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The listener is replaced on every bind, so the captured position always matches the item
        // this recycled row now shows.
        holder.ci_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CiActivity.class);
                // The item goes under the key "id" as a Parcelable.
                intent.putExtra("id", list.get(position));
                context.startActivity(intent);
            }
        });
        holder.ci_content.setText(list.get(position).getContent());
        holder.ci_name.setText(list.get(position).getUser_nick());
        // Concatenating with an empty string turns the count into a String before it reaches
        // setText, e.g. 42 becomes "42".
        holder.ci_number.setText(list.get(position).getPlay_count() + "");


        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        public TextView ci_content;
        public TextView ci_name;
        public TextView ci_number;
        private LinearLayout ci_item;
    }
}
