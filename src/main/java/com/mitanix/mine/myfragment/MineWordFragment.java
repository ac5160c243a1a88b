/*
 * Shows a paged grid of lyric works loaded over HTTP from one of three endpoints, chosen by the
 * "from" argument: 2 is the discover list, 4 is an idol's works and 5 is the user's favourites. A
 * newFragment factory stores the arguments, onCreateView reads them, binds the views, starts the
 * first load and wires the listeners. Pull-to-refresh resets page to 0 and load-more raises it
 * before getData runs. The Retrofit callbacks then fill the shared musicUseList, the adapter and,
 * for source 2, the top banner. On a failed or empty response they lower page again, so the next
 * load-more asks for the same page.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyGridViewTwo;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.MusicList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.MyFavoBean;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.myadapter.MineWordGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MineWordFragment extends BaseFragment {
    private MyGridViewTwo gridView;
    private MineWordGridAdapter adapter;
    /**
     * The adapter keeps this exact list, so callbacks must clear and append in place rather than
     * assign a new list, or the grid would stop updating.
     */
    private List<MusicUse> musicUseList = new ArrayList<>();//数据源
    private MaterialRefreshLayout refreshLayout;
    private MaterialRefreshLayout materialRefreshLayout;
    private String orderBy = "favo_count";//排序属性
    /**
     * Zero-based page index. It is raised before a load-more request and lowered again if that
     * request fails or returns nothing, so between loads it names the last page that loaded.
     */
    private int page = 0;
    /**
     * The default 2 is always overwritten in onCreateView from the arguments; a missing key reads
     * as 0, which matches no source, so getData then sends no request.
     */
    private int from = 2;
    private String type;//查询条件和分类
    private ImageView imgFirst, imgBg;
    private TextView txtFirstName, txtFirstWord, txtName, txtWord, txtSubInfo;
    private RelativeLayout relativeLayout;
    /**
     * Filled only from row 0 of page 0 when from is 2; until then it stays null and banner taps do
     * nothing.
     */
    private MusicUse musicTop;//置顶的数据
    private int idolId;//歌手id
    /**
     * Fallback banner backgrounds, one picked at random when the top work has no cover URL.
     */
    private int[] imgId = {R.mipmap.lyric_bg_1, R.mipmap.lyric_bg_2, R.mipmap.lyric_bg_3, R.mipmap.lyric_bg_4, R.mipmap.lyric_bg_5, R.mipmap.lyric_bg_6};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myword, null);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        imgFirst = (ImageView) view.findViewById(R.id.imgFirst);
        txtFirstName = (TextView) view.findViewById(R.id.txtFirstName);
        txtFirstWord = (TextView) view.findViewById(R.id.txtFirstWord);
        gridView = (MyGridViewTwo) view.findViewById(R.id.gridView);
        imgBg = (ImageView) view.findViewById(R.id.imgBg);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtWord = (TextView) view.findViewById(R.id.txtWord);
        txtSubInfo = (TextView) view.findViewById(R.id.txtSubInfo);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
        adapter = new MineWordGridAdapter(getActivity(), musicUseList);
        gridView.setAdapter(adapter);
        // getArguments() must be non-null here, so the fragment has to be built through one of the
        // newFragment factories.
        from = getArguments().getInt("from");
        type = getArguments().getString("type");
        // When the factory gave no idolId, the id stored in preferences is used, e.g.
        // newFragment(4, type) lists works for the stored id.
        idolId = getArguments().getInt("idolId", PreferencesUtils.getInt(getActivity(), "id"));
        if (from == 4 || from == 5) {
            //偶像作品和我的收藏不显示置顶条
            relativeLayout.setVisibility(View.GONE);
        }
        // materialRefreshLayout is not assigned in this class, so the first load passes null and
        // the callbacks skip finishing refresh animations, since none is running.
        getData(materialRefreshLayout);
        initListener();
        return view;
    }

    private void initListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // With page back at 0, the success callbacks clear the list before adding rows, so
                // a refresh replaces the grid rather than appending to it.
                page = 0;
                getData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Raised before the request; the callbacks lower it again when nothing new
                // arrives.
                page++;
                getData(materialRefreshLayout);
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicTop != null) {
                    Intent intent = new Intent(getActivity(), SongDetActivity.class);
                    intent.putExtra("workId", musicTop.getId());
                    intent.putExtra("isFromCI", true);
                    intent.putExtra("type", "lyric");
                    intent.putExtra("myMusicUse", musicTop);
                    startActivity(intent);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SongDetActivity.class);
                // Position indexes musicUseList directly; for source 2 the banner work is not in
                // that list, so grid position 0 is the second row of page 0.
                intent.putExtra("workId", musicUseList.get(position).getId());
                intent.putExtra("isFromCI", true);
                intent.putExtra("type", "lyric");
                intent.putExtra("myMusicUse", musicUseList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty because loading starts in onCreateView rather than when the fragment becomes
     * visible.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * Without an idolId, onCreateView falls back to the id saved in preferences.
     */
    public static MineWordFragment newFragment(int from, String type) {
        MineWordFragment fragment = new MineWordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MineWordFragment newFragment(int from, String type, int idolId) {
        MineWordFragment fragment = new MineWordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("from", from);
        bundle.putInt("idolId", idolId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取网络数据
     *
     * @param refreshLayout
     */
    public void getData(final MaterialRefreshLayout refreshLayout) {
        // A new Retrofit client and service are built on every call; the enqueued callbacks run on
        // the Android main thread, so they can touch the views and the list directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);
        Call<MusicList> musicListCall = null;
        Call<ResultWorks> workCall = null;
        Call<MyFavoBean> favoCall = null;
        // Every source asks for 18 rows per page, using the current value of page.
        if (from == 2) {
            //发现里面
            musicListCall = service.getCiList(type, 18, page);
        } else if (from == 4) {
            //偶像主页作品
            workCall = service.idolWorks(page, 18, idolId + "", type);
        } else if (from == 5) {
            //我的收藏
            favoCall = service.myFavo(PreferencesUtils.getString(getActivity(), "token"), type, page, 18);
        }

        // A second check on from starts the request built above; each branch enqueues only the
        // call it created.
        if (from == 2) {
            musicListCall.enqueue(new Callback<MusicList>() {
                @Override
                public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                    // Both animations are stopped, because the same callback serves a refresh and
                    // a load-more.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                    // A missing body, as on a non-2xx reply, goes through onFailure so page is
                    // lowered and the failure toast shows.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if (response.body().isOk()) {
                        if (page == 0) {
                            musicUseList.clear();
                        }
                        // An empty page undoes the increment: a load-more to page 3 that returns
                        // nothing sets page back to 2, so the next load-more asks for page 3
                        // again. On page 0 the banner is hidden, as there is no top work.
                        if (response.body().getData().size() == 0) {
                            if (page == 0) {
                                relativeLayout.setVisibility(View.GONE);
                            }
                            page--;
                        } else {
                            // The first page's first row is the top work; every later row joins the grid.
                            if (page == 0) {
                                musicTop = response.body().getData().get(0);
                                txtName.setText(musicTop.getName());
                                txtWord.setText(response.body().getData().get(0).getContent());
                                txtSubInfo.setText(response.body().getData().get(0).getUser_nick());
                                if (TextUtils.isEmpty(response.body().getData().get(0).getCover_url())) {
                                    // The pending loader task is cancelled so a slower cover
                                    // download cannot replace the random background later. The
                                    // image is also cleared so the background shows through.
                                    imgBg.setBackgroundResource(imgId[new Random().nextInt(imgId.length)]);
                                    ImageLoader.getInstance().cancelDisplayTask(imgBg);
                                    imgBg.setImageDrawable(null);
                                } else {
                                    ImageLoader.getInstance().displayImage(response.body().getData().get(0).getCover_url(), imgBg);
                                }
                            }
                            // Page 0 starts at index 1 because row 0 went to the banner: 18 rows
                            // give 17 grid items, while each later page adds all 18.
                            for (int i = page == 0 ? 1 : 0; i < response.body().getData().size(); i++) {
                                musicUseList.add(response.body().getData().get(i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A reply that is not ok leaves the list as it was and only undoes the
                        // page increment.
                        page--;
                    }
                }

                @Override
                public void onFailure(Call<MusicList> call, Throwable t) {
                    // Also reached from onResponse when the body is null, so both paths log, lower
                    // page, toast "访问失败" and stop the animations.
                    Logger.e(t.getLocalizedMessage());
                    page--;
                    ToastUtils.show(getActivity(), "访问失败", Toast.LENGTH_SHORT);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            });
        } else if (from == 4) {
            workCall.enqueue(new Callback<ResultWorks>() {
                @Override
                public void onResponse(Call<ResultWorks> call, Response<ResultWorks> response) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if (response.body().isOk()) {
                        if (page == 0) {
                            musicUseList.clear();
                        }
                        // Idol works arrive nested under the lyric list of the data object. An
                        // empty list is not treated specially here, so page keeps its raised
                        // value.
                        for (int i = 0; i < response.body().getData().getLyric().size(); i++) {
                            musicUseList.add(response.body().getData().getLyric().get(i));
                        }
                    } else {
                        page--;
                    }
                    // The adapter is normally already set from onCreateView, so this refreshes the
                    // grid after the rows were added.
                    if (adapter == null) {
                        adapter = new MineWordGridAdapter(getActivity(), musicUseList);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<ResultWorks> call, Throwable t) {
                    Logger.e(t.getLocalizedMessage());
                    page--;
                    ToastUtils.show(getActivity(), "访问失败", Toast.LENGTH_SHORT);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            });
        } else if (from == 5) {
            favoCall.enqueue(new Callback<MyFavoBean>() {
                @Override
                public void onResponse(Call<MyFavoBean> call, Response<MyFavoBean> response) {
                    if (null != refreshLayout) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                    // Favourites clear the list only when the reply has rows, so a refresh that
                    // returns none keeps the old items and toasts "暂无数据". Rows on page 0 replace
                    // the list, and rows on later pages are appended.
                    if (null != response.body()) {
                        if (response.body().isOk()) {
                            if (null != response.body()) {
                                if (response.body().isOk()) {
                                    if (response.body().getData().size() == 0) {
                                        page--;
                                        ToastUtils.showShort(getActivity(), "暂无数据");
                                    } else {
                                        if (page == 0) {
                                            musicUseList.clear();
                                        }
                                        for (int i = 0; i < response.body().getData().size(); i++) {
                                            musicUseList.add(response.body().getData().get(i));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (null != response.body().getData()) {
                                    ToastUtils.showShort(getActivity(), response.body().getMsg());
                                }
                            } else if (page == 0) {
                                ToastUtils.showShort(getActivity(), "暂无数据");
                            } else {
                                page--;
                                ToastUtils.showShort(getActivity(), "访问失败");
                            }
                        } else {
                            page--;
                            ToastUtils.showShort(getActivity(), "访问失败");
                        }
                    } else if (page == 0) {
                        ToastUtils.showShort(getActivity(), "暂无数据");
                    } else {
                        page--;
                        ToastUtils.showShort(getActivity(), "访问失败");
                    }
                }

                @Override
                public void onFailure(Call<MyFavoBean> call, Throwable t) {
                    // Unlike the other sources this failure path does not log; it stops the
                    // animations, undoes the page increment and toasts "访问失败".
                    if (null != refreshLayout) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                    page--;
                    ToastUtils.showShort(getActivity(), "访问失败");
                }
            });
        }
    }
}
