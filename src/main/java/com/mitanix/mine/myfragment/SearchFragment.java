/*
 * Shows one category of search results. newFragment passes the category string in the arguments,
 * and onCreateView reads it back. refesh replaces the contents of the list the adapter holds. It
 * may arrive before the view exists; the data is then kept and shown once the adapter is made.
 * Tapping a row opens a screen chosen by category: idol opens SignerActivity, lyric opens
 * SongDetActivity for that work, and any other type opens SongDetActivity to play it at once.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.SignerActivity;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.SearchDetAdapter;

import java.util.ArrayList;

/**
 * 搜索结果的一个分类（music、lyric、melody、idol），点击条目打开作品或歌手。
 */
public class SearchFragment extends Fragment {
    private ArrayList<MusicUse> list = new ArrayList<>();
    private SearchDetAdapter adapter;
    private String type;

    /**
     * Arguments are kept by the fragment framework when it recreates the fragment, which
     * constructor parameters would not be.
     */
    public static SearchFragment newFragment(String type) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        type = getArguments().getString("type");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        adapter = new SearchDetAdapter(getActivity(), list, type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so it is the tapped row's
                // item.
                MusicUse musicUse = list.get(position);
                if (TextUtils.equals("idol", type)) {
                    Intent intent = new Intent(getActivity(), SignerActivity.class);
                    intent.putExtra("musicUse", musicUse);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), SongDetActivity.class);
                intent.putExtra("type", type);
                if (TextUtils.equals("lyric", type)) {
                    intent.putExtra("workId", musicUse.getId());
                    intent.putExtra("isFromCI", true);
                    intent.putExtra("myMusicUse", musicUse);
                } else {
                    // Before the screen starts, BaseApplication.geInfoList is replaced with a
                    // one-song play list, whatever it held before.
                    ArrayList<MusicUse> playList = new ArrayList<MusicUse>();
                    playList.add(musicUse);
                    BaseApplication.geInfoList = playList;
                    intent.putExtra("geInfo", musicUse);
                    intent.putExtra("isPlayNow", true);
                }
                startActivity(intent);
            }
        });
        return view;
    }

    public void refesh(ArrayList<MusicUse> musicList) {
        list.clear();
        list.addAll(musicList);
        // The adapter is null before onCreateView; the list is still filled, so the adapter
        // created later sees the data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
