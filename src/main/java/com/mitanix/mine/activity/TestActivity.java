/*
 * Shows one DynamicListFragment in a MyViewPager: initView wraps it in a one-element list handed
 * to MineWorkPageAdapter, and the remaining BaseActivity hooks have empty bodies.
 */
package com.mitanix.mine.activity;

import android.support.v4.app.Fragment;

import com.mitanix.mine.MyView.MyViewPager;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.myadapter.MineWorkPageAdapter;
import com.mitanix.mine.myfragment.DynamicListFragment;

import java.util.ArrayList;

public class TestActivity extends BaseActivity {
    private MyViewPager viewPager;
    private DynamicListFragment dynamicListFragment;
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private MineWorkPageAdapter pageAdapter;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void initView() {
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        dynamicListFragment = new DynamicListFragment();
        fragmentList.add(dynamicListFragment);
        // The fragment is added before the adapter is built, so the list the adapter receives
        // already holds that single page.
        pageAdapter = new MineWorkPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pageAdapter);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {

    }
}
