/*
 * Pages through a fixed list of ImageViews and makes each page open a screen based on the matching
 * entry in adList. Each page is tied to adList by position. instantiateItem adds the view and
 * installs a click handler that switches on ref_type ("idol", "music", "web") and starts
 * SignerActivity, SongDetActivity or WebActivity. instantiateItem returns the view itself as the
 * page key, which isViewFromObject relies on.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.activity.SignerActivity;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.activity.WebActivity;
import com.mitanix.mine.entity.MusicUse;

import java.util.ArrayList;

public class MyOneViewPagerAdapter extends PagerAdapter {
    /**
     * Indexed with the same positions as viewList.
     */
    ArrayList<MusicUse> adList;
    private ArrayList<ImageView> viewList;
    private Context context;

    /**
     * 初始化数据源，即View数组
     **/
    public MyOneViewPagerAdapter(Context context, ArrayList<ImageView> viewList, ArrayList<MusicUse> adList) {
        this.viewList = viewList;
        this.adList = adList;
        this.context = context;
    }

    /**
     * ViewPager中的组件个数
     **/
    @Override
    public int getCount() {
        // The page count comes from viewList alone, so adList needs at least as many entries or a
        // tap would index past its end.
        return viewList.size();
    }

    /**
     * 判断是否由对象生成界面
     **/
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Works because instantiateItem returns the page view itself as its key.
        return view == obj;
    }

    /**
     * 销毁一个对应位置的item
     **/
    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // Removes the same view instance that instantiateItem added for this position.
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        //为图片添加点击事件
        viewList.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.equals accepts a null ref_type; a type other than "idol", "music" or
                // "web" makes the tap do nothing.
                if (TextUtils.equals(adList.get(position).getRef_type(), "idol")) { // 跳转明星主页
                    Intent intentSinger = new Intent(context, SignerActivity.class);
                    // ref_id is converted with Integer.valueOf, so a non-numeric value throws
                    // NumberFormatException on tap.
                    intentSinger.putExtra("singerId", Integer.valueOf(adList.get(position).getRef_id()));
                    context.startActivity(intentSinger);
                } else if (TextUtils.equals(adList.get(position).getRef_type(), "music")) { // 跳转到作品详情
                    Intent intent = new Intent(context, SongDetActivity.class);
                    intent.putExtra("type", "music");
                    intent.putExtra("isPlayNow", true);
                    ArrayList<MusicUse> list = new ArrayList<>();
                    list.add(adList.get(position));
                    // The one-item list is placed in the static field before startActivity, so it
                    // is already set when SongDetActivity starts.
                    BaseApplication.geInfoList = list;
                    intent.putExtra("workId", adList.get(position).getId());
                    context.startActivity(intent);
                } else if (TextUtils.equals("web", adList.get(position).getRef_type())) { // 跳转到规定的web
                    Intent intentWeb = new Intent(context, WebActivity.class);
                    intentWeb.putExtra("url", adList.get(position).getTarget());
                    intentWeb.putExtra("description", adList.get(position).getDecription());
                    context.startActivity(intentWeb);
                }
            }
        });

        // Inserted at child index 0.
        container.addView(viewList.get(position), 0);
        return viewList.get(position);
    }
}
