/*
 * Shows the logged-in member's lyric works in a grid. onCreateView binds MineWordGridAdapter to
 * musicuseList, and lazyLoad fetches the works, refills that same list and notifies the adapter.
 */
package com.mitanix.mine.myfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.myadapter.MineWordGridAdapter;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyWorkFragment extends BaseFragment {

    /**
     * Backing list handed to the adapter; the lazyLoad callback clears and refills it in place
     * instead of replacing it.
     */
    private ArrayList<MusicUse> musicuseList = new ArrayList<>();
    private GridView gridView;
    private MineWordGridAdapter wordAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myword, null);
        gridView = (GridView) view.findViewById(R.id.gridView);
        wordAdapter = new MineWordGridAdapter(getActivity(), musicuseList);
        gridView.setAdapter(wordAdapter);
        return view;
    }

    @Override
    protected void lazyLoad() {
        // The logged-in member's lyrics, as MineWordFragment loads an idol's works.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);
        // The member id is stored as an int and turned into a string by concatenation; the other
        // arguments are passed as literals.
        service.idolWorks(0, 18, PreferencesUtils.getInt(getActivity(), "id") + "", "lyric").enqueue(new Callback<ResultWorks>() {
            @Override
            public void onResponse(Call<ResultWorks> call, Response<ResultWorks> response) {
                // Only an ok response replaces the list; any other response leaves the previous
                // items.
                if (response.body().isOk()) {
                    musicuseList.clear();
                    // Only the lyric list from the response data is shown.
                    musicuseList.addAll(response.body().getData().getLyric());
                    wordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResultWorks> call, Throwable t) {
                // Failures are only logged, and the grid keeps whatever it showed before.
                Logger.e(t.getLocalizedMessage());
            }
        });
    }
}
