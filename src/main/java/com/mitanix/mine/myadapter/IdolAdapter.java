/*
 * Binds a list of idols to rows that show a rounded avatar, a nickname and a signature, and
 * forwards a row tap to an ItmeListener as the idol's id. The ImageLoader is passed in rather than
 * taken from the singleton. The listener must be set with setItmeListener before any row is
 * tapped, because the click handler calls it without a check.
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
import com.mitanix.mine.entity.IdolList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

public class IdolAdapter extends BaseAdapter {
    private List<IdolList.Idol> list;
    private ImageLoader myimageloader;
    private Context context;
    /**
     * Avatars are cached in memory and on disk and drawn with corners rounded by a radius of 20
     * pixels.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();
    private ItmeListener iOnClick;

    public IdolAdapter(List<IdolList.Idol> list, ImageLoader myimageloader,
                       Context context) {
        this.list = list;
        this.myimageloader = myimageloader;
        this.context = context;
    }

    public void setItmeListener(ItmeListener iOnClick) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated and their views looked up once; recycled rows reuse the holder stored
        // in the view tag.
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.idol_adapter, null);
            viewholder.ll_idol = (AutoLinearLayout) convertView
                    .findViewById(R.id.ll_idol);
            viewholder.idol_head = (ImageView) convertView.findViewById(R.id.idol_head);
            viewholder.idol_name = (TextView) convertView.findViewById(R.id.idol_name);
            viewholder.idol_sign = (TextView) convertView.findViewById(R.id.idol_sign);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();

        }

        // Held final so the click handler reports the idol bound at this moment; rebinding a
        // recycled row replaces the listener with one for its new idol.
        final IdolList.Idol idol = list.get(position);
        myimageloader.displayImage(idol.getHead_url(), viewholder.idol_head, options);
        viewholder.idol_name.setText(idol.getNick());
        viewholder.idol_sign.setText(idol.getSign());
        viewholder.ll_idol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iOnClick.itemClick(idol.getId());
            }
        });

        return convertView;
    }

    class ViewHolder {
        public ImageView idol_head;
        public TextView idol_name, idol_sign;
        public AutoLinearLayout ll_idol;
    }

    /**
     * Receives the tapped idol's id as a String.
     */
    public interface ItmeListener {
        public void itemClick(String useid);
    }
}
