/*
 * Shows one melody passed in the intent: its cover, play count, author, like count and comment
 * count sit in a list header, with a paged comment list below. Every server call goes through the
 * one Retrofit instance built when the content view loads, with the melody's id as ref_id and the
 * type string "melody". On start it fetches the first comment page and the viewer's follow and
 * like status. That status seeds the guanzhu and zan flags, which the follow and like buttons flip
 * before sending the matching request. Posting a comment clears the list and reloads from page
 * zero.
 */
package com.mitanix.mine.activity;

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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuActivity extends BaseActivity {
    private MusicUse QuInfo;
    private ImageView qu_back;
    private ImageView qu_share;
    private ImageView qu_report;
    private ImageView qu_framer;
    private ImageView qu_zi;
    private ImageView qu_jia;
    private ImageView qu_like;
    private ImageView qu_shuru_image;
    private ImageView qu_like_after;
    private TextView qu_playcount;
    private TextView qu_author;
    private TextView qu_like_number;
    private TextView qu_comment_num;
    private EditText qu_shuru_comment;
    private ListView comment_item;
    /**
     * Null until the first comment page arrives; getCommentData treats null as the signal to build
     * a fresh adapter rather than append.
     */
    private List<Comment.CommentInfo> list;
    private CommentListAdapter commentListAdapter;
    /**
     * Zero-based, 20 comments per page; the scroll listener compares the loaded count with (page +
     * 1) * 20 to tell whether the last page came back full.
     */
    private int page = 0;//评论的分页
    /**
     * Id of the shown melody, sent as the reference id with every comment, like and status
     * request.
     */
    private int ref_id;
    /**
     * Id of the logged-in user read from preferences, used only for the status query.
     */
    private int use_id;
    /**
     * Id of the melody's author, the user that the follow buttons and the avatar link act on.
     */
    private int idol_id;
    /**
     * Follow and like flags start false and are overwritten by getStausInfo; the click handlers
     * flip them before the server answers.
     */
    private boolean guanzhu;
    private boolean zan;
    private Retrofit retrofit;
    private DisplayImageOptions options;//图片加载配置

    @Override
    protected void loadContentView() {
        setContentView(R.layout.qu_show);
        // Built here because initView already issues requests through it, so it has to exist
        // before initView runs.
        retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/").addConverterFactory(GsonConverterFactory.create()).build();
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();

    }

    @Override
    protected void initView() {
        comment_item = (ListView) findViewById(R.id.qu_comment_list);
        // The melody must be present under "id": ref_id and idol_id are read from it a few lines
        // below.
        QuInfo = getIntent().getParcelableExtra("id");
        // The header is inflated without a parent, so its own views are looked up through view and
        // not through the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.qu_header, null);
        qu_back = (ImageView) findViewById(R.id.qu_back);
        qu_jia = (ImageView) findViewById(R.id.qu_jia);
        qu_like = (ImageView) findViewById(R.id.qu_like);
        qu_share = (ImageView) findViewById(R.id.qu_share);
        qu_report = (ImageView) findViewById(R.id.qu_report);
        qu_framer = (ImageView) findViewById(R.id.qu_framer);
        qu_shuru_image = (ImageView) findViewById(R.id.qu_shuru_image);
        qu_zi = (ImageView) view.findViewById(R.id.qu_zi);
        qu_playcount = (TextView) view.findViewById(R.id.qu_playcount);
        qu_author = (TextView) view.findViewById(R.id.qu_author);
        qu_like_number = (TextView) view.findViewById(R.id.qu_like_number);
        qu_comment_num = (TextView) view.findViewById(R.id.qu_comment_num);
        qu_shuru_comment = (EditText) findViewById(R.id.qu_shuru_comment);
        ref_id = QuInfo.getId();
        use_id = PreferencesUtils.getInt(this, "id");
        idol_id = QuInfo.getUser_id();
        qu_like_after = (ImageView) findViewById(R.id.qu_like_after);
        // The header is added while the list has no adapter; the adapter is only set later, in
        // getCommentData's callback.
        comment_item.addHeaderView(view);
        getCommentData();
        getStausInfo();
    }

    @Override
    protected void initialized() {
        // Fills the header from the intent data alone, without any request.
        ImageLoader.getInstance().displayImage(QuInfo.getCover_url(), qu_zi, options);
        qu_playcount.setText(QuInfo.getPlay_count() + "次播放");
        qu_author.setText("作者：" + QuInfo.getUser_nick());
        qu_like_number.setText("" + QuInfo.getFavo_count());
        qu_comment_num.setText("评论 " + QuInfo.getComment_count());
        String url = QuInfo.getHead_url();
        ImageLoader.getInstance().displayImage(url, qu_framer, options);
    }

    @Override
    protected void setListener() {
        qu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        qu_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag flips before the request is sent, so a second tap before the reply
                // sends the opposite request.
                if (zan) {
                    zan = false;
                    cancelZan();

                } else {
                    zan = true;
                    doZan();
                }
            }
        });
        comment_item.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more only at the bottom and only if the last page was full. Example: page
                // 0 returned 20, size 20 == 1 * 20, so page 1 is fetched. While that is pending,
                // size 20 != 40, so repeated scroll events do not fire it twice. If page 1 returns
                // 13, size 33 != 40 stops paging.
                if (firstVisibleItem + visibleItemCount == totalItemCount && list != null && list.size() == (page + 1) * 20) {
                    page++;
                    getCommentData();
                }
            }
        });
        qu_framer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuActivity.this, PersonCoreActivity.class);
                // The author id is passed as a String, not an int.
                intent.putExtra("idol_id", "" + idol_id);
                startActivity(intent);
            }
        });
        qu_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same optimistic toggle as the like button; both requests go through doFollow and
                // differ only in their flag argument.
                if (guanzhu) {
                    guanzhu = false;
                    cancelGuanZhu();

                } else {
                    guanzhu = true;
                    doGuanZhu();
                }
            }
        });
        qu_shuru_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false leaves the keyboard action to its default handling; sending only
                // happens through the image button.
                return false;
            }
        });
        qu_shuru_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is not sent; text made only of spaces still passes this check.
                if (qu_shuru_comment.getText() != null && !qu_shuru_comment.getText().toString().equals("")) {
                    sendComment();
                }


            }
        });
        qu_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CiActivity.showShare(QuActivity.this);
            }
        });
        qu_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup's click callback does nothing here.
                new ReportPopup(mContext, qu_report, new ReportPopup.OnClickEvent() {
                    @Override
                    public void onClick() {

                    }
                });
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

    public void getCommentData() {
        MineService mineService = retrofit.create(MineService.class);
        // Requests comments of type "melody" for this melody, 20 per page, at the current page.
        Call<Comment> call = mineService.getCommentInfo(ref_id, "melody", page, 20);
        call.enqueue(new retrofit2.Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                if (response.body() != null && response.body().isOk()) {
                    // On the first page, or after a reset, the adapter wraps the received list
                    // itself, so later addAll calls show up through notifyDataSetChanged.
                    if (list == null) {
                        list = response.body().getData();
                        commentListAdapter = new CommentListAdapter(list, QuActivity.this);
                        comment_item.setAdapter(commentListAdapter);
                    } else {

                        // Later pages append to the same list object the adapter holds.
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

    /*评论*/
    public void sendComment() {
        // The comment is sent with the stored login token, the type "melody", the melody id and
        // the typed text, serialized to JSON.
        ReComment reComment = new ReComment(PreferencesUtils.getString(getContext(), "token"), "melody", ref_id, qu_shuru_comment.getText().toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(reComment));
        retrofit.create(MineService.class).sendComment(body).enqueue(new retrofit2.Callback<CommentBean>() {
            @Override
            public void onResponse(Call<CommentBean> call, Response<CommentBean> response) {
                if (response.body() != null && response.body().isOk()) {
                    qu_shuru_comment.setText("");
                    // Dropping the list and page makes getCommentData rebuild the adapter from
                    // page 0, so the new comment appears in server order.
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

    private void showPopup(String text) {
        final FollowPopup followPopup = new FollowPopup(mContext, qu_jia, text);
        // Shows the follow message and removes it after 1500 ms.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                if (followPopup != null) {
                    followPopup.dismiss();
                }
            }

        }, 1500);
    }

    /*判断状态和喜欢*/
    public void getStausInfo() {
        MineService mineService = retrofit.create(MineService.class);
        Call<Favour> stausInfo = mineService.getStausInfo(use_id, idol_id, ref_id, "melody");
        stausInfo.enqueue(new retrofit2.Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() != null && response.body().isOk()) {
                    // Seeds the toggle flags with the server's state, so the first tap sends the
                    // right request.
                    guanzhu = response.body().getData().isFollow();
                    zan = response.body().getData().isFav();
                    // Only the liked state redraws the icons; otherwise the layout's default icons
                    // stay.
                    if (zan) {
                        ImageLoader.getInstance().displayImage("drawable://2130903193", qu_like, options);
                        ImageLoader.getInstance().displayImage("drawable://2130903187", qu_like_after, options);
                    }
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /*点赞*/
    public void doZan() {
        MineService mineService = retrofit.create(MineService.class);
        Call<Favour> doLike = mineService.doLike(new ReFavour(PreferencesUtils.getString(getContext(), "token"), "melody", ref_id));
        doLike.enqueue(new retrofit2.Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                // Success shows the liked pair of icons; any other reply shows the unliked pair,
                // the same pair that cancelZan shows on success. A network failure only logs and
                // leaves the icons unchanged.
                if (response.body() != null && response.body().isOk()) {
                    ImageLoader.getInstance().displayImage("drawable://2130903193", qu_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903187", qu_like_after, options);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130903192", qu_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903080", qu_like_after, options);
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /*取消点赞*/
    public void cancelZan() {
        MineService mineService = retrofit.create(MineService.class);
        Call<Favour> cancelLike = mineService.cancelLike(new ReFavour(PreferencesUtils.getString(getContext(), "token"), "melody", ref_id));
        cancelLike.enqueue(new retrofit2.Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                // The mirror of doZan: success shows the unliked pair, a rejected reply restores
                // the liked pair.
                if (response.body() != null && response.body().isOk()) {
                    ImageLoader.getInstance().displayImage("drawable://2130903192", qu_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903080", qu_like_after, options);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130903193", qu_like, options);
                    ImageLoader.getInstance().displayImage("drawable://2130903187", qu_like_after, options);
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /*关注*/
    public void doGuanZhu() {
        MineService mineService = retrofit.create(MineService.class);
        // A flag of 1 asks to follow the author; cancelGuanZhu sends 0 to the same endpoint.
        Call<Favour> doFollow = mineService.doFollow(new ReGuanZhu(PreferencesUtils.getString(getContext(), "token"), idol_id, 1));
        doFollow.enqueue(new retrofit2.Callback<Favour>() {
            @Override
            public void onResponse(Call<Favour> call, Response<Favour> response) {
                if (response.body() != null && response.body().isOk()) {
                    // The message appears only on success; a rejected reply or a failure leaves
                    // guanzhu already flipped.
                    showPopup("关注成功");
                }
            }

            @Override
            public void onFailure(Call<Favour> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    /*取消关注*/
    public void cancelGuanZhu() {
        MineService mineService = retrofit.create(MineService.class);
        // The same doFollow call as following, with a flag of 0 to unfollow.
        Call<Favour> doFollow = mineService.doFollow(new ReGuanZhu(PreferencesUtils.getString(getContext(), "token"), idol_id, 0));
        doFollow.enqueue(new retrofit2.Callback<Favour>() {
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
}
