/*
 * Shows a singer list from the hot-singer endpoint in three parts: the first entry as a header
 * image and name, entries 1 to 8 in one grid, and the rest in a second grid. Pull-to-refresh and
 * load-more change page and call getData. Its callback replaces or extends signerList, then
 * getInfo splits that list into the two grid lists. The callback writes to the views and adapters
 * made in onCreateView. Tapping the header or a grid cell opens SignerActivity with that MusicUse.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.MyGridViewTwo;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.RecommendActivity;
import com.mitanix.mine.activity.SignerActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.IdolList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.SignerGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignerFragment extends  BaseFragment   {
	
	private MyGridViewTwo gridViewTwo,gridViewThree;
	/**
	 * Every singer loaded so far across pages, in server order; getInfo rebuilds both grid lists
	 * from it.
	 */
	private  ArrayList<MusicUse> signerList=new ArrayList<>();
	/**
	 * Holds signerList positions 1 to 8, and gridViewTwo clicks index straight into it, so it must
	 * match what that grid shows.
	 */
	private ArrayList<MusicUse> signerTwoList=new ArrayList<>();
	/**
	 * Holds signerList position 9 onward, indexed the same way by gridViewThree clicks.
	 */
	private ArrayList<MusicUse> signerThreeList=new ArrayList<>();
	private SignerGridAdapter gridTwoAdapter;
	private SignerGridAdapter gridThreeAdapter;
	private RelativeLayout relativeOne;
	private TitileBar titleBar;
	private MaterialRefreshLayout materialRefreshLayout;
	private MaterialRefreshLayout refreshLayout;
	private ImageView imgOne;
	private TextView txtOne;
	/**
	 * Server page number starting at 1: refresh sets it back to 1 and load-more adds one.
	 */
	private int page = 1;

	/**
	 * Built when the fragment object is constructed, so service exists before lazyLoad or any
	 * refresh calls getData.
	 */
	private Retrofit retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/").
			addConverterFactory(GsonConverterFactory.create()).build();
	private MineService service = retrofit.create(MineService.class);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_signer, null);
		
		titleBar=(TitileBar)view.findViewById(R.id.titleBar);
		refreshLayout=(MaterialRefreshLayout)view.findViewById(R.id.refresh);
		imgOne=(ImageView)view.findViewById(R.id.imgTypeOne);
		txtOne=(TextView)view.findViewById(R.id.txtTypeOne);
		relativeOne=(RelativeLayout)view.findViewById(R.id.relativeOne);
		gridViewTwo=(MyGridViewTwo)view.findViewById(R.id.gridViewTwo);
		gridViewThree=(MyGridViewTwo)view.findViewById(R.id.gridViewThree);
		
		titleBar.setTitle("歌手");
		titleBar.setImgBackVisiable(false);
		// getInfo clears and refills these two lists rather than replacing them, so the same list
		// objects stay bound to their adapters.
		gridTwoAdapter=new SignerGridAdapter(getActivity(), signerTwoList, 1);
		gridViewTwo.setAdapter(gridTwoAdapter);
		gridThreeAdapter=new SignerGridAdapter(getActivity(), signerThreeList, 2);
		gridViewThree.setAdapter(gridThreeAdapter);
		refreshListener();
		return view;
	};
	
	
	
	/**
	 * 设置下拉刷新及点击监听
	 */
	private void refreshListener() {
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			
			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				// Restarting at page 1 makes the success branch of getData clear signerList before
				// adding the new reply.
				page = 1;
				getData(materialRefreshLayout);
			}
			
			
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
				// Load-more asks for the next page; both callbacks step page back by one if that
				// page does not arrive.
				page = page + 1;
				getData(materialRefreshLayout);
			}
		});
		
		gridViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SignerActivity.class);
				intent.putExtra("musicUse", signerTwoList.get(position));
				startActivity(intent);
			}
		});
		
		gridViewThree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent threeIntent = new Intent(getActivity(), SignerActivity.class);
				threeIntent.putExtra("musicUse", signerThreeList.get(position));
				startActivity(threeIntent);
			}
		});
		
		titleBar.setImgRightClickListener(new TitileBar.MyClickListener() {
			
			@Override
			public void onClick(boolean isFind) {
				Intent intent = new Intent(getActivity(), RecommendActivity.class);
				startActivity(intent);
			}
		});

		
		relativeOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The header does nothing until a reply has put at least one singer in the list.
				if (signerList.isEmpty()) {
					return;
				}
				Intent intent = new Intent(getActivity(), SignerActivity.class);
				intent.putExtra("musicUse", signerList.get(0));
				startActivityForResult(intent, 0);
			}
		});
		
		
		
		titleBar.setImgRightVisiable(true);
		titleBar.setImgRightClickListener(new TitileBar.MyClickListener() {
			
			@Override
			public void onClick(boolean isFind) {
				Intent intent = new Intent("music.play");
				getActivity().sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Splits signerList by position into header, gridViewTwo and gridViewThree, clearing both grid
	 * lists first. With an empty signerList both grids end up empty and the header keeps what it
	 * showed before.
	 */
	public void getInfo() {
		signerTwoList.clear();
		signerThreeList.clear();
		if (signerList.size() > 0) {
			if (signerList.size() > 1) {
				int count;
				// With 9 or more singers, grid two stops at index 8 and the rest go to grid three;
				// for example, 12 singers give 8 in grid two (indices 1 to 8) and 3 in grid three
				// (9 to 11).
				if(signerList.size() >= 9) {
					count = 9;
					for (int i = 9; i < signerList.size(); i++) {
						signerThreeList.add(signerList.get(i));
					}
				}else {
					// With fewer than 9 singers, for example 5, grid two gets indices 1 to 4 and
					// grid three stays empty.
					count = signerList.size();
				}
				for(int i = 1; i < count; i++) {
					signerTwoList.add(signerList.get(i));
				}
			}
			// Index 0 is always the header singer, so with only one singer both grids stay empty.
			ImageLoader.getInstance().displayImage(signerList.get(0).getHead_url(), imgOne);
			txtOne.setText(signerList.get(0).getNick());
		}
	}
	
	@Override
	protected void lazyLoad() {
		getData(materialRefreshLayout);
	}
	
	private void getData(final MaterialRefreshLayout materialRefreshLayout) {
		// Asks for 18 singers per page, so each load-more can add up to 18 entries to signerList.
		Call<IdolList> signerCall = service.getHotSignerList(page, 18, 0);
		signerCall.enqueue(new Callback<IdolList>() {

			@Override
			public void onResponse(Call<IdolList> call, Response<IdolList> response) {
				Log.e("response.tostirng", response.toString());
				// Both finish calls are made because the same layout may be in refresh or
				// load-more state, and the layout may be null when called from lazyLoad.
				if (materialRefreshLayout != null) {
					materialRefreshLayout.finishRefresh();
					materialRefreshLayout.finishRefreshLoadMore();
				}
				if (response.body() != null && response.body().isOk()) {
					// A page-1 reply replaces the list, and later pages are appended to it. After
					// page 2 arrives, its entries sit at index 18 onward and all land in grid
					// three.
					if (page == 1) {
						signerList.clear();
					}
					List<MusicUse> idolList = response.body().getData();
					for (MusicUse idol:idolList) {
						signerList.add(idol);
					}
					// Rebuilds both grid lists from the whole signerList before the adapters are
					// told to redraw.
					getInfo();
					gridTwoAdapter.notifyDataSetChanged();
					gridThreeAdapter.notifyDataSetChanged();
				} else if (page > 1) {
					// A load-more that got no page steps back, so the next one asks for it again.
					page--;
				}
			}

			@Override
			public void onFailure(Call<IdolList> call, Throwable t) {
				Logger.e(t.getLocalizedMessage());
				if (materialRefreshLayout != null) {
					materialRefreshLayout.finishRefresh();
					materialRefreshLayout.finishRefreshLoadMore();
				}
				// A failed load-more steps back the same way as a rejected reply, so the next
				// load-more asks for that page again.
				if (page > 1) {
					page--;
				}
				// The fragment may be detached by the time the call fails, and then no toast is
				// shown.
				if (getActivity() == null) {
					return;
				}
				ToastUtils.show(getActivity(), "访问失败", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
