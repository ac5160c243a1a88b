/*
 * Loads the same paged channel list as ChannelFragment, with the same refresh, load-more and
 * page-step-back rules, but builds each card's top area in code. That area is a left block with an
 * icon and the channel name, next to two rows of three cells. getData inflates a card and stores
 * its three top containers in fields; loadView then fills those containers and appends four-column
 * bottom rows. Every filled sub-category cell, top or bottom, opens SongListActivity with the
 * cell's text under the extra "type". The cell's list index is stored as its view tag.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.SongListActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.ChannelBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChannelFragmentTwo extends BaseFragment{

    private LinearLayout linearAll;
    private MaterialRefreshLayout refreshLayout;
    private Retrofit retrofit;
    private MineService service;
    private int page;
    private ImageView imgFirst;
    private TextView txtFirst;
    private int bottomRow;
    private int bottomColumn;
    private LinearLayout linearTopLeft,linearTopRightOne,linearTopRightTwo;
    private MaterialRefreshLayout materialRefreshLayout;
    int  width;

    private ArrayList<String> bottomList=new ArrayList<>();
    private ArrayList<String> topList=new ArrayList<>();
    private boolean isFirst=true;
    private ArrayList<ChannelBean.ChannelInfo> channelList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment_channel, null);
        refreshLayout = (MaterialRefreshLayout) (view.findViewById(R.id.refresh));
        linearAll = ((LinearLayout) view.findViewById(R.id.linearAll));
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api2.channelsvc.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);

        // materialRefreshLayout is still null here, so this first load skips stopping the refresh
        // indicators in the callbacks.
        getData(materialRefreshLayout);
        initListener();
        return view;
    }

    private void initListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 0 makes the response handler clear the existing cards before
                // adding new ones.
                page=0;
                getData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Advanced before the request. A failed or not-ok answer steps it back, so the
                // same page is asked for again on the next load-more.
                page++;
                getData(materialRefreshLayout);
            }
        });

    }

    private void getData(final MaterialRefreshLayout materialRefreshLayout) {

        // Computed before the request because getData sizes the left block with it. loadView
        // recomputes the same value.
        width = Utils.getScreenWidth(getActivity())-Utils.Dp2Px(getActivity(), 20);

        Call<ChannelBean> channelCall = service.getChannelList(page);
        channelCall.enqueue(new Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                // A detached fragment has no activity to inflate views or show toasts with, so the
                // callback ends here.
                if (getActivity()==null){
                    return;
                }
                if (materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }

                if (response.body()!=null&&response.body().isOk()){
                    // Only a page-0 answer clears the container. Later pages append below the
                    // existing cards.
                    if (page==0){
                        linearAll.removeAllViews();
                    }

                    for (int i = 0; i <response.body().getData().size() ; i++) {
                        channelList.add(response.body().getData().get(i));
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_changelone, null);
                        // These fields are overwritten per card. loadView adds its cells into
                        // them, so it must run before the next card is inflated.
                        linearTopLeft = ((LinearLayout) view.findViewById(R.id.linearTopLeft));
                        linearTopRightOne = ((LinearLayout) view.findViewById(R.id.linearRightOne));
                        linearTopRightTwo = ((LinearLayout) view.findViewById(R.id.linearRightTwo));

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // A 20 px bottom margin separates consecutive cards inside linearAll.
                        layoutParams.setMargins(0,0,0,20);
                        view.setLayoutParams(layoutParams);

                        // The left block is a quarter of the usable width, the same width as each
                        // grid cell, with a fixed 81dp height.
                        LinearLayout.LayoutParams topLeftLayoutParams = new LinearLayout.LayoutParams((width - 5) / 4, Utils.Dp2Px(getActivity(), 81));
                        topLeftLayoutParams.setMargins(1,1,1,1);
                        linearTopLeft.setLayoutParams(topLeftLayoutParams);

                        // Fresh local lists per channel shadow the fields. The click listeners
                        // built in loadView read these lists, so each card keeps its own entries.
                        ArrayList<String> bottomList=new ArrayList<>();
                        ArrayList<String> topList=new ArrayList<>();
                        String subCategory = response.body().getData().get(i).getSub_category();
                        // A channel without sub-categories produces no card at all. Its inflated
                        // view is dropped.
                        if (!TextUtils.isEmpty(subCategory)){
                            // the first six sub categories fill the top grid, the rest the bottom rows
                            String[] all = subCategory.split(",");
                            for (int j = 0; j <all.length ; j++) {

                                if (j<6){
                                    topList.add(all[j]);
                                }else if (j>=6){
                                    bottomList.add(all[j]);
                                }
                            }
                            addTopView();
                            ChannelBean.ChannelInfo channelInfo = response.body().getData().get(i);
                            loadView(view,topList,bottomList,channelInfo);
                            linearAll.addView(view);
                        }
                    }

                    if (response.body().getData().size()==0){
                        ToastUtils.showShort(getActivity(),"暂无数据");
                    }
                }else {
                    // Undoes the load-more increment after a not-ok answer, so page stays on the
                    // last page that loaded.
                    if (page>0){
                        page--;
                    }
                    ToastUtils.showShort(getActivity(),"暂无数据");
                }
            }

            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {
                if (getActivity()==null){
                    return;
                }
                if (materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                // Same step back after a network failure. At page 0 there is nothing to undo.
                if (page>0){
                    page--;
                }
                ToastUtils.showShort(getActivity(),"访问失败");
            }
        });
    }

    private void addTopView() {

    }

    /**
     * Requires linearTopLeft, linearTopRightOne and linearTopRightTwo to hold this card's
     * containers, and view to be a LinearLayout. The left block gets the icon and name, the two
     * top rows take topList indices 0 to 2 and 3 to 5, and the rest of the sub-categories become
     * bottom rows.
     */
    public void loadView(View view, ArrayList<String> topList, ArrayList<String> bottomList, final ChannelBean.ChannelInfo channelInfo){

        width = Utils.getScreenWidth(getActivity())-Utils.Dp2Px(getActivity(), 20);

        // A new icon view is created per card with a bundled image. It is later handed to
        // ImageLoader together with the channel's cover URL.
        imgFirst = new ImageView(getActivity());
        imgFirst.setImageResource(R.mipmap.channel_lauguage);
        imgFirst.setLayoutParams(new LinearLayout.LayoutParams(Utils.Dp2Px(getActivity(),30),Utils.Dp2Px(getActivity(),30)));

        txtFirst = new TextView(getActivity());
        // Placeholder text that is replaced by the channel name near the end of this method.
        txtFirst.setText("one");
        txtFirst.setLayoutParams(new LinearLayout.LayoutParams((width - 5) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtFirst.setGravity(Gravity.CENTER_HORIZONTAL);

        linearTopLeft.addView(imgFirst);
        linearTopLeft.addView(txtFirst);


        // Always adds three cells. Positions without an entry stay blank and get no click
        // listener.
        for (int i = 0; i <3 ; i++) {
            final TextView txt =new TextView(getActivity());
            txt.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width - 5) / 4, Utils.Dp2Px(getActivity(), 40));

            layoutParams.setMargins(1,1,1,1);
            if (topList!=null&&topList.size()>i&&topList.get(i)!=null){
                txt.setText(topList.get(i));
                // The tag holds the list index, and the listener uses it to read the sub-category
                // from topList. That text becomes the "type" extra for SongListActivity.
                txt.setTag(i);
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SongListActivity.class);
                        intent.putExtra("type",topList.get(((int)view.getTag())));
                        startActivity(intent);
                    }
                });
            }
            txt.setBackgroundColor(getResources().getColor(android.R.color.white));

            txt.setLayoutParams(layoutParams);
            linearTopRightOne.addView(txt);
        }

        // The second row covers topList indices 3 to 5. For example, with 4 entries only its first
        // cell shows text, topList[3], and the other two stay blank.
        for (int i = 0; i <3 ; i++) {
            final TextView txt =new TextView(getActivity());
            txt.setGravity(Gravity.CENTER);
            txt.setBackgroundColor(getResources().getColor(android.R.color.white));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width - 5) / 4, Utils.Dp2Px(getActivity(), 40));
            layoutParams.setMargins(1,1,1,1);
            if (topList!=null&&topList.size()>i+3&&topList.get(i+3)!=null){
                txt.setText(topList.get(i+3));
                txt.setTag(i+3);
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SongListActivity.class);
                        intent.putExtra("type",topList.get(((int)view.getTag())));
                        startActivity(intent);
                    }
                });
            }

            txt.setLayoutParams(layoutParams);

            linearTopRightTwo.addView(txt);
        }

        ImageLoader.getInstance().displayImage(channelInfo.getCover_url(),imgFirst);
        txtFirst.setText(channelInfo.getName());

        // Ceiling division by four. For example, 6 bottom entries give 6/4 = 1 plus 1 for the
        // remainder, so 2 rows.
        if (bottomList.size()%4==0){
            bottomRow=bottomList.size()/4;
        }else {
            bottomRow=bottomList.size()/4+1;
        }


        for (int i = 0; i <bottomRow ; i++) {

            LinearLayout linear=new LinearLayout(getActivity());
            linear.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

            for (int j = 0; j <4 ; j++) {
                TextView text =new TextView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width-5)/4, Utils.Dp2Px(getActivity(),40));
                layoutParams.setMargins(1,1,1,1);
                text.setBackgroundColor(getResources().getColor(android.R.color.white));

                text.setLayoutParams(layoutParams);
                text.setGravity(Gravity.CENTER);


                // The flat index is i*4+j. With 6 entries, the second row holds indices 4 and 5,
                // and indices 6 and 7 stay blank with no listener.
                if (bottomList.size()>i*4+j&&bottomList.get(i*4+j)!=null){
                    text.setText(bottomList.get(i*4+j));
                    text.setTag(i*4+j);
                    // The listener looks up bottomList by the stored tag, so the tap sends the
                    // text shown in that cell as "type".
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), SongListActivity.class);
                            intent.putExtra("type",bottomList.get(((int)view.getTag())));
                            startActivity(intent);
                        }
                    });
                }
                linear.addView(text);

            }
            ((LinearLayout)view).addView(linear);
        }

    }


    /**
     * Loading starts in onCreateView instead, so this hook has nothing to do.
     */
    @Override
    protected void lazyLoad() {

    }

}
