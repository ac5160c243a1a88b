/*
 * Drives a RecyclerView with an idol profile header followed by a grid of work covers. The header
 * reads element 0 of mHeadList and values from the map: a work count chosen by "musictype" and a
 * follow label chosen by "follow". The rows show the items of the first non-null list (music,
 * melody or lyric) on element 0 of mWorksList. getItemCount records that choice in musicType, and
 * songGridEvent later reads it to pick the matching list and callback. Header taps reach
 * RecyclerListener.onHeadClick with code 1 for follow or 2 for report, and cover taps reach the
 * per-type item callbacks.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ResultIdol;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.viewholder.SongHeadViewHolder;
import com.mitanix.mine.viewholder.SongViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Map;

public class PersoncoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Element 0 is used directly as the header data, with no wrapper call.
     */
    private List<ResultIdol.DataBean> mHeadList;
    private List<ResultWorks.DataBean> mWorksList;
    private ImageLoader mImageLoader;
    private RecyclerListener mOnClick;

    private final int HEAD = 0, OTHER = 1;

    private Map mMap;
    /**
     * Written only by getItemCount and read by songGridEvent and its click handler, so the count
     * must be computed before rows are bound.
     */
    private int musicType;//作品的类型，0：音乐；1：曲；2：词

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public PersoncoreAdapter(Context context, Map map, List<ResultIdol.DataBean> songInfoList, List<ResultWorks.DataBean> musicList) {
        mContext = context;
        mHeadList = songInfoList;
        mWorksList = musicList;
        mMap = map;
        mImageLoader = ImageLoader.getInstance();
    }

    public void setRecyclerListener(RecyclerListener onClick) {
        mOnClick = onClick;
    }

    @Override
    public int getItemCount() {
        // One row for the header is always counted, even when there are no works.
        int count = 1;
        if (mWorksList.size() > 0) {
            // Precedence is music, then melody, then lyric. For example, with music and melody
            // null and 2 lyrics, musicType becomes 2 and the count is 3.
            if (mWorksList.get(0).getMusic() != null) {
                musicType = 0;
                count = mWorksList.get(0).getMusic().size() + 1;
            } else if (mWorksList.get(0).getMelody() != null) {
                musicType = 1;
                count = mWorksList.get(0).getMelody().size() + 1;
            } else if (mWorksList.get(0).getLyric() != null) {
                musicType = 2;
                count = mWorksList.get(0).getLyric().size() + 1;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every later position is a cover row.
        return position == 0 ? HEAD : OTHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_row_song_head, parent, false);
            return new SongHeadViewHolder(v);
        } else if (viewType == OTHER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_row_song, parent, false);
            return new SongViewHolder(v);
        } else {
            // Not reached in practice, since getItemViewType yields only HEAD or OTHER.
            throw new RuntimeException("Could not inflate layout");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Without head data the header keeps its inflated layout and only a log line is written.
        if (holder instanceof SongHeadViewHolder && mHeadList.size() > 0) {
            headEvent((SongHeadViewHolder) holder);
        } else if (holder instanceof SongViewHolder && mWorksList.size() > 0) {
            // Converts the adapter position to a list index by skipping the header; position 1
            // becomes index 0.
            songGridEvent((SongViewHolder) holder, position - 1);
        } else {
            Logger.d("no instance of viewholder found");
        }
    }

    //head头部点击事件
    private void headEvent(SongHeadViewHolder holder) {
        //设置数据
        ResultIdol.DataBean data = mHeadList.get(0);
        String bgUrl = data.getHead_url();
        mImageLoader.displayImage(bgUrl, holder.iv_bg, options);
        mImageLoader.displayImage(bgUrl, holder.civ_user, options);
        // Concatenating "" yields a String, which avoids the setText(int) overload that expects a
        // resource id.
        holder.tv_fans_num.setText(data.getFans_count() + "");
        holder.tv_follow_num.setText(data.getFollow_count() + "");
        if (data.getSign() != null) {
            holder.tv_blurb.setText(data.getSign());
        }
        //设置音乐数量显示
        String cnt = null;
        // The map must hold an Integer under "musictype" on the 1 to 3 scale (songs, melodies,
        // lyrics). Any other value leaves cnt null.
        int musictype = (int) mMap.get("musictype");
        if (musictype == 1) {
            int musicCount = data.getMusic_count();
            // A count of zero or less shows the no-uploads message; a count of 3 gives "3首歌".
            if (musicCount <= 0) cnt = "还没有上传作品喔";
            else cnt = musicCount + "首歌";
        } else if (musictype == 2) {
            int musicCount = data.getMelody_count();
            if (musicCount <= 0) cnt = "还没有上传作品喔";
            else cnt = musicCount + "个曲";
        } else if (musictype == 3) {
            int musicCount = data.getLyric_count();
            if (musicCount <= 0) cnt = "还没有上传作品喔";
            else cnt = musicCount + "个词";
        }
        holder.tv_music_num.setText(cnt);

        //关注与举报事件
        final TextView tv_follow_add = holder.tv_follow_add;
        // The map must hold a value under "follow". Only "yes" shows the already-followed label,
        // and the label changes only when the header is bound again.
        if (mMap.get("follow").equals("yes")) {
            tv_follow_add.setText(mContext.getString(R.string.follow_too));
        } else {
            tv_follow_add.setText(mContext.getString(R.string.follow_add));
        }
        holder.tv_follow_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 marks the follow button.
                mOnClick.onHeadClick(1);
            }
        });
        holder.tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 marks the report button.
                mOnClick.onHeadClick(2);
            }
        });
    }

    //作品点击事件
    private void songGridEvent(SongViewHolder holder, final int position) {
        //设置数据
        final ResultWorks.DataBean data = mWorksList.get(0);
        ImageView image = holder.iv_pic;
        // Which list supplies the cover depends on musicType, set during the last getItemCount.
        if (musicType == 0)
            mImageLoader.displayImage(data.getMusic().get(position).getCover_url(), image, options);
        else if (musicType == 1)
            mImageLoader.displayImage(data.getMelody().get(position).getCover_url(), image, options);
        else if (musicType == 2)
            mImageLoader.displayImage(data.getLyric().get(position).getCover_url(), image, options);
        //内部type，方便跳转页面
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicType == 0)
                    mOnClick.onItemMusicClick(data.getMusic().get(position));
                else if (musicType == 1)
                    mOnClick.onItemMelodyClick(data.getMelody().get(position));
                else if (musicType == 2)
                    mOnClick.onItemLyricClick(data.getLyric().get(position));
            }
        });
    }

    /**
     * 监听接口
     */
    public interface RecyclerListener {
        void onHeadClick(int type);

        void onItemMusicClick(MusicUse mMusicUse);

        void onItemMelodyClick(MusicUse mMusicUse);

        void onItemLyricClick(MusicUse mMusicUse);
    }
}
