/*
 * Shows a song list that is loaded page by page from a Retrofit service, either by list id or by
 * channel type, into geInfoList. SongListAdapter displays that list, and a bottom bar shows the
 * current song. After the first data response the screen binds PlayMusicService, and
 * onServiceConnected compares id with BaseApplication.songListId to decide whether playback
 * belongs to this list. Clicks on play, next, play-all and list rows assign geInfoList to
 * BaseApplication.geInfoList and drive the player through IMusicPlayer, while position and prePos
 * track which row is selected. A receiver registered in initView follows song changes made by the
 * service, and onDestroy unregisters it, stops the polling runnable and unbinds.
 */
package com.mitanix.mine.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyListView;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.Album;
import com.mitanix.mine.entity.ChannelSongBean;
import com.mitanix.mine.entity.GeDan;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.SongListAdapter;
import com.mitanix.mine.service.DownloadService;
import com.mitanix.mine.service.PlayMusicService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 歌单
 * */
public class SongListActivity extends BaseActivity implements View.OnClickListener, SongListAdapter.ItemClick{

    private TitileBar titileBar;
    private TextView txtPlayAll;
    private TextView txtSongName;
    private TextView txtSongInfo;
    private ImageView imgPlay;
    private ImageView imgSongIcon;
    private ImageView imgNext;
    private ImageView imgPlayAll;
    private LinearLayout linearPlayAll;
    private TextView txtPlayInfo;
    private ImageView imgTop;
    private RelativeLayout relativeBottom;
    private MyListView listView;
    private MaterialRefreshLayout refreshLayout;
    private MineService service;
    private Retrofit retrofit;
    /**
     * Holds the most recent id-based list request; channel requests use a local Call instead.
     */
    private Call<GeDan> geDanCall = null;
    /**
     * List id from the launching intent, defaulting to 0; it is compared with
     * BaseApplication.songListId to tell whether the service is already playing this list.
     */
    private int id;
    /**
     * Zero-based page index sent with each request. Refresh resets it to 0 and load-more
     * increments it, while failed or empty responses decrement it so the next load-more asks for
     * the same page again.
     */
    private int page = 0;
    /**
     * The adapter wraps this same list object, and playback actions assign it to
     * BaseApplication.geInfoList, so appending pages here changes what both of them see.
     */
    private ArrayList<MusicUse> geInfoList = new ArrayList<>();//歌曲集合
    private MusicUse geInfo;
    private Album.SongMenu songMenu;
    private SongListAdapter adapter;
    /**
     * Index in geInfoList of the song this screen treats as current; prePos is the row last marked
     * selected, and selection moves by clearing prePos, setting position, then copying position
     * into prePos.
     */
    private int position = 0;
    private int prePos;
    private boolean isSelf;
    private PlayMusicService.IMusicPlayer musicPlayer;
    private PlayMusicService musicService;
    private ServiceConnection conn;
    /**
     * True when the service's playlist was started from this screen; the click handlers use it to
     * choose between geInfoList with position and BaseApplication.geInfoList with
     * musicService.current.
     */
    private boolean isPlaythissongs = false;
    private MyBrocast myBrocast;
    private MaterialRefreshLayout materialRefreshLayout;
    private DisplayImageOptions options;
    /**
     * Optional channel type from the intent; when empty, getData loads by id, otherwise by
     * channel.
     */
    private String type;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_songlist);
    }

    @Override
    protected void initView() {
        id = getIntent().getIntExtra("id",0);
        type = getIntent().getStringExtra("type");
        titileBar = (TitileBar) findViewById(R.id.titleBar);
        txtPlayAll = (TextView) findViewById(R.id.txtPlayAll);
        txtSongName = (TextView) findViewById(R.id.txtSongName);
        txtSongInfo = (TextView) findViewById(R.id.txtSongInfo);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgSongIcon = (ImageView) findViewById(R.id.imgSongIcon);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        imgPlayAll = (ImageView) findViewById(R.id.imgPlayAll);
        linearPlayAll = (LinearLayout) findViewById(R.id.linearPlayAll);
        txtPlayInfo = (TextView) findViewById(R.id.txtPlayInfo);
        imgTop = (ImageView) findViewById(R.id.imgTop);
        relativeBottom = (RelativeLayout) findViewById(R.id.relativeBottom);
        listView = (MyListView) findViewById(R.id.listView);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        // The adapter gets geInfoList itself rather than a copy, so rows change by editing the
        // list and then calling notifyDataSetChanged.
        adapter = new SongListAdapter(SongListActivity.this, geInfoList);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        titileBar.setTitle("倾听音乐里的故事");
        // Registered once here and unregistered in onDestroy, so registrations and unregistrations
        // stay paired.
        registerBrocast();
    }

    /**
     * 绑定播放服务，根据播放状态更新底部信息
     */
    private void bindMusicService() {
        // One connection serves the screen; it is unbound in onDestroy.
        if (conn != null) {
            return;
        }
        //启动音乐服务
        Intent musicIntent = new Intent(this, PlayMusicService.class);
        // The list as loaded so far is attached as a parcelable extra on the bind intent.
        musicIntent.putParcelableArrayListExtra("geInfoList", geInfoList);
        conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e("connection", "onServiceConnected");
                // The same binder object is cast both to IMusicPlayer and to MusicBinder, so the
                // service's binder must implement both or the cast throws ClassCastException.
                musicPlayer = (PlayMusicService.IMusicPlayer) service;
                musicService = ((PlayMusicService.MusicBinder)service).getService();
                if(musicPlayer!=null&&musicService!=null){//判断服务连接状态
                    // A recorded id of 0 means no list has been recorded yet, and a different id
                    // means another list. For example, with 5 recorded and this screen's id 7,
                    // this branch runs and 7 becomes the recorded id.
                    if(BaseApplication.songListId==0||id!=BaseApplication.songListId){//当前歌单没有播放过
                        BaseApplication.songListId = id;//记录上一个歌单id
                        // Something from another list is playing, so the bottom bar shows the
                        // service's song from the shared list and this screen does not claim
                        // playback.
                        if(musicPlayer.isPlaying()){//是否有歌曲播放，有的话更新当前歌曲信息
                            isPlaythissongs = false;
                            if(BaseApplication.geInfoList!=null&&
                                    BaseApplication.geInfoList.get(musicService.current)!=null){
                                initBottom(BaseApplication.geInfoList.get(musicService.current));

                            }

                        }else{//无歌曲播放
                            // Nothing is playing, so this list becomes the shared playlist and its
                            // first row fills the bottom bar.
                            if(geInfoList.size()>0){//判断当前歌单集合有没有内容
                                //更新按钮显示状态
                                initBottom(geInfoList.get(0));
                                isPlaythissongs = true;
                                BaseApplication.geInfoList = geInfoList;
                            }else{
                                imgPlay.setBackgroundResource(R.mipmap.recommend_palyicon);//更新按钮显示状态
                            }
                        }
                    }else{//上一个播放过的歌单
                        // This list was played before and is still playing: each row is matched by
                        // its name plus ".mp3" against the service's mpName, so a row named Rain
                        // matches Rain.mp3. The row index is then taken from musicService.current
                        // rather than from the loop index.
                        if(musicPlayer.isPlaying()){//是否有歌曲播放，有的话更新当前歌曲信息
                            if (geInfoList.size() > 0&& geInfoList.get(prePos) != null&&geInfoList.get(position) != null) {
                                for(int i=0;i<geInfoList.size();i++){
                                    if(TextUtils.equals(geInfoList.get(i).getName() + ".mp3", musicService.mpName)){
                                        position = musicService.current;
                                        geInfoList.get(position).setSelected(true);
                                        if (prePos != position)
                                            geInfoList.get(prePos).setSelected(false);
                                        initBottom(geInfoList.get(position));
                                        adapter.notifyDataSetChanged();
                                        prePos = position;
                                        imgPlay.setBackgroundResource(R.mipmap.suspend);
                                        isSelf = true;
                                        isPlaythissongs = true;

                                    }
                                }
                                // No row matched the service's file name, so the bottom bar falls
                                // back to the service's own current song.
                                if (!isPlaythissongs) {
                                    initBottom(BaseApplication.geInfoList.get(musicService.current));

                                }

                            } else {
                                initBottom(BaseApplication.geInfoList.get(musicService.current));
                            }
                        }else{//无歌曲播放
                            // Same list but idle: the service's current index is rewound to the
                            // first song.
                            musicService.current = 0;
                        }

                    }
                }

            }
        };
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
        // musicPlayer stays null until then and the click handlers check it first.
        bindService(musicIntent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initialized() {
        // Retrofit requires the base URL to end with a slash so that relative endpoint paths
        // resolve under it.
        retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
        // Caches on disk and in memory and rounds with radius 360; initBottom and the row click
        // use these options for the song icon.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(360)).build();
        // The first load goes through the same getData path as refresh; getData null-checks its
        // layout argument before finishing the refresh animations.
        getData(materialRefreshLayout);

    }

    @Override
    protected void setListener() {
        linearPlayAll.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        titileBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // With page back at 0, getData clears geInfoList before adding, so a refresh
                // replaces the list instead of appending to it.
                page = 0;
                getData(materialRefreshLayout);
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Load-more asks for the next page, which getData appends; a failure undoes this
                // increment.
                page++;
                getData(materialRefreshLayout);

            }
        });
        relativeBottom.setOnClickListener(this);
    }

    @Override
    protected void initMethod() {

    }


    @Override
    protected void backEvent() {
       finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativeBottom:
                // Request code 0 is what onActivityResult checks when the detail screen returns.
                Intent intent_detail = new Intent(SongListActivity.this, SongDetActivity.class);
                intent_detail.putExtra("type", "music");
                startActivityForResult(intent_detail, 0);
                break;
            case R.id.imgNext:
                //按钮状态更新
                if (isPlaythissongs){//当前播放歌曲列表是由点击此歌单进行的播放
                    if (geInfoList.size() == 0) {
                        ToastUtils.showShort(SongListActivity.this, "暂无播放的歌曲");
                        return;
                    }
                    BaseApplication.geInfoList = geInfoList;//更新播放列表
                    if (musicPlayer != null) {
                        if (geInfoList.size() > position+1) {
                            position++;
                            // The bottom bar is filled with the service's next song before next()
                            // is called, so it already shows the song about to start.
                            initBottom(BaseApplication.geInfoList.get(musicService.current+1));
                            musicPlayer.next();
                            //改变歌曲item选中状态
                            if(geInfoList.get(position)!=null){
                                geInfoList.get(position).setSelected(true);
                                if(prePos!=position){
                                    if(geInfoList.get(prePos)!=null)
                                        geInfoList.get(prePos).setSelected(false);
                                }
                                adapter.notifyDataSetChanged();
                                prePos = position;
                            }
                        } else {
                            ToastUtils.showShort(SongListActivity.this, "歌曲已播放完毕");
                        }
                    }
                }else{//当前播放歌曲列表不是由点击此歌单改变的
                    // When another list owns playback, the bound comes from musicService.current
                    // against the shared list. With 10 songs, current 9 is the last one and only
                    // the toast appears.
                    if (BaseApplication.geInfoList != null) {
                        if (BaseApplication.geInfoList.size() == 0) {
                            ToastUtils.showShort(SongListActivity.this, "暂无播放的歌曲");
                            return;
                        }
                        if (musicService != null && musicPlayer!=null) {
                            if (musicService.current< BaseApplication.geInfoList.size() -1) {
                                //更新歌曲名称
                                initBottom(BaseApplication.geInfoList.get(musicService.current+1));
                                musicPlayer.next();
                                imgPlay.setBackgroundResource(R.mipmap.suspend);

                            } else {
                                ToastUtils.showShort(SongListActivity.this, "歌曲已播放完毕");
                            }
                        }
                    }
                }

                break;
            case R.id.imgPlay:
                // Here the icon is chosen from the state before toggling: a playing player gets
                // the play icon because playOrPause is about to pause it.
                if(!isPlaythissongs){
                    if (musicPlayer != null) {
                        if (BaseApplication.getApplication() != null) {
                            if (BaseApplication.geInfoList == null || BaseApplication.geInfoList.size() == 0) {
                                ToastUtils.showShort(SongListActivity.this, "暂无播放的歌曲");
                                return;
                            }
                            if(musicPlayer.isPlaying()){
                                imgPlay.setBackgroundResource(R.mipmap.recommend_palyicon);
                            }else{
                                imgPlay.setBackgroundResource(R.mipmap.suspend);
                            }
                            musicPlayer.playOrPause();
                        }
                    }
                }else{
                    // This list owns playback; it is reassigned as the shared playlist before
                    // toggling so the service and this screen index the same songs.
                    if (geInfoList.size() == 0) {
                        ToastUtils.show(SongListActivity.this, "暂无播放的歌曲");
                        imgPlay.setBackgroundResource(R.mipmap.recommend_palyicon);
                        return;
                    }
                    BaseApplication.geInfoList = geInfoList;
                    if (musicPlayer.isPlaying()) {//暂停
                        imgPlay.setBackgroundResource(R.mipmap.recommend_palyicon);
                    } else {//继续播放
                        imgPlay.setBackgroundResource(R.mipmap.suspend);
                        // On resume, the row whose id equals the service's current song id is
                        // marked selected.
                        for (int i = 0; i < geInfoList.size(); i++) {//改变选中状态
                            if (geInfoList.get(i).getId() == BaseApplication.geInfoList.get(musicService.current).getId()) {
                                geInfoList.get(i).setSelected(true);
                                if (prePos != position && geInfoList.size()>=prePos&&geInfoList.get(prePos)!=null) {
                                    geInfoList.get(prePos).setSelected(false);
                                    return;
                                }
                                adapter.notifyDataSetChanged();
                                prePos = position;
                            }
                        }
                    }

                    musicPlayer.playOrPause();
                }
                break;
            // Play-all pauses when this list is already playing, restarts from row 0 when another
            // list is playing, and plays row position when idle.
            case R.id.linearPlayAll:
                if (geInfoList.size() == 0) {
                    ToastUtils.showShort(SongListActivity.this, "当前暂无播放歌曲");
                    return;
                }
                if (musicPlayer == null) {
                    return;
                }
                BaseApplication.geInfoList = geInfoList;
                if (musicPlayer.isPlaying()) {//暂停
                    if (isPlaythissongs) {
                        musicPlayer.playOrPause();
                        imgPlayAll.setImageResource(R.mipmap.recommend_palyicon);
                        imgPlay.setBackgroundResource(R.mipmap.recommend_palyicon);
                    } else {
                        position = 0;
                        musicPlayer.playCurrentMusic(position);
                        //修改进度条状况
                        initBottom(geInfoList.get(0));
                        imgPlay.setBackgroundResource(R.mipmap.suspend);
                        imgPlayAll.setImageResource(R.mipmap.suspend);
                    }

                } else {//播放
                    // While idle, position is whatever row was last current here, 0 on a fresh
                    // screen, so play-all can resume from a row the user picked earlier.
                    musicPlayer.playCurrentMusic(position);
                    if (geInfoList.size() > position&&geInfoList.get(position)!=null) {
                        geInfoList.get(position).setSelected(true);
                    }
                    if (prePos != position && geInfoList.size() > prePos&&geInfoList.get(prePos)!=null) {
                        geInfoList.get(prePos).setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                    prePos = position;
                    imgPlay.setBackgroundResource(R.mipmap.suspend);
                    imgPlayAll.setImageResource(R.mipmap.suspend);

                }
                // Every branch that gets this far has handed this list to the service, so this
                // screen now claims playback.
                isPlaythissongs = true;
                break;
        }
    }



    /**
     * Both request kinds share page and geInfoList, and each calls bindMusicService after a
     * response; bindMusicService returns at once once a connection exists.
     */
    public void getData(final MaterialRefreshLayout materialRefreshLayout){
        if(TextUtils.isEmpty(type)){
            // Requests 18 songs per page for the given list id.
            geDanCall = service.getGeInfo(id,page,18);
            geDanCall.enqueue(new Callback<GeDan>() {
                @Override
                public void onResponse(Call<GeDan> call, Response<GeDan> response) {
                    if (materialRefreshLayout != null) {
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                    // Only page 0 clears the list and reads the header: cover image and track
                    // count come from the detail object. Later pages only append rows.
                    if(response.body() != null && response.body().isOk()){
                        if(page==0){
                            geInfoList.clear();
                            songMenu = response.body().getData().getDetail();
                            ImageLoader.getInstance().displayImage(songMenu.getAlbum_pic(),imgTop);
                            txtPlayInfo.setText(songMenu.getTracks()+"首歌");
                        }
                        for(int i=0;i<response.body().getData().getList().size();i++){
                            geInfoList.add(response.body().getData().getList().get(i));
                        }
                        if(geInfoList.size()>0){
                            // geInfo is always the first song of the list.
                            geInfo = geInfoList.get(0);
                        }
                        if(response.body().getData().getList().size()==0){
                            ToastUtils.show(SongListActivity.this, "暂无更多数据");
                        }else{
                            // When this list owns playback, new rows are published to the shared
                            // playlist and the row at position is reselected so the highlight
                            // survives the data change.
                            if (isPlaythissongs&&geInfoList.size()>0&&geInfoList.size() >= position + 1) {
                                BaseApplication.geInfoList = geInfoList;
                                initBottom(geInfoList.get(position));
                                if(geInfoList.get(position)!=null){
                                    geInfoList.get(position).setSelected(true);
                                    if(prePos!=position){
                                        if(geInfoList.get(prePos)!=null)
                                            geInfoList.get(prePos).setSelected(false);
                                    }
                                    adapter.notifyDataSetChanged();
                                    prePos = position;
                                }
                            }
                            // Binding waits until data has arrived, because onServiceConnected
                            // reads geInfoList to decide what the bottom bar shows. Later pages
                            // find it bound already.
                            bindMusicService();
                        }
                    }else{
                        ToastUtils.show(SongListActivity.this, "暂无更多数据");
                        // Undoes the page step so the next load-more asks again; a failed first
                        // load leaves page at -1, which load-more brings back to 0.
                        page--;
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<GeDan> call, Throwable t) {
                    if(materialRefreshLayout!=null){
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                    page--;
                    ToastUtils.show(SongListActivity.this,"访问失败");
                }
            });
        }else{
            try {
                URLEncoder.encode(type,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Call<ChannelSongBean> channelCall = service.getChannelGeInfo(type,page);
            channelCall.enqueue(new Callback<ChannelSongBean>() {
                @Override
                public void onResponse(Call<ChannelSongBean> call, Response<ChannelSongBean> response) {
                    if (materialRefreshLayout != null) {
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                    if (response.body() != null && response.body().isOk()) {
                        // The channel total comes from numFound and is rewritten on every
                        // successful page.
                        txtPlayInfo.setText(response.body().getData().getMusic().getNumFound()+"首歌曲");
                        if (page==0) {
                            geInfoList.clear();
                        }
                        for (int i = 0; i < response.body().getData().getMusic().getDocs().size(); i++) {
                            geInfoList.add(response.body().getData().getMusic().getDocs().get(i));
                        }
                        // The channel path fills the bottom bar text from the first row directly;
                        // unlike initBottom, it sets no icon.
                        if (geInfoList.size()>0){
                            txtSongName.setText(geInfoList.get(0).getName());
                            txtSongInfo.setText(geInfoList.get(0).getNick());
                            geInfo = geInfoList.get(0);
                        }else{
                            // An empty channel result also rolls page back, so the next load-more
                            // asks for the same page again.
                            page--;
                            ToastUtils.showShort(SongListActivity.this,"暂无数据");
                        }


                        adapter.notifyDataSetChanged();
                    }else{
                        page--;
                    }
                    // The channel path binds after its first response, successful or not, so
                    // the bottom bar still syncs with the service.
                    bindMusicService();
                }

                @Override
                public void onFailure(Call<ChannelSongBean> call, Throwable t) {
                    // A failed channel request still binds the service, so the bottom bar can sync
                    // even with no rows.
                    bindMusicService();
                    if (materialRefreshLayout != null) {
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                    page--;
                }
            });
        }
    }


    /**
     * 检查音乐是否已经存在，然后播放音乐
     */
    private Handler mHandler = new Handler();
    /**
     * mHandler is created with the activity on the main thread, so this runnable runs there. It
     * posts itself again before each check, so polling every 300 ms continues until musicExists
     * removes it.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每300毫秒检查一次
            mHandler.postDelayed(this, 300);
            musicExists();
        }
    };

    /**
     * Builds the expected file path for the song at position. Only when Utils.downState is false
     * and that file exists inside the music directory does it stop polling and start playback.
     */
    private void musicExists() {
        boolean ifHasDown;
        FileUtil fileUtil = new FileUtil();
        File musicFile = new File(fileUtil.musicDir() + "/" + geInfoList.get(position).getName() + ".mp3");
        ifHasDown = isInMusicDir(musicFile) && musicFile.exists();
        if (!Utils.downState) {
            if (ifHasDown) {
                mHandler.removeCallbacks(runnable);
                if (musicPlayer != null) {
                    // A new row starts with playCurrentMusic, while the already selected row is
                    // only toggled between play and pause.
                    if (prePos != position) {
                        musicPlayer.playCurrentMusic(position);
                        prePos = position;
                    }else{
                        musicPlayer.playOrPause();
                    }

                }
            }

        }
    }

    @Override
    public void onClick(MusicUse info) {
        if (musicPlayer == null) {
            return;
        }
        isPlaythissongs = true;
        BaseApplication.geInfoList = geInfoList;
        for (int i = 0; i < geInfoList.size(); i++) {
            if (geInfoList.get(i) == info) {
                position = i;
            }
        }
        imgPlay.setBackgroundResource(R.mipmap.suspend);
        ImageLoader.getInstance().displayImage(info.getHead_url(), imgSongIcon,options);
        txtSongName.setText(info.getName());
        if(prePos!=position)
            geInfoList.get(prePos).setSelected(false);
        geInfoList.get(position).setSelected(true);
        adapter.notifyDataSetChanged();
        prePos = position;
        // Playback starts last, after the selection and bottom bar already show the clicked row.
        musicPlayer.playCurrentMusic(position);
    }

    /**
     * Plays the song at position from local storage: a name that would lead outside the music
     * directory is rejected, a missing file is handed to DownloadService, and polling then waits
     * for the file to appear.
     */
    public void clickToListen(){
        String mpName = geInfoList.get(position).getName() + ".mp3";
        File mp = new File(new FileUtil().musicDir() + File.separator + mpName);
        if (!isInMusicDir(mp)) {
            return;
        }
        if (!mp.exists()) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("musicurl", geInfoList.get(position).getPlay_url());
            intent.putExtra("musicname", mpName);
            startService(intent);
        }
        // Posted on mHandler, where the runnable re-posts itself and where removeCallbacks finds it.
        mHandler.postDelayed(runnable, 300);//每300毫秒检查一次
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. A name like ../a gives
     * music/../a.mp3, which resolves outside and is rejected. Appending the separator keeps a
     * sibling such as music2 from passing as music. An IOException also counts as outside.
     */
    private static boolean isInMusicDir(File file) {
        try {
            String base = new File(String.valueOf(new FileUtil().musicDir())).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the icon and name from the given song; the play icon follows the player's state only
     * once connected, otherwise it is left as it was.
     */
    public void initBottom(MusicUse geInfo){
        ImageLoader.getInstance().displayImage(geInfo.getHead_url(), imgSongIcon, options);
        txtSongName.setText(geInfo.getName());
        if(musicPlayer!=null){
            if(musicPlayer.isPlaying()){
                imgPlay.setBackgroundResource(R.mipmap.suspend);
            }else{
                imgPlay.setBackgroundResource(R.mipmap.recommend_palyicon);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Handles the detail screen's return; when it reports playback continuing and this
            // list owns it, the row matching the service's current song id regains the highlight.
            if (requestCode == 0 && data != null) {//当前播放空间详情返回
                if (data.getBooleanExtra("isPlaying", false) == true) {
                    if (isPlaythissongs){
                        for (int i = 0; i < geInfoList.size(); i++) {
                            if (geInfoList.get(i).getId() == BaseApplication.geInfoList.get(musicService.current).getId()) {
                                if (geInfoList.size()>0&&prePos!=position){
                                    if(geInfoList.size() > prePos&&geInfoList.get(prePos)!=null)
                                        geInfoList.get(prePos).setSelected(false);
                                }
                                if(geInfoList.size()>0&&geInfoList.size() > position&&geInfoList.get(position)!=null)
                                    geInfoList.get(position).setSelected(true);
                                adapter.notifyDataSetChanged();
                                prePos = position;
                            }
                        }
                    }
                }
                // The bottom bar refreshes on every OK result with data, whether or not playback
                // continued, once some list has been handed to the service.
                if (BaseApplication.geInfoList != null) {
                    initBottom(BaseApplication.geInfoList.get(musicService.current));
                }
            }
        }
    }

    /**
     * The action string here must match the one the service broadcasts when it moves to another
     * song.
     */
    public void registerBrocast(){
        myBrocast = new MyBrocast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MUSIC_CHANGE_NEXT");
        registerReceiver(myBrocast,filter);
    }
    public void unregisterBrocast(){
        unregisterReceiver(myBrocast);
    }


    /**
     * Follows song changes made by the service: the bottom bar always shows the song in the geInfo
     * extra. The list highlight moves only when this screen owns playback, matched by id with the
     * first match winning.
     */
    public class MyBrocast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_MUSIC_CHANGE_NEXT")){
                if(intent.getParcelableExtra("geInfo")!=null){
                    initBottom((MusicUse) intent.getParcelableExtra("geInfo"));
                    imgPlay.setBackgroundResource(R.mipmap.suspend);
                    if(isPlaythissongs){
                        MusicUse geInfo = intent.getParcelableExtra("geInfo");
                        for(int i=0;i<geInfoList.size();i++){
                            if(geInfoList.get(i).getId()==geInfo.getId()){
                                position = i;
                                if(prePos!=position){
                                    if(prePos!=position)
                                        geInfoList.get(prePos).setSelected(false);
                                    geInfoList.get(position).setSelected(true);
                                    adapter.notifyDataSetChanged();
                                    prePos = position;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBrocast();
        // Removing pending callbacks stops the polling runnable from posting itself again after
        // the screen is gone.
        mHandler.removeCallbacks(runnable);
        // conn stays null if no data response ever arrived, and then there is no binding to
        // release.
        if (conn != null) {
            unbindService(conn);
        }
    }
}
