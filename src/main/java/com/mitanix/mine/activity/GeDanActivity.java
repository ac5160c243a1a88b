/*
 * Shows one song list passed in the intent under "id": cover, track count, and songs fetched over
 * HTTP. Data flows through the BaseActivity steps in order. initView reads the parcel and fills
 * the header, initialized builds the Retrofit service, and initMethod fetches the songs into a
 * MusicListAdapter. Tapping a song starts a background download if its file is absent and always
 * opens the player.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.Album;
import com.mitanix.mine.entity.GeDan;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.MusicListAdapter;
import com.mitanix.mine.service.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 歌单：首页歌单图片打开，"id" 是那个歌单（Album.SongMenu）；显示封面、歌曲数和歌曲，点封面下载并播放。
 */
public class GeDanActivity extends BaseActivity implements MusicListAdapter.ItemListener {
    private TitileBar titleBar;
    private ImageView imgCover;
    private TextView txtTracks;
    private ListView listView;
    /**
     * Song list from the intent; initView dereferences it at once, so the "id" extra is required.
     */
    private Album.SongMenu songMenu;
    /**
     * Built in initialized and first used in initMethod, which BaseActivity always runs later.
     */
    private MineService service;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_gedan);
    }

    @Override
    protected void initView() {
        // Read here because the header views just below need it.
        songMenu = getIntent().getParcelableExtra("id");
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        imgCover = (ImageView) findViewById(R.id.imgCover);
        txtTracks = (TextView) findViewById(R.id.txtTracks);
        listView = (ListView) findViewById(R.id.listView);
        titleBar.setTitle("歌单");
        ImageLoader.getInstance().displayImage(songMenu.getAlbum_pic(), imgCover);
        // Track count followed by the Chinese counter for songs.
        txtTracks.setText(songMenu.getTracks() + "首");
    }

    @Override
    protected void initialized() {
        // Gson turns response bodies into GeDan objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
    }

    @Override
    protected void setListener() {
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });
    }

    @Override
    protected void initMethod() {
        // Requests the songs of this list's id; enqueue runs the call in the background and
        // delivers results on the main thread.
        service.getGeInfo(songMenu.getId(), 0, 18).enqueue(new Callback<GeDan>() {
            @Override
            public void onResponse(Call<GeDan> call, Response<GeDan> response) {
                // A missing body or a not-ok reply shows the no-data toast instead of a list.
                if (response.body() != null && response.body().isOk()) {
                    MusicListAdapter adapter = new MusicListAdapter(response.body().getData().getList(),
                            ImageLoader.getInstance(), GeDanActivity.this);
                    // This activity is the item listener, so taps arrive in onItemClick.
                    adapter.setItemListener(GeDanActivity.this);
                    listView.setAdapter(adapter);
                } else {
                    ToastUtils.showShort(GeDanActivity.this, "暂无数据");
                }
            }

            @Override
            public void onFailure(Call<GeDan> call, Throwable t) {
                // Network or parsing failure shows an access-failed toast; the list stays empty.
                ToastUtils.showShort(GeDanActivity.this, "访问失败");
            }
        });
    }

    /**
     * 和首页一样：音乐目录里没有这首就先下载，再打开播放界面。
     */
    @Override
    public void onItemClick(MusicUse musicUse) {
        // The local file name is the song name plus ".mp3"; DownloadService receives the same
        // name.
        String mpName = musicUse.getName() + ".mp3";
        if (!new File(new FileUtil().musicDir() + File.separator + mpName).exists()) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("musicurl", musicUse.getPlay_url());
            intent.putExtra("musicname", mpName);
            // The service downloads in the background, and the player is opened below without
            // waiting for it.
            startService(intent);
        }
        Intent intent = new Intent(this, MusicActivity.class);
        intent.putExtra("parcels", musicUse);
        // Type 0 is passed to the player as it stands.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Override
    protected void backEvent() {
        finish();
    }
}
