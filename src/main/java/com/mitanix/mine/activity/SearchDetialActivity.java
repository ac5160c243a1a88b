/*
 * Shows search results for one keyword in five swipeable tabs: a combined tab plus one tab each
 * for songs, lyrics, melodies and users. onCreate reads the keyword from the launching Intent,
 * then builds the tabs and pager, creates the Retrofit service and registers a broadcast receiver.
 * It then requests one page of results. The asynchronous callback appends each category's docs to
 * its own list and refreshes the matching fragment; when type is "all" it also hands all four
 * lists to the combined fragment. Submitting a keyword in the input field saves it to a history
 * preference and opens another instance of this activity for that keyword. A "search.item.click"
 * broadcast moves the pager to the tab index it carries.
 */
package com.mitanix.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.ViewPagerIndicator;
import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.SearchBean;
import com.mitanix.mine.myadapter.MineWorkPageAdapter;
import com.mitanix.mine.myfragment.SearchAllFragment;
import com.mitanix.mine.myfragment.SearchFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchDetialActivity extends FragmentActivity {
    private EditText editInput;
    private ViewPagerIndicator indicator;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private SearchFragment musicFragment;
    private SearchFragment lyricFragment;
    private SearchFragment melodyFragment;
    private SearchFragment userFragment;
    private SearchAllFragment allFragment;
    /**
     * Starting value only; initView replaces it with the Intent extra, which is null if the extra
     * is absent.
     */
    private String keywords = "歌";
    /**
     * Sent as the search type on each request; only the value "all" makes the callback refresh the
     * combined tab.
     */
    private String type = "all";
    /**
     * Sent as the page argument of the request; it starts at 0.
     */
    private int page;
    private int musicPage;
    private int lyricPage;
    private int melodyPage;
    private int userPage;
    private int allPage;
    /**
     * Each count is copied from the category's getNumFound in the response, even when that
     * category's docs list is null.
     */
    private int musicPageCount;
    private int lyricPageCount;
    private int melodyPageCount;
    private int userPageCount;
    private int allPageCount;

    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<MusicUse> musicList = new ArrayList<>();
    private ArrayList<MusicUse> lyricList = new ArrayList<>();
    private ArrayList<MusicUse> melodyList = new ArrayList<>();
    private ArrayList<MusicUse> userList = new ArrayList<>();
    /**
     * Keys 0 to 3 map to the music, lyric, melody and user lists. The values are the same list
     * objects, so later appends to those lists are visible through this map.
     */
    private HashMap<Integer, ArrayList<MusicUse>> hm = new HashMap<>();
    private MineWorkPageAdapter pageAdapter;
    private Retrofit retrofit;
    private MineService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchdet);
        // The result is set before anything else, so a caller that used startActivityForResult
        // receives RESULT_OK whenever this activity finishes.
        setResult(RESULT_OK);
        initView();
        initialized();
        setListener();
    }

    protected void initView() {
        editInput = (EditText) findViewById(R.id.editInput);
        indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        keywords = getIntent().getStringExtra("keywords");
    }

    protected void initialized() {
        // Title order must match the order of fragmentList below: index 0 is the combined tab and
        // index 4 is users. The broadcast position indexes this same order.
        titleList.add("全部");
        titleList.add("歌曲");
        titleList.add("歌词");
        titleList.add("曲子");
        titleList.add("用户");
        allFragment = new SearchAllFragment();
        musicFragment = SearchFragment.newFragment("music");
        lyricFragment = SearchFragment.newFragment("lyric");
        melodyFragment = SearchFragment.newFragment("melody");
        // The user tab is backed by the "idol" category, which matches getIdol in the response.
        userFragment = SearchFragment.newFragment("idol");
        fragmentList.add(allFragment);
        fragmentList.add(musicFragment);
        fragmentList.add(lyricFragment);
        fragmentList.add(melodyFragment);
        fragmentList.add(userFragment);
        indicator.setTabItemTitles(titleList);
        pageAdapter = new MineWorkPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pageAdapter);
        // The offscreen limit equals the fragment count (5), so every page is kept alive. Refresh
        // calls from the callback then reach fragments that are not on screen.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        indicator.setViewPager(viewPager, 0);
        // The client and the service are built lazily, once per activity instance.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8080/mp/v1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        if (service == null) {
            service = retrofit.create(MineService.class);
        }
        registerBrocast();
        getSearchData();

    }


    protected void setListener() {
        editInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action triggers a search; any other editor action falls through
                // and returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //搜索功能
                    String content = editInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShort(SearchDetialActivity.this, "请输入搜索内容");
                        // Returning true consumes the action, so an empty entry only shows the
                        // toast.
                        return true;
                    } else {

                        // newest keyword first, entries separated by "<,>"
                        String hirstory = PreferencesUtils.getString(SearchDetialActivity.this, "hirstory");
                        // With stored history "a<,>b" and the entry "c", the saved value becomes
                        // "c<,>a<,>b"; with no stored history it is just "c".
                        StringBuffer stringBuffer = new StringBuffer(content);
                        if (!TextUtils.isEmpty(hirstory)) {
                            stringBuffer.append("<,>" + hirstory);
                        }
                        PreferencesUtils.putString(SearchDetialActivity.this, "hirstory", stringBuffer.toString());
                        Intent intent = new Intent(SearchDetialActivity.this, SearchDetialActivity.class);
                        intent.putExtra("keywords", content);
                        // Stacks a new instance of this screen for the new keyword instead of
                        // reloading the current one.
                        startActivityForResult(intent, 0);
                    }
                }
                return false;
            }
        });
    }


    public void getSearchData() {
        // Requests 18 items per category for the current keyword, type and page.
        Call<SearchBean> call = service.getSearchData(keywords, type, page, 18);
        call.enqueue(new Callback<SearchBean>() {
            @Override
            public void onResponse(Call<SearchBean> call, Response<SearchBean> response) {
                // A missing body, for example from a non-2xx response, is routed to onFailure
                // wrapped in an HttpException, so it shows the same failure toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Results are used only when the response reports ok and carries data; any other
                // response is dropped without a message.
                if (response.body().isOk() && response.body().getData() != null) {
                    if (response.body().getData().getMusic() != null) {
                        musicPageCount = response.body().getData().getMusic().getNumFound();
                        if (response.body().getData().getMusic().getDocs() != null) {
                            // Items are appended rather than replacing the list, so results build
                            // up across calls in this instance.
                            for (MusicUse musicUse : response.body().getData().getMusic().getDocs()) {
                                musicList.add(musicUse);
                            }
                            musicFragment.refesh(musicList);
                        }

                    }

                    if (response.body().getData().getLyric() != null) {
                        lyricPageCount = response.body().getData().getLyric().getNumFound();
                        if (response.body().getData().getLyric().getDocs() != null) {

                            for (MusicUse musicUse : response.body().getData().getLyric().getDocs()) {
                                lyricList.add(musicUse);
                            }
                            lyricFragment.refesh(lyricList);
                        }
                    }
                    if (response.body().getData().getMelody() != null) {
                        melodyPageCount = response.body().getData().getMelody().getNumFound();
                        if (response.body().getData().getMelody().getDocs() != null) {

                            for (MusicUse musicUse : response.body().getData().getMelody().getDocs()) {
                                melodyList.add(musicUse);
                            }
                            melodyFragment.refesh(melodyList);
                        }

                    }
                    if (response.body().getData().getIdol() != null) {
                        userPageCount = response.body().getData().getIdol().getNumFound();
                        if (response.body().getData().getIdol().getDocs() != null) {

                            for (MusicUse musicUse : response.body().getData().getIdol().getDocs()) {
                                userList.add(musicUse);
                            }
                            userFragment.refesh(userList);
                        }
                    }

                    // The combined fragment receives the four lists only after every category
                    // fragment has been refreshed.
                    if (TextUtils.equals("all", type)) {
                        hm.put(0, musicList);
                        hm.put(1, lyricList);
                        hm.put(2, melodyList);
                        hm.put(3, userList);
                        allFragment.refresh(hm);
                    }
                }


            }

            @Override
            public void onFailure(Call<SearchBean> call, Throwable t) {
                ToastUtils.showShort(SearchDetialActivity.this, "搜索失败");
            }
        });
    }


    /**
     * Inner class so the receiver can drive this activity's viewPager directly.
     */
    public class MyBrocast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("search.item.click", intent.getAction())) {
                // If the extra is missing, position defaults to 1, which is the song tab.
                viewPager.setCurrentItem(intent.getIntExtra("position", 1));
            }
        }
    }

    public void registerBrocast() {
        IntentFilter intentFilter = new IntentFilter("search.item.click");
        // The receiver is kept in a field so that unRegister can pass the same instance to
        // unregisterReceiver.
        myBrocast = new MyBrocast();
        registerReceiver(myBrocast, intentFilter);
    }

    public void unRegister() {
        unregisterReceiver(myBrocast);
    }

    private MyBrocast myBrocast;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made during onCreate, so the receiver does not
        // outlive the activity.
        unRegister();
    }
}
