/*
 * Loads the idol list when the view is created and shows it in a grid, with this fragment
 * registered as the adapter's item listener. getData builds a client and fetches the list. On an
 * ok body it creates a new IdolAdapter from the parsed list, and itemClick then opens
 * PersonCoreActivity for the tapped idol's id.
 */
package com.mitanix.mine.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.PersonCoreActivity;
import com.mitanix.mine.entity.IdolList;
import com.mitanix.mine.myadapter.IdolAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SecondFragment extends Fragment implements IdolAdapter.ItmeListener{

    private GridView idol_list;
    private IdolAdapter idolAdapter;
    private Context context;
    private List<IdolList.Idol> list;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second, null);
        // The adapter and itemClick both use the container's context captured here.
        context = container.getContext();
        idol_list = (GridView) view.findViewById(R.id.idol_gridview);
        getData();
        return view;
    }

    public void getData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService mineService = retrofit.create(MineService.class);
        Call<IdolList> call = mineService.getIdolList();
        call.enqueue(new Callback<IdolList>() {
            @Override
            public void onResponse(Call<IdolList> call, Response<IdolList> response) {
                // Logs the whole body as formatted JSON before it is checked, so null or non-ok
                // bodies are logged too.
                Logger.json(new Gson().toJson(response.body()));
                // A null or non-ok body leaves the grid as it was, with no adapter set by this
                // call.
                if(response.body() != null && response.body().isOk()){

                    // Converts getData() into a typed List<IdolList.Idol> by serializing it to
                    // JSON and parsing it back with a TypeToken.
                    list = new Gson().fromJson(new Gson().toJson(response.body().getData()), new TypeToken<List<IdolList.Idol>>(){}.getType());
                    // Each successful load builds a fresh adapter instead of updating an existing
                    // one.
                    idolAdapter = new IdolAdapter(list, ImageLoader.getInstance(), context);
                    idolAdapter.setItmeListener(SecondFragment.this);
                    idol_list.setAdapter(idolAdapter);}
            }

            @Override
            public void onFailure(Call<IdolList> call, Throwable t) {
                // Failures are only logged, and the grid stays empty or unchanged.
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void itemClick(String idolId) {
        Intent intent = new Intent(context, PersonCoreActivity.class);
        intent.putExtra("idol_id", idolId);
        startActivity(intent);
    }
}
