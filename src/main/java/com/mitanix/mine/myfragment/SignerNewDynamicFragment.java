/*
 * Lists dynamic entries in a list view, loaded page by page from getDynamicList. lazyLoad builds
 * the Retrofit service once and loads the current page. After that, a host calls refresh(true) to
 * reload from page 0 or refresh(false) to fetch the next page. refresh and getData use service,
 * which exists only once lazyLoad has run. Each good reply is added to dyInfoList, after clearing
 * it for page 0, and the listener from setCompleteListener is told whenever any response arrives.
 */
package com.mitanix.mine.myfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.WrapContentListView;
import com.mitanix.mine.MyView.WrapContentViewPager;
import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.DynamicBean;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.DynamicListAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignerNewDynamicFragment extends BaseFragment {

	private WrapContentListView listView;
	private DynamicListAdapter listAdapter;
	private ArrayList<MusicUse> dyInfoList = new ArrayList<MusicUse>();
	private WrapContentViewPager viewPager;
	private Retrofit retrofit;
	private MineService service;
	/**
	 * Zero-based page number; a rejected or failed request steps it back by one.
	 */
	private int page = 0;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signerdynamic, null);
		listView = (WrapContentListView) view.findViewById(R.id.listView);
		listAdapter = new DynamicListAdapter(getActivity(), dyInfoList);
		listView.setAdapter(listAdapter);
		return view;
	}
	
	public static SignerNewDynamicFragment newFragment(String userId) {
		SignerNewDynamicFragment fragment = new SignerNewDynamicFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void lazyLoad() {
		// Retrofit and service are made once and kept, so later lazyLoad calls reuse them.
		if (retrofit == null) {
			retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/").
					addConverterFactory(GsonConverterFactory.create()).build();
		}
		if (service == null) {
			service = retrofit.create(MineService.class);
		}
		getData();
	}
	
	public void getData() {
		Call<DynamicBean> dynamicInfoCall = service.getDynamicList(page);
		dynamicInfoCall.enqueue(new Callback<DynamicBean>() {

			@Override
			public void onResponse(Call<DynamicBean> call,
					Response<DynamicBean> response) {
				// Runs before the body is checked, so the host hears of error replies too, though
				// not of calls that end in onFailure.
				if (listener != null) {
					listener.complete();
				}
				if (response.body() != null) {
					if (response.body().isOk()) {
						// Page 0 replaces the list, and later pages are appended.
						if (page == 0) {
							dyInfoList.clear();
						}
						for (MusicUse dy:response.body().getData()) {
							dyInfoList.add(dy);
						}
						// Setting the adapter again makes the list rebind to dyInfoList with the
						// added entries.
						listView.setAdapter(listAdapter);
						if (viewPager != null) {
							viewPager.calculate(1, listView.getRealHeight());
						}
					}else {
						// A rejected page steps page back, so the next refresh(false) asks for the
						// same page again.
						page--;
						ToastUtils.showShort(getActivity(), "访问失败");
					}
				}else {
					page--;
					ToastUtils.showShort(getActivity(), "访问失败");
				}
			}

			@Override
			public void onFailure(Call<DynamicBean> call, Throwable t) {
				page--;
				ToastUtils.showShort(getActivity(), "访问失败");
			}
		});
	}
	
	/**
	 * Passing true restarts at page 0, and false asks for page + 1; both then call getData.
	 */
	public void refresh(boolean isRefresh) {
		if (isRefresh) {
			page = 0;
			getData();
		}else {
			page = page + 1;
			getData();
		}
	}
	
	/**
	 * Host hook, run when a dynamic-list response arrives.
	 */
	public interface RefreshCompleListener {
		void complete();
	}

	private RefreshCompleListener listener;

	public void setCompleteListener(RefreshCompleListener listener) {
		this.listener = listener;
	}

}
