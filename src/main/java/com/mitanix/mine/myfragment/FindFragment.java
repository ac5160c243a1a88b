/*
 * Builds a home screen made of an auto-scrolling ad pager and three grids: hot singers, exclusive
 * songs and a paged list of all songs. Each grid is backed by its own list, which is shared with
 * its adapter. onCreateView wires the views and adapters, then starts three independent
 * asynchronous loads. Each load rebuilds its own lists and notifies its own adapter, so the
 * callbacks may finish in any order. Pull-to-refresh reruns all three loads. Load-more only
 * advances the page of the all-songs list. Clicks on the text links and grid items open other
 * screens, passing the tapped items through intent extras and the static
 * BaseApplication.geInfoList.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.AutoScrollViewPager;
import com.mitanix.mine.MyView.MyGridViewTwo;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.MineSongActivity;
import com.mitanix.mine.activity.RecommendActivity;
import com.mitanix.mine.activity.SignerActivity;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.Advertisement;
import com.mitanix.mine.entity.MusicList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.Signer;
import com.mitanix.mine.myadapter.HomeGridAdapter;
import com.mitanix.mine.myadapter.MyOneViewPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FindFragment extends BaseFragment implements View.OnClickListener{
    private TextView txtReCommend,txtVoice,txtMusic,txtWord,txtMoreHot,txtMoreSole,txtMoreWhole;
    private ArrayList<String> infoList=new ArrayList<>();
    private ArrayList<ImageView> imgList=new ArrayList<>();
    private AutoScrollViewPager autoViewPager;
    private MyOneViewPagerAdapter pageradapter;
    private MyGridViewTwo gridHot,gridAll,gridSole;
    private DisplayImageOptions options;
    /**
     * Backs allAdapter. getAll clears it on page 0 and appends to it on later pages.
     */
    private ArrayList<MusicUse>allSongList=new ArrayList<>();
    /**
     * Reassigned by each loader just before its own call, so each request goes through the
     * Retrofit instance built in that same method.
     */
    private MineService service;
    private Retrofit retrofit;
    private ArrayList<MusicUse>hotList=new ArrayList<>();
    private ArrayList<MusicUse>soleList=new ArrayList<>();
    private HomeGridAdapter hotAdapter,allAdapter,soleAdapter;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Used only by getAll; the ad and singer loads are not paged.
     */
    private int page=0;
    private MaterialRefreshLayout materialRefreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_find,null);
        txtReCommend= (TextView) view.findViewById(R.id.txtRecommend);
        txtVoice= (TextView) view.findViewById(R.id.txtVocie);
        txtMusic= (TextView) view.findViewById(R.id.txtMusic);
        txtWord= (TextView) view.findViewById(R.id.txtWord);
        refreshLayout=(MaterialRefreshLayout)view.findViewById(R.id.refresh);
        txtMoreHot= (TextView) view.findViewById(R.id.txtMoreHot);
        txtMoreSole= (TextView) view.findViewById(R.id.txtMoreSole);
        txtMoreWhole= (TextView) view.findViewById(R.id.txtMoreWhole);
        autoViewPager= (AutoScrollViewPager) view.findViewById(R.id.autoViewPager);
        gridHot= (MyGridViewTwo) view.findViewById(R.id.gridHot);
        gridSole= (MyGridViewTwo) view.findViewById(R.id.gridSole);
        gridAll= (MyGridViewTwo) view.findViewById(R.id.gridAllSong);
        gridHot.setFocusable(false);
        gridSole.setFocusable(false);
        gridAll.setFocusable(false);
        // Each adapter gets its own list and a distinct int argument. The lists are later changed
        // in place by the loaders, so they must not be replaced.
        hotAdapter=new HomeGridAdapter(getActivity(),hotList,0);
        soleAdapter=new HomeGridAdapter(getActivity(),soleList,1);
        allAdapter=new HomeGridAdapter(getActivity(),allSongList,2);
        gridHot.setAdapter(hotAdapter);
        gridSole.setAdapter(soleAdapter);
        gridAll.setAdapter(allAdapter);
        options=new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
        infoList.add("热门歌手");
        infoList.add("独家单曲");
        infoList.add("全部歌曲");
        // advertiseInfoList is declared further down, but as a field initializer it already exists
        // here. The pager adapter holds the same imgList and advertiseInfoList objects that
        // getAdData rebuilds.
        pageradapter = new MyOneViewPagerAdapter(getActivity(),imgList,advertiseInfoList);
        autoViewPager.setAdapter(pageradapter);
        autoViewPager.startAutoScroll();
        // All three requests are enqueued without waiting, and each callback touches only its own
        // lists and adapter. getAll gets the never-assigned field here, so its null check skips
        // the indicator calls.
        getAdData();
        getSignerData();
        getAll(materialRefreshLayout);
        initListener();
        return view;
    }

    private void initListener() {
        txtReCommend.setOnClickListener(this);
        txtVoice.setOnClickListener(this);
        txtWord.setOnClickListener(this);
        txtMusic.setOnClickListener(this);
        txtMoreHot.setOnClickListener(this);
        txtMoreSole.setOnClickListener(this);
        txtMoreWhole.setOnClickListener(this);
        refreshListener();
        // A tapped hot singer is passed whole as the "musicUse" extra to the singer screen.
        gridHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent hotIntent=new Intent(getActivity(),SignerActivity.class);
                hotIntent.putExtra("musicUse",hotList.get(i));
                startActivity(hotIntent);
            }
        });

        // An exclusive song opens the detail screen with the item as "geInfo". A one-item list is
        // placed in the static list and also sent as the "geInfoList" parcelable extra.
        gridSole.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent soleIntent=new Intent(getActivity(),SongDetActivity.class);
                soleIntent.putExtra("geInfo",soleList.get(i));
                ArrayList<MusicUse>list=new ArrayList<>();
                list.add(soleList.get(i));
                soleIntent.putExtra("isPlayNow",true);
                soleIntent.putExtra("type","music");
                BaseApplication.geInfoList=list;
                soleIntent.putParcelableArrayListExtra("geInfoList",list);
                startActivity(soleIntent);
            }
        });
        // Same as the exclusive-song handler, but with no "geInfoList" extra; the detail screen
        // gets the list only through the static field.
        gridAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent soleIntent=new Intent(getActivity(),SongDetActivity.class);
                soleIntent.putExtra("geInfo",allSongList.get(i));
                ArrayList<MusicUse>list=new ArrayList<>();
                list.add(allSongList.get(i));
                soleIntent.putExtra("isPlayNow",true);
                soleIntent.putExtra("type","music");
                BaseApplication.geInfoList=list;
                startActivity(soleIntent);
            }
        });
    }

    private void refreshListener() {
        // Refresh reloads all three sections and resets paging. Load-more only requests the next
        // all-songs page.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                page=0;
                getAdData();
                getSignerData();
                getAll(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                page++;
                getAll(materialRefreshLayout);
            }
        });
    }

    /**
     * Rebuilds the Retrofit client on every call. It fetches the page given by the current page
     * value, and the other query arguments stay fixed.
     */
    private void getAll(final MaterialRefreshLayout materialRefreshLayout) {

        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service=retrofit.create(MineService.class);
        Call<MusicList>call =service.getMusiclist(0,"create_time",18,page,0);
        call.enqueue(new Callback<MusicList>() {
            @Override
            public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                // Both indicators are stopped on every response, whichever gesture started the
                // request.
                if (materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefreshLoadMore();
                    materialRefreshLayout.finishRefresh();
                }
                if (response.body() != null && response.body().isOk()){
                    // Page 0 replaces the list and later pages append. Every received item is
                    // tagged with position 3 before it is added.
                    if (page==0){
                        allSongList.clear();
                    }
                    for (MusicUse user:response.body().getData()){
                        user.setPosition(3);
                        allSongList.add(user);
                    }
                    allAdapter.notifyDataSetChanged();
                }else {
                    // Undoes the load-more increment, so the next load-more requests the same page
                    // again.
                    page--;
                }
            }

            @Override
            public void onFailure(Call<MusicList> call, Throwable t) {
                if (materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefreshLoadMore();
                    materialRefreshLayout.finishRefresh();
                }
                // A failure stops the indicators and steps the page back, with no message to the
                // user.
                page--;
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Holds the ad items in step with imgList: after a successful load, entry n of imgList shows
     * entry n's image, provided the fragment was attached.
     */
    private ArrayList<MusicUse> advertiseInfoList=new ArrayList<>();
    public void getAdData() {
        retrofit=new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service=retrofit.create(MineService.class);
        Call<Advertisement>advertisement=service.getAdvertisement();
        advertisement.enqueue(new Callback<Advertisement>() {
            @Override
            public void onResponse(Call<Advertisement> call, Response<Advertisement> response) {
                if (response.body() != null && response.body().isOk()){
                    // Both lists are cleared together and refilled from the body. The pager is
                    // notified only after both are rebuilt, so it never sees a half-filled pair.
                    imgList.clear();
                    advertiseInfoList.clear();
                    for (int i=0;i<response.body().getData().size();i++){
                        advertiseInfoList.add(response.body().getData().get(i));
                    }
                    for (final MusicUse advertiseInfo : advertiseInfoList) {
                        // Image views are created only while the fragment is attached. A response
                        // that arrives after detaching leaves imgList shorter than
                        // advertiseInfoList.
                        if (getActivity()!=null) {
                            ImageView image = new ImageView(getActivity());
                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                            // ImageLoader fills the view asynchronously, using the options built
                            // in onCreateView that cache in memory and on disk.
                            ImageLoader.getInstance()
                                    .displayImage(advertiseInfo.getImage_url(), image,options);
                            imgList.add(image);
                        }
                    }

                    pageradapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(Call<Advertisement> call, Throwable t) {
                // A failed ad load keeps the previously shown images and only logs and shows a
                // toast.
                Logger.e(t.getLocalizedMessage());
                ToastUtils.show(getActivity(),"获取广告图片失败",Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The voice, word and music links all open MineSongActivity and
        // differ only by the "from" extra (1, 2, 3). The more-exclusive link opens the same screen
        // with no extra.
        switch (view.getId()){
            case R.id.txtRecommend:
                Intent recommendIntent=new Intent(getActivity(),RecommendActivity.class);
                startActivity(recommendIntent);
                break;
            case R.id.txtWord:
                Intent wordIntent=new Intent(getActivity(),MineSongActivity.class);
                wordIntent.putExtra("from",2);
                startActivity(wordIntent);
                break;
            case R.id.txtVocie:
                Intent voiceIntent=new Intent(getActivity(),MineSongActivity.class);
                voiceIntent.putExtra("from",1);
                startActivity(voiceIntent);
                break;
            case R.id.txtMusic:
                Intent quIntent=new Intent(getActivity(),MineSongActivity.class);
                quIntent.putExtra("from",3);
                startActivity(quIntent);
                break;
            case R.id.txtMoreHot:
                // More-hot does not open a screen itself; it sends a broadcast with this action
                // for whatever receiver the host registers.
                Intent intent=new Intent("com.ctech.moreclick");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.txtMoreSole:
                Intent soleIntent=new Intent(getActivity(),MineSongActivity.class);
                startActivity(soleIntent);
                break;
            case R.id.txtMoreWhole:
                Intent wholeIntent=new Intent(getActivity(),SongDetActivity.class);
                // Passes allSongList itself. The static field then refers to the same object as
                // this fragment, so later getAll calls change what the detail screen's list holds.
                wholeIntent.putExtra("geInfoList",allSongList);
                BaseApplication.geInfoList=allSongList;
                startActivity(wholeIntent);
                break;
        }
    }

    /**
     * Uses a different base URL from the other loaders. A single response carries two lists, which
     * feed both the hot-singer grid and the exclusive-song grid.
     */
    public void getSignerData(){
        Retrofit myfit=new Retrofit.Builder()
                .baseUrl("http://api.music-app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service=myfit.create(MineService.class);
        Call<Signer>signerCall=service.getSigner();
        signerCall.enqueue(new Callback<Signer>() {
            @Override
            public void onResponse(Call<Signer> call, Response<Signer> response) {
                if (response.body()!=null && response.body().isOk()){
                    // The hot list is cleared and refilled from the idols, each tagged with
                    // position 0. The sole list is refilled from the musics, each tagged with
                    // position 1. Each adapter is notified right after its own list is rebuilt.
                    hotList.clear();
                    for (int i=0;i<response.body().getData().getIdols().size();i++){
                        response.body().getData().getIdols().get(i).setPosition(0);
                        hotList.add(response.body().getData().getIdols().get(i));
                    }
                    hotAdapter.notifyDataSetChanged();
                    soleList.clear();
                    for (int i=0;i<response.body().getData().getMusics().size();i++){
                        response.body().getData().getMusics().get(i).setPosition(1);
                        soleList.add(response.body().getData().getMusics().get(i));
                    }
                    soleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Signer> call, Throwable t) {
                // On failure both lists keep their previous contents and only a toast is shown.
                ToastUtils.showShort(getActivity(),"访问失败");
            }
        });
    }

}
