/*
 * Shows one singer's works of one kind in a grid, loaded 18 at a time from idolWorks. The kind
 * arrives as from through the arguments, which also carry userId. onCreateView and change both
 * turn from into the type string that getData sends. A host drives refresh and paging through
 * change, and the listener from setCompleteListener hears when a request ends with a usable reply
 * or a failure. Tapping a cell opens SongDetActivity with that item.
 */
package com.mitanix.mine.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mitanix.mine.BaseApplication;
import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.WrapContentViewPager;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.SongDetActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.myadapter.MineGridAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SingerWorkFragment extends BaseFragment {

	private GridView gridView;
	private List<MusicUse> musicList = new ArrayList<MusicUse>();
	private MineGridAdapter gridAdapter;
	private Retrofit retrofit;
	private MineService service;
	private WrapContentViewPager viewPager; 
	private String userId;
	/**
	 * Each instance's own kind, from its arguments; change sets it anew.
	 */
	public int from;
	/**
	 * Server kind name: from 1 maps to music, 2 to lyric and 3 to melody, and any other from
	 * leaves type as it was.
	 */
	private String type;
	/**
	 * Zero-based page number; onFailure steps it back by one.
	 */
	private int page = 0;
	
	public static SingerWorkFragment newFragment(int from, String userId) {
		SingerWorkFragment fragment = new SingerWorkFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putInt("from", from);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public static SingerWorkFragment newFragment(int from, String userId, WrapContentViewPager viewPager) {
		SingerWorkFragment fragment = new SingerWorkFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putInt("from", from);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Reads from and userId as soon as arguments are set, before any view exists, so
		// onCreateView can already use from; both factories put both keys in the bundle.
		from = args.getInt("from");
		userId = args.getString("userId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_singerwork, null);
		gridView = (GridView) view.findViewById(R.id.gridView);
	    gridAdapter = new MineGridAdapter(getActivity(), musicList, from);
		gridView.setAdapter(gridAdapter);
		// For example, a fragment made with from 3 sends type melody and shows its items with the
		// adapter told from 3.
		if (from == 1) {
			type = "music";
		}else if (from == 3) {
			type = "melody";
		}else if (from == 2) {
			type = "lyric";
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), SongDetActivity.class);
				intent.putExtra("geInfo", musicList.get(position));
				intent.putExtra("isPlayNow", true);
				intent.putExtra("type", type);
				// Lyric items only get the isFromCI flag. The other kinds replace the static
				// BaseApplication.geInfoList with a list that holds just the tapped item.
				if (TextUtils.equals(type, "lyric")) {
					intent.putExtra("isFromCI", true);
				}else {
					ArrayList<MusicUse> list = new ArrayList<MusicUse>();
					list.add(musicList.get(position));
					BaseApplication.geInfoList = list;
				}
				startActivity(intent);
			}
			
		});
		return view;
	}

	@Override
	protected void lazyLoad() {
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
		// Requests 18 items of the current type for userId. An answer for a type that change has
		// since replaced is dropped, since it holds no list of the new type.
		final String askedType = type;
		Call<ResultWorks> workCall = service.idolWorks(page, 18, userId, type);
		workCall.enqueue(new Callback<ResultWorks>() {

			@Override
			public void onResponse(Call<ResultWorks> call,
					Response<ResultWorks> response) {
				// This early return also skips the listener, so the host is not told about an
				// answer that is dropped here.
				if (getActivity() == null || !TextUtils.equals(askedType, type)) {
					return;
				}
				if (response.body() != null && response.body().isOk()) {
					if (listener != null) {
						listener.complete();
					}
					if (page == 0) {
						musicList.clear();
					}
					// Only the part of the result that matches from is read; for example, from 2
					// appends getLyric().
					if (from == 1) {
						for (int i = 0; i < response.body().getData().getMusic().size(); i++) {
							musicList.add(response.body().getData().getMusic().get(i));
						}
					}

					if (from == 2) {
						for (int i = 0; i < response.body().getData().getLyric().size(); i++) {
							musicList.add(response.body().getData().getLyric().get(i));
						}
					}

					if (from == 3) {
						for (int i = 0; i < response.body().getData().getMelody().size(); i++) {
							musicList.add(response.body().getData().getMelody().get(i));
						}
					}

					// When the list is still empty after the reply, a short toast is shown and the
					// adapter update is skipped.
					if (musicList.size() == 0) {
						ToastUtils.showShort(getActivity(), "暂无数据");
					}else {
						gridAdapter.notifyDataSetChanged();
					}
				
				}else {
					// A body that is missing or not ok goes through onFailure with a null
					// throwable, which steps page back and tells the listener.
					onFailure(call, null);
				}
			}

			@Override
			public void onFailure(Call<ResultWorks> call, Throwable t) {
				// Undoing the page step means the next load-more asks for the same page again.
				page--;
				if (listener != null) {
					listener.complete();
				}
			}
		});
	}

	/**
	 * 更改Fragment内容的数据
	 * @param from 音乐、歌词、曲谱
	 */
	public void change(int from, boolean isRefresh) {
		this.from = from;
		// Only a refresh clears the list; a load-more appends the next page to it.
		if (isRefresh) {
			musicList.clear();
		}
		// Notifying now shows the cleared grid at once, before the new reply arrives.
		gridAdapter.notifyDataSetChanged();
		if (from == 1) {
			type = "music";
		}else if (from == 3) {
			type = "melody";
		}else if (from == 2) {
			type = "lyric";
		}
		// For example, change(2, true) sets type to lyric and page to 0, and a reply still pending
		// for the old type is then ignored.
		if (isRefresh) {
			page = 0;
		}else {
			page = page + 1; 
		}
		getData();
		
	}
	
	/**
	 * Host hook, told when a works request succeeds or fails.
	 */
	public interface RefreshCompleteListener {
		void complete();
	}

	private RefreshCompleteListener  listener;

	public void setCompleteListener(RefreshCompleteListener listener) {
		this.listener = listener;
	}
}
