/*
 * Shows the signed-in user's profile header above a three-column grid of their works, loaded from
 * the server and filtered by kind of work. initialized reads the user id from preferences, builds
 * the Retrofit service and starts two asynchronous requests: the profile goes into mMyInfo and the
 * works into mWorks. Both lists, and mMap holding the selected musictype, are shared by reference
 * with MyCoreAdapter, so the callbacks only change them and notify the adapter. The filter popup
 * switches the kind and reloads the works. Tapping a music or melody item queues a download into
 * the music directory when the file is absent, then opens the player, while tapping a lyric opens
 * CiActivity.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ResultInfo;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.myadapter.MyCoreAdapter;
import com.mitanix.mine.popup.ScreenWorksPopup;
import com.mitanix.mine.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 我的核心埋音师界面
 * */
public class MyCoreActivity extends BaseActivity implements MyCoreAdapter.RecyclerListener{

    private ImageView iv_back;
    private TextView tv_screen;
    private RecyclerView mRecyclerView;

    private MineService service;
    private MyCoreAdapter mAdapter;

    //作品类型
    private String[] worksType = new String[]{"music","melody","lyric"};

    private List<ResultInfo> mMyInfo;
    private List<ResultWorks.DataBean> mWorks;
    /**
     * Raw map handed to the adapter; its only key here is "musictype", which holds the current
     * filter position.
     */
    private Map mMap;

    private int userId;
    private String idolId; // 用户的偶像

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_my_core);
    }

    @Override
    protected void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_screen = (TextView) findViewById(R.id.tv_screen);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    }

    @Override
    protected void initialized() {

        // The logged-in user's id, used both for the profile request and as the owner of the
        // works.
        userId = PreferencesUtils.getInt(this, "id");

        mWorks = new ArrayList<>();
        mMyInfo = new ArrayList<>();
        mMap = new HashMap();
        mMap.put("musictype",1);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(MineService.class);

        getUserInfo();

    }

    @Override
    protected void setListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCoreActivity.this.finish();
            }

        });

        tv_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenWorks();
            }
        });

    }

    @Override
    protected void initMethod() {
        initRecyclerView();
    }

    @Override
    protected void backEvent() {
        finish();
    }

    private void initRecyclerView() {

        // The adapter gets the live lists and map rather than copies, so later adds and clears in
        // the callbacks show up once it is notified.
        mAdapter = new MyCoreAdapter(this,mMap,mMyInfo,mWorks);
        mAdapter.setRecyclerListener(this);
        mRecyclerView.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Position 0, the profile header, spans all three columns and every later item takes one,
        // so items 1 to 3 form the second row and 4 to 6 the third.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

    }

    private void getUserInfo() {
        // On success the single ResultInfo is appended for the header at position 0. The adapter
        // null check covers a reply that arrives before initRecyclerView has built the adapter;
        // the list still fills, so the adapter sees the data when it is created.
        Call<ResultInfo> call = service.myInfo(userId);
        call.enqueue(new Callback<ResultInfo>() {
            @Override
            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                if (response.body() != null && response.body().isOk()) {
                    mMyInfo.add(response.body());
                    if (mAdapter != null)
                        mAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onFailure(Call<ResultInfo> call, Throwable t) {

            }
        });
        // This is issued right after the profile call is queued, without waiting for it, and the
        // first load always asks for "music".
        getWorks(worksType[0]);
    }

    private void getWorks(String marker) {
        // Asks for this user's works of kind marker; 0 and 18 are passed as they stand.
        Call<ResultWorks> call = service.idolWorks(0,18,String.valueOf(userId),marker);
        call.enqueue(new Callback<ResultWorks>() {
            @Override
            public void onResponse(Call<ResultWorks> call, Response<ResultWorks> response) {
                if (response.body() == null) {
                    return;
                }
                if (response.body().isOk()) {
                    // Clearing before adding keeps mWorks at one DataBean, the latest filter's
                    // result, so switching kinds replaces the grid instead of appending to it.
                    mWorks.clear();
                    mWorks.add(response.body().getData());
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResultWorks> call, Throwable t) {

            }
        });
    }

    //点击歌曲列表条目
    @Override
    public void onItemMusicClick(MusicUse musicUse) {
        //判断该音乐文件是否存在
        String musicName = musicUse.getName() + ".mp3";
        // The local file name is the work's name plus ".mp3", placed in the music directory.
        File mp = new File(new FileUtil().musicDir() + File.separator + musicName);
        // A download starts only when the file is missing and its canonical path stays inside the
        // music directory; a name such as "../x" resolves outside it and is skipped. The player
        // opens in either case.
        if (!mp.exists() && isInMusicDir(mp)){

            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("musicurl",musicUse.getPlay_url());
            intent.putExtra("musicname", musicName);
            startService(intent);
        }

        Intent intent = new Intent(mContext,MusicActivity.class);
        intent.putExtra("parcels",musicUse);
        // type 0 marks a song here, while the melody handler passes 1 to the same screen.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    //点击旋律
    @Override
    public void onItemMelodyClick(MusicUse musicUse) {
        //判断该音乐文件是否存在
        String musicName = musicUse.getName() + ".mp3";
        File mp = new File(new FileUtil().musicDir() + File.separator + musicName);
        if (!mp.exists() && isInMusicDir(mp)){

            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("musicurl", musicUse.getPlay_url());
            intent.putExtra("musicname", musicName);
            startService(intent);
        }

        Intent intent = new Intent(mContext,MusicActivity.class);
        intent.putExtra("parcels",musicUse);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public void onItemLyricClick(MusicUse musicUse) {

        Intent intent = new Intent(MyCoreActivity.this, CiActivity.class);
        // The whole MusicUse object is passed under the key "id".
        intent.putExtra("id", musicUse);
        startActivity(intent);

    }

    //点击头像
    @Override
    public void onHeadClick() {
        startActivity(ModifyInfoActivity.class);
    }

    private void report() {

    }

    private boolean isInMusicDir(File file) {
        try {
            // Canonical paths resolve ".." and links before the comparison. A separator is
            // appended to the base so that a base of "/sd/music" does not accept
            // "/sd/music2/a.mp3". Any IOException counts as outside, which suppresses the
            // download.
            String base = new FileUtil().musicDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void screenWorks() {

        new ScreenWorksPopup(mContext, tv_screen, new ScreenWorksPopup.OnClickEvent() {
            @Override
            public void onClick(int position) {
                // Stores the chosen position for the adapter, then maps it to a kind: 1 gives
                // "music", 2 "melody", 3 "lyric". A position outside 1 to 3 would throw
                // ArrayIndexOutOfBoundsException.
                mMap.put("musictype", position);
                getWorks(worksType[position - 1]);
            }
        });

    }

}
