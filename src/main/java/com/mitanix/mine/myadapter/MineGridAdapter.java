/*
 * Fills grid cells for MusicUse items, choosing which texts show, which image loads and how large
 * the image is from the from code given at construction. Code 2 gives a square half the screen
 * wide with the content text. Code 6 gives a third-width square with the nickname and head image.
 * Every other code gives a third-width cover with the work's name and, except for 4 and 5, the
 * author's nickname.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MineGridAdapter extends BaseAdapter {

    private Context context;
    private List<MusicUse> musicList;
    private int from;    //1：非个人中心及音乐播放列表使用 2：歌词 3：曲调 4：自制 5：原创

    public MineGridAdapter(Context context, List<MusicUse> musicList, int from) {
        this.context = context;
        this.musicList = musicList;
        this.from = from;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_minesong, null);
            viewholder = new ViewHolder();
            viewholder.imgBg = (ImageView) convertView.findViewById(R.id.imgBg);
            viewholder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewholder.txtWord = (TextView) convertView.findViewById(R.id.txtWord);
            viewholder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewholder.txtSubTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        MusicUse music = musicList.get(position);
        // Image sizes are squares derived from the screen width: on a 1080-pixel screen the image
        // is 540 by 540 for code 2 and 360 by 360 otherwise.
        if (from == 2) {
            viewholder.txtTitle.setVisibility(View.GONE);
            viewholder.txtSubTitle.setVisibility(View.GONE);
            viewholder.imgBg.setLayoutParams(new RelativeLayout.LayoutParams
                    (Utils.getScreenWidth(context) / 2, Utils.getScreenWidth(context) / 2));
            viewholder.txtName.setVisibility(View.GONE);
            viewholder.txtWord.setText(music.getContent());
            ImageLoader.getInstance().displayImage(music.getCover_url(), viewholder.imgBg);
        } else {
            viewholder.imgBg.setLayoutParams(new RelativeLayout.LayoutParams
                    (Utils.getScreenWidth(context) / 3, Utils.getScreenWidth(context) / 3));
            // Code 6 is not in the field's list; it shows a person rather than a work, using nick
            // and head_url instead of name and cover_url.
            if (from == 6) {
                viewholder.txtSubTitle.setVisibility(View.GONE);
                viewholder.txtName.setVisibility(View.GONE);
                viewholder.txtWord.setVisibility(View.GONE);
                viewholder.txtTitle.setText(music.getNick());
                ImageLoader.getInstance().displayImage(music.getHead_url(), viewholder.imgBg);
            } else {
                // Codes 4 and 5 hide the author line, leaving only the work's name under the
                // cover.
                if (from == 4 || from == 5) {
                    viewholder.txtSubTitle.setVisibility(View.GONE);
                }
                viewholder.txtTitle.setText(music.getName());
                viewholder.txtSubTitle.setText(music.getUser_nick());
                viewholder.txtName.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(music.getCover_url(), viewholder.imgBg);
            }
        }
        // txtName and txtWord get their text after every branch, including where they were hidden
        // above.
        viewholder.txtName.setText(music.getUser_nick());
        viewholder.txtWord.setText(music.getContent());
        return convertView;
    }

    /**
     * Caches the cell's views so findViewById runs only when a cell is first inflated.
     */
    public class ViewHolder {
        ImageView imgBg;
        TextView txtName;
        TextView txtWord;
        TextView txtTitle;
        TextView txtSubTitle;
    }

}
