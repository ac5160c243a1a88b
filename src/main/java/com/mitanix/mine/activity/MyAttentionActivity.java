/*
 * Shows the current user's followed entries in a grid, loaded 18 per page from getAttentionList
 * with pull-to-refresh and load-more. page is shared by the refresh listener and getData: a
 * refresh resets it to 0, and a load-more increments it before the request. A failed or empty
 * load-more undoes that step, so the next attempt asks for the same page. Tapping a cell opens
 * SignerActivity with that entry as the "musicUse" extra.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.text.TextUtils;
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
import com.mitanix.mine.myadapter.MineGridAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * "关注管理"
 */
public class MyAttentionActivity extends BaseActivity {

    private TitileBar titileBar;
    private MaterialRefreshLayout refreshLayout;
    private GridView gridView;
    private Retrofit retrofit;
    private MineService service;
    /**
     * The adapter is built over this same list, and getData clears it only for page 0 and
     * otherwise appends to it.
     */
    private List<MusicUse> musicList=new ArrayList<>();
    private MineGridAdapter adapter;
    private int page=0;
    private MaterialRefreshLayout materialLayout;
    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_myattention);
    }

    @Override
    protected void initView() {
        titileBar= (TitileBar) findViewById(R.id.titleBar);
        refreshLayout= (MaterialRefreshLayout) findViewById(R.id.refresh);
        gridView= (GridView) findViewById(R.id.gridView);
        adapter=new MineGridAdapter(this,musicList,6);
        gridView.setAdapter(adapter);
        retrofit=new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service=retrofit.create(MineService.class);
        // The materialLayout field is not assigned in this class, so this first load passes null
        // and the callback skips the finish calls.
        getData(materialLayout);
        initListener();
    }

    private void initListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                page=0;
                getData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Incremented before the request; for example, 1 becomes 2, and goes back to 1 if
                // page 2 comes back empty or fails.
                page++;
                getData(materialRefreshLayout);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent=new Intent(MyAttentionActivity.this,SignerActivity.class);
                // position indexes musicList directly, which matches the grid because the adapter
                // shows this same list.
                intent.putExtra("musicUse",musicList.get(position));
                startActivity(intent);
            }
        });
    }

    private void getData(final MaterialRefreshLayout materialLayout) {
        // Concatenating "" turns a null token into the text "null" instead of passing null.
        final Call<MusicList> musicCall=service.getAttentionList(page,18,PreferencesUtils.getString(this,"token")+"");
        musicCall.enqueue(new Callback<MusicList>() {
            @Override
            public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                // Both spinners are stopped whichever gesture started the load, before the body is
                // checked, so a bad answer still ends the refresh.
                if(materialLayout!=null){
                    materialLayout.finishRefresh();
                    materialLayout.finishRefreshLoadMore();
                }
                if(response.body()!=null && response.body().isOk()){
                    // A refresh answer replaces the list; a load-more answer is appended to it.
                    if (page==0)
                        musicList.clear();
                    // An empty first page only shows a message; an empty later page is rolled
                    // back, so the next load-more asks for it again.
                    if(response.body().getData().size()==0){
                        if (page==0)
                            ToastUtils.showShort(MyAttentionActivity.this,"暂无数据");
                        else {
                            ToastUtils.showShort(MyAttentionActivity.this,"没有更多数据了");
                            page--;
                        }
                    }else {
                        for(int i=0;i<response.body().getData().size();i++){
                            musicList.add(response.body().getData().get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    // A non-ok answer also rolls the page back; the server message is shown only
                    // when it is not empty.
                    page--;
                    if(response.body()!=null && !TextUtils.isEmpty(response.body().getMsg()))
                        ToastUtils.showShort(MyAttentionActivity.this,response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<MusicList> call, Throwable t) {
                // A network failure undoes the page step the same way and still stops both
                // spinners.
                page--;
                ToastUtils.show(MyAttentionActivity.this,"访问失败");
                if(materialLayout!=null){
                    materialLayout.finishRefresh();
                    materialLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    @Override
    protected void initialized() {
        titileBar.setTitle("我的关注");
    }

    @Override
    protected void setListener() {
        titileBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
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
}
