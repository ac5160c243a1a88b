/*
 * Shows two tabs: one grid fed from getQuList through QuAdapter, and one fed from getCiList
 * through CiAdapter. Each request asks for 18 items ordered by create_time, and both are sent when
 * the view is created. This fragment listens for QuAdapter item taps. A tap starts DownloadService
 * for the item's mp3 if that file is missing, then opens MusicActivity with the item.
 */
package com.mitanix.mine.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.MusicActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.entity.MusicList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.CiAdapter;
import com.mitanix.mine.myadapter.QuAdapter;
import com.mitanix.mine.service.DownloadService;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ThirdFragment extends Fragment implements QuAdapter.ItmeListener{
    private GridView quGridView,ciGridView;
    private QuAdapter quAdapter;
    private CiAdapter ciAdapter;
    private Context context;
    private int index=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_third, container, false);
        // The container's context is kept for the adapters and for starting the download service
        // later, so it must be set before getData runs.
        context=container.getContext();
        quGridView=(GridView)view.findViewById(R.id.qu);
        ciGridView=(GridView)view.findViewById(R.id.ci);
        TabHost tabHost=(TabHost)view.findViewById(R.id.myTab);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("曲").setIndicator("曲").setContent(R.id.qu));
        tabHost.addTab(tabHost.newTabSpec("词").setIndicator("词").setContent(R.id.ci));
        // Both lists are fetched again every time the view is rebuilt.
        getData();
        return view;
    }

    //获取图标
    public View getImage(int index){
        // An index other than 0 or 1 returns the view with no drawable set.
        View view= LayoutInflater.from(context).inflate(R.layout.tabitem, null);
        ImageView imageView= (ImageView) view.findViewById(R.id.tab_item);
        if(index==0){
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.segment_n));
        }
        else if (index==1){
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.segment_h));
        }
        return imageView;
    }

    //请求数据
    public void  getData(){
        // A new Retrofit and service are built on every call.
        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
         MineService mineService=retrofit.create(MineService.class);
        Call<MusicList> call=mineService.getQuList("create_time",18,0);
        call.enqueue(new Callback<MusicList>() {
               @Override
               public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                   Logger.json(new Gson().toJson(response.body()));
                   if(response.body()!=null && response.body().isOk()){
                       quAdapter=new QuAdapter(response.body().getData(),context);
                       // Registers this fragment so that QuAdapter item taps arrive in
                       // quItemClick.
                       quAdapter.setItmeListener(ThirdFragment.this);
                       quGridView.setAdapter(quAdapter);
                   }

               }

               @Override
               public void onFailure(Call<MusicList> call, Throwable t) {
                   Logger.e(t.getLocalizedMessage());
               }
           });
        Call<MusicList> ciCall=mineService.getCiList("create_time",18,0);
        ciCall.enqueue(new Callback<MusicList>() {
            @Override
            public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                if(response.body()!=null && response.body().isOk()){
                    // Lyric items get no item listener here.
                    ciAdapter=new CiAdapter(response.body().getData(),context);
                    ciGridView.setAdapter(ciAdapter);
                }
            }

            @Override
            public void onFailure(Call<MusicList> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void quItemClick(MusicUse musicUse) {
        Logger.d(musicUse.getName()+"   "+musicUse.getPlay_url());
        // The file name is the item name plus .mp3; for example, an item named Song is looked for
        // as Song.mp3 in the music directory.
        String musicName=musicUse.getName()+".mp3";
        File musicDir=new File(new FileUtil().musicDir()+File.separator);
        File musicFile=new File(new FileUtil().musicDir()+File.separator+musicName);
        // The download starts only for a missing file whose resolved path stays inside the music
        // directory. A name whose dots or separators resolve elsewhere skips the download, and the
        // player opens in either case.
        if(!musicFile.exists() && isInsideDir(musicDir, musicFile)){
            Intent intent=new Intent(context, DownloadService.class);
            intent.putExtra("musicurl", musicUse.getPlay_url());
            intent.putExtra("musicname", musicName);
            context.startService(intent);
        }
        Intent intents=new Intent(context,MusicActivity.class);
        intents.putExtra("parcels",musicUse);
        intents.putExtra("type",1);
        startActivity(intents);
    }

    /**
     * Compares canonical paths, which resolve dots and links, and adds a trailing separator so
     * that a sibling such as music2 does not match a directory named music. An IOException counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
