/*
 * Shows one work's details, plays its audio through PlayerService, and handles follow, like and
 * comments against a Retrofit backend. initialized reads the MusicUse from the "parcels" extra and
 * loads the cover and avatar images. It then starts playback at once if the local .mp3 exists, or
 * polls every 300 ms until it appears, and calls initData to create the service and send the
 * comment and status requests. Playback is driven by intents carrying a "msg" code to
 * PlayerService, and progress comes back through two broadcast receivers registered between
 * onStart and onStop. The flags guanzhu, zan and isPlaying are shared between the click listeners
 * and the network callbacks.
 */
package com.mitanix.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyWidget;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.Comment;
import com.mitanix.mine.entity.CommentBean;
import com.mitanix.mine.entity.Favour;
import com.mitanix.mine.entity.Mp3Info;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ReComment;
import com.mitanix.mine.entity.ReFavour;
import com.mitanix.mine.entity.ReGuanZhu;
import com.mitanix.mine.myadapter.MusicCommentAdapter;
import com.mitanix.mine.popup.FollowPopup;
import com.mitanix.mine.service.PlayerService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 音乐详情  
 */
public class MusicActivity extends BaseActivity {

    private ImageView iv_back;//返回

    private ImageView iv_jia;//加号

    private ImageView iv_like;//喜欢

    private ImageView iv_share;//分享

    private ImageView iv_report;//举报

    private CircleImageView civ_user;//用户头像

    private ImageView mPlayState;//图片

    private ImageView iv_play;//播放按钮

    private SeekBar seekbar;//进度条

    private TextView tv_total_time;//总时间

    private TextView tv_music_name;//歌曲名字

    private TextView tv_play_time;//进度时间

    private TextView tv_play_num;//播放数

    private TextView tv_singer;//歌手

    private RelativeLayout rl_love;//喜欢控件

    private ImageView iv_love;//喜欢心心

    private TextView tv_love_num;//喜欢数量

    private TextView tv_comment_num;//评论条数

    private RelativeLayout rl_lyric;//歌词容器

    private TextView tv_original_man;//原创

    private TextView tv_mp_name;//词作

    private TextView tv_lyrics;//歌词

    private TextView tv_composer;//作曲人；

    private TextView tv_arranger;//编曲

    private TextView tv_full_lyrics;//全部歌词

    private RecyclerView mRecyclerView;

    private Button btn_send;//发送按钮

    private MyWidget ci_shuru_comment;//输入框

    private MineService service;//服务器

    private int musicId;//歌曲id
    private int idol_id;//用户id
    private List<Comment> mCommentList;
    private MusicCommentAdapter mAdapter;
    /**
     * Indexed by typeCommentId in every request, so the "type" extra must be 0 or 1; any other
     * value makes the first lookup throw ArrayIndexOutOfBoundsException.
     */
    private String[] worksType = {"music", "melody"};
    private int typeCommentId;
    private String token;

    /**
     * Shared by every ImageLoader call here, so repeated displays of the same icon can be served
     * from the memory or disk cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Follow state: set by getStausInfo, then flipped by the iv_jia click before the request is
     * sent; the callbacks never write it back, so it keeps the flipped value whatever the server
     * answers.
     */
    private boolean guanzhu;
    /**
     * Like state, set by getStausInfo and flipped by the iv_like click in the same way as guanzhu.
     */
    private boolean zan;
    private BroadcastReceiver musicTimeReceiver;//音乐播放时间进度

    private int seekbarProgress=0;//seekbar播放的进度
    /**
     * Built once by getSeekBarIntentFileter and reused on every onStart.
     */
    private IntentFilter intentFilter_seek;
    private BroadcastReceiver seekbarReceiver;
    private Mp3Info info;
    /**
     * True while iv_play is visible: the mPlayState click sets it true and shows iv_play, while
     * startFirstMusic and a user seek set it false and hide iv_play.
     */
    private boolean isPlaying=false;
    /**
     * Sent as the page argument of getComment; nothing in this class changes it, so each request
     * asks for page 0 with 20 items.
     */
    private int page=0;

