/*
 * Lists MusicUse items as rows with the song name, the author's nickname and a rounded cover
 * image, and reports a tap on the cover to an ItemListener with the whole item. Only the image is
 * clickable, not the row. The listener must be set through setItemListener before a cover is
 * tapped, because the handler calls it without a check.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    private List<MusicUse> list;
    private ImageLoader mImageLoader;
    private Context mContext;
    /**
     * Covers are cached on disk and in memory and drawn with corners rounded by a radius of 20
     * pixels.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();
    private ItemListener iOnClick;

    public MusicListAdapter(List<MusicUse> list, ImageLoader mImageLoader, Context context) {
        this.list = list;
        this.mImageLoader = mImageLoader;
        this.mContext = context;
    }

    public void setItemListener(ItemListener iOnClick) {
        this.iOnClick = iOnClick;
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
        // The context stored at construction is replaced by the parent's on every bind, so
        // inflation uses the list's own context.
        mContext = parent.getContext();
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.musiclist_adapter, null);
            viewholder.songnameleft = (TextView) convertView.findViewById(R.id.songname_left);
            viewholder.singerleft = (TextView) convertView.findViewById(R.id.singer_left);
            viewholder.imageleft = (ImageView) convertView.findViewById(R.id.image_left);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.songnameleft.setText(list.get(position).getName());
        viewholder.singerleft.setText(list.get(position).getUser_nick());
        String leftUrl = list.get(position).getCover_url();
        mImageLoader.displayImage(leftUrl, viewholder.imageleft, options);

        // The listener is reset on every bind so a recycled row reports the item at its current
        // position.
        viewholder.imageleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iOnClick.onItemClick(list.get(position));
            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView songnameleft;
        public ImageView imageleft;
        public TextView singerleft;

    }

    /**
     * Receives the MusicUse whose cover was tapped.
     */
    public interface ItemListener {
        public void onItemClick(MusicUse musicUse);
    }
}
