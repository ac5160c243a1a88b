/*
 * Shows the user's followed items in a paged grid with pull-to-refresh and load-more. Each request
 * asks the service for 18 items of the current page and passes the stored token. A refresh resets
 * the page to 0 and replaces the list, while load-more advances the page and appends to it. The
 * shared page counter is moved before the request and stepped back when the response is unusable
 * or the call fails.
 */
package com.mitanix.mine.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.MusicList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.AttentionGridAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/************************************************
 * 类名:AttentionActivity
 * 功能描述：  $关注
 ***************************************************/
public class AttentionActivity extends BaseActivity {
    private GridView gridView;
    /**
     * This backing list is shared with the adapter. getData edits it in place and then notifies
     * the adapter, so it must stay the same instance.
     */
    private ArrayList<MusicUse> musicUseList = new ArrayList<>();
    private AttentionGridAdapter gridAdapter;
    /**
     * Never assigned, so the first load started from initialized passes null and has no refresh
     * indicator to stop.
     */
    private MaterialRefreshLayout materialRefreshLayout = null;
    private MaterialRefreshLayout refreshLayout;
    private TitileBar titileBar;
    private Call<MusicList> musicCall;
    /**
     * A zero-based page index sent to the server.
     */
    private int page = 0;
    private Retrofit retrofit;
    private MineService service;
    @Override
    protected void loadContentView() {
        this.setContentView(R.layout.activity_attention);
    }

    @Override
    protected void initView() {
        titileBar = (TitileBar)findViewById(R.id.titleBar);
        refreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        gridView = (GridView)findViewById(R.id.gridView);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    protected void initialized() {
        gridAdapter = new AttentionGridAdapter(this,musicUseList);
        gridView.setAdapter(gridAdapter);
        retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
        getData(materialRefreshLayout);
    }

    @Override
    protected void setListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                page = 0;
                getData(materialRefreshLayout);
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // The page is incremented before the request so getData sends the next page. The
                // callback undoes this if the result is unusable.
                page++;
                getData(materialRefreshLayout);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtils.showShort(AttentionActivity.this,"i");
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
    public void getData(final MaterialRefreshLayout materialRefreshLayout){
        // If the stored token is null, the string concatenation sends the text "null" instead of a
        // null parameter.
        musicCall = service.getAttentionList(page,18,PreferencesUtils.getString(this,"token")+"");

        musicCall.enqueue(new Callback<MusicList>() {
            @Override
            public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                // Both indicators are stopped, whichever gesture started the request.
                if(materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();

                }
                if(response.body() != null){
                    if(response.body().isOk()){
                        // Page 0 means a first load or a refresh, so the old items are cleared
                        // before the new ones are added. For later pages the results are appended.
                        if(page == 0){
                            musicUseList.clear();
                        }
                        for(MusicUse musicUse : response.body().getData()){
                            musicUseList.add(musicUse);
                        }
                        // An empty result on page 0 means there is nothing to show. On a later
                        // page it means the end of the list was reached.
                        if(response.body().getData().size() == 0){
                            if(page == 0){
                                ToastUtils.showShort(AttentionActivity.this,"暂无数据");
                            }else{
                                ToastUtils.showShort(AttentionActivity.this,"没有更多数据了");
                            }
                        }
                        gridAdapter.notifyDataSetChanged();
                    }else {
                        // Stepping the page back makes a later load-more ask for the same page
                        // again. For example, a load-more that moved page from 1 to 2 returns it
                        // to 1.
                        page--;
                    }
                }else {
                    page--;
                    ToastUtils.showShort(AttentionActivity.this,"访问失败");
                }


            }

            @Override
            public void onFailure(Call<MusicList> call, Throwable t) {
                // This is the same rollback as for an unusable response. The indicators are
                // stopped here too, because onResponse does not run on a failure.
                page--;
                ToastUtils.showShort(AttentionActivity.this,"访问失败");
                if(materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();

                }
            }
        });
    }

}
