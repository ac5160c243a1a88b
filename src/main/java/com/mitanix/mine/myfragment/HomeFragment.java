/*
 * Hosts two child fragments under a title bar and switches between them. The title bar's radio
 * toggles which of two FrameLayouts is visible, and it creates FindFragment or ChannelFragmentTwo
 * the first time each is needed. The search icon shows a toast and opens SearchActivity, and the
 * right icon sends a "music.play" broadcast.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mitanix.mine.MusicPlayListener;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.SearchActivity;
import com.mitanix.mine.common.utils.ToastUtils;

public class HomeFragment extends BaseFragment {
	private TitileBar titleBar;
	private FindFragment findFragment;
	private ChannelFragmentTwo channelFragmentTwo;
	private FrameLayout frameFind;
	private FrameLayout frameChannel;
	private ChannelFragment channelFragment;
	private MusicPlayListener  listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		titleBar = (TitileBar) view.findViewById(R.id.titleBar);
		frameFind = (FrameLayout) view.findViewById(R.id.frame_find);
		frameChannel = (FrameLayout) view.findViewById(R.id.frame_channel);

		// Puts the bar in its radio-selected state, with search, radio and right icon visible and
		// back hidden.
		titleBar.setRadioClicked(true);
		titleBar.setImgSearchVisiable(true);
		titleBar.setImgBackVisiable(false);
		titleBar.setRadioVisiable(true);
		titleBar.setImgRightVisiable(true);

		// Children are added through getChildFragmentManager(), so they live and are shown again
		// with this fragment's view. The null check keeps findFragment from being added twice while
		// this instance lives.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (findFragment == null) {
			findFragment = new FindFragment();
			transaction.add(R.id.frame_find, findFragment).commit();
		}
		initListener();
		return view;
	}
	

	private void initListener() {
		titleBar.setImgSearchClickListener(new TitileBar.MyClickListener() {

			@Override
			public void onClick(boolean isFind) {
				ToastUtils.show(getActivity(), "搜索");
				Intent searchIntent = new Intent(getActivity(),
						SearchActivity.class);
				startActivity(searchIntent);
			}
		});

		titleBar.setRadioClickListener(new TitileBar.MyClickListener() {

			// Switching hides one frame and shows the other instead of replacing fragments, so
			// each child, once added, keeps its view and state. A transaction is committed only
			// when a child is being added for the first time.
			@Override
			public void onClick(boolean isFind) {
				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				
				if (isFind) {
					if (findFragment == null) {
						findFragment = new FindFragment();
						transaction.add(R.id.frame_find, findFragment).commit();
					}
					frameChannel.setVisibility(View.GONE);
					frameFind.setVisibility(View.VISIBLE);
				} else {
					if (channelFragmentTwo == null) {
						channelFragmentTwo = new ChannelFragmentTwo();
						transaction.add(R.id.frame_channel, channelFragmentTwo).commit();
					}
					frameChannel.setVisibility(View.VISIBLE);
					frameFind.setVisibility(View.GONE);
				}
			}
		});
		titleBar.setImgRightClickListener(new TitileBar.MyClickListener() {

			@Override
			public void onClick(boolean isFind) {
				// Sends a broadcast with the action "music.play"; this fragment neither waits for
				// a receiver nor gets a result back.
				Intent intent = new Intent("music.play");
				getActivity().sendBroadcast(intent);

			}
		});
	}

	/**
	 * Required by BaseFragment; this fragment loads nothing lazily.
	 */
	@Override
	protected void lazyLoad() {

	}


}
