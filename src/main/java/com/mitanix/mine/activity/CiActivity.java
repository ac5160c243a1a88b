/*
 * Shows one lyric entry, passed in the launching intent as a MusicUse under the "id" extra, with
 * its text, play count, author, like count and comment count in a list header above a paged
 * comment list. Loading comments, reading like and follow status, liking, following, commenting
 * and sharing each start an asynchronous Retrofit call through MineService, keyed by the entry id
 * ref_id and the type "lyric". The zan and guanzhu flags hold the current like and follow state:
 * getStausInfo seeds them from the server, and the click handlers flip them before sending the
 * matching request. Comment pages are appended to list; posting a comment resets list and page and
 * reloads from the first page.
 */
package com.mitanix.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.Comment;
import com.mitanix.mine.entity.CommentBean;
import com.mitanix.mine.entity.Favour;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ReComment;
import com.mitanix.mine.entity.ReFavour;
import com.mitanix.mine.entity.ReGuanZhu;
import com.mitanix.mine.myadapter.CommentListAdapter;
import com.mitanix.mine.popup.FollowPopup;
import com.mitanix.mine.popup.ReportPopup;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen state is split between values fixed in initView (ref_id, use_id, idol_id, CiInfo) and
 * values changed by click handlers and network callbacks (list, page, zan, guanzhu).
 */
