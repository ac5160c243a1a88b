/*
 * Fetches a paged list of channels from a web service and builds one card per channel into a
 * vertical container. Each card gets the channel cover and name, a six-cell top grid, and
 * four-column bottom rows, all filled from the channel's comma-separated sub-category string.
 * onCreateView builds the client, makes the first request and wires pull-to-refresh. A refresh
 * resets the shared page counter to 0, which clears the container; load-more advances it and
 * appends. The view fields are reassigned for every card just before loadView writes through them,
 * so the two must stay paired.
 */
package com.mitanix.mine.myfragment;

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

public class ChannelFragment extends BaseFragment{

    private LinearLayout linearAll;
    private MaterialRefreshLayout refreshLayout;
    private Retrofit retrofit;
    private MineService service;
    private int page;
    private ImageView imgFirst;
    private TextView txtFirst;
    private int bottomRow;
    private int bottomColumn;
    private TextView txt11,txt12,txt13,txt21,txt22,txt23;
    private TextView[] txt;
    private MaterialRefreshLayout materialRefreshLayout;
    int  width;

    private ArrayList<String> bottomList=new ArrayList<>();
    private ArrayList<String> topList=new ArrayList<>();
    private boolean isFirst=true;
    private ArrayList<ChannelBean.ChannelInfo> channelList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Inflated with no parent. Cards are later added to linearAll inside this view.
        View view = inflater.inflate(R.layout.fragment_channel, null);
        refreshLayout = (MaterialRefreshLayout) (view.findViewById(R.id.refresh));
        linearAll = ((LinearLayout) view.findViewById(R.id.linearAll));
        // A new client and service are built each time the view is created. Every later request in
        // this fragment uses this service field.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api2.channelsvc.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
        // The field materialRefreshLayout is still null here, so the callbacks' null check skips
        // stopping the refresh indicators for this first load.
        getData(materialRefreshLayout);
        initListener();
        return view;
    }

    private void initListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Page 0 makes onResponse remove the existing cards, so a refresh replaces the
                // list instead of appending to it.
                page=0;
                getData(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // The page is advanced before the request is made. A failed or not-ok answer
                // steps it back, so the next load-more asks for the same page again.
                page++;
                getData(materialRefreshLayout);
            }
        });

    }

    private void getData(final MaterialRefreshLayout materialRefreshLayout) {
        // The request is asynchronous. Retrofit delivers the callbacks on the Android main thread,
        // which is why they can touch views directly.
        Call<ChannelBean> channelCall = service.getChannelList(page);
        channelCall.enqueue(new Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                // If the fragment has been detached, getActivity() returns null. The callback
                // stops before inflating views or showing toasts with it.
                if (getActivity()==null){
                    return;
                }
                // Both indicators are stopped, because the same callback serves the first load, a
                // refresh and a load-more.
                if (materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                if (response.body()!=null&&response.body().isOk()){
                    // Only page 0 clears the container. Any later page appends its cards below the
                    // ones already shown.
                    if (page==0){
                        linearAll.removeAllViews();
                    }

                    for (int i = 0; i <response.body().getData().size() ; i++) {
                        channelList.add(response.body().getData().get(i));
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_changel, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        // These fields are overwritten for every card, so loadView fills the views
                        // of the card inflated just above.
                        txt11 = ((TextView) view.findViewById(R.id.txt11));
                        txt12 = ((TextView) view.findViewById(R.id.txt12));
                        txt13 = ((TextView) view.findViewById(R.id.txt13));
                        txt21 = ((TextView) view.findViewById(R.id.txt21));
                        txt22 = ((TextView) view.findViewById(R.id.txt22));
                        txt23 = ((TextView) view.findViewById(R.id.txt23));
                        imgFirst = (ImageView) view.findViewById(R.id.imgFirst);
                        txtFirst = ((TextView) view.findViewById(R.id.txtFirst));

                        // Array order sets the top-grid positions: topList index 0 to 2 go to
                        // txt11 to txt13, and 3 to 5 go to txt21 to txt23.
                        txt= new TextView[]{txt11,txt12,txt13,txt21,txt22,txt23};

                        // Local lists that shadow the fields are created fresh per channel, so one
                        // channel's sub-categories never leak into the next card.
                        ArrayList<String> bottomList=new ArrayList<>();
                        ArrayList<String> topList=new ArrayList<>();
                        String subCategory = response.body().getData().get(i).getSub_category();
                        // A channel with an empty or null sub_category gets no card: its view is
                        // inflated but never added. For example, "a,b,c,d,e,f,g,h" gives top
                        // [a..f] and bottom [g,h].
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
                            ChannelBean.ChannelInfo channelInfo = response.body().getData().get(i);
                            loadView(view,topList,bottomList,channelInfo);
                            linearAll.addView(view);
                        }



                    }

                    // An ok answer with an empty data list keeps the current cards and only shows
                    // a short toast.
                    if (response.body().getData().size()==0){
                        ToastUtils.showShort(getActivity(),"暂无数据");
                    }
                }else {
                    // Undoes the increment made by load-more, so page keeps pointing at the last
                    // page that actually loaded.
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
                // Same step back as for a not-ok answer. At page 0 there is nothing to undo.
                if (page>0){
                    page--;
                }
               ToastUtils.showShort(getActivity(),"访问失败");
            }
        });
    }

    /**
     * Needs txt, imgFirst and txtFirst to point at this card's views, and view must be a
     * LinearLayout. topList may hold at most six entries, because txt has exactly six slots;
     * getData guarantees this.
     */
    public void loadView(View view, ArrayList<String> topList, ArrayList<String> bottomList, ChannelBean.ChannelInfo channelInfo){

        // Usable width is the screen width minus 20dp. Each bottom cell takes a quarter of it
        // after 5 px are set aside.
        width = Utils.getScreenWidth(getActivity())-Utils.Dp2Px(getActivity(), 20);

        if (topList!=null){
            for (int i = 0; i <topList.size() ; i++) {
                txt[i].setText(topList.get(i));
            }
        }
        ImageLoader.getInstance().displayImage(channelInfo.getCover_url(),imgFirst);
        txtFirst.setText(channelInfo.getName());

        // Ceiling division by four. For example, 5 bottom entries give 5/4 = 1, and the remainder
        // adds a row, making 2. 8 entries give 2 rows, and 0 entries give none.
        if (bottomList.size()%4==0){
            bottomRow=bottomList.size()/4;
        }else {
            bottomRow=bottomList.size()/4+1;
        }


        for (int i = 0; i <bottomRow ; i++) {

            LinearLayout linear=new LinearLayout(getActivity());
            // The gray row background shows through the 1 px cell margins and draws the grid lines
            // between the white cells.
            linear.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

            for (int j = 0; j <4 ; j++) {
                TextView text =new TextView(getActivity());
                // For example, a width of 1060 px gives (1060-5)/4 = 263 px per cell, plus 1 px
                // margin on each side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width-5)/4, Utils.Dp2Px(getActivity(),40));
                layoutParams.setMargins(1,1,1,1);
                text.setBackgroundColor(getResources().getColor(android.R.color.white));

                text.setLayoutParams(layoutParams);
                text.setGravity(Gravity.CENTER);


                // Cells past the end of the list stay blank, so the last row still has four cells.
                // With 5 entries, row 1 shows index 4 and leaves three cells empty.
                if (bottomList.size()>i*4+j&&bottomList.get(i*4+j)!=null){
                    text.setText(bottomList.get(i*4+j));
                }
                linear.addView(text);

            }
            ((LinearLayout)view).addView(linear);
        }

    }


    /**
     * Loading already starts in onCreateView, so this hook does nothing here.
     */
    @Override
    protected void lazyLoad() {

    }

}
