/*
 * Runs a search screen with a fixed cloud of hot tags and a list of past searches. History is kept
 * as a single preference string under "hirstory", with entries joined by "<,>" and the newest
 * first. Submitting with the keyboard's done action prepends the term, saves it, and opens
 * SearchDetialActivity with request code 0. When that activity returns RESULT_OK, the list is
 * rebuilt from the preference. Tapping a tag or a history entry opens the same detail screen with
 * that text as keywords, without recording it.
 */
package com.mitanix.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.MyView.MyListView;
import com.mitanix.mine.MyView.tagview.TagCloudLayout;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.myadapter.HirstoryListAdapter;
import com.mitanix.mine.myadapter.TagBaseAdapter;

import java.util.ArrayList;

/**
 * 搜索界面
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private EditText editInput;
    private MyListView listView;
    private TagCloudLayout tagView;

    /**
     * Filled with nine fixed tags in initView; itemClick indexes into it by position.
     */
    private ArrayList<String> tagList = new ArrayList<>();
    /**
     * Backs listAdapter, so any change must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> hirstoryList = new ArrayList<>();

    private HirstoryListAdapter listAdapter;
    private TagBaseAdapter tagAdapter;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);

        editInput = (EditText) findViewById(R.id.editInput);
        listView = (MyListView) findViewById(R.id.listHoristory);
        tagView = (TagCloudLayout) findViewById(R.id.tagView);

        tagList.add("想你成一片海");
        tagList.add("love");
        tagList.add("门打开");
        tagList.add("张嘉倪");
        tagList.add("初恋");
        tagList.add("angle");
        tagList.add("恋恋不忘");
        tagList.add("听见");
        tagList.add("阿言");

        listAdapter = new HirstoryListAdapter(this, hirstoryList);
        listView.setAdapter(listAdapter);

        tagAdapter = new TagBaseAdapter(this, tagList);
        tagView.setAdapter(tagAdapter);
        // Parses the stored history: "c<,>b<,>a" gives [c, b, a], and a string without the
        // separator becomes one entry. An empty value leaves the list empty and the adapter
        // untouched.
        String hirstory = PreferencesUtils.getString(this,"hirstory");

        if (!TextUtils.isEmpty(hirstory)){
            if (hirstory.contains("<,>")){
                String[] content = hirstory.split("<,>");
                for (int i = 0;i<content.length;i++){
                    hirstoryList.add(content[i]);
                }
            }else{
                hirstoryList.add(hirstory);
            }

            listAdapter.notifyDataSetChanged();
        }


    }

    @Override
    protected void initialized() {
    }

    @Override
    protected void setListener() {
        imgBack.setOnClickListener(this);
        editInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the done action is handled; for any other action the method returns false
                // and the default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returns true, consuming the action, when the input is empty and only the
                    // toast is shown; returns false once a search has been launched.
                    boolean bool = true;
                    String content = editInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)){
                        ToastUtils.showShort(SearchActivity.this,"请输入搜索内容");
                    }else{
                        // 新的搜索词放在历史记录最前面
                        String hirstory = PreferencesUtils.getString(SearchActivity.this,"hirstory");
                        StringBuffer buffer = new StringBuffer(content);
                        // With stored "b<,>a" and new term "c", the result is "c<,>b<,>a". A
                        // repeated term is added again rather than moved.
                        if (!TextUtils.isEmpty(hirstory)){
                            buffer.append("<,>"+hirstory);
                        }

                        PreferencesUtils.putString(SearchActivity.this,"hirstory",buffer.toString());

                        Intent intent = new Intent(SearchActivity.this, SearchDetialActivity.class);
                        intent.putExtra("keywords", content);
                        // Request code 0 matches the check in onActivityResult, which refreshes
                        // the list only when the detail screen returns RESULT_OK.
                        startActivityForResult(intent,0);
                        bool = false;
                    }

                    return bool;
                }
                return false;
            }
        });

        // Tag and history taps start the detail screen without a request code, so they neither
        // write history nor trigger a refresh.
        tagView.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                Intent intent = new Intent(SearchActivity.this, SearchDetialActivity.class);
                intent.putExtra("keywords", tagList.get(position));
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SearchDetialActivity.class);
                intent.putExtra("keywords", hirstoryList.get(position));
                startActivity(intent);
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


    public void getHotData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is cleared before re-parsing so that entries are not doubled. If the stored
        // history is empty, the previous list stays as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 0){
            String hirstory = PreferencesUtils.getString(this,"hirstory");
            if (!TextUtils.isEmpty(hirstory)){
                hirstoryList.clear();
                if (hirstory.contains("<,>")){
                    String[] content = hirstory.split("<,>");
                    for (int i = 0;i<content.length;i++){
                        hirstoryList.add(content[i]);
                    }
                }else{
                    hirstoryList.add(hirstory);
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
