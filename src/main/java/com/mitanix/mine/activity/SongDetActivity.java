/*
 * Shows one song's detail screen: cover, title, counts, a paged comment list, playback controls
 * and a comment box. Intent extras pick the mode. From a creation screen (isFromCI), workId comes
 * from the intent, and the detail, praise state and comments are fetched at once. Otherwise the
 * activity binds PlayMusicService and, once connected, takes the entry at PlayMusicService.current
 * in BaseApplication.geInfoList before fetching the same data; from an ad, only the intent song's
 * cover and title are shown. All requests go through the MineService built in initialized() and
 * share the workId, type and page fields, while a broadcast receiver moves the seek bar and
 * reloads comments when the track changes.
 */
package com.mitanix.mine.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyListView;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.Comment;
import com.mitanix.mine.entity.CommentBean;
import com.mitanix.mine.entity.Favour;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.MusicWorkDetail;
import com.mitanix.mine.entity.ReComment;
import com.mitanix.mine.entity.ReFavour;
import com.mitanix.mine.entity.ReGuanZhu;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.myadapter.CommentListAdapter;
import com.mitanix.mine.service.PlayMusicService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 功能：歌曲详情
 */

public class SongDetActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtAttention, txtBarrage, txtInfo, txtWord, txtListener, txtPraise, txtComment, txtPlay;
    private TitileBar titleBar; //标题处理
    private ImageView imgTop, imgShare, imgPraise, imgAttention, imgIcon, imgVoice;
    private MyListView listView; //评论列表
    private LinearLayout linearAttention, linearPraise;
    private ArrayList<Comment.CommentInfo> commentInfoList = new ArrayList<>(); //评论列表
    /**
     * musicUse is what initTop renders and what the praise and follow fallbacks update; myMusicUse
     * supplies the avatar and nickname and, in creation mode, becomes musicUse once the detail
     * request succeeds.
     */
    private MusicUse geInfo, musicUse, myMusicUse; //geInfo 用于发现进入歌曲详情；musicUse 用于创作进入歌曲详情
    private ArrayList<MusicUse> geInfoList;
    private MaterialRefreshLayout refreshLayout; //刷新控件
    private RelativeLayout relativeProgress;
    private CommentListAdapter listAdapter; //评论列表
    private DisplayImageOptions options;
    private SeekBar seekBar; //播放进度条
    /**
     * Last seek bar position, written on every change and sent to the player when a drag ends; it
     * uses the same unit as the "current" value in progress broadcasts.
     */
    private int currentProgress;
    private float totalTime;
    /**
     * Playlist index taken from the last ACTION_MUSIC_CHANGE_NEXT broadcast.
     */
    private int position;
    private TextView txtCurrentTime, txtTotalTime, txtName;  //当前播放时间, 总时间，用于创作
    private boolean isPlayNow = false; //在个人或者发现点击已经下载页面，传递过来的播放音频实体
    private boolean isPlaying = false; //是否正在播放
    private boolean playState; // 创作属性，判断从详情界面进行试唱跳转到录制界面
    private boolean isFromCI; //是否从创作中进入歌曲详情，比如选择下载的歌曲界面和自己创作列表的界面
    private EditText editComment; //编辑评论框
    /**
     * Also set from the playlist in player mode and again on track change; every detail, praise,
     * comment and like request keys on it, and it is 0 when the intent has no "workId".
     */
    private int workId; //作品id;用于创作
    private boolean isPraise; //是否已经点赞
    private boolean isAttention; //是否已经关注
    private int idolId; //偶像Id（用来判断是否已经关注）
    private Retrofit retrofit; //网路请求器
    private MineService service; //服务
    /**
     * Overwritten in initView by the "type" extra; getStringExtra gives null when the extra is
     * absent, and that value is then sent with the comment, praise and like requests.
     */
    private String type = "music";//固定，用来传递
    /**
     * Zero-based page of 18 comments; it is incremented before a load-more and decremented when
     * the page comes back empty or fails, so the next load-more asks for the same page.
     */
    private int page = 0; //评论页码
    private Call<Comment> commentCall = null;
    /**
     * Created only in bindMusicService(); onDestroy unbinds only when it is non-null, so creation
     * and ad modes never call unbindService.
     */
    private ServiceConnection conn;
    private PlayMusicService.IMusicPlayer musicPlayer;
    private PlayMusicService musicService;
    /* ********** fromAd ++++++++++++++*/
    private boolean isFromAd; //从广告中进入
    /**
     * Passed to getData by the non-refresh callers; getData accepts null and then skips the finish
     * calls.
     */
    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_songdet);
    }

    @Override
    protected void initView() {
        //设置图片加载配置
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        geInfo = getIntent().getParcelableExtra("geInfo");
        isPlayNow = getIntent().getBooleanExtra("isPlayNow", false); //表明点击是已经在播放列表中的音频
        isFromCI = getIntent().getBooleanExtra("isFromCI", false); //表明是从创作界面进行传递（试唱等）
        type = getIntent().getStringExtra("type");
        /* ************  广告  */
        isFromAd = getIntent().getBooleanExtra("isFromAd", false);
        // Only creation mode reads the local work and its id here; player mode fills both from the
        // playlist after the service connects.
        if (isFromCI) {  //只有创作中使用myMusicUse
            myMusicUse = getIntent().getParcelableExtra("myMusicUse");
            workId = getIntent().getIntExtra("workId", 0);
        }
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        imgTop = (ImageView) findViewById(R.id.imgTop);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgVoice = (ImageView) findViewById(R.id.imgVoice);
        txtCurrentTime = (TextView) findViewById(R.id.txtCurrentTime);
        txtTotalTime = (TextView) findViewById(R.id.txtTotalTime);
        txtWord = (TextView) findViewById(R.id.txtWord);
        txtBarrage = (TextView) findViewById(R.id.txtBarrage);
        txtListener = (TextView) findViewById(R.id.txtListener);
        txtPlay = (TextView) findViewById(R.id.txtPlay);
        txtPraise = (TextView) findViewById(R.id.txtPraise);
        txtComment = (TextView) findViewById(R.id.txtComment);
        txtAttention = (TextView) findViewById(R.id.txtAttention);
        txtName = (TextView) findViewById(R.id.txtName);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        listView = (MyListView) findViewById(R.id.listView);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        relativeProgress = (RelativeLayout) findViewById(R.id.relativeProgress);
        imgPraise = (ImageView) findViewById(R.id.imgPraise);
        imgAttention = (ImageView) findViewById(R.id.imgAttention);
        linearAttention = (LinearLayout) findViewById(R.id.linearAttention);
        linearPraise = (LinearLayout) findViewById(R.id.linearPraise);
        editComment = (EditText) findViewById(R.id.editComment);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        listAdapter = new CommentListAdapter(commentInfoList, this);
        listView.setAdapter(listAdapter);
        // Registered in every launch mode and unregistered in onDestroy, so the two calls must
        // stay paired.
        registerBrocast();
        if(!isFromAd){  //表明不是从广告跳转
            // Creation mode binds no player, so the barrage, play button and progress bar are
            // hidden, and txtWord is made scrollable for the work text that initTop writes into
            // it.
            if (isFromCI) {
                txtBarrage.setVisibility(View.GONE);
                txtPlay.setText("上传曲谱");
                txtPlay.setVisibility(View.GONE);
                relativeProgress.setVisibility(View.GONE);
                txtWord.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                if (musicPlayer != null) { //重建页面
                    if (musicPlayer.isPlaying()) {
                        txtPlay.setText("暂停");
                    } else {
                        txtPlay.setText("播放");
                    }

                }
            }
        }
    }

    @Override
    protected void initialized() {
        // The intent's song shows its cover and name before any request; initTop later replaces
        // the title.
        if (geInfo != null) {
            ImageLoader.getInstance().displayImage(geInfo.getCover_url(), imgTop);
            titleBar.setTitle(geInfo.getName());
        }
        //初始化网络请求器
        retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);

        if(!isFromAd){ //表明不是从广告跳转
             // Player mode waits until onServiceConnected knows the current track; creation mode
             // already has workId, so it loads now. From an ad, neither branch runs.
             if(!isFromCI){  //不是从创作跳转 ，表明是从发现等界面跳转
                 bindMusicService();
             }else{  //表明是从创作中进入详情界面
                 getWorkDetail();
                 getIsPraise();
                 getData(materialRefreshLayout);
             }
        }
    }

    /**
     * 判断用户是否关注当前作者
     * @param idolId
     */
    private void getIsAttention(int idolId){
        // Runs after every successful detail load, so a logged-out user sees the login toast each
        // time the detail refreshes.
        if(PreferencesUtils.isLogin(this)){ //登录了才调用
            // The idol id is sent as a string with the user id from preferences; an ok result
            // means the user already follows this author.
            Call<ResultUse> attentionCall = service.idolFollow(""+idolId,PreferencesUtils.getInt(this,"id"));
            attentionCall.enqueue(new Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    // A missing body, as with a non-2xx reply, is routed into onFailure so that
                    // only one error toast path exists.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if(response.body().isOk()){
                        imgAttention.setImageResource(R.mipmap.attention_selected);
                        isAttention =true;
                    }else{
                        imgAttention.setImageResource(R.mipmap.attention_normal);
                        isAttention = false;
                    }
                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {
                    ToastUtils.showShort(SongDetActivity.this,"查询关注失败");
                }
            });

        }else{
            ToastUtils.showShort(this,"请先登录");

        }
    }


    /**
     * 获取作品详情
     */
    private void getWorkDetail() {
        Call<MusicWorkDetail> call = service.getWorkDetail(workId);
        call.enqueue(new Callback<MusicWorkDetail>() {
            @Override
            public void onResponse(Call<MusicWorkDetail> call, Response<MusicWorkDetail> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // In creation mode the server data only has to be present; musicUse takes the
                // intent's myMusicUse, so the counts come from the local object. If data is null,
                // musicUse keeps its old value, and initTop falls back to the default title when
                // that is null.
                if (response.body().isOk()) {
                    if (response.body().getData() != null) {
                        if (isFromCI) {
                            musicUse = myMusicUse;
                        } else {
                            musicUse = response.body().getData();
                        }
                    }
                    initTop();
                    //判断是否已经关注
                    if (musicUse != null) {
                        // Kept for doOrcancleAttention, which follows or unfollows this user.
                        idolId = musicUse.getUser_id();
                        getIsAttention(musicUse.getUser_id());
                    }

                }
            }

            @Override
            public void onFailure(Call<MusicWorkDetail> call, Throwable t) {
                ToastUtils.showShort(SongDetActivity.this, "访问失败");
            }
        });
    }

    //判断是否点赞了
    public void getIsPraise() {
        // Logged-out users send no request, leaving isPraise false and the icon as laid out.
        if (PreferencesUtils.isLogin(this)) {
            Call<ResultUse> call = service.isPraise(workId,
                    PreferencesUtils.getInt(this, "id"), type);
            call.enqueue(new Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // isPraise has to match the server here because doOrcanclePraise picks cancel
                    // or like from it.
                    if (response.body().isOk()) {
                        //当前歌曲已经点赞
                        imgPraise.setImageResource(R.mipmap.love_selecte);
                        isPraise = true;
                    } else {  //当前歌曲未点赞
                        isPraise = false;
                        imgPraise.setImageResource(R.mipmap.love_normal);
                    }

                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {
                    ToastUtils.showShort(SongDetActivity.this, "访问失败");
                }
            });

        }


    }


    @Override
    protected void setListener() {
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                // Same as backEvent: player mode returns whether music is still playing so the
                // caller can update its own play state.
                if (!isFromCI) {
                    Intent intent = new Intent();
                    intent.putExtra("isPlaying", musicPlayer != null && musicPlayer.isPlaying());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        /**
         * 实现刷新操作
         */
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull refresh restarts at page 0, which makes getData clear the list, and also
                // reloads the counts and praise state.
                page = 0;
                getData(materialRefreshLayout);
                getWorkDetail();
                getIsPraise();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Advance first; getData undoes it on an empty page or a failure. Example: page 2
                // becomes 3, and an empty reply puts it back to 2.
                page++;
                getData(materialRefreshLayout);
            }
        });

        /**
         * 拖动进度条监听
         */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored for every change, including those made by the progress broadcast, but
                // only a finished drag sends it to the player.
                currentProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (musicPlayer != null) {
                    musicPlayer.seekTo(currentProgress);
                }
            }
        });

        /**
         * 发布评论回车处理
         */
        editComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is handled. After a comment is sent, control falls through
                // to return false so default handling continues; empty text or no login returns
                // true and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (PreferencesUtils.isLogin(SongDetActivity.this)) {
                        // Trimmed, so input made only of whitespace counts as empty.
                        String content = editComment.getText().toString().trim();
                        if (!TextUtils.isEmpty(content)) {
                            comment(content);
                        } else {
                            ToastUtils.showShort(SongDetActivity.this, "请输入评论内容");
                            return true;
                        }

                    } else {
                        ToastUtils.showShort(SongDetActivity.this, "请登陆后评论");
                        return true;
                    }

                }
                return false;
            }
        });
        txtPlay.setOnClickListener(this);
        imgVoice.setOnClickListener(this);


        linearAttention.setOnClickListener(this);
        linearPraise.setOnClickListener(this);

        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so length 0 means the first character is being
                // typed; a logged-out user is reminded then, but typing goes on.
                if(s.length()==0){
                    if(!PreferencesUtils.isLogin(SongDetActivity.this)){
                        ToastUtils.showShort(SongDetActivity.this,"请先登陆");
                    }

                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restores the hint once the box is emptied.
                if(s.length()==0){

                    editComment.setHint("请输入评论");
                }

            }
        });



    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        // Gives the same result as the title bar back button; creation mode sets no result.
        if (!isFromCI) {
            Intent intent = new Intent();
            intent.putExtra("isPlaying", musicPlayer != null && musicPlayer.isPlaying());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, PlayMusicService.class);
        intent.putParcelableArrayListExtra("geInfoList", geInfoList);
        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.e("connection", "onServiceConnected");
                // The same binder is cast to both the player interface and MusicBinder;
                // musicService has to be set before isHaveData runs, because isHaveData checks it.
                musicPlayer = (PlayMusicService.IMusicPlayer) iBinder; //获取服务
                musicService = ((PlayMusicService.MusicBinder) iBinder).getService();
                //以下处理内容是因为，在发现等界面的跳转，需要初始化播放界面并且播放
                if (musicPlayer != null && BaseApplication.geInfoList != null &&
                        BaseApplication.geInfoList.size() != 0) {

                    // A song tapped from an already-listed entry starts at once through
                    // playCurrentMusic(0); otherwise the label only mirrors the service state.
                    if (isPlayNow) {
                        txtPlay.setText("暂停");
                        if (isPlayNow) {
                            musicPlayer.playCurrentMusic(0);
                        }
                    } else {
                        if (musicPlayer.isPlaying()) {
                            txtPlay.setText("暂停");
                        } else {
                            txtPlay.setText("播放");
                        }
                    }
                    // Takes the id and the local object from the playing entry, then loads
                    // comments, detail and praise state for it.
                    if (isHaveData()) {
                        workId = BaseApplication.geInfoList.get(PlayMusicService.current).getId();
                        myMusicUse = BaseApplication.geInfoList.get(PlayMusicService.current);
                        getData(materialRefreshLayout); //获取评论列表
                        getWorkDetail(); //获取歌曲详情
                        getIsPraise();
                    }

                }
            }
        };
        // BIND_AUTO_CREATE starts the service if needed; all loading in this mode waits for
        // onServiceConnected.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);//绑定服务
    }


    private void initTop() {
        if (musicUse != null) {
            titleBar.setTitle(musicUse.getName());
            txtListener.setText(musicUse.getPlay_count() + "人看过");
            txtPraise.setText(musicUse.getFavo_count() + "");
            txtComment.setText(musicUse.getComment_count() + "");
            // The follow count is a string and is shown only when non-empty; otherwise the
            // layout's text stays.
            if(!TextUtils.isEmpty(musicUse.getFollow_count())){
                txtAttention.setText(musicUse.getFollow_count()+"");
            }
            // Avatar and nickname come from myMusicUse, not from musicUse.
            if (myMusicUse != null && !TextUtils.isEmpty(myMusicUse.getHead_url())) {
                ImageLoader.getInstance().displayImage(myMusicUse.getHead_url(), imgIcon, options);
            }
            txtName.setText(myMusicUse.getUser_nick());
            // Only creation mode shows the work's text in txtWord.
            if (isFromCI) {
                txtWord.setVisibility(View.VISIBLE);
                txtWord.setText(musicUse.getContent());
            }

        } else {
            titleBar.setTitle("歌曲");
        }

    }


    /**
     * 从网络获取评论
     */
    public void getData(final MaterialRefreshLayout materialRefreshLayout) {
        // Asks for one page of 18 comments for the current workId and type; commentCall holds only
        // the latest call.
        commentCall = service.getCommentInfo(workId, type, page, 18);
        commentCall.enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                // Both finish calls run on every reply so the refresh and load-more indicators
                // stop; a null layout skips them.
                if (materialRefreshLayout != null) {
                    materialRefreshLayout.finishRefreshLoadMore();
                    materialRefreshLayout.finishRefresh();
                }
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isOk()) {
                    // Page 0 replaces the list and later pages append to it. Example: a refresh
                    // returning 18 items clears the list and adds 18, and load-more page 1 adds
                    // the next batch.
                    if (page == 0) {
                        commentInfoList.clear();
                    }
                    if (response.body().getData() != null) {
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            commentInfoList.add(response.body().getData().get(i));
                        }
                        listAdapter.notifyDataSetChanged();
                        // An empty page is stepped back so the next load-more asks for it again.
                        if (response.body().getData().size() == 0) {
                            page--;
                            ToastUtils.showShort(SongDetActivity.this, "暂无数据");
                        }
                    }
                } else {
                    page--;
                    ToastUtils.showShort(SongDetActivity.this, "暂无数据");
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                if (materialRefreshLayout != null) {
                    materialRefreshLayout.finishRefreshLoadMore();
                    materialRefreshLayout.finishRefresh();
                }
                page--;
                ToastUtils.showShort(SongDetActivity.this, "访问失败");
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtPlay:
                if (!isFromCI) {
                    // An empty playlist stops here with a toast and leaves the label unchanged.
                    if (musicPlayer != null && BaseApplication.geInfoList != null) {
                        if (BaseApplication.geInfoList.size() == 0) {
                            ToastUtils.showShort(this, "暂无歌曲");
                            return;
                        }
                        musicPlayer.playOrPause();
                    }

                    // The label flips based on its own text, not on musicPlayer.isPlaying(); in
                    // creation mode the button is hidden and a click does nothing.
                    if (TextUtils.equals("播放", txtPlay.getText().toString())) {
                        txtPlay.setText("暂停");
                    } else {
                        txtPlay.setText("播放");
                    }
                }
                break;


            case R.id.linearPraise:
                if(PreferencesUtils.isLogin(this)){
                    doOrcanclePraise();
                }else{
                    ToastUtils.showShort(this,"请先登录");
                }

                break;
            case R.id.linearAttention: // 关注和取消关注
                // Follows or unfollows the author stored in idolId.
                doOrcancleAttention();


                break;
            case R.id.imgVoice:
                // Playback is paused before recording, and playState records that, so
                // onActivityResult can resume it when RecordActivity returns with request code 0.
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.playOrPause();
                    playState = true;
                }

                Intent intent = new Intent(SongDetActivity.this, RecordActivity.class);
                if (musicUse != null) {
                    intent.putExtra("musicUse", musicUse);
                }
                startActivityForResult(intent, 0);
                break;
        }
    }

    private MyBrocast myBrocast;


    /**
     * 注册广播
     */
    public void registerBrocast() {
        // Listens for the player's progress and track-change actions; the receiver must be
        // unregistered in onDestroy.
        myBrocast = new MyBrocast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MUSIC_UPDATE_PROGRESS");
        filter.addAction("ACTION_MUSIC_CHANGE_NEXT");
        registerReceiver(myBrocast, filter);
    }

    public void unregisterBrocast() {
        unregisterReceiver(myBrocast);

    }

    public class MyBrocast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION_MUSIC_UPDATE_PROGRESS")) {
                // Both values arrive as longs and are narrowed to int. The seek bar's max is the
                // track length, so progress maps onto it directly.
                int progress = (int) intent.getLongExtra("current", 0);
                int totalTime = (int) intent.getLongExtra("total", 0);
                seekBar.setMax(totalTime);
                seekBar.setProgress(progress);
                txtCurrentTime.setText(Utils.formatTime(progress));
                txtTotalTime.setText(Utils.formatTime(totalTime));
            } else if (!isFromCI && intent.getAction().equals("ACTION_MUSIC_CHANGE_NEXT")) {
                // Only the player's screen follows the next track; creation mode keeps its own work.
                position = intent.getIntExtra("position", 0);
                // Uses the broadcast index directly on BaseApplication.geInfoList, resets paging
                // and empties the list before fetching comments for the new workId; the cover
                // changes here, but the title and counts wait for a later detail load.
                workId = BaseApplication.geInfoList.get(position).getId();
                page = 0;
                commentInfoList.clear();
                listAdapter.notifyDataSetChanged();
                getData(materialRefreshLayout);
                ImageLoader.getInstance().displayImage(BaseApplication.geInfoList.get(position).getCover_url(), imgTop);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerBrocast call in initView.
        unregisterBrocast();
        if (conn != null) {
            unbindService(conn);
        }
    }

    /**
     * 提交评论
     *
     * @param content
     */
    public void comment(String content) {
        Gson gson = new Gson();
        //自建对象
        ReComment reComment = new ReComment(PreferencesUtils.getString(this,"token"),
                type, workId, content);
        // Serialized with Gson and posted as a UTF-8 JSON body; the token from preferences
        // identifies the user.
        String json = gson.toJson(reComment);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json);
        Call<CommentBean> commentCall = service.sendComment(body);
        commentCall.enqueue(new Callback<CommentBean>() {
            @Override
            public void onResponse(Call<CommentBean> call, Response<CommentBean> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isOk()) {
                    ToastUtils.showShort(SongDetActivity.this, "评论成功");
                    // Reloads from page 0 so the list is replaced and includes the new comment.
                    page = 0;
                    getData(materialRefreshLayout);
                } else {
                    // The server's message is shown in place of the generic failure text when
                    // present.
                    if (!TextUtils.isEmpty(response.body().getMsg())) {
                        ToastUtils.showShort(SongDetActivity.this, response.body().getMsg());
                    } else {
                        ToastUtils.showShort(SongDetActivity.this, "评论失败");
                    }

                }


            }

            @Override
            public void onFailure(Call<CommentBean> call, Throwable t) {
                ToastUtils.showShort(SongDetActivity.this, "评论失败");
            }
        });

    }


    public boolean isHaveData() {
        if (BaseApplication.geInfoList != null && musicService != null) {
            // True only when the current index falls inside the list and its entry is non-null.
            // Example: with size 3, current 2 gives 3 >= 3 (true), and current 3 gives 3 >= 4
            // (false).
            if (BaseApplication.geInfoList.size() != 0 &&
                    BaseApplication.geInfoList.size() >= PlayMusicService.current + 1 &&
                    BaseApplication.geInfoList.get(PlayMusicService.current) != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * 点赞或取消点赞
     */
    private Call<Favour> praiseCall = null;

    //详情里显示的作品：创作中进入或播放列表为空时是 musicUse，否则是正在播放的歌曲
    private MusicUse shownWork() {
        // Parses as (isFromCI || !isHaveData()) ? musicUse : the playing entry; the toggles read
        // and write counts through it, so the next toggle starts from the updated value.
        return isFromCI || !isHaveData() ? musicUse : BaseApplication.geInfoList.get(PlayMusicService.current);
    }

    public void doOrcanclePraise() {
        // isPraise picks the endpoint: cancel when already praised, like otherwise. Both send the
        // same ReFavour built from the token, type and workId.
        if (isPraise) {
            praiseCall = service.cancelLike(new ReFavour(PreferencesUtils.getString(this,"token"),
                    type, workId));
        } else {
            praiseCall = service.doLike(new ReFavour(PreferencesUtils.getString(this,"token"),
                    type, workId));
        }
        praiseCall.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only an ok reply flips isPraise, so onFailure still sees the state from before
                // the request and picks the matching message. A non-ok reply changes nothing.
                if (response.body().isOk()) {
                    if (isPraise) {  //当前歌曲已经点赞
                        ToastUtils.showShort(SongDetActivity.this, "取消点赞成功");
                        imgPraise.setImageResource(R.mipmap.love_normal);
                        isPraise = false;
                        // The count is read from shownWork and written back. Example: favo_count 5
                        // and not praised shows 6 and stores 6; a later cancel brings it back to
                        // 5.
                        int praiseCount = shownWork().
                                getFavo_count();
                        txtPraise.setText("" + (praiseCount - 1));
                        shownWork().setFavo_count(praiseCount - 1);
                    } else {  //当前歌曲点赞了
                        imgPraise.setImageResource(R.mipmap.love_selecte);
                        ToastUtils.showShort(SongDetActivity.this, "点赞成功");
                        isPraise = true;
                        int praiseCount = shownWork().
                                getFavo_count();
                        txtPraise.setText("" + (praiseCount + 1));
                        shownWork().setFavo_count(praiseCount + 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                if (isPraise) {
                    ToastUtils.showShort(SongDetActivity.this, "取消点赞失败");
                } else {
                    ToastUtils.showShort(SongDetActivity.this, "点赞失败");
                }

            }
        });


    }

    /**
     * 关注或取消关注
     */
    private Call<Favour> attentionCall = null;

    public void doOrcancleAttention() {
        // The third argument is 0 to unfollow when already following and 1 to follow.
        attentionCall = service.doFollow(new ReGuanZhu(PreferencesUtils.getString(this,"token"),
                idolId,isAttention?0:1));
        attentionCall.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isOk()) {
                    if (isAttention) {
                        isAttention =false;
                        imgAttention.setImageResource(R.mipmap.attention_normal);
                        // follow_count is a string, so it is parsed, changed by one and stored
                        // back as a string; an empty count skips this, but the flag and icon still
                        // change.
                        if (!TextUtils.isEmpty(shownWork().getFollow_count())) {
                            int attentionCount = Integer.valueOf(shownWork().getFollow_count());
                            txtAttention.setText("" + (attentionCount - 1));
                            shownWork().setFollow_count("" + (attentionCount - 1));
                        }

                        ToastUtils.showShort(SongDetActivity.this,"取消关注成功");
                    }else{ //被关注了
                        isAttention = true;
                        imgAttention.setImageResource(R.mipmap.attention_selected);
                        if (!TextUtils.isEmpty(shownWork().getFollow_count())) {
                            int attentionCount = Integer.valueOf(shownWork().getFollow_count());
                            txtAttention.setText("" + (attentionCount + 1));
                            shownWork().setFollow_count("" + (attentionCount + 1));
                        }

                        ToastUtils.showShort(SongDetActivity.this,"关注成功");
                    }

                }



            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {

                if(isAttention){
                    ToastUtils.showShort(SongDetActivity.this,"取消关注失败");
                }else{
                    ToastUtils.showShort(SongDetActivity.this,"关注失败");
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the RecordActivity launch from imgVoice; playback resumes only if it
        // was paused there.
        if (requestCode == 0) {
            if (musicPlayer != null && playState) {
                musicPlayer.playOrPause();
            }
        }
    }
}