    @Override
    protected void onStart() {
        super.onStart();
        // New receivers are created on each onStart and removed in onStop, so updates from
        // PlayerService reach the views only while the activity is visible.
        seekbarReceiver=new SeekbarBroadCastReceiver();
        registerReceiver(seekbarReceiver,getSeekBarIntentFileter());
        musicTimeReceiver =new MusicTimeReceiver();
        registerReceiver(musicTimeReceiver,new IntentFilter("com.mine.musictime.action"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must match the registrations in onStart; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(seekbarReceiver);
        unregisterReceiver(musicTimeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop; runnable reposts itself, so without this it would keep firing
        // after the activity is gone.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_music);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_jia = (ImageView) findViewById(R.id.iv_jia);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_report = (ImageView) findViewById(R.id.iv_report);
        civ_user = (CircleImageView) findViewById(R.id.civ_user);
        mPlayState = (ImageView) findViewById(R.id.iv_bg);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        seekbar = (SeekBar) findViewById(R.id.seekbar_music);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        tv_music_name = (TextView) findViewById(R.id.tv_music_name);
        tv_play_time = (TextView) findViewById(R.id.tv_play_time);
        tv_play_num = (TextView) findViewById(R.id.tv_play_num);
        tv_singer = (TextView) findViewById(R.id.tv_singer);
        rl_love = (RelativeLayout) findViewById(R.id.rl_love);
        iv_love = (ImageView) findViewById(R.id.iv_love);
        tv_love_num = (TextView) findViewById(R.id.tv_love_num);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        rl_lyric = (RelativeLayout) findViewById(R.id.rl_lyric);
        tv_original_man = (TextView) findViewById(R.id.tv_original_man);
        tv_mp_name = (TextView) findViewById(R.id.tv_mp_name);
        tv_lyrics = (TextView) findViewById(R.id.tv_lyrics);
        tv_composer = (TextView) findViewById(R.id.tv_composer);
        tv_arranger = (TextView) findViewById(R.id.tv_arranger);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        btn_send = (Button) findViewById(R.id.btn_send);
        ci_shuru_comment = (MyWidget) findViewById(R.id.ci_shuru_comment);
    }

    @Override
    protected void initialized() {

        token = PreferencesUtils.getString(mContext, "token");
        // The "parcels" extra must be present, because mu is dereferenced right away; a missing
        // "type" extra defaults to 0, the first entry of worksType.
        MusicUse mu = getIntent().getParcelableExtra("parcels");
        typeCommentId = getIntent().getIntExtra("type", 0);
        musicId = mu.getId();
        idol_id = mu.getUser_id();
        Logger.d(musicId + " " + mu.getCover_url() + "   " + mu.getHead_url());
        ImageLoader.getInstance().displayImage(mu.getCover_url(), mPlayState, options);
        ImageLoader.getInstance().displayImage(mu.getHead_url(), civ_user, options);
        String name=mu.getName();
        // The local path is built from the work's name; for example, the name "Song" gives
        // <musicDir>/Song.mp3.
        String url= new FileUtil().musicDir() + "/" + mu.getName() + ".mp3";
        info = new Mp3Info(url, name);
        boolean fileExists=new File(info.getUrl()).exists();
        Logger.d(fileExists+"   "+name+"    "+url);
        // If the file is missing, polling starts after 100 ms and runnable rechecks every 300 ms
        // until musicExists starts playback.
        if (!fileExists){
            mHandler.postDelayed(runnable,100);
        }else {
            startFirstMusic();
        }
        initData();

    }
    /**
     * Called on each runnable tick. Playback starts only when Utils.downState is false and the
     * file exists, so a file that is present while downState is still true keeps the loop waiting.
     * removeCallbacks cancels the tick that runnable has just reposted, which ends the loop.
     */
    private void musicExists(){
        boolean fileState = new File(info.getUrl()).exists();
        if (!Utils.downState&&fileState){
            mHandler.removeCallbacks(runnable);
            startFirstMusic();
        }
    }
    /**
     * Sends msg 1 with the Mp3Info to PlayerService, then sets isPlaying to false and hides
     * iv_play. The mPlayState click also calls it when isPlaying is true.
     */
    private void startFirstMusic(){
        Intent intent=new Intent();
        intent.setClass(MusicActivity.this, PlayerService.class);
        intent.putExtra("mp3info",info);
        intent.putExtra("msg",1);
        startService(intent);
        isPlaying=false;
        setVisibility(iv_play,false);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//progress为进度条的进度
                // Only user drags are forwarded. SeekbarBroadCastReceiver also calls setProgress,
                // and without this check each broadcast would send a seek (msg 4) straight back to
                // PlayerService.
                if (fromUser) {//判断该方法的调用是否是用户进行的
                    Intent intent=new Intent();
                    intent.setClass(MusicActivity.this,PlayerService.class);
                    intent.putExtra("progress_change",progress);
                    intent.putExtra("msg",4);
                    startService(intent);
                    // Keeps the local progress equal to what was sent, then hides the play
                    // indicator the same way startFirstMusic does.
                    seekbarProgress = progress;
                    if (isPlaying) {
                        setVisibility(iv_play, false);
                        isPlaying = false;
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mPlayState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With isPlaying false this sends msg 2 and shows iv_play; with isPlaying true it
                // calls startFirstMusic, which sends msg 1 and hides iv_play, so clicks alternate
                // between the two.
                if (!isPlaying){
                    Intent intent=new Intent();
                    intent.setClass(MusicActivity.this, PlayerService.class);
                    intent.putExtra("msg",2);
                    startService(intent);
                    setVisibility(iv_play, true);
                    isPlaying=true;
                }else {
                    startFirstMusic();
                }
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });
        iv_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and the request is chosen by its old value; for
                // example, guanzhu true sends the cancel request with flag 0 and leaves guanzhu
                // false.
                if (guanzhu) {
                    guanzhu = false;
                    cancelGuanZhu();
                } else {
                    guanzhu = true;
                    doGuanZhu();
                }
            }
        });
        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the iv_jia toggle: zan true calls cancelZan and leaves zan false, zan
                // false calls doZan.
                if (zan) {
                    zan = false;
                    cancelZan();
                } else {
                    zan = true;
                    doZan();
                }

            }
        });
        iv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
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

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
     */
    private void setVisibility(View view,boolean isVisible){
        int visibility=isVisible?View.VISIBLE:View.INVISIBLE;
        view.setVisibility(visibility);
    }
    /**
     * Creates the filter on first use; later calls return the same instance.
     */
    private IntentFilter getSeekBarIntentFileter(){
        if(intentFilter_seek==null){
            intentFilter_seek=new IntentFilter();
            intentFilter_seek.addAction("com.mine.seekbarprogress.action");
        }
        return intentFilter_seek;
    }
    private class SeekbarBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the position as "seekbarprogress" and the elapsed-time text as
            // "playtime"; a missing progress extra falls back to 0.
            seekbarProgress=intent.getIntExtra("seekbarprogress", 0);
            seekbar.setProgress(seekbarProgress);
            String playtime=intent.getStringExtra("playtime");
            tv_play_time.setText(playtime);
        }
    }
    private class MusicTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String musictime=intent.getStringExtra("musictime");
            String musicname=intent.getStringExtra("musicname");
            tv_total_time.setText(musictime);
            tv_music_name.setText(musicname);
        }

    }

    private void initData() {
        // Both mCommentList and service are created here. initRecyclerView builds the adapter over
        // mCommentList, so the list must exist by then, and getComment and getStausInfo need
        // service.
        mCommentList = new ArrayList<Comment>();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
        getComment();
        getStausInfo();
    }

    private void getComment() {
        Call<Comment> call = service.getCommentInfo(musicId, worksType[typeCommentId], page, 20);
        call.enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                Logger.json(new Gson().toJson(response.body()));
                // A response without a body or without data is dropped without any message.
                if (response.body() == null || response.body().getData() == null) {
                    return;
                }
                Logger.d("  " + response.body().getData().size());
                // Only a successful, non-empty answer replaces the list, so an empty result keeps
                // the comments already shown. The whole response body is stored as a single list
                // element.
                if (response.body().isOk()&&response.body().getData().size()>0) {
                    mCommentList.clear();
                    mCommentList.add(response.body());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    private void initRecyclerView() {
        // The adapter is given mCommentList itself, so getComment's clear and add appear after
        // notifyDataSetChanged without building a new adapter.
        mAdapter = new MusicCommentAdapter(mCommentList);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void showShare() {
        CiActivity.showShare(this);
    }

    /**
     * Shows a FollowPopup anchored to iv_jia with the given text and dismisses it after 1500 ms.
     */
    private void showPopup(String name) {
        final FollowPopup followPopup = new FollowPopup(mContext, iv_jia, name);
        // 隐藏弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (followPopup != null) {
                    followPopup.dismiss();
                }
            }
        }, 1500);
    }

    public void getStausInfo() {
        // The current user's id comes from the preferences key "id"; the reply carries both the
        // follow and the like state for this owner and work.
        int use_id = PreferencesUtils.getInt(this, "id");
        Call<Favour> call = service.getStausInfo(use_id, idol_id, musicId, worksType[typeCommentId]);
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() != null && response.body().isOk()) {
                    guanzhu = response.body().getData().isFollow();
                    zan = response.body().getData().isFav();
                    // Only the liked case changes the icons; when zan is false the icons stay as
                    // they are.
                    if (zan) {
                        ImageLoader.getInstance().displayImage("drawable://2130903193", iv_like, options);
                        ImageLoader.getInstance().displayImage("drawable://2130903187", iv_love, options);

                    }
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }


    /**
     * Sends a follow request with flag 1 for idol_id; the popup appears only after a successful
     * answer.
     */
    public void doGuanZhu() {
        Call<Favour> call = service.doFollow(new ReGuanZhu(token, idol_id, 1));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                Logger.json(new Gson().toJson(response.body()));
                if (response.body() != null && response.body().isOk()) {
                    showPopup("关注成功");
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends the same request as doGuanZhu, with flag 0.
     */
    public void cancelGuanZhu() {
        Call<Favour> call = service.doFollow(new ReGuanZhu(token, idol_id, 0));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                Logger.json(new Gson().toJson(response.body()));
                if (response.body() != null && response.body().isOk()) {
                    showPopup("取消关注");
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /**
     * A successful answer shows the same icon pair getStausInfo uses for a liked work. Any other
     * answer with a response shows the pair cancelZan shows on success. A network failure is only
     * logged, and the icons stay unchanged.
     */
    public void doZan() {
        Call<Favour> call = service.doLike(new ReFavour(token, worksType[typeCommentId], musicId));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                Logger.json(new Gson().toJson(response.body()));
                if (response.body() != null && response.body().isOk()) {
                    ImageLoader.getInstance().displayImage("drawable://2130903193", iv_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903187", iv_love, options);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130903192", iv_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903080", iv_love, options);
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Mirrors doZan: success shows the unliked pair, and any other answer restores the liked pair.
     */
    public void cancelZan() {
        Call<Favour> call = service.cancelLike(new ReFavour(token, worksType[typeCommentId], musicId));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                Logger.json(new Gson().toJson(response.body()));
                if (response.body() != null && response.body().isOk()) {
                    ImageLoader.getInstance().displayImage("drawable://2130903192", iv_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903080", iv_love, options);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130903193", iv_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903187", iv_love, options);
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    private void report() {
    }

    private void sendComment() {
        ReComment reComment = new ReComment(token, worksType[typeCommentId], musicId, ci_shuru_comment.getText().toString());
        // The comment is serialized with Gson into a JSON RequestBody here, so the text from the
        // input box is sent as it stands, including empty text.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(reComment));
        service.sendComment(body).enqueue(new Callback<CommentBean>() {
            @Override
            public void onResponse(Call<CommentBean> call, Response<CommentBean> response) {
                if (response.body() != null && response.body().isOk()) {
                    // After a successful post, the input is cleared and the comment list is
                    // reloaded.
                    ci_shuru_comment.setText("");
                    getComment();
                }
            }

            @Override
            public void onFailure(Call<CommentBean> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }
    /**
     * Created when the activity is constructed, so runnable and musicExists run on the main
     * thread.
     */
    private Handler mHandler=new Handler();
    // 轮询等待音乐文件下载完成后开始播放
    private final Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Reposting before the check lets musicExists cancel this next tick with
            // removeCallbacks once playback starts; with the steps swapped, the loop would keep
            // running.
            mHandler.postDelayed(this,300);
            musicExists();
        }
    };
}
