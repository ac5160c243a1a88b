/*
 * Shows a singer's profile page: a header with avatar, name, work, fan and follow counts, a follow
 * button, and a pager whose works list can be refreshed, paged and filtered by type. The singer
 * first comes from the "musicUse" Parcelable extra or the "singerId" int extra, and that fills the
 * header at once. getWorkDetail then fetches the full record, redraws the header through initTop
 * and stores the user id in idolId. getIsAttention sets isAttention and the button label, and
 * doOrcancleAttention reads both isAttention and idolId to follow or unfollow, then flips the flag
 * and adjusts the shown fans count. The refresh layout, the filter popup and the fragments share
 * the type in from and report back through completion listeners.
 */
package com.mitanix.mine.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyViewPager;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.MyView.ViewPagerIndicator;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.Favour;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.MusicWorkDetail;
import com.mitanix.mine.entity.ReGuanZhu;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.myadapter.MineWorkPageAdapter;
import com.mitanix.mine.myfragment.SignerDynamicFragment;
import com.mitanix.mine.myfragment.SingerWorkFragment;
import com.mitanix.mine.popup.WorkSelectPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 歌手详情页
 */
public class SignerActivity extends BaseActivity implements View.OnClickListener {
    //标题栏
    private TitileBar titleBar;
    //刷新组件
    private MaterialRefreshLayout materialRefreshLayout;
    //缓存页面
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    //歌手作品，歌手动态Fragment
    private SingerWorkFragment workFragment;
    private SignerDynamicFragment dynamicFragment;
    private SignerDynamicFragment one;
    //ViewPager与ViewPager指示器
    private MyViewPager viewPager;
    private ViewPagerIndicator indicator;
    private MineWorkPageAdapter pageAdapter;
    //刷新组件
    private MaterialRefreshLayout refreshLayout;
    //歌手信息模块的控件
    private ImageView imgIcon;
    private TextView txtIntro;
    private TextView txtWork;
    private TextView txtFans;
    private TextView txtAttention;
    private Button btnAttention;
    private int singerId;
    private String userId;
    private Retrofit retrofit;
    //Retrofit 网络请求接口
    private MineService service;
    //传过来的歌手ID
    private String id;
    //当前筛选的作品类型（1、2、3），默认为1
    private int from = 1;
    //歌手实体对象
    private MusicUse musicUse;
    private int workId;
    //是否关注
    private boolean isAttention;
    //关注请求
    private Call<Favour> attentionCall;
    //传入的歌手对象
    private MusicUse idol;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_signer);
    }


    @Override
    protected void initView() {
        //获取歌手实体
        idol = getIntent().getParcelableExtra("musicUse");
        // A Parcelable singer from the caller wins; otherwise the int extra "singerId" is used,
        // and a missing extra gives the id "0".
        if (idol != null) {
            id = "" + idol.getId();
        } else {
            id = "" + getIntent().getIntExtra("singerId", 0);
        }
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        //歌手信息模块控件
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        txtIntro = (TextView) findViewById(R.id.txtIntro);
        txtWork = (TextView) findViewById(R.id.txtWork);
        txtFans = (TextView) findViewById(R.id.txtFans);
        txtAttention = (TextView) findViewById(R.id.txtAttention);
        btnAttention = (Button) findViewById(R.id.btnAttention);

        //ViewPager
        indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);

        // The list is still empty here, so 0 is passed; ViewPager raises any limit below 1 to 1.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // Type 1 matches the initial value of from, so the first load and later refreshes ask for
        // the same works type.
        workFragment = SingerWorkFragment.newFragment(1, "" + id);
        // setListener attaches a completion listener to dynamicFragment, and the refresh handler
        // calls it on pages other than 0, so it has to exist before setListener runs; only
        // workFragment is placed in fragmentList.
        dynamicFragment = SignerDynamicFragment.newFragment("" + id);
        fragmentList.add(workFragment);
        pageAdapter = new MineWorkPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pageAdapter);
        indicator.setViewPager(viewPager, 0);
        // Shared by the intent-based header in initialized and by initTop, so it has to be built
        // before either displays the avatar; 360 is the corner radius given to
        // RoundedBitmapDisplayer.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }

    private DisplayImageOptions options;

    @Override
    protected void initialized() {
        titleBar.setTitle("");
        // service is created here and every request method reads it, so getWorkDetail and
        // getIsAttention can only be called after this point.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
        titleBar.setRightTxt("筛选");
        // Fills the header from the caller's object as a first view; getWorkDetail later redraws
        // it from the server record. An empty or null count shows 0, e.g. a null fans count gives
        // "0\n粉丝".
        if (idol != null) {
            titleBar.setTitle(idol.getNick());
            if (!TextUtils.isEmpty(idol.getWork_count())) {
                txtWork.setText(idol.getWork_count() + "\n作品");
            } else {
                txtWork.setText("0\n作品");
            }
            if (!TextUtils.isEmpty(idol.getFans_count())) {
                txtFans.setText(idol.getFans_count() + "\n粉丝");
            } else {
                txtFans.setText("0\n粉丝");
            }
            if (!TextUtils.isEmpty(idol.getFollow_count())) {
                txtAttention.setText(idol.getFollow_count() + "\n关注");
            } else {
                txtAttention.setText("0\n关注");
            }
            // is_idol equal to "1" labels the button "+关注"; any other value, null included, labels
            // it "已关注". getIsAttention later overwrites the label with the server's answer.
            if (TextUtils.equals(idol.getIs_idol(), "1")) {
                btnAttention.setText("+关注");
            } else {
                btnAttention.setText("已关注");
            }
            ImageLoader.getInstance().displayImage(idol.getHead_url(), imgIcon, options);
        } else {
            titleBar.setTitle("歌手");
        }
        //歌手详情与关注状态
        getWorkDetail();
        // Queries the follow state with the intent id right away; getWorkDetail queries it again
        // with the record's user id once the detail arrives. Integer.valueOf needs id to be
        // numeric, e.g. "0" when no extra was passed.
        getIsAttention(Integer.valueOf(id));

    }

    @Override
    protected void setListener() {
        //标题栏返回键
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });
        btnAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Pull-down refresh passes true and pull-up load-more passes false to the fragment on the
        // current page; page 0 is the works list, which reloads with the current filter type in
        // from.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (viewPager.getCurrentItem() == 0) {
                    workFragment.change(from, true);
                } else {
                    dynamicFragment.refresh(true);
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                if (viewPager.getCurrentItem() == 0) {
                    workFragment.change(from, false);
                } else {
                    dynamicFragment.refresh(false);
                }
            }
        });
        titleBar.setRightTextClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                // Each option stores its type in from before reloading the works from the start,
                // so later refreshes and load-more keep the chosen type: music 1, lyric 2, melody
                // 3.
                WorkSelectPop pop = new WorkSelectPop(SignerActivity.this);
                pop.musicClick(new WorkSelectPop.MyClickListener() {
                    @Override
                    public void onClick() {
                        from = 1;
                        workFragment.change(1, true);
                    }
                });
                pop.melodyClick(new WorkSelectPop.MyClickListener() {
                    @Override
                    public void onClick() {
                        from = 3;
                        workFragment.change(3, true);
                    }
                });
                pop.lyricClick(new WorkSelectPop.MyClickListener() {
                    @Override
                    public void onClick() {
                        from = 2;
                        workFragment.change(2, true);
                    }
                });
                // Shown at the bottom of the window's decor view with a y offset of 20.
                pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 20);
            }
        });
        // Each fragment's completion calls both finish methods, so whichever of refresh or
        // load-more started the request is stopped.
        dynamicFragment.setCompleteListener(new SignerDynamicFragment.RefreshCompleListener() {
            @Override
            public void complete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
        workFragment.setCompleteListener(new SingerWorkFragment.RefreshCompleteListener() {
            @Override
            public void complete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
        // Replaces the empty listener set above with this activity, so a tap goes through
        // onClick(View) to doOrcancleAttention.
        btnAttention.setOnClickListener(this);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The 筛选 filter only changes the works list, so its text is visible on page 0
                // alone.
                if (position == 0) {
                    titleBar.setRightVisiable(true);
                } else {
                    titleBar.setRightVisiable(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }

    public void getData(MaterialRefreshLayout materialRefreshLayout) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAttention:
                doOrcancleAttention();
                break;
        }
    }

    //点击关注/取消关注
    public void isFollowData(final int isfollow) {
        // Sends the stored token, singerId and isfollow to doFollow. A null body ends silently; an
        // ok body toasts the server message, and isfollow 0 labels the button "已关注", any other
        // value "+关注". isAttention is left unchanged here.
        Call<Favour> resultUseCall = service.doFollow(new ReGuanZhu(PreferencesUtils.getString(this, "token"), singerId, isfollow));
        resultUseCall.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() == null) {
                    return;
                } else {
                    if (response.body().isOk()) {
                        ToastUtils.showShort(SignerActivity.this, response.body().getMsg());
                        if (isfollow == 0) {
                            btnAttention.setText("已关注");
                        } else {
                            btnAttention.setText("+关注");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable throwable) {
                // The failure toast follows the same split: 0 means a failed follow, anything else
                // a failed unfollow.
                if (isfollow == 0) {
                    ToastUtils.showShort(SignerActivity.this, "关注失败");
                } else {
                    ToastUtils.showShort(SignerActivity.this, "取消关注失败");
                }
            }
        });
    }

    private int idolId;

    //歌手详情
    private void getWorkDetail() {
        Call<MusicWorkDetail> call = service.getIdolDetail(Integer.valueOf(id));
        call.enqueue(new Callback<MusicWorkDetail>() {
            @Override
            public void onResponse(Call<MusicWorkDetail> call, Response<MusicWorkDetail> response) {
                // A null body, as Retrofit gives for an error status, is routed to onFailure with
                // an HttpException built from the response, so it shows the same 访问失败 toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A body that is not ok leaves the header, idolId and follow state as they are.
                if (response.body().isOk()) {
                    // musicUse is replaced only when data is present; with no singer at all the
                    // header keeps what the intent showed.
                    if (response.body().getData() != null) {
                        musicUse = response.body().getData();
                    }
                    if (musicUse == null) {
                        return;
                    }
                    // initTop redraws the header; the user id then becomes idolId, which
                    // doOrcancleAttention sends, and a second follow-state query uses it. Until
                    // this runs idolId is 0.
                    initTop(musicUse);
                    idolId = musicUse.getUser_id();
                    getIsAttention(musicUse.getUser_id());
                }
            }

            @Override
            public void onFailure(Call<MusicWorkDetail> call, Throwable t) {
                ToastUtils.showShort(SignerActivity.this, "访问失败");
            }
        });
    }

    /**
     * The parameter shadows the idol field. The field keeps the intent's values; doOrcancleAttention
     * updates the fans count of the shown singer, musicUse.
     */
    private void initTop(MusicUse idol) {
        titleBar.setTitle(idol.getNick());
        if (!TextUtils.isEmpty(idol.getWork_count())) {
            txtWork.setText(idol.getWork_count() + "\n作品");
        } else {
            txtWork.setText("0\n作品");
        }
        if (!TextUtils.isEmpty(idol.getFans_count())) {
            txtFans.setText(idol.getFans_count() + "\n粉丝");
        } else {
            txtFans.setText("0\n粉丝");
        }
        if (!TextUtils.isEmpty(idol.getFollow_count())) {
            txtAttention.setText(idol.getFollow_count() + "\n关注");
        } else {
            txtAttention.setText("0\n关注");
        }
        if (TextUtils.equals(idol.getIs_idol(), "1")) {
            btnAttention.setText("+关注");
        } else {
            btnAttention.setText("已关注");
        }
        ImageLoader.getInstance().displayImage(idol.getHead_url(), imgIcon, options);
    }

    //判断是否关注
    private void getIsAttention(int idolId) {
        // Without a login only a 请先登录 toast is shown, and isAttention keeps its current value,
        // false on first load.
        if (PreferencesUtils.isLogin(this)) {
            // The local attentionCall shadows the field of the same name, which holds only the
            // follow/unfollow call. The idol id is sent as a string together with the user's
            // stored int "id".
            Call<ResultUse> attentionCall = service.idolFollow(idolId + "", PreferencesUtils.getInt(this, "id"));
            attentionCall.enqueue(new Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // isOk on this query is read as "already following": true sets isAttention and
                    // 已关注, false clears it and shows +关注. This overrides the label set from
                    // is_idol.
                    if (response.body().isOk()) {
                        isAttention = true;
                        btnAttention.setText("已关注");
                    } else {
                        isAttention = false;
                        btnAttention.setText("+关注");
                    }
                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {
                    ToastUtils.showShort(SignerActivity.this, "查询关注失败");
                }
            });
        } else {
            ToastUtils.showShort(this, "请先登录");
        }

    }

    //关注或者取消关注
    public void doOrcancleAttention() {
        // isAttention true sends 0 and false sends 1, together with the token and idolId; the flag
        // itself is flipped only once the server answers ok.
        attentionCall = service.doFollow(new ReGuanZhu(PreferencesUtils.getString(this, "token"), idolId, isAttention ? 0 : 1));
        attentionCall.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isOk()) {
                    // On success the flag flips and the shown fans count moves by one, e.g. "12"
                    // becomes "11" after unfollowing or "13" after following; the count has to
                    // parse as an int, and an empty count is left as it is.
                    if (isAttention) {
                        isAttention = false;
                        if (musicUse != null) {
                            if (!TextUtils.isEmpty(musicUse.getFans_count())) {
                                // Following changes the singer's fans; the shown singer keeps the count.
                                musicUse.setFans_count("" + (Integer.valueOf(musicUse.getFans_count()) - 1));
                                txtFans.setText(musicUse.getFans_count() + "\n粉丝");
                            }
                        }
                        btnAttention.setText("＋关注");
                        ToastUtils.showShort(SignerActivity.this, "取消关注成功");
                    } else {
                        isAttention = true;
                        if (musicUse != null) {
                            if (!TextUtils.isEmpty(musicUse.getFans_count())) {
                                musicUse.setFans_count("" + (Integer.valueOf(musicUse.getFans_count()) + 1));
                                txtFans.setText(musicUse.getFans_count() + "\n粉丝");
                            }

                        }
                        btnAttention.setText("已关注");
                        ToastUtils.showShort(SignerActivity.this, "关注成功");
                    }
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                // isAttention has not flipped on failure, so true here means the unfollow attempt
                // failed.
                if (isAttention) {
                    ToastUtils.showShort(SignerActivity.this, "取消关注失败");
                } else {
                    ToastUtils.showShort(SignerActivity.this, "关注失败");
                }
            }
        });
    }
}
