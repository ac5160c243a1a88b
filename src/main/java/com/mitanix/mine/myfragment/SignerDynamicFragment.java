/*
 * Shows a paged list of dynamic entries, with loading driven from outside through refresh.
 * lazyLoad builds the client once, and getData then requests the current page. refresh(true)
 * resets page to 0 and replaces the list, while refresh(false) advances it and appends. Every
 * response or failure reaches the registered RefreshCompleListener, and a failed load steps page
 * back so the same page is requested again.
 */
package com.mitanix.mine.myfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyListView;
import com.mitanix.mine.MyView.WrapContentViewPager;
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

public class SignerDynamicFragment extends BaseFragment {
    private MyListView listView;
    private DynamicListAdapter listAdapter;
    private Retrofit retrofit;
    private MineService service;
    private RefreshCompleListener listener;
    private WrapContentViewPager viewPager;

    /**
     * Backing list handed to DynamicListAdapter; items are cleared or appended in place.
     */
    private ArrayList<MusicUse> dyInfoList = new ArrayList<>();

    /**
     * Zero-based index of the last requested page. refresh moves it, and failures step it back.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signerdynamic, null);
        listView = (MyListView) view.findViewById(R.id.listView);
        listAdapter = new DynamicListAdapter(getActivity(), dyInfoList);
        listView.setAdapter(listAdapter);
        return view;

    }

    /**
     * Factory that stores userId in the arguments under the key "userId".
     */
    public static SignerDynamicFragment newFragment(String userId){
        SignerDynamicFragment fragment = new SignerDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected void lazyLoad() {
        // The client and service are created only on the first lazyLoad, and later loads reuse
        // them. getData needs service, so it must not run before lazyLoad.
        if (retrofit == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8080/mp/v1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        if (service == null){
            service = retrofit.create(MineService.class);
        }
        getData();
    }

    public void getData(){
        Call<DynamicBean> dynamicInfoCall = service.getDynamicList(page);
        dynamicInfoCall.enqueue(new Callback<DynamicBean>() {
            @Override
            public void onResponse(Call<DynamicBean> call, Response<DynamicBean> response) {
                // A response that arrives after the fragment has detached is dropped, which also
                // skips the listener.
                if (getActivity() == null)
                    return;
                // Runs before the body is checked, so the listener fires for ok, rejected and null
                // responses alike.
                if (listener != null)
                    listener.complete();
                if (response.body() != null){
                    if (response.body().isOk()){
                        // Page 0 replaces the list and any higher page appends, so page 2 adds its
                        // items after those of pages 0 and 1.
                        if (page == 0)
                            dyInfoList.clear();
                        for (MusicUse dy : response.body().getData()) {
                            dyInfoList.add(dy);
                        }
                        listAdapter.notifyDataSetChanged();
                    }else {
                        // Steps back so the next load-more asks for the same page again. A failing
                        // page 3 leaves page at 2, and refresh(false) then requests 3 again.
                        page--;
                        ToastUtils.showShort(getActivity(), "访问失败");
                    }
                }else {
                    page--;
                    ToastUtils.showShort(getActivity(), "访问失败"); }
            }

            @Override
            public void onFailure(Call<DynamicBean> call, Throwable t) {
                if (getActivity() == null)
                    return;
                if (listener != null)
                    listener.complete();
                page--;
                ToastUtils.showShort(getActivity(), "访问失败");
            }
        });
    }

    /**
     * Passing true restarts at page 0; passing false asks for the next page.
     */
    public void refresh(boolean isRefresh){
        if (isRefresh){
            page = 0;
            getData();
        }else {
            page++;
            getData();
        }
    }

    public void setCompleteListener(RefreshCompleListener listener){
        this.listener = listener;
    }

    /**
     * Tells the owner that a getData request has finished, whatever its outcome.
     */
    public interface RefreshCompleListener{
        void complete();
    }
}
