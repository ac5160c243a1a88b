/*
 * Lists items as rounded cover images with names, recycling rows through a ViewHolder kept in each
 * view's tag. Tapping a row passes its item to the ItmeListener set with setItmeListener.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class QuAdapter extends BaseAdapter {
    private List<MusicUse> list;
    private Context context;
    private ItmeListener iOnClick;

    /**
     * RoundedBitmapDisplayer(20) rounds the cover corners with a radius of 20 pixels.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();

    public QuAdapter(List<MusicUse> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

    /**
     * Must be set before any row is tapped, because the click handler calls iOnClick directly.
     */
    public void setItmeListener(ItmeListener onClick) {
        iOnClick = onClick;
    }

    /**
     * 监听接口
     */
    public interface ItmeListener {
        void quItemClick(MusicUse musicUse);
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
        // The id is just the position, so it does not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new view is inflated only when none is recycled; its child views are looked up once
        // and cached in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.qu_adapter, null);
            viewHolder.qu_image = (ImageView) view.findViewById(R.id.qu_image);
            viewHolder.qu_name = (TextView) view.findViewById(R.id.qu_name);
            viewHolder.qu_item = (RelativeLayout) view.findViewById(R.id.qu_item);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String quUrl = list.get(position).getCover_url();
        ImageLoader.getInstance().displayImage(quUrl, viewHolder.qu_image, options);
        viewHolder.qu_name.setText(list.get(position).getName());
        // Replaced on each getView call so a recycled row reports its current position, not the
        // one it was first built for.
        viewHolder.qu_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iOnClick.quItemClick(list.get(position));
            }
        });
        return view;
    }

    class ViewHolder {
        public ImageView qu_image;
        public TextView qu_name;
        public RelativeLayout qu_item;
    }
}
