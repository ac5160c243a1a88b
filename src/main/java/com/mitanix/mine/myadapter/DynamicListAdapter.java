/*
 * Renders a feed of MusicUse activity entries in one row layout that holds two alternate panels, a
 * lyric panel (linearWord) and a music panel (linearMusic). getView picks the panel from the
 * entry's type and work_type strings, then fills counts, names and images, and on every path it
 * loads the poster's avatar with rounded display options. Rows are recycled through a ViewHolder
 * kept in the view tag, so a reused row still holds the previous entry's visibility and content
 * until a branch overwrites it.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.MusicUse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Random;

public class DynamicListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicUse> list;
    /**
     * Fallback covers for lyric rows; getView picks one at random.
     */
    private int[] imgId = {R.mipmap.lyric_bg_1, R.mipmap.lyric_bg_2, R.mipmap.lyric_bg_3,
            R.mipmap.lyric_bg_4, R.mipmap.lyric_bg_5, R.mipmap.lyric_bg_6
    };
    /**
     * Rounded display with a corner radius of 360. It is applied only to the avatar loaded at the
     * end of getView.
     */
    private DisplayImageOptions options;


    public DynamicListAdapter(Context context, ArrayList<MusicUse> list) {
        this.list = list;
        this.context = context;

        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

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
        ViewHolder viewHolder = null;

        // Each of the child views is looked up once per inflated row and then reached through the
        // holder on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic, null);
            viewHolder = new ViewHolder();

            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.imgMusicIcon = (ImageView) convertView.findViewById(R.id.imgMusic);
            viewHolder.imgMusicBg = (ImageView) convertView.findViewById(R.id.imgMusicBg);
            viewHolder.txtNickName = (TextView) convertView.findViewById(R.id.txtNickName);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            viewHolder.txtSubInfo = (TextView) convertView.findViewById(R.id.txtSubInfo);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.txtCommentCount = (TextView) convertView.findViewById(R.id.txtCommentCount);
            viewHolder.txtListenerCount = (TextView) convertView.findViewById(R.id.txtListenerCount);
            viewHolder.txtPraiseCount = (TextView) convertView.findViewById(R.id.txtPraiseCount);
            viewHolder.txtWordTitle = (TextView) convertView.findViewById(R.id.txtWordTitle);
            viewHolder.txtWordInfo = (TextView) convertView.findViewById(R.id.txtWordInfo);
            viewHolder.txtWordCommentCount = (TextView) convertView.findViewById(R.id.txtWordCommentCount);
            viewHolder.txtWordListenerCount = (TextView) convertView.findViewById(R.id.txtWordListenerCount);
            viewHolder.txtWordPraiseCount = (TextView) convertView.findViewById(R.id.txtWordPraiseCount);

            viewHolder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
            viewHolder.txtLike = (TextView) convertView.findViewById(R.id.txtLike);
            viewHolder.linearMusic = (LinearLayout) convertView.findViewById(R.id.linearMusic);
            viewHolder.linearWord = (LinearLayout) convertView.findViewById(R.id.linearWord);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MusicUse dynamicInfo = list.get(position);

        viewHolder.txtNickName.setText(dynamicInfo.getNick());

        // An empty or null create_time leaves txtTime untouched. Otherwise the string must parse
        // as a long, or Long.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(dynamicInfo.getCreate_time())) {
            viewHolder.txtTime.setText(Utils.getFormatedDateTime("yy/MM/dd HH:mm:ss", Long.valueOf(dynamicInfo.getCreate_time())));
        }

        viewHolder.txtSubInfo.setText(dynamicInfo.getType());

        // The lyric panel is used only when type is "点赞作品" and work_type is "lyric". Every other
        // entry, including follow entries, takes the music panel in the else branch.
        if (TextUtils.equals("点赞作品", dynamicInfo.getType()) && TextUtils.equals("lyric", dynamicInfo.getWork_type())) {
            viewHolder.linearWord.setVisibility(View.VISIBLE);
            viewHolder.linearMusic.setVisibility(View.GONE);

            // Each count gets a fixed suffix, e.g. a favo_count of 5 reads "5赞".
            viewHolder.txtWordPraiseCount.setText(dynamicInfo.getFavo_count() + "赞");
            viewHolder.txtWordListenerCount.setText(dynamicInfo.getPlay_count() + "收听");
            viewHolder.txtWordCommentCount.setText(dynamicInfo.getComment_count() + "评论");


            viewHolder.txtWordTitle.setText(dynamicInfo.getWork_name());
            viewHolder.txtWordInfo.setText(dynamicInfo.getContent());

            // With no cover URL the row shows one of the six fallback backgrounds, picked by
            // nextInt(6) as an index from 0 to 5. The pick is made again on every bind, so the
            // same entry may show a different background after scrolling.
            if (TextUtils.isEmpty(dynamicInfo.getCover_url())) {

                viewHolder.imgMusicBg.setBackgroundResource(imgId[new Random().nextInt(imgId.length)]);
                // Cancelling any pending load for this recycled ImageView stops an earlier entry's
                // cover from arriving later and hiding the fallback. Clearing the drawable removes
                // a cover already shown, so the background shows through.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgMusicBg);
                viewHolder.imgMusicBg.setImageDrawable(null);
            } else {
                ImageLoader.getInstance().displayImage(dynamicInfo.getCover_url(), viewHolder.imgMusicBg);
            }
        } else {
            // For a "关注用户" entry the music panel shows the followed user. The signature goes into
            // txtCommentCount, with "暂无签名" when it is empty, and the praise and listener counts
            // are hidden.
            if (TextUtils.equals("关注用户", dynamicInfo.getType())) {
                if (TextUtils.isEmpty(dynamicInfo.getFollow_sign())) {
                    viewHolder.txtCommentCount.setText("暂无签名");
                } else {
                    viewHolder.txtCommentCount.setText(dynamicInfo.getFollow_sign());
                }

                ImageLoader.getInstance().displayImage(dynamicInfo.getFollow_head_url(), viewHolder.imgMusicIcon);
                viewHolder.txtPraiseCount.setVisibility(View.GONE);
                viewHolder.txtListenerCount.setVisibility(View.GONE);
                viewHolder.txtName.setText(dynamicInfo.getFollow_name());
            } else {
                // Visibility is set back here because a recycled row may have had these views
                // hidden by a follow entry.
                viewHolder.txtPraiseCount.setVisibility(View.VISIBLE);
                viewHolder.txtCommentCount.setVisibility(View.VISIBLE);
                viewHolder.txtListenerCount.setVisibility(View.VISIBLE);

                viewHolder.txtCommentCount.setText(dynamicInfo.getComment_count() + "评论");
                viewHolder.txtListenerCount.setText(dynamicInfo.getPlay_count() + "收听");
                viewHolder.txtPraiseCount.setText(dynamicInfo.getFavo_count() + "赞");

                ImageLoader.getInstance().displayImage(dynamicInfo.getCover_url(), viewHolder.imgMusicIcon);
                viewHolder.txtName.setText(dynamicInfo.getName());
            }

            viewHolder.linearMusic.setVisibility(View.VISIBLE);
            viewHolder.linearWord.setVisibility(View.GONE);

            viewHolder.linearWord.setVisibility(View.GONE);
            viewHolder.linearMusic.setVisibility(View.VISIBLE);
        }

        // The avatar loads for every entry type, after either panel is filled, and it uses the
        // rounded options.
        ImageLoader.getInstance().displayImage(dynamicInfo.getHead_url(), viewHolder.imgIcon, options);

        return convertView;
    }

    /**
     * Holds the views of both panels together, since one inflated layout serves lyric, music and
     * follow entries.
     */
    private class ViewHolder {
        ImageView imgIcon;
        TextView txtTime;
        TextView txtNickName;
        TextView txtSubInfo;
        ImageView imgMusicIcon;
        ImageView imgMusicBg;
        TextView txtName;
        TextView txtCommentCount;
        TextView txtListenerCount;
        TextView txtPraiseCount;
        TextView txtWordTitle;
        TextView txtWordInfo;
        TextView txtWordCommentCount;
        TextView txtWordListenerCount;
        TextView txtWordPraiseCount;
        TextView txtComment;
        TextView txtLike;
        private LinearLayout linearMusic, linearWord;
    }
}
