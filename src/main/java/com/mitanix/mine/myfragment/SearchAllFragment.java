/*
 * Builds the "all" search tab from a map of result lists keyed 0 to 3, one section per non-empty
 * key with a title and up to three rows. onCreateView and refresh may come in either order. show
 * draws only once both the container and the results exist, so whichever comes second fills the
 * page. Tapping a section's title or any of its rows broadcasts that section's page index.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanix.mine.MyView.MyListView;
import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.SearchDetAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * “全部”搜索结果：歌曲、歌词、曲子、用户（键0到3）各显示前几条，
 * 点击某一类发"search.item.click"广播，SearchDetialActivity切到该类的页。
 */
public class SearchAllFragment extends Fragment {
    private static final String[] TITLES = {"歌曲", "歌词", "曲子", "用户"};
    private static final int SHOW_COUNT = 3;
    private LinearLayout linearAll;
    /**
     * Keys match the indexes of TITLES; a missing or empty key leaves that section out.
     */
    private HashMap<Integer, ArrayList<MusicUse>> results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchall, null);
        linearAll = (LinearLayout) view.findViewById(R.id.linearAll);
        show();
        return view;
    }

    public void refresh(HashMap<Integer, ArrayList<MusicUse>> results) {
        this.results = results;
        show();
    }

    private void show() {
        if (linearAll == null || results == null) {
            return;
        }
        // Each call rebuilds the page from scratch, so a second refresh does not add duplicate
        // sections.
        linearAll.removeAllViews();
        for (int i = 0; i < TITLES.length; i++) {
            ArrayList<MusicUse> list = results.get(i);
            if (list == null || list.size() == 0) {
                continue;
            }
            final int position = i + 1;//第0页是“全部”
            View section = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_searchall, linearAll, false);
            TextView txtType = (TextView) section.findViewById(R.id.txtType);
            MyListView listView = (MyListView) section.findViewById(R.id.listView);
            txtType.setText(TITLES[i]);
            // Shows a copy of the first min(3, size) entries: a list of 5 shows entries 0 to 2,
            // and a list of 2 shows both. The null third argument is the type handed to
            // SearchDetAdapter.
            listView.setAdapter(new SearchDetAdapter(getActivity(),
                    new ArrayList<MusicUse>(list.subList(0, Math.min(SHOW_COUNT, list.size()))), null));
            txtType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClick(position);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    sendClick(position);
                }
            });
            linearAll.addView(section);
        }
    }

    /**
     * The extra is the page index, so the lyric section (key 1) sends 2.
     */
    private void sendClick(int position) {
        Intent intent = new Intent("search.item.click");
        intent.putExtra("position", position);
        getActivity().sendBroadcast(intent);
    }
}
