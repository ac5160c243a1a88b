/*
 * Fills the home tab from three independent Retrofit requests started by getData. Ads become
 * banner pages, the music list becomes the grid adapter, and the album list is stored in the list
 * field and drawn into the six header tiles. The tile click listeners and the grid's item listener
 * read this shared state only when tapped, so a tap that comes before the answers finds an empty
 * list or no adapter. A grid item tap ends in onItemClick, which starts a background download when
 * the mp3 is not on disk yet and opens the player in either case. The banner runs only between
 * onResume and onPause.
 */
package com.mitanix.mine.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.HeaderGridView;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.GeDanActivity;
import com.mitanix.mine.activity.MusicActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.UILoader;
import com.mitanix.mine.entity.Advertisement;
import com.mitanix.mine.entity.Album;
import com.mitanix.mine.entity.MusicList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.myadapter.MusicListAdapter;
import com.mitanix.mine.service.DownloadService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home tab: a banner, six song-menu tiles in the grid header, and a music grid, all filled from
 * three async requests started in onCreateView.
 */
public class FirstFrgment extends Fragment implements ViewPager.OnPageChangeListener,OnPageClickListener,MusicListAdapter.ItemListener{
	/**
	 * Banner inside the grid header. The ad callback fills it, and onResume and onPause start and
	 * stop it.
	 */
	private InfiniteIndicator minfiniteIndicator;
	private ImageLoader myimageLoader;
	private HeaderGridView musiclistview;
	private ImageView singmenu_one, singmenu_two, singmenu_three, singmenu_four,
			singmenu_five, singmenu_six;
	/**
	 * Pages collected from ad responses. The list lives with the fragment instance rather than
	 * with its view, and each successful ad response appends its pages here before the list is
	 * passed to addPages.
	 */
	private List<Page> pageList = new ArrayList<Page>();

