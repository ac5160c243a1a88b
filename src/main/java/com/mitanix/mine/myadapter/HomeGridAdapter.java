/*
 * Fills a grid of MusicUse items whose labels and image source depend on the type given at
 * construction. Type 0 shows the nickname as the title with the head image, and types 1 and 2 show
 * the name with a subtitle and the cover image. Each cell's image is resized on every bind to a
 * square one third of the parent's width, less a 5 dp margin.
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
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.MusicUse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter {

    private ArrayList<MusicUse> signerList;
    private Context context;
    /**
     * Chooses the cell variant. HomeListAdapter passes its own row position here, and only the
     * values 0, 1 and 2 change the text views.
     */
    private int type;
    private DisplayImageOptions options;

    public HomeGridAdapter(Context context, ArrayList<MusicUse> signerList, int type) {
        this.context = context;
        this.signerList = signerList;
        this.type = type;
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public int getCount() {
        return signerList.size();
    }

    @Override
    public Object getItem(int position) {
        return signerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_homegrid, null);

            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtNickName = (TextView) convertView.findViewById(R.id.txtNickName);
            viewHolder.txtSubTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }



        MusicUse musicUse = (MusicUse) getItem(position);
        // Type 0 hides the subtitle and puts the nickname in txtTitle. Types 1 and 2 hide
        // txtNickName and use txtSubTitle for nick or user_nick. Any other type leaves the text
        // views as the recycled cell had them.
        if (type == 0) {
            viewHolder.txtSubTitle.setVisibility(View.GONE);
            viewHolder.txtTitle.setText(musicUse.getNick());
        } else if (type == 1) {
            viewHolder.txtNickName.setVisibility(View.GONE);
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(musicUse.getName());
            viewHolder.txtSubTitle.setText(musicUse.getNick());
        }else if (type == 2) {
            viewHolder.txtNickName.setVisibility(View.GONE);
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            // Type 2 sets the subtitle visible itself, whereas type 1 sets its text without
            // touching its visibility.
            viewHolder.txtSubTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(musicUse.getName());
            viewHolder.txtSubTitle.setText(musicUse.getUser_nick());
        }

        // Only type 0 uses the head image. Every other type, including values above 2, loads the
        // cover URL.
        if (type == 0) {
            ImageLoader.getInstance().displayImage(musicUse.getHead_url(), viewHolder.imgIcon);
        } else {
            ImageLoader.getInstance().displayImage(musicUse.getCover_url(), viewHolder.imgIcon);
        }

        // The side length is parent.getWidth()/3 minus Dp2Px(context, 5). For example, a 1080 px
        // parent with Dp2Px returning 15 gives 360 - 15 = 345 px. The width is read at bind time,
        // so it follows the parent's current size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(parent.getWidth()/3 - Utils.Dp2Px(context,5)
                , parent.getWidth()/3 - Utils.Dp2Px(context,5));

        viewHolder.imgIcon.setLayoutParams(lp);
        return convertView;
    }

    public class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtNickName;
        TextView txtSubTitle;
    }
}
