/*
 * Shows a paged feed of activity entries in a pull-to-refresh list and opens a detail screen when
 * a row is tapped. A Retrofit service built when the fragment is created fetches one page per
 * request, keyed by the shared page counter. Refresh sets that counter to 0 and load-more
 * increments it. The asynchronous callback then either replaces or extends dynamicInfoList, the
 * same list the adapter draws from. On failure it steps the counter back.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.SignerActivity;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.DynamicBean;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.DynamicListAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DynamicFragment extends BaseFragment {
    private ListView listView;
    private DynamicListAdapter listAdapter;
    private TitileBar titleBar;
    private ArrayList<String> list;
    private MaterialRefreshLayout refreshLayout;
    private int page=0;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Shared by reference with listAdapter: getData changes it in place and then notifies the
     * adapter, so it has to stay the same object rather than be reassigned.
     */
    private ArrayList<MusicUse> dynamicInfoList=new ArrayList<>();
    private Retrofit retrofit=new Retrofit.Builder()
            .baseUrl("http://203.0.113.10:8080/mp/v1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Depends on retrofit above being built first, which field declaration order guarantees, so
     * the service exists before any getData call.
     */
    private MineService service=retrofit.create(MineService.class);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against container.
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dynamic,null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        titleBar= (TitileBar) view.findViewById(R.id.titleBar);
        refreshLayout=(MaterialRefreshLayout)view.findViewById(R.id.refresh);
        listView= (ListView) view.findViewById(R.id.listView);
        listAdapter=new DynamicListAdapter(getActivity(),dynamicInfoList);
        listView.setAdapter(listAdapter);
        titleBar.setTitle("动态");
        titleBar.setImgBackVisiable(false);
        // Refresh resets page to 0 so getData replaces the rows; load-more advances page so the
        // next response is appended to them.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                page=0;
                getData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                page++;
                getData(materialRefreshLayout);
            }
        });
        titleBar.setImgRightVisiable(true);
        titleBar.setImgRightClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                // The right title-bar image only sends a broadcast with the "music.play" action;
                // nothing in this fragment receives it.
                Intent intent=new Intent("music.play");
                getActivity().sendBroadcast(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are routed by their type string. A row whose type matches this literal
                // opens the singer screen with its follow id as an Integer. Every other row opens
                // the song detail screen.
                if (TextUtils.equals("关注用户",dynamicInfoList.get(i).getType())){
                    Intent signerIntent=new Intent(getActivity(),SignerActivity.class);
                    signerIntent.putExtra("singerId",Integer.valueOf(dynamicInfoList.get(i).getFollow_id()));
                    startActivity(signerIntent);
                }else {
                    Intent intent = new Intent(getActivity(), SongDetActivity.class);
                    if (!TextUtils.isEmpty(dynamicInfoList.get(i).getWork_type()) && TextUtils.equals("lyric", dynamicInfoList.get(i).getWork_type())) {
                        intent.putExtra("isFromCI", true);
                        intent.putExtra("myMusicUse", dynamicInfoList.get(i));
                        intent.putExtra("type", "lyric");
                        intent.putExtra("isPlayNow", true);

                    }

                    // These puts overwrite the "type" and "isPlayNow" values set in the lyric
                    // branch with the same values, so for lyric rows only "isFromCI" and
                    // "myMusicUse" are extra.
                    intent.putExtra("type", dynamicInfoList.get(i).getWork_type());
                    ArrayList<MusicUse> list = new ArrayList<MusicUse>();
                    list.add(dynamicInfoList.get(i));
                    // The static list is set to a one-item list holding the tapped row, so the
                    // detail screen gets just that work and not the whole feed.
                    BaseApplication.geInfoList = list;
                    intent.putExtra("workId", dynamicInfoList.get(i).getId());
                    intent.putExtra("isPlayNow", true);
                    startActivity(intent);
                }

            }
        });
    }

    private void initData() {
    }

    @Override
    protected void lazyLoad() {
        getData(materialRefreshLayout);
    }

    /**
     * Fetches the page for the current page value. The layout argument is used only to stop its
     * indicators and may be null.
     */
    private void getData(final MaterialRefreshLayout materialRefreshLayout){
        Call<DynamicBean> call=service.getDynamicList(page);
        call.enqueue(new Callback<DynamicBean>() {
            @Override
            public void onResponse(Call<DynamicBean> call, Response<DynamicBean> response) {
                Log.e("response.tostirng",response.toString());
                // Both finish calls run whichever gesture started the request, so the spinner
                // stops on every response.
                if (materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                if (response.body() != null && response.body().isOk()){
                    // Page 0 means a refresh, so the old rows are dropped before appending. For
                    // example, with 10 rows loaded, a load-more for page 1 that returns 10 leaves
                    // 20 rows.
                    if (page==0) {
                        dynamicInfoList.clear();
                    }
                    for (int i=0;i<response.body().getData().size();i++){
                        dynamicInfoList.add(response.body().getData().get(i));
                    }
                    listAdapter.notifyDataSetChanged();
                }else {
                    // A missing or not-ok body undoes the load-more step. If loading page 2 fails,
                    // page goes back to 1, so the next load-more asks for page 2 again.
                    page--;
                }
            }

            @Override
            public void onFailure(Call<DynamicBean> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
                // A network or conversion failure undoes the increment in the same way as a bad
                // body, then stops the indicators and shows a toast.
                page--;
                if (materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                ToastUtils.show(getActivity(),"访问失败",Toast.LENGTH_SHORT);
            }
        });

    }
}