public class CiActivity extends BaseActivity {
    private ImageView ci_back, ci_like, ci_share, ci_report, ci_framer, ci_jia, ci_like_after, ci_shuru_image;
    private TextView ci_zi, ci_playcount, ci_author, ci_like_number, ci_comment_num;
    private EditText ci_shuru_comment;
    private ListView comment_item;
    private CommentListAdapter commentListAdapter;
    private Retrofit retrofit;
    private DisplayImageOptions options;
    private List<Comment.CommentInfo> list;
    /**
     * Index of the last comment page requested, starting at 0; the scroll handler combines it with
     * the page size of 20 to tell whether the last page came back full.
     */
    private int page = 0;
    private MusicUse CiInfo;
    private int ref_id;
    /**
     * Publisher's user id, kept as a string for the PersonCoreActivity extra and parsed back to
     * int for the status and follow requests.
     */
    private String idol_id;
    private int use_id;
    private boolean zan;//判断是否被点赞
    private boolean guanzhu;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.ci_show);
        // Every request in this screen creates its MineService from this instance, so it must
        // exist before initView calls getCommentData and getStausInfo.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        // Caches images both in memory and on disk; used for the publisher image and the like
        // icons.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true).build();

    }

    @Override
    protected void initView() {
        comment_item = (ListView) findViewById(R.id.ci_comment_list);
        // initView requires this extra to be present, because ref_id, idol_id and all the header
        // text in initialized are read from it.
        CiInfo = getIntent().getParcelableExtra("id");
        // Inflated without a parent, so its text views are looked up through view; the activity's
        // findViewById only searches the attached layout.
        View view = LayoutInflater.from(this).inflate(R.layout.ci_header, null);
        ci_back = (ImageView) findViewById(R.id.ci_back);
        ci_jia = (ImageView) findViewById(R.id.ci_jia);
        ci_like = (ImageView) findViewById(R.id.ci_like);
        ci_share = (ImageView) findViewById(R.id.ci_share);
        ci_report = (ImageView) findViewById(R.id.ci_report);
        ci_framer = (ImageView) findViewById(R.id.ci_framer);
        ci_shuru_image = (ImageView) findViewById(R.id.ci_shuru_image);
        ci_zi = (TextView) view.findViewById(R.id.ci_zi);
        ci_playcount = (TextView) view.findViewById(R.id.ci_playcount);
        ci_author = (TextView) view.findViewById(R.id.ci_author);
        ci_like_number = (TextView) view.findViewById(R.id.ci_like_number);
        ci_comment_num = (TextView) view.findViewById(R.id.ci_comment_num);
        ci_shuru_comment = (EditText) findViewById(R.id.ci_shuru_comment);
        ref_id = CiInfo.getId();
        // Logged-in user's id from preferences, sent with the status query.
        use_id = PreferencesUtils.getInt(this, "id");
        //发布人的id
        idol_id = "" + CiInfo.getUser_id();
        //点赞后的图片
        ci_like_after = (ImageView) findViewById(R.id.ci_like_after);
        // Added before any adapter exists; the adapter is only set later, in getCommentData's
        // callback, and older list views reject headers added after setAdapter.
        comment_item.addHeaderView(view);
        // Both requests are asynchronous; their replies arrive later and fill list, zan and
        // guanzhu.
        getCommentData();//获取评论数据
        getStausInfo();
    }

    @Override
    protected void initialized() {
        // Filled only from the passed MusicUse, with no server call, so these counts are the
        // values at the time the screen was opened.
        ci_zi.setText(CiInfo.getContent());
        ci_playcount.setText(CiInfo.getPlay_count() + "次播放");
        ci_author.setText("作者：" + CiInfo.getUser_nick());
        ci_like_number.setText("" + CiInfo.getFavo_count());
        ci_comment_num.setText("评论 " + CiInfo.getComment_count());
        String url = CiInfo.getHead_url();
        ImageLoader.getInstance().displayImage(url, ci_framer, options);

    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void setListener() {

        ci_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点赞
        ci_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips at once, before the reply, so a second tap sends the opposite
                // request; the icons are set from the reply in doZan or cancelZan.
                if (zan) {
                    zan = false;
                    cancelZan();
                } else {
                    zan = true;
                    doZan();
                }
            }
        });
        //设置滚动
        comment_item.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the last row is visible and the previous page was
                // full: with page 0 and 20 comments loaded, 20 == (0+1)*20, so page 1 is
                // requested; if that returns 15, size 35 is not 40 and paging stops.
                if (firstVisibleItem + visibleItemCount == totalItemCount && list != null && list.size() == (page + 1) * 20) {
                    page++;
                    getCommentData();
                }
            }
        });
        //跳转到个人信息界面
        ci_framer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CiActivity.this, PersonCoreActivity.class);
                intent.putExtra("idol_id", idol_id);
                startActivity(intent);
            }
        });
        //点击关注和取消关注
        ci_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same immediate toggle as liking; following and unfollowing both go to doFollow,
                // with flag 1 or 0.
                if (guanzhu) {
                    guanzhu = false;
                    cancelGuanZhu();
                } else {
                    guanzhu = true;
                    doGuanZhu();
                }
            }
        });
        ci_shuru_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the default handling; comments are sent
                // only from the image button.
                return false;
            }
        });
        //发送评论
        ci_shuru_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is not sent, but whitespace-only text is, since only equality with ""
                // is checked.
                if (ci_shuru_comment.getText() != null && !ci_shuru_comment.getText().toString().equals("")) {
                    sendComment();
                }
            }
        });
        //举报
        ci_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReportPopup(mContext, ci_report, new ReportPopup.OnClickEvent() {
                    @Override
                    public void onClick() {

                    }
                });
            }
        });
        //分享   mob SDK
        ci_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(CiActivity.this);
            }
        });


    }

    /**
     * Back is handled the same as the back icon, by finishing the activity.
     */
    @Override
    protected void backEvent() {
        finish();
    }

    /**
     * 获取评论信息
     */
    public void getCommentData() {
        MineService mineService = retrofit.create(MineService.class);
        // Asks for page number page, 20 lyric comments per page, for this entry.
        Call<Comment> call = mineService.getCommentInfo(ref_id, "lyric", page, 20);
        call.enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                // A null body or a not-ok reply leaves list and the adapter unchanged.
                if (response.body() != null && response.body().isOk()) {
                    // list is null on the first load and after sendComment; that case builds a new
                    // adapter and sets it on the list view.
                    if (list == null) {
                        list = response.body().getData();
                        commentListAdapter = new CommentListAdapter(list, CiActivity.this);
                        comment_item.setAdapter(commentListAdapter);
                    }
                    else {
                        // Later pages are appended and the adapter is told to redraw.
                        list.addAll(response.body().getData());
                        commentListAdapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }
    /**
     * Shows a FollowPopup anchored at the follow button with the given message and dismisses it
     * 1500 ms later through a Handler on the current thread's looper.
     */
    private void showPopup(String doWhichThing) {
        final FollowPopup followPopup = new FollowPopup(mContext, ci_jia, doWhichThing);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (followPopup != null) {
                    followPopup.dismiss();
                }
            }
        }, 1500);
    }

    /**
     * 判断关注与点赞状态
     */
    public void getStausInfo() {
        MineService mineService = retrofit.create(MineService.class);
        // Sends the viewer's id, the publisher's id, the entry id and the type in one query that
        // answers both follow and like state.
        Call<Favour> call = mineService.getStausInfo(use_id, Integer.parseInt(idol_id), ref_id, "lyric");
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                Logger.json(new Gson().toJson(response.body()));
                if (response.body() != null && response.body().isOk()) {
                    // Both flags are overwritten from the server, so later taps toggle from the
                    // real state; until this reply arrives both keep their default false.
                    guanzhu = response.body().getData().isFollow();
                    zan = response.body().getData().isFav();
                    // Only the liked case changes the icons; when not liked the layout's own icons
                    // stay.
                    if (zan) {
                        //设置点赞的图标
                        ImageLoader.getInstance().displayImage("drawable://2130903193", ci_like, options);
                        ImageLoader.getInstance().displayImage("drawable://2130903187", ci_like_after, options);
                    }
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /**
     * 点赞
     */
    public void doZan() {
        MineService mineService = retrofit.create(MineService.class);
        // The token from preferences identifies the user; the body names the type "lyric" and the
        // entry id.
        Call<Favour> call = mineService.doLike(new ReFavour(PreferencesUtils.getString(getContext(), "token"), "lyric", ref_id));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                // On an ok reply the liked icon pair is shown, the same drawable ids getStausInfo
                // uses; on a not-ok reply the unliked pair is shown instead. A network failure
                // only logs and leaves the icons as they were.
                if (response.body() != null && response.body().isOk()) {
                    //点赞之后的心变红色提示
                    ImageLoader.getInstance().displayImage("drawable://2130903193", ci_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903187", ci_like_after, options);
                }
                else {
                    ImageLoader.getInstance().displayImage("drawable://2130903192", ci_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903080", ci_like_after, options);
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /**
     * 取消点赞
     */
    public void cancelZan() {
        MineService mineService = retrofit.create(MineService.class);
        Call<Favour> call = mineService.cancelLike(new ReFavour(PreferencesUtils.getString(getContext(), "token"), "lyric", ref_id));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                // Mirror of doZan: success shows the unliked pair, a not-ok reply puts the liked
                // pair back.
                if (response.body() != null && response.body().isOk()) {
                    ImageLoader.getInstance().displayImage("drawable://2130903192", ci_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903080", ci_like_after, options);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130903193", ci_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903187", ci_like_after, options);

                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());

            }
        });
    }

    /**
     * 关注
     */
    public void doGuanZhu() {
        MineService mineService = retrofit.create(MineService.class);
        // Last argument 1 asks to follow; cancelGuanZhu sends 0 to the same endpoint. Only an ok
        // reply gives feedback, through the short popup.
        Call<Favour> call = mineService.doFollow(new ReGuanZhu(PreferencesUtils.getString(getContext(), "token"), Integer.parseInt(idol_id), 1));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() != null && response.body().isOk()) {
                    showPopup("关注成功");
                }

            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /***
     * 取消关注
     */
    public void cancelGuanZhu() {
        MineService mineService = retrofit.create(MineService.class);
        // Flag 0 on the same doFollow call turns following off.
        Call<Favour> call = mineService.doFollow(new ReGuanZhu(PreferencesUtils.getString(getContext(), "token"), Integer.parseInt(idol_id), 0));
        call.enqueue(new Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() != null && response.body().isOk()) {
                    showPopup("取消关注");
                }

            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });

    }
    //发送评论
    public void sendComment(){
        // The text is read at send time and serialized with Gson into a UTF-8 JSON body by hand,
        // while the other requests hand their objects to the converter.
        ReComment reComment = new ReComment(PreferencesUtils.getString(getContext(), "token"), "lyric", ref_id, ci_shuru_comment.getText().toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(reComment));
        retrofit.create(MineService.class).sendComment(body).enqueue(new Callback<CommentBean>() {
            @Override
            public void onResponse(Call<CommentBean> call, Response<CommentBean> response) {
                if (response.body() != null && response.body().isOk()) {
                    // On success the input is cleared and list and page are reset, so
                    // getCommentData takes its list == null branch and rebuilds the adapter from
                    // page 0.
                    ci_shuru_comment.setText("");
                    list = null;
                    page = 0;
                    getCommentData();
                }
            }

            @Override
            public void onFailure(Call<CommentBean> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    // 执行分享操作
    public static void showShare(Context context) {
        // Static and needs only a Context: builds the share content with fixed title, text and
        // links and the app name as site, turns off SSO for authorization, then opens the share
        // UI.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("dddd");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        // url是分享链接
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(context);
    }


}
