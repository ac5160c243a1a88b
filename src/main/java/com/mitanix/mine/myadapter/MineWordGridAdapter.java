/*
 * Shows lyric items as square grid cells half the screen wide, each with the author's nickname and
 * the lyric text over an image. Items with a cover URL load it through the shared ImageLoader.
 * Items without one get a randomly chosen built-in background and an emptied foreground instead.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.MusicUse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

public class MineWordGridAdapter extends BaseAdapter {

    private Context context;
    private List<MusicUse> musicUseList;
    private final Random random;
    /**
     * Six built-in lyric backgrounds; the last one doubles as the failure image in options.
     */
    private int[] imgId = {R.mipmap.lyric_bg_1, R.mipmap.lyric_bg_2, R.mipmap.lyric_bg_3,
            R.mipmap.lyric_bg_4, R.mipmap.lyric_bg_5, R.mipmap.lyric_bg_6};
    private DisplayImageOptions options;

    public MineWordGridAdapter(Context context, List<MusicUse> musicUseList) {
        this.context = context;
        this.musicUseList = musicUseList;
        random = new Random();
        // A failed cover load shows imgId[5], the sixth background.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnFail(imgId[5])
                .build();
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

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mineword, null);
            viewholder = new ViewHolder();
            viewholder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewholder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewholder.txtWord = (TextView) convertView.findViewById(R.id.txtWord);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        MusicUse music = musicUseList.get(position);
        viewholder.txtName.setText(music.getUser_nick());
        viewholder.txtWord.setText(music.getContent());
        // An empty or null cover URL picks one of imgId[0] to imgId[4], since nextInt(5) returns 0
        // to 4, so the sixth background appears only on failed loads. Cancelling the pending task
        // stops a load started for the cell's previous item from filling this recycled cell.
        if (TextUtils.isEmpty(music.getCover_url())) {
            viewholder.imgIcon.setBackgroundResource(imgId[new Random().nextInt(5)]);
            ImageLoader.getInstance().cancelDisplayTask(viewholder.imgIcon);
            viewholder.imgIcon.setImageDrawable(null);
        } else {
            ImageLoader.getInstance().displayImage(music.getCover_url(), viewholder.imgIcon);
        }
        viewholder.txtWord.setText(music.getContent());
        // Makes the cell a square half the screen wide, for example 540 by 540 on a
        // 1080-pixel-wide screen.
        convertView.setLayoutParams(new AbsListView.LayoutParams
                (Utils.getScreenWidth(context) / 2, Utils.getScreenWidth(context) / 2));
        return convertView;
    }

    public class ViewHolder {
        ImageView imgIcon;
        TextView txtName;
        TextView txtWord;
    }

}
