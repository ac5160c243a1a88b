/*
 * Shows the dynamic feed in a ListView. onCreateView binds the adapter to dyInfoList, and the
 * first lazy load from BaseFragment requests page 0 through Retrofit. When the answer is usable,
 * the list's contents are swapped in place. The adapter and the request share that one list, so it
 * is cleared and refilled rather than replaced.
 */
package com.mitanix.mine.myfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.DynamicBean;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.DynamicListAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 动态列表：可见时取第一页动态。
 */
public class DynamicListFragment extends BaseFragment {
    private ListView listView;
    private DynamicListAdapter listAdapter;
    /**
     * The adapter holds this object from onCreateView on, so it must stay the same object;
     * notifyDataSetChanged only redraws what the adapter already references.
     */
    private ArrayList<MusicUse> dyInfoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamiclist, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listAdapter = new DynamicListAdapter(getActivity(), dyInfoList);
        listView.setAdapter(listAdapter);
        return view;
    }

    /**
     * A new Retrofit is built here each time; since BaseFragment calls this once per instance,
     * each fragment sends one request.
     */
    @Override
    protected void lazyLoad() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);
        service.getDynamicList(0).enqueue(new Callback<DynamicBean>() {
            @Override
            public void onResponse(Call<DynamicBean> call, Response<DynamicBean> response) {
                // A response with no body, or one whose isOk is false, is reported like a network
                // failure.
                if (response.body() != null && response.body().isOk()) {
                    dyInfoList.clear();
                    dyInfoList.addAll(response.body().getData());
                    listAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(getActivity(), "访问失败");
                }
            }

            @Override
            public void onFailure(Call<DynamicBean> call, Throwable t) {
                ToastUtils.showShort(getActivity(), "访问失败");
            }
        });
    }
}
