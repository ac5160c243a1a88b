/*
 * Shows one category of the user's works in three pages sorted by favo_count, play_count and
 * create_time, with three buttons above the pager acting as tabs. The Intent extra from,
 * defaulting to 1, chooses the title and the fragment class: 2 uses MineWordFragment and any other
 * value uses MineSongFragment. Only 1, 2 and 3 set a title. A button click recolors the buttons
 * and moves the pager, and a swipe calls performClick on the matching button, so both paths share
 * one highlighting routine.
 */
package com.mitanix.mine.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.myadapter.MineWorkPageAdapter;
import com.mitanix.mine.myfragment.MineSongFragment;
import com.mitanix.mine.myfragment.MineWordFragment;

import java.util.ArrayList;

public class MineSongActivity extends BaseActivity implements View.OnClickListener {

    private TitileBar titleBar;
    private Button txtRecommend;
    private Button txtHot;
    private Button txtNew;
    private ViewPager viewPager;
    private MineWorkPageAdapter pageAdapter;
    private ArrayList<Fragment> fragmentList=new ArrayList<>();
    private int from;
    /**
     * Only one of these two triples is created, depending on from; the other stays null.
     */
    private MineSongFragment recommendFragment,hotFragment,newFragment;
    private MineWordFragment recommendWordFragment,hotWordFragment,newWordFragment;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_mineword);
    }

    @Override
    protected void initView() {
        titleBar=(TitileBar) findViewById(R.id.titleBar);
        txtRecommend=(Button)findViewById(R.id.txtRecommend);
        txtHot=(Button)findViewById(R.id.txtHot);
        txtNew=(Button)findViewById(R.id.txtNew);
        viewPager=(ViewPager) findViewById(R.id.viewPager);

        //获取作品类型   1 Mine声，2 Mine词，3 Mine曲
        from=getIntent().getIntExtra("from", 1);
        if(from==1){
            titleBar.setTitle("Mine声");
        }else if(from==2){
            titleBar.setTitle("Mine词");
        }else if(from==3){
            titleBar.setTitle("Mine曲");
        }


        // For example, from 3 takes this branch and builds three MineSongFragment pages, the same
        // class used for from 1.
        if(from!=2){
            recommendFragment=MineSongFragment.newFragment(from,"favo_count");
            hotFragment=MineSongFragment.newFragment(from,"play_count");
            newFragment=MineSongFragment.newFragment(from,"create_time");

            // List order fixes the page indexes: 0 recommend, 1 hot, 2 new. onClick and
            // onPageSelected both rely on this order.
            fragmentList.add(recommendFragment);
            fragmentList.add(hotFragment);
            fragmentList.add(newFragment);
        }else{
            recommendWordFragment=MineWordFragment.newFragment(from,"favo_count");
            hotWordFragment=MineWordFragment.newFragment(from,"play_count");
            newWordFragment=MineWordFragment.newFragment(from,"create_time");

            fragmentList.add(recommendWordFragment);
            fragmentList.add(hotWordFragment);
            fragmentList.add(newWordFragment);
        }


        pageAdapter=new MineWorkPageAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(pageAdapter);
        // A limit of 3 keeps all three pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragmentList.size());

    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {
        txtRecommend.setOnClickListener(this);
        txtHot.setOnClickListener(this);
        txtNew.setOnClickListener(this);

        // Must come after the listeners above are set. It highlights Recommend and shows page 0 at
        // start, and it needs the adapter that initView already set.
        txtRecommend.performClick();

        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe arrives here after the pager has already moved, so the performClick
                // mainly recolors the buttons; its setCurrentItem targets the page that is already
                // selected.
                if(position==0){
                    txtRecommend.performClick();
                }else if(position==1){
                    txtHot.performClick();
                }else if(position==2){
                    txtNew.performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }

    /**
     * Each case paints its own button yellowCol and the other two black, then moves the pager to
     * that button's index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txtRecommend:
                txtRecommend.setTextColor(getResources().getColor(R.color.yellowCol));
                txtHot.setTextColor(getResources().getColor(android.R.color.black));
                txtNew.setTextColor(getResources().getColor(android.R.color.black));
                viewPager.setCurrentItem(0);

                break;

            case R.id.txtHot:
                txtRecommend.setTextColor(getResources().getColor(android.R.color.black));
                txtHot.setTextColor(getResources().getColor(R.color.yellowCol));
                txtNew.setTextColor(getResources().getColor(android.R.color.black));
                viewPager.setCurrentItem(1);
                break;

            case R.id.txtNew:
                txtRecommend.setTextColor(getResources().getColor(android.R.color.black));
                txtHot.setTextColor(getResources().getColor(android.R.color.black));
                txtNew.setTextColor(getResources().getColor(R.color.yellowCol));
                viewPager.setCurrentItem(2);
                break;
        }
    }
}
