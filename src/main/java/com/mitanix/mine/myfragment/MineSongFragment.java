/*
 * Shows a paged grid of works in one of five modes chosen by the "from" argument. In modes 1 to 3
 * a header card also shows the top work. newFragment fixes the mode and an order string before the
 * view exists, and onCreateView wires the grid, the adapter and the listeners. getData sends one
 * Retrofit request for the current mode, and its callback appends rows to musicList, which the
 * adapter displays. The refresh listener and every callback share the page counter: refresh resets
 * it, load-more raises it, and failed or empty loads lower it again.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.MusicList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.MyFavoBean;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.myadapter.MineGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MineSongFragment extends BaseFragment {
    private GridView gridView;
    private MineGridAdapter recommendGridAdapter;
    /**
     * The same list is handed to the adapter; every load mutates it and then calls
     * notifyDataSetChanged so the grid follows.
     */
    private List<MusicUse> musicList = new ArrayList<MusicUse>();

    private RelativeLayout relativeLayout;
    private MaterialRefreshLayout refreshLayout;
    private MaterialRefreshLayout materialRefreshLayout;
    private Retrofit retrofit;
    private MineService service;

    private final int VOICE = 1;// 歌曲
    private final int CI = 2;// 词
    private final int QU = 3;// 曲

    /**
     * Set only from the first row of page 0 in modes 1 to 3; the header click does nothing while
     * it is null.
     */
    private MusicUse musicTop;
    /**
     * Replaced by the "from" value in setArguments; modes 4 and 5 have no named constant.
     */
    private int from = CI; //从哪个页面进行访问;

    /**
     * Passed to every request as the order argument; in mode 4 it also selects whether the melody
     * or the music list of the response is shown.
     */
    private String orderBy = "favo_count";
    /**
     * Zero-based page index sent with pageSize to every request.
     */
    private int page = 0;
    private int pageSize = 18;

    private ImageView imgBg;
    private TextView txtName;
    private TextView txtWord;
    private TextView txtSubInfo;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        from = getArguments().getInt("from");
        orderBy = getArguments().getString("type");
    }

    /**
     * The keys "type" and "from" must match those read in setArguments.
     */
    public static MineSongFragment newFragment(int from, String order) {
        MineSongFragment fragment = new MineSongFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", order);
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_minesong, null);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        gridView = (GridView) view.findViewById(R.id.gridView);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
        imgBg = (ImageView) view.findViewById(R.id.imgBg);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtWord = (TextView) view.findViewById(R.id.txtWord);
        txtSubInfo = (TextView) view.findViewById(R.id.txtSubInfo);
        recommendGridAdapter = new MineGridAdapter(getActivity(), musicList, from);
        gridView.setAdapter(recommendGridAdapter);
        initListener(refreshLayout);
        // Modes 4 and 5 send no request here; their first load comes from lazyLoad or a
        // pull-to-refresh. The argument may be null, so every callback checks it before stopping
        // the indicator.
        if (from != 4 && from != 5){
            getData(materialRefreshLayout);
        }
        // Mode 2 uses two columns and every other mode three; modes 4 and 5 also hide the header
        // card, which only modes 1 to 3 fill.
        if (from == CI) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
            if (from == 4 || from == 5){
                relativeLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private void initListener(MaterialRefreshLayout refreshLayout) {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Restarting at page 0 makes the callback clear the list instead of appending to
                // it.
                page = 0;
                getData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page is raised before the request and lowered by the callback if the load
                // fails or comes back empty; for example, page 2 becomes 3, and a failure returns
                // it to 2 so the next load-more asks for page 3 again.
                page++;
                getData(materialRefreshLayout);
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SongDetActivity.class);
                ArrayList<MusicUse> list= new ArrayList<MusicUse>();
                if (musicTop != null){
                    list.add(musicTop);
                    intent.putExtra("geInfo", musicTop);
                    intent.putExtra("isPlayNow", true);
                    // Only modes 1 and 3 send a "type" extra ("music" or "melody"); mode 2 sends
                    // none.
                    if (from == VOICE){
                        intent.putExtra("type", "music");
                    }else if (from == QU){
                        intent.putExtra("type", "melody");
                    }
                    // Hands the detail screen a one-item list through a static field alongside the
                    // extras.
                    BaseApplication.geInfoList = list;
                    startActivity(intent);
                }

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SongDetActivity.class);
                // position indexes musicList directly, so in modes 1 to 3 grid position 0 holds
                // the second row of the first page, because the first row went to the header.
                intent.putExtra("geInfo", musicList.get(position));
                intent.putExtra("isPlayNow", true);
                ArrayList<MusicUse> list= new ArrayList<MusicUse>();
                list.add(musicList.get(position));
                BaseApplication.geInfoList = list;
                if (from == VOICE){
                    intent.putExtra("type", "music");
                }else if (from == QU){
                    intent.putExtra("type", "melody");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Loads whatever page the counter currently holds.
        getData(materialRefreshLayout);
    }

    public void getData(final MaterialRefreshLayout refreshLayout) {
        // A new client with a Gson converter is built on every call, and the service interface is
        // created from it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);
        Call<MusicList> call = null;
        Call<ResultWorks> worksCall = null;
        Call<MyFavoBean> favoCall = null;
        // Modes 1 to 3 share the MusicList response type; mode 4 asks idolWorks with the stored
        // "id" as a string, and mode 5 asks myFavo with the stored "token".
        if (from == CI) {
            call = service.getCiList(orderBy, pageSize, page);
        } else if (from == QU) {
            call = service.getQuList(orderBy, pageSize, page);
        } else if (from == VOICE) {
            call = service.getMusiclist(0, orderBy, pageSize, page, 0);
        } else if (from == 4){
            worksCall = service.idolWorks(page, pageSize, PreferencesUtils.getInt(getActivity(), "id") + "", orderBy);
        } else if (from == 5){
            favoCall = service.myFavo(PreferencesUtils.getString(getActivity(), "token"), orderBy, page ,pageSize);
        }
        if (from != 4 && from != 5){
            call.enqueue(new Callback<MusicList>() {
                @Override
                public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                    // Both indicators are stopped before the body is examined, so they stop on
                    // every outcome.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                    // A missing body is routed through onFailure with an HttpException built from
                    // the response, so the page rollback and the failure toast happen in one
                    // place.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if (response.body().isOk()) {
                        // Page 0 replaces the list rather than appending to it.
                        if (page == 0) {
                            musicList.clear();
                        }
                        if (from != 4) {
                            if (response.body().getData().size() == 0) {
                                // An empty first page hides the header; an empty later page lowers
                                // the counter so the next load-more asks for the same page again.
                                if (page == 0) {
                                    relativeLayout.setVisibility(View.GONE);
                                } else {
                                    page--;
                                }
                            } else if (response.body().getData().size() > 0) {
                                // The first page's first row is the top work; every later row joins the grid.
                                for (int i = page == 0 ? 1 : 0; i < response.body().getData().size(); i++) {
                                    // Example: an 18-row first page puts rows 1 to 17 in the grid
                                    // and row 0 in the header, while an 18-row later page adds all
                                    // 18.
                                    musicList.add(response.body().getData().get(i));
                                }
                                if (page == 0) {
                                    musicTop = response.body().getData().get(0);
                                    txtName.setText(musicTop.getName());
                                    txtSubInfo.setText(musicTop.getUser_nick());
                                    // The header shows the top work's name, the user nick and the
                                    // cover image, with the word line hidden.
                                    txtWord.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(response.body().getData().get(0).getCover_url(), imgBg);
                                }
                                recommendGridAdapter.notifyDataSetChanged();
                            }
                        } else {
                            relativeLayout.setVisibility(View.GONE);
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                musicList.add(response.body().getData().get(i));
                            }
                            recommendGridAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // A response that is not ok only rolls the page back; no toast is shown.
                        page--;
                    }
                }
                @Override
                public void onFailure(Call<MusicList> call, Throwable t) {
                    Logger.e(t.getLocalizedMessage());
                    // Rolls back the page raised by load-more, logs the message and shows the
                    // failure toast.
                    page--;
                    ToastUtils.show(getActivity(), "访问失败", Toast.LENGTH_SHORT);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                }

            });
        }else if (from == 4){
            worksCall.enqueue(new Callback<ResultWorks>() {
                @Override
                public void onResponse(Call<ResultWorks> call, Response<ResultWorks> response) {
                    if (refreshLayout != null){
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                    if (response.body() == null){
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if (response.body().isOk() ){
                        if (page == 0){
                            musicList.clear();
                        }
                        // Any orderBy other than "melody" takes the music list.
                        if (TextUtils.equals(orderBy, "melody")){
                            for (int i=0; i<response.body().getData().getMelody().size(); i++){
                               musicList.add(response.body().getData().getMelody().get(i));
                            }
                        }else {
                            for (int i=0; i<response.body().getData().getMusic().size(); i++){
                                musicList.add(response.body().getData().getMusic().get(i));
                            }
                        }
                       // The whole list is checked, not just this page, so the empty-data toast
                       // and hidden header appear only when no rows are held at all.
                       if (musicList.size() == 0){
                           ToastUtils.showShort(getActivity(), "暂无数据");
                           relativeLayout.setVisibility(View.GONE);
                       }else if (musicList.size() >= 1){
                       }
                        recommendGridAdapter.notifyDataSetChanged();
                    }else {
                        // A response that is not ok rolls the page back without clearing or
                        // toasting.
                        page--;
                    }
                }

                @Override
                public void onFailure(Call<ResultWorks> call, Throwable t) {
                    page--;
                    ToastUtils.show(getActivity(), "访问失败", Toast.LENGTH_SHORT);
                    if (refreshLayout != null){
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            });
        }else if (from == 5){
            favoCall.enqueue(new Callback<MyFavoBean>() {
                @Override
                public void onResponse(Call<MyFavoBean> call, Response<MyFavoBean> response) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                    // Mode 5 handles a missing body itself instead of routing it through
                    // onFailure.
                    if (response.body() != null) {
                        if (response.body().isOk() ){
                            if (response.body() != null && response.body().isOk()) {
                                // An empty page lowers the counter and shows the empty-data toast,
                                // leaving the list untouched even when page is 0.
                                if (response.body().getData().size() == 0 ){
                                    page--;
                                    ToastUtils.showShort(getActivity(), "暂无数据");
                                }else {
                                    if (page == 0) {
                                        musicList.clear();
                                    }
                                    for (int i=0; i<response.body().getData().size(); i++){
                                        musicList.add(response.body().getData().get(i));
                                    }
                                    recommendGridAdapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            // A response that is not ok rolls the page back; the server message is
                            // shown only when it carries no data.
                            page--;
                            if (response.body().getData() == null){
                                ToastUtils.showShort(getActivity(), response.body().getMsg());
                            }
                        }
                    }else{
                        // A missing body on page 0 only shows the empty-data toast and keeps page
                        // at 0; on later pages it rolls back and shows the failure toast.
                        if (page == 0){
                            ToastUtils.showShort(getActivity(), "暂无数据");
                        }else {
                            page--;
                            ToastUtils.showShort(getActivity(), "访问失败");
                        }

                    }
                }

                @Override
                public void onFailure(Call<MyFavoBean> call, Throwable t) {
                    // A transport failure stops the indicators, rolls the page back and shows the
                    // failure toast.
                    if (refreshLayout != null){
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
