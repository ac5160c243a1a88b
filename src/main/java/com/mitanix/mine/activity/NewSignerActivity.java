/*
 * Singer screen built as a ListView with an inflated header view and a single row that hosts a
 * ViewPager of two dynamic-feed fragments. onCreate inflates the layout, then initView looks up
 * the refresh layout and the list, then initialized adds the header, builds the fragments and sets
 * the adapter. The inner adapter inflates its one row once in its constructor and returns that
 * same view on every getView call, so the pager and its fragments are set up a single time.
 */
package com.mitanix.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.mitanix.mine.MyView.ViewPagerIndicator;
import com.mitanix.mine.MyView.WrapContentViewPager;
import com.mitanix.mine.R;
import com.mitanix.mine.myadapter.FragmentPageAdapter;
import com.mitanix.mine.myadapter.MineWorkPageAdapter;
import com.mitanix.mine.myfragment.SignerNewDynamicFragment;
import com.mitanix.mine.myfragment.SingerWorkFragment;

import java.util.ArrayList;

public class NewSignerActivity extends FragmentActivity {
    private MaterialRefreshLayout refreshLayout;
    private SignerListAdapter listAdapter;
    private SingerWorkFragment workFragment;
    private SignerNewDynamicFragment dynamicFragment;
    private SignerNewDynamicFragment dynamicFragmentTwo;
    /**
     * The adapter keeps this same list reference and hands it to the pager, so it must already
     * hold both fragments when the adapter is built.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    //新版歌手界面
    private ListView listView;
    private MaterialRefreshLayout materialRefreshLayout;
    private ViewPagerIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsigner);
        initView();
        initialized();
    }

    protected void initView(){
        refreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        listView = (ListView)findViewById(R.id.listView);
    }

    protected void initialized() {
        View view = LayoutInflater.from(this).inflate(R.layout.header_signer,null);
        listView.addHeaderView(view);
        workFragment = SingerWorkFragment.newFragment(1,"");
        dynamicFragment = new SignerNewDynamicFragment();
        dynamicFragmentTwo = new SignerNewDynamicFragment();
        fragmentList.add(dynamicFragment);
        fragmentList.add(dynamicFragmentTwo);
        // Passes the activity's indicator field and the two-fragment list; the adapter creates the
        // pager immediately in its constructor.
        listAdapter = new SignerListAdapter(this,indicator,fragmentList);
        listView.setAdapter(listAdapter);
    }

    protected void setListener() {

    }

    protected void initMethod() {

    }

    protected void backEvent() {
        finish();
    }

    /**
     * The back key is routed through backEvent, which finishes the activity, and the method then
     * returns false; every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Inner, non-static class so it can call the enclosing activity's getSupportFragmentManager
     * when creating the page adapter.
     */
    public class SignerListAdapter extends BaseAdapter{
        private Context context;
        private ViewPagerIndicator indicator;
        private MineWorkPageAdapter pageAdapter;
        private ArrayList<Fragment> fragmentList;
        private WrapContentViewPager viewPager;
        private View view;

        public SignerListAdapter(Context context, ViewPagerIndicator indicator,ArrayList<Fragment> fragmentList){
            this.context = context;
            this.indicator = indicator;
            this.fragmentList = fragmentList;
            view = LayoutInflater.from(context).inflate(R.layout.adapter_signerlist,null);
            viewPager = (WrapContentViewPager)view.findViewById(R.id.viewPager);
            // The offscreen limit equals the fragment count, 2 here, so both pages stay attached
            // instead of being destroyed when swiped away.
            viewPager.setOffscreenPageLimit(fragmentList.size());
            viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(),fragmentList,viewPager){
            });
        }

        @Override
        public int getCount() {
            // Exactly one row, the pager view; the ListView counts the header separately from this
            // adapter.
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View contentview, ViewGroup viewGroup) {
            // The pre-inflated view is returned for the single row and the recycled view argument
            // is ignored, so the pager is never rebuilt while scrolling.
            return view;
        }
    }

}