	private MusicListAdapter musicListAdapter;
	private Context context;
	/**
	 * Album song menus, matched to the header tiles by index. The album callback replaces this
	 * list rather than filling it in place, and it is empty until then.
	 */
	private List<Album.SongMenu> list = new ArrayList<Album.SongMenu>();
	/**
	 * Tile image options: cached on disk and in memory, and drawn with corners rounded by 6
	 * pixels.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(6)).build();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container's context is kept for the intents, services and adapter that are created
		// later in the callbacks and click handlers.
		context=container.getContext();
		View view = inflater.inflate(R.layout.fragment_index, null);
		// The header (banner and six tiles) is inflated on its own and attached to the grid, so it
		// scrolls with the music items.
		View headerview = inflater.inflate(R.layout.index_header, null);
		musiclistview = (HeaderGridView) view.findViewById(R.id.musiclist);
		musiclistview.addHeaderView(headerview);
		minfiniteIndicator = (InfiniteIndicator) headerview
				.findViewById(R.id.header);
		// UILoader loads the banner page images, and the indicator dots sit centred at the bottom
		// of the banner.
		minfiniteIndicator.setImageLoader(new UILoader());
		minfiniteIndicator
				.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
		minfiniteIndicator.setOnPageChangeListener(this);
		singmenu_one = (ImageView) headerview.findViewById(R.id.singmenu_one);
		singmenu_two = (ImageView) headerview.findViewById(R.id.singmenu_two);
		singmenu_three = (ImageView) headerview
				.findViewById(R.id.singmenu_three);
		singmenu_four = (ImageView) headerview.findViewById(R.id.singmenu_four);
		singmenu_five = (ImageView) headerview.findViewById(R.id.singmenu_five);
		singmenu_six = (ImageView) headerview.findViewById(R.id.singmenu_six);

		// Tile n opens GeDanActivity with list.get(n - 1). The list is read at click time, so it
		// picks up the list assigned by the album callback; before that it is empty and a tap opens
		// nothing.
		singmenu_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.isEmpty()) return;
				Intent intent = new Intent(context, GeDanActivity.class);
				// SongMenu must implement Parcelable for the "id" extra to work.
				intent.putExtra("id", list.get(0));
				context.startActivity(intent);
			}
		});
		singmenu_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.isEmpty()) return;
				Intent intent = new Intent(context, GeDanActivity.class);
				intent.putExtra("id", list.get(1));
				context.startActivity(intent);
			}
		});
		singmenu_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.isEmpty()) return;
				Intent intent = new Intent(context, GeDanActivity.class);
				intent.putExtra("id", list.get(2));
				context.startActivity(intent);
			}
		});
		singmenu_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.isEmpty()) return;
				Intent intent = new Intent(context, GeDanActivity.class);
				intent.putExtra("id", list.get(3));
				context.startActivity(intent);
			}
		});
		singmenu_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.isEmpty()) return;
				Intent intent = new Intent(context, GeDanActivity.class);
				intent.putExtra("id", list.get(4));
				context.startActivity(intent);
			}
		});
		singmenu_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.isEmpty()) return;
				Intent intent = new Intent(context, GeDanActivity.class);
				intent.putExtra("id", list.get(5));
				context.startActivity(intent);
			}
		});
		// The requests run asynchronously. The view is returned before any answers, and list
		// stays empty until the album callback.
		getData();
		return view;
	}

	/**
	 * Builds a new Retrofit client on each call and enqueues the three requests. Each onResponse
	 * checks for a non-null body and isOk before it touches any view, and onFailure only logs the
	 * error.
	 */
	public void getData() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://203.0.113.10:8080/mp/v1/")
				.addConverterFactory(GsonConverterFactory.create()).build();
		MineService service = retrofit.create(MineService.class);
		service.getAdvertisement().enqueue(new Callback<Advertisement>() {
			@Override
			public void onResponse(Call<Advertisement> call, Response<Advertisement> response) {
				if (response.body() != null && response.body().isOk()) {
					// One banner page for each ad, showing its image.
					for (MusicUse ad : response.body().getData()) {
						pageList.add(new Page(ad.getImage_url()));
					}
					minfiniteIndicator.addPages(pageList);
				}
			}

			@Override
			public void onFailure(Call<Advertisement> call, Throwable t) {
				Logger.e(t.getLocalizedMessage());
			}
		});
		Call<MusicList> calllist = service.getMusiclist(0, "create_time", 18, 0,
				0);
		calllist.enqueue(new Callback<MusicList>() {
			@Override
			public void onResponse(Call<MusicList> call,
					Response<MusicList> response) {

				// The body is logged as JSON before the null check, so an empty answer is logged
				// as well.
				Logger.json(new Gson().toJson(response.body()));
				if (response.body() != null && response.body().isOk()) {
					// A new adapter is made on each successful answer and set on the grid.
					// Registering this fragment as its ItemListener routes item taps to
					// onItemClick.
					musicListAdapter = new MusicListAdapter(response
							.body().getData(), ImageLoader.getInstance(),
							context);
					musicListAdapter.setItemListener(FirstFrgment.this);
					musiclistview.setAdapter(musicListAdapter);
				}
			}

			@Override
			public void onFailure(Call<MusicList> call, Throwable t) {
				Logger.e(t.getLocalizedMessage());
			}
		});
		Call<Album> callitems = service.getAlbum(0);
		callitems.enqueue(new Callback<Album>() {

			@Override
			public void onResponse(Call<Album> call, Response<Album> response) {
				if (response.body() != null && response.body().isOk()) {
					// Assigning the new list makes it visible to the tile listeners. Indices 0 to
					// 5 map to tiles one to six, both in the images below and in the click
					// handlers.
					list = response.body().getData();
					myimageLoader = ImageLoader.getInstance();
					myimageLoader.displayImage(list.get(0).getAlbum_pic(),
							singmenu_one, options);
					myimageLoader.displayImage(list.get(1).getAlbum_pic(),
							singmenu_two, options);
					myimageLoader.displayImage(list.get(2).getAlbum_pic(),
							singmenu_three, options);
					myimageLoader.displayImage(list.get(3).getAlbum_pic(),
							singmenu_four, options);
					myimageLoader.displayImage(list.get(4).getAlbum_pic(),
							singmenu_five, options);
					myimageLoader.displayImage(list.get(5).getAlbum_pic(),
							singmenu_six, options);
				}
			}

			@Override
			public void onFailure(Call<Album> call, Throwable t) {
				Logger.e(t.getLocalizedMessage());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting the banner here and stopping it in onPause means it cycles only while the
		// fragment is resumed.
		minfiniteIndicator.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		minfiniteIndicator.stop();
	}

	/**
	 * These page-change callbacks are required by ViewPager.OnPageChangeListener. The banner
	 * reports to them, but they do nothing.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Only logs the position of the tapped page.
	 */
	@Override
	public void onPageClick(int position, Page page) {
		Logger.d("onPageClick  position:" + position);
	}

	@Override
	public void onItemClick(MusicUse musicUse) {
		Logger.d( musicUse.getName()+"   "+musicUse.getPlay_url());
		String mpName= musicUse.getName()+".mp3";
		File file = new File(new FileUtil().musicDir()+File.separator+mpName);
		if(!file.exists()){
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("musicurl", musicUse.getPlay_url());
			intent.putExtra("musicname", mpName);
			context.startService(intent);
		}
		Intent intents = new Intent(context,
				MusicActivity.class);
		intents.putExtra("parcels", musicUse);
		intents.putExtra("type",
				0);
		startActivity(intents);
	}
}
