package com.mitanix.mine.myfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.MineWordGridAdapter;

import java.util.ArrayList;

public class MyWorkFragment extends BaseFragment {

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

    }
}
