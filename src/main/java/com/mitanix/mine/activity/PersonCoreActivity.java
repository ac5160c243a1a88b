/*
 * Profile screen for one idol, identified by the "idol_id" intent extra, showing the idol's header
 * and a three-column grid of works. initialized builds a Retrofit MineService and fires three
 * asynchronous requests: idol info, follow status for the stored user id, and the first works
 * type. The responses write into mIdol, mWorks and mMap, the same objects the PersoncoreAdapter
 * was given, and then notify the adapter if it exists. Item clicks come back from the adapter
 * through the RecyclerListener methods to open the player, a lyrics screen or popups, and the
 * filter popup reloads works for another type.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.os.Handler;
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
import com.mitanix.mine.entity.ResultIdol;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.myadapter.PersoncoreAdapter;
import com.mitanix.mine.popup.PromptPopup;
import com.mitanix.mine.popup.ReportPopup;
import com.mitanix.mine.popup.ScreenWorksPopup;
import com.mitanix.mine.service.DownloadService;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PersonCoreActivity extends BaseActivity implements PersoncoreAdapter.RecyclerListener{
    private ImageView iv_back;
    private TextView tv_username,tv_screen;
    private RecyclerView mRecyclerView;
    private List<ResultIdol.DataBean> mIdol;
    private List<ResultWorks.DataBean> mWorks;
    /**
     * Shared state read by the adapter: "follow" holds "no" or "yes", and "musictype" holds the
     * 1-based index of the selected entry in worksType.
     */
    private Map mMap;
    private PersoncoreAdapter mAdapter;
    private MineService service;
    /**
     * Order matters: filter popup positions 1 to 3 map to these entries by subtracting one.
     */
    private String idolId,worksType[] = {"music", "melody", "lyric"};
    private int userId;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_person_core);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_screen = (TextView) findViewById(R.id.tv_screen);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void initialized() {
        idolId = getIntent().getStringExtra("idol_id");
        Logger.d("idolId:" + idolId);
        userId = PreferencesUtils.getInt(mContext,"id");
        mWorks = new ArrayList<>();
        mIdol = new ArrayList<>();
        mMap = new HashMap();
        // Defaults before any response arrives: not followed, and works type 1, which matches the
        // initial getWorks(worksType[0]) request.
        mMap.put("follow", "no");
        mMap.put("musictype", 1);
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
            public void onClick(View v) {
                finish();
            }
        });
        tv_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The adapter receives the lists and map used by the callbacks, so the callbacks mutate
        // them in place and then only need a notify call.
        mAdapter = new PersoncoreAdapter(this, mMap, mIdol, mWorks);
        mAdapter.setRecyclerListener(this);
        mRecyclerView.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and spans all 3 columns; every other item takes one
                // column, which gives three works per row.
                if (position == 0) {
                    return 3;
                }else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void getUserInfo() {
        Call<ResultIdol> call = service.idolInfo(idolId);
        call.enqueue(new Callback<ResultIdol>() {
            @Override
            public void onResponse(Call<ResultIdol> call, Response<ResultIdol> response) {
                // The idol data is appended to mIdol, so after one success mIdol.get(0) is the
                // idol the click handlers read; the adapter may still be null if this arrives
                // before initRecyclerView has run.
                if (response.body() != null && response.body().isOk()) {
                    tv_username.setText(response.body().getData().getNick());
                    mIdol.add(response.body().getData());
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(0);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResultIdol> call, Throwable t) {

            }
        });
        // These two calls are enqueued right after the info request without waiting for it, so the
        // three responses can arrive in any order; each callback changes only its own piece of
        // state.
        getFollow();
        getWorks(worksType[0]);
    }

    private void getFollow() {
        Call<ResultUse> call = service.idolFollow(idolId, userId);
        call.enqueue(new Callback<ResultUse>() {
            @Override
            public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                // Follow switches to "yes" only when the call succeeds and the data flag is true;
                // any other outcome leaves the value as it was.
                if (response.body() != null && response.body().isOk() && response.body().isData()) {
                    mMap.put("follow", "yes");
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(0);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResultUse> call, Throwable t) {

            }
        });
    }

    private void getWorks(String type) {
        // Passes 0 and 18 together with the idol id and the type string, for example "music" on
        // the first load.
        Call<ResultWorks> call = service.idolWorks(0, 18, idolId, type);
        call.enqueue(new Callback<ResultWorks>() {
            @Override
            public void onResponse(Call<ResultWorks> call, Response<ResultWorks> response) {
                if (response.body() == null) {
                    // A missing body is wrapped in an HttpException built from the response and
                    // sent to onFailure, so it is logged the same way as a network error.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isOk()) {
                    // The list is cleared first so that switching type replaces the works instead
                    // of piling them up; after a success it holds exactly one DataBean.
                    mWorks.clear();
                    mWorks.add(response.body().getData());
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResultWorks> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onItemMusicClick(MusicUse musicUse) {
        // Until the idol info response has filled mIdol there is nothing to open yet.
        if (mIdol.isEmpty()) return;
        // The idol's head URL is copied onto the item so the player receives it inside the
        // parcelled extra.
        musicUse.setHead_url(mIdol.get(0).getHead_url());
        Logger.d(musicUse.getName() + "   " + musicUse.getPlay_url());
        String musicName = musicUse.getName() + ".mp3";
        File mp = new File(new FileUtil().musicDir() + File.separator + musicName);
        // The file name is the track name plus ".mp3" inside the music directory; if no such file
        // exists, a DownloadService is started with the play URL and that name, and the player
        // opens in either case.
        if (!mp.exists()){
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("musicurl", musicUse.getPlay_url());
            intent.putExtra("musicname", musicName);
            startService(intent);
        }
        Intent intents = new Intent(mContext, MusicActivity.class);
        intents.putExtra("parcels", musicUse);
        // Type 0 marks a music item; onItemMelodyClick sends the same data with type 1.
        intents.putExtra("type", 0);
        startActivity(intents);
    }

    @Override
    public void onItemMelodyClick(MusicUse musicUse) {
        // Same flow as onItemMusicClick, differing only in the type extra of 1.
        if (mIdol.isEmpty()) return;
        musicUse.setHead_url(mIdol.get(0).getHead_url());
        Logger.d(musicUse.getName() + "   " + musicUse.getPlay_url());
        String musicName = musicUse.getName() + ".mp3";
        File mp = new File(new FileUtil().musicDir() + File.separator + musicName);
        if (!mp.exists()){
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("musicurl", musicUse.getPlay_url());
            intent.putExtra("musicname", musicName);
            startService(intent);
        }
        Intent intents = new Intent(mContext, MusicActivity.class);
        intents.putExtra("parcels", musicUse);
        intents.putExtra("type", 1);
        startActivity(intents);
    }

    @Override
    public void onItemLyricClick(MusicUse musicUse) {
        // Lyric items skip the mIdol check and the download step and pass the whole MusicUse under
        // the key "id".
        Intent intent = new Intent(this, CiActivity.class);
        intent.putExtra("id", musicUse);
        startActivity(intent);
    }

    @Override
    public void onHeadClick(int position) {
        // Position 1: when the stored phone is null, a prompt popup anchored to the back icon is
        // shown and dismissed 1500 ms later through a Handler. Position 2 opens a report popup
        // whose callback calls report. Other positions do nothing.
        if (position == 1) {
            String phone = PreferencesUtils.getString(mContext, "phone");
            if (phone == null) {
                final PromptPopup popup = new PromptPopup(mContext, iv_back, "请登录");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popup != null) {
                            popup.dismiss();
                        }
                    }
                },1500);
            }
        } else if (position == 2) {
            final ReportPopup popup = new ReportPopup(mContext, iv_back, new ReportPopup.OnClickEvent() {
                @Override
                public void onClick() {
                    report();
                }
            });
        }
    }

    private void report() {

    }

    private void screenWorks() {
        ScreenWorksPopup popup = new ScreenWorksPopup(mContext, tv_screen, new ScreenWorksPopup.OnClickEvent() {
            @Override
            public void onClick(int position) {
                // The chosen position is stored as the new musictype and converted to a zero-based
                // index; for example, position 2 stores 2 and loads worksType[1], "melody".
                mMap.put("musictype", position);
                getWorks(worksType[position - 1]);
            }
        });
    }
}
