/*
 * Shows a recommended song-menu list and an activity list, each filled by a Retrofit call and
 * bound to an adapter over a list field that the callbacks change in place. The BaseActivity hooks
 * set the layout, bind views, build the service and fire both first loads, then attach listeners.
 * Pull-to-refresh resets the page to zero and reloads both lists, while load-more advances the
 * page and appends song menus only. Two flags track which requests are still outstanding, and the
 * refresh layout is finished only once both have answered. Tapping an item opens a detail screen
 * with that entry's id or URL.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyListView;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.ActivityBean;
import com.mitanix.mine.entity.Album;
import com.mitanix.mine.myadapter.ActivityListAdapter;
import com.mitanix.mine.myadapter.RecommendListAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecommendActivity extends BaseActivity{

    private TitileBar titleBar;
    private MyListView songMenuListView;
    private MyListView activityListView;
    private MaterialRefreshLayout refreshLayout,materialRefreshLayout;
    /**
     * Backing list shared with the adapter: the callbacks edit it in place and then notify, so
     * assigning a new list object would leave the adapter showing the old one.
     */
    private List<Album.SongMenu> recommendList=new ArrayList<Album.SongMenu>();
    private RecommendListAdapter adapter;
    private ActivityListAdapter activityAdapter;
    private MineService service;
    private Retrofit retrofit;
    /**
     * Zero-based song-menu page. Load-more increments it before the request, and a failed or
     * not-ok reply decrements it again, so the same page is asked for on the next load-more.
     */
    private int page=0;
    public ArrayList<ActivityBean.ActivityInfo> activityList = new ArrayList<ActivityBean.ActivityInfo>();
    /**
     * Each flag is true while its request is outstanding; every callback finishes the refresh
     * layout only when both are false.
     */
    private boolean isSongRefreshing,isActRefreshing;
    private TextView txtMore;

    @Override
    protected void loadContentView(){
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void initView(){
        titleBar=(TitileBar)findViewById(R.id.titleBar);
        refreshLayout=(MaterialRefreshLayout) findViewById(R.id.refresh);
        songMenuListView=(MyListView) findViewById(R.id.listView_songmenu);
        activityListView=(MyListView) findViewById(R.id.listView_activity);
        txtMore=(TextView) findViewById(R.id.txtMore);
        // The adapters wrap the same list objects the callbacks fill, so a load only needs
        // notifyDataSetChanged afterwards.
        adapter=new RecommendListAdapter(this,recommendList);
        songMenuListView.setAdapter(adapter);

        activityAdapter=new ActivityListAdapter(this,activityList);
        activityListView.setAdapter(activityAdapter);

        titleBar.setTitle("推荐");
        titleBar.setRadioVisiable(false);
    }

    @Override
    protected void initialized(){
        retrofit= new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service=retrofit.create(MineService.class);
        // The first loads pass the materialRefreshLayout field, which nothing here assigns, so the
        // null checks in the callbacks skip the finish calls. Page is still zero, so the song list
        // is replaced rather than appended.
        getRecommendData(materialRefreshLayout);
        getActivityData(materialRefreshLayout);
    }

    @Override
    protected void setListener(){
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Both flags are set before either request goes out, so whichever callback returns
                // first cannot finish the refresh while the other is still pending.
                isActRefreshing=true;
                isSongRefreshing=true;
                page=0;
                getRecommendData(materialRefreshLayout);
                getActivityData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Only the song list pages. isActRefreshing is still false from the last load, so
                // the song callback alone finishes the layout.
                isSongRefreshing=true;
                // Example: after pages 0 and 1 have loaded, page becomes 2 and the reply to this
                // request is appended.
                page++;
                getRecommendData(materialRefreshLayout);
            }
        });

        songMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(RecommendActivity.this,SongListActivity.class);
                i.putExtra("id",recommendList.get(position).getId());
                startActivity(i);
            }
        });

        activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(RecommendActivity.this,ActivityDetActivity.class);
                i.putExtra("url",activityList.get(position).getActivity_url());
                startActivity(i);
            }
        });

        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(RecommendActivity.this,RecommenListActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void initMethod(){

    }

    @Override
    protected void backEvent(){
        finish();
    }

    /**
     * Requests the current page of song menus; page 0 replaces the list and any other page appends
     * to it, then the adapter is notified. The flag is cleared and the layout possibly finished
     * before the body is checked, so the spinner stops even on a bad reply.
     */
    public void getRecommendData(final MaterialRefreshLayout materialRefreshLayout){
        Call<Album> albumCall=service.getAlbum(page);
        albumCall.enqueue(new Callback<Album>() {
            @Override
            public void onResponse(Call<Album> call, Response<Album> response) {
                isSongRefreshing=false;
                if(!isSongRefreshing&&!isActRefreshing&&materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                // A missing body, as with a non-2xx status, is sent through onFailure, which rolls
                // back page and shows the failure toast; the flag and finish steps there only
                // repeat what already ran.
                if(response.body()==null){
                    onFailure(call, new HttpException(response));
                    return;
                }

                if(response.body().isOk()){
                    if(page==0){
                        recommendList.clear();
                        for(int i=0;i<response.body().getData().size();i++){
                            recommendList.add(response.body().getData().get(i));
                        }
                    }else{
                        for(int i=0;i<response.body().getData().size();i++){
                            recommendList.add(response.body().getData().get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // A not-ok reply keeps the current list and undoes the load-more step, e.g.
                    // page 3 goes back to 2.
                    page--;
                }
            }

            @Override
            public void onFailure(Call<Album> call, Throwable t) {
                // Network or conversion errors also undo the page step before the layout is
                // released.
                page--;
                isSongRefreshing=false;
                if(!isSongRefreshing&&!isActRefreshing&&materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                ToastUtils.show(RecommendActivity.this,"访问失败");
            }
        });
    }

    /**
     * Fetches the activity list with fixed arguments and replaces its whole contents on an ok
     * reply. It runs on first load and on pull-to-refresh, never on load-more.
     */
    public void getActivityData(final MaterialRefreshLayout materialRefreshLayout){
        Call<ActivityBean> activityCall=service.getActivityList(2,0);
        activityCall.enqueue(new Callback<ActivityBean>() {
            @Override
            public void onResponse(Call<ActivityBean> call, Response<ActivityBean> response) {
                isActRefreshing=false;
                if(!isSongRefreshing&&!isActRefreshing&&materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                if(response.body()==null){
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A not-ok reply leaves the existing activity list as it is and shows no message.
                if(response.body().isOk()){
                    activityList.clear();
                    for(int i=0;i<response.body().getData().size();i++){
                        activityList.add(response.body().getData().get(i));
                    }
                    activityAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ActivityBean> call, Throwable t) {
                // Clears its own flag and finishes the layout only if the song request has
                // answered too.
                isActRefreshing=false;
                if(!isSongRefreshing&&!isActRefreshing&&materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                ToastUtils.show(RecommendActivity.this,"访问失败");
            }
        });
    }
}
