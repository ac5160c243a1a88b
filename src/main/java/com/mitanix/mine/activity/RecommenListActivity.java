/*
 * Lists all activities in pages of ten, with pull-to-refresh and load-more, and opens a detail
 * screen for a tapped entry. Both refresh callbacks set page and call getData, which fetches that
 * page and replaces the list on page zero or appends to it otherwise. The adapter wraps
 * activityList itself, so notifyDataSetChanged shows each change. A failed or rejected request
 * steps page back, so the next load-more asks for the same page again. Every outcome stops the
 * refresh indicators of the layout passed in.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.ActivityBean;
import com.mitanix.mine.myadapter.ActivityListAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecommenListActivity extends BaseActivity {
    private TitileBar titleBar;
    private ListView listView;
    private MaterialRefreshLayout refresh;
    /**
     * Shared with the adapter, so it is changed in place and never reassigned.
     */
    private ArrayList<ActivityBean.ActivityInfo> activityList = new ArrayList<>();
    /**
     * Zero-based page index, starting at 0 for the first load.
     */
    private int page;
    private ActivityListAdapter listAdapter;
    private MineService service;
    private Retrofit retrofit;
    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_recommenddet);

    }

    @Override
    protected void initView() {
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        listView = (ListView) findViewById(R.id.listView);
        refresh = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listAdapter = new ActivityListAdapter(this, activityList);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void initialized() {
        titleBar.setTitle("所有活动");
        retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/").addConverterFactory(GsonConverterFactory.create()).build();
        // The service is created here; getData depends on it, so initialized must run before any
        // refresh callback fires.
        service = retrofit.create(MineService.class);
        // The first load passes the materialRefreshLayout field rather than refresh; when that is
        // null, the callbacks skip stopping the indicators.
        getData(materialRefreshLayout);
    }

    private void getData(final MaterialRefreshLayout materialRefreshLayout) {
        // Ten entries per page at the current page index.
        Call<ActivityBean> activityCall = service.getActivityList(10, page);
        activityCall.enqueue(new retrofit2.Callback<ActivityBean>() {
            @Override
            public void onResponse(Call<ActivityBean> call, Response<ActivityBean> response) {
                if (materialRefreshLayout != null) {
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                if (response.body() == null) {
                    // A missing body is routed through onFailure, so it gets the same page
                    // rollback and failure toast.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isOk()) {
                    // Page 0 means a refresh, so old entries are cleared before the new ones are
                    // added.
                    if (page == 0) {
                        activityList.clear();
                    }
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        activityList.add(response.body().getData().get(i));
                    }

                    listAdapter.notifyDataSetChanged();
                } else {
                    // A rejection undoes the increment from load-more. Example: loading page 3
                    // from page 2 fails, page returns to 2, and the next load-more retries page 3.
                    page--;
                }

            }

            @Override
            public void onFailure(Call<ActivityBean> call, Throwable t) {
                // Rolls the page back for both network errors and missing bodies.
                page--;
                if (materialRefreshLayout != null) {
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                ToastUtils.show(RecommenListActivity.this, "访问失败");

            }
        });

    }

    @Override
    protected void setListener() {
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts from page 0, which makes getData clear the list.
                page = 0;
                getData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Advances the page before fetching; getData rolls it back if the request fails.
                page++;
                getData(materialRefreshLayout);
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(RecommenListActivity.this, ActivityDetActivity.class);
                // The activity's name is passed under the key "description".
                intent.putExtra("description", activityList.get(position).getName());
                intent.putExtra("url", activityList.get(position).getActivity_url());
                startActivity(intent);
            }
        });
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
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
