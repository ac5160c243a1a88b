/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, so Retrofit generates the
 * implementation. Each method maps its arguments onto query-string parameters or onto a body
 * serialized by the configured converter, and parses the response into the named entity type. List
 * endpoints take page and rows for paging. Calls that act for a user pass the token either as a
 * token query parameter or inside a body object. Several methods return the same small result
 * types (ResultUse, Favour, MusicList), so callers reuse one parsing path across different
 * endpoints.
 */
package com.mitanix.mine;

import com.mitanix.mine.entity.ActivityBean;
import com.mitanix.mine.entity.AddBean;
import com.mitanix.mine.entity.Advertisement;
import com.mitanix.mine.entity.Album;
import com.mitanix.mine.entity.ChannelBean;
import com.mitanix.mine.entity.ChannelSongBean;
import com.mitanix.mine.entity.Comment;
import com.mitanix.mine.entity.CommentBean;
import com.mitanix.mine.entity.DynamicBean;
import com.mitanix.mine.entity.Favour;
import com.mitanix.mine.entity.GeDan;
import com.mitanix.mine.entity.IdolList;
import com.mitanix.mine.entity.MusicList;
import com.mitanix.mine.entity.MusicWorkDetail;
import com.mitanix.mine.entity.MyFavoBean;
import com.mitanix.mine.entity.ReFavour;
import com.mitanix.mine.entity.ReGuanZhu;
import com.mitanix.mine.entity.ResultIdol;
import com.mitanix.mine.entity.ResultInfo;
import com.mitanix.mine.entity.ResultLogin;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.ResultWorks;
import com.mitanix.mine.entity.SearchBean;
import com.mitanix.mine.entity.Signer;
import com.mitanix.mine.entity.UpLoadBean;
import com.mitanix.mine.entity.UserFeedBack;
import com.mitanix.mine.entity.UserLogin;
import com.mitanix.mine.entity.UserLogout;
import com.mitanix.mine.entity.UserModifyInfo;
import com.mitanix.mine.entity.UserModifyPsswd;
import com.mitanix.mine.entity.UserRegister;
import com.mitanix.mine.entity.WrodList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit API. Paths without a leading slash resolve against the base URL, and every call is a
 * Call that the caller must execute or enqueue. Some endpoints back more than one method with
 * different result types: lyric/list, fav/list and idol/recommend/list. modifyInfo has three
 * overloads, all for member/update: the query-string one at the host root, the two body forms
 * under the base URL.
 */
public interface MineService {
    //首页轮播图
    @GET("advertisement/list")
    Call<Advertisement> getAdvertisement();

    //首页推荐明星
    @GET("recommend.php")
    Call<Signer> getSigner();

    // 专辑推荐
    @GET("album/list")
    Call<Album> getAlbum(@Query("page") int page);

    //排行榜
    @GET("music/list")
    Call<MusicList> getMusiclist(@Query("is_material") int is_material, @Query("order_by") String order_by, @Query("rows") int rows, @Query("page") int page, @Query("is_voting") int is_voting);

    //首页热门话题
    @GET("activity/list")
    Call<ActivityBean> getActivityList(@Query("rows") int rows, @Query("page") int page);

    //个人信息
    @GET("member/detail")
    Call<ResultInfo> myInfo(@Query("id") int id);

    //首页频道
    @GET("channel.php")
    Call<ChannelBean> getChannelList(@Query("page") int page);

    //动态
    @GET("feed/list")
    Call<DynamicBean> getDynamicList(@Query("page") int page);

    // 频道歌曲
    @GET("search/channel")
    Call<ChannelSongBean> getChannelGeInfo(@Query("type") String type, @Query("page") int page);

    // 歌单详情
    @GET("album/detailWithList")
    Call<GeDan> getGeInfo(@Query("id") int id, @Query("page") int page, @Query("rows") int rows);

    // 歌词分页数据列表
    @GET("lyric/list")
    Call<MusicList> getCiList(@Query("order_by") String order_by, @Query("rows") int rows, @Query("page") int page);

    //词库-首页-词分页数据列表
    @GET("lyric/list")
    Call<WrodList> getwordList(@Query("order_by") String order_by, @Query("rows") int rows, @Query("page") int page);

    //词库-首页-曲分页数据列表
    @GET("melody/list")
    Call<MusicList> getQuList(@Query("order_by") String order_by, @Query("rows") int rows, @Query("page") int page);

    //动弹
    @GET("feeling.php")
    Call<AddBean> getAdd();

    //签名
    @POST("sign.php")
    Call<ResultUse> sign(@Query("token") String token);

    // 注册
    @POST("member/register")
    Call<ResultLogin> register(@Body UserRegister userRegister);

    //登录
    @POST("member/login")
    Call<ResultLogin> login(@Body UserLogin userLogin);

    // 搜索
    @GET("search/front")
    Call<SearchBean> getSearchData(@Query("keywords") String keywords, @Query("core") String core, @Query("page") int page, @Query("rows") int rows);

    // 修改个人信息
    @POST("/member/update")
    Call<ResultUse> modifyInfo(@Query("token") String token, @Query("nick") String nick, @Query("sign") String sign, @Query("gender") String gender, @Query("college") String college, @Query("birthday") String birthday, @Query("city") String city, @Query("email") String email);

    /**
     * A RequestBody parameter is sent as the caller built it, with no converter applied. The
     * declared headers announce JSON, so the caller should build the body from JSON text.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("member/update")
    Call<ResultUse> modifyInfo(@Body RequestBody body);

    // 意见反馈
    @POST("feedback/add")
    Call<ResultUse> feedBack(@Body UserFeedBack userFeedBack);
    // 修改密码
    @POST("member/reset/password")
    Call<ResultUse> modifyPasswd(@Body UserModifyPsswd userModifyPsswd);

    //评论
    @POST("comment/add")
    Call<CommentBean> sendComment(@Body RequestBody body);

    //他的评论列表
    @GET("comment/list")
    Call<Comment> getCommentInfo(@Query("ref_id") int ref_id, @Query("type") String type, @Query("page") int page, @Query("rows") int rows);

    // 检测是否被赞或关注
    @GET("check/isFavAndFollow")
    Call<Favour> getStausInfo(@Query("user_id") int user_id, @Query("idol_id") int idol_id, @Query("ref_id") int ref_id, @Query("type") String type);

    /**
     * Shares the ReFavour body and the Favour result with cancelLike, so the same request object
     * can add or remove a like. The reply has the same type as getStausInfo's.
     */
    @POST("fav/add")
    Call<Favour> doLike(@Body ReFavour reFavour);

    @POST("fav/cancel")
    Call<Favour> cancelLike(@Body ReFavour reFavour);

    /**
     * The follow request travels in a ReGuanZhu body. The reply is parsed as Favour, the same type
     * the status check returns.
     */
    @POST("idol/follow")
    Call<Favour> doFollow(@Body ReGuanZhu reGuanZhu);

    /**
     * The lyric upload is sent as a serialized UpLoadBean body and answered with the generic
     * ResultUse.
     */
    @POST("member/upload/lyric")
    Call<ResultUse> upLoadLyric(@Body UpLoadBean upLoadBean);

    /**
     * The reply is left as a raw ResponseBody rather than converted. Whoever executes this call
     * must close that body to release the connection.
     */
    @POST("member/logout")
    Call<ResponseBody> logout(@Body UserLogout userLogout);

    /**
     * This POST carries only query parameters and no request body. A Call<String> result needs a
     * converter able to produce String, such as a scalars converter.
     */
    @POST("work/upload/cover")
    Call<String> upLoadCover(@Query("work_id") int work_id, @Query("work_type") String work_type, @Query("token") String token);

    /**
     * The leading slash resolves this path against the host root instead of the base URL's path.
     * Because it is a GET, the whole lyric text travels URL-encoded in the query string.
     */
    @GET("/member/upload/works")
    Call<ResultUse> upLoadWork(@Query("token") String token, @Query("type") String type, @Query("lyric_content") String lyric_content, @Query("name") String name, @Query("allow_modify") int allow_modify, @Query("is_publish") int is_publish);

    /**
     * idol_id is a String here but an int elsewhere. Retrofit turns either into text, so the
     * request looks the same.
     */
    @GET("idol/isFollow")
    Call<ResultUse> idolFollow(@Query("idol_id") String idol_id, @Query("user_id") int user_id);

    /**
     * This body overload serializes UserModifyInfo through the converter and returns the reply
     * unparsed. Unlike the other two overloads, it yields no ResultUse.
     */
    @POST("member/update")
    Call<ResponseBody> modifyInfo(@Body UserModifyInfo userModifyInfo);

    /**
     * idol/detail is also called by idolInfo. There it takes a String id and parses into
     * ResultIdol, while this method takes an int and parses the same endpoint into
     * MusicWorkDetail.
     */
    @GET("idol/detail")
    Call<MusicWorkDetail> getIdolDetail(@Query("id") int idol_id);

    /**
     * Checks whether a nickname is already taken. Retrofit URL-encodes the value, so spaces or
     * non-ASCII characters are sent encoded.
     */
    @GET("member/nick/existed")
    Call<ResultUse> isNick(@Query("nick") String nick);

    /**
     * Checks whether a phone number is already registered, with the answer in the generic
     * ResultUse.
     */
    @GET("member/phone/registered")
    Call<ResultUse> isPhoneRegister(@Query("phone") String phone);

    //我关注的列表
    @GET("idol/follow/list")
    Call<MusicList> getAttentionList(@Query("page") int page, @Query("rows") int rows, @Query("token") String token);

    //我收藏的列表
    @GET("fav/list")
    Call<MyFavoBean> myFavo(@Query("token") String token, @Query("type") String type, @Query("page") int page, @Query("rows") int rows);

    //我喜欢的列表
    @GET("fav/list")
    Call<MusicList> getILikeInfo(@Query("token") String token, @Query("type") String type, @Query("page") int page, @Query("rows") int rows);

    //是否点赞
    @GET("fav/isAdd")
    Call<ResultUse> isPraise(@Query("ref_id") int ref_id, @Query("user_id") int user_id, @Query("type") String type);

    //明星详情
    @GET("idol/detail")
    Call<ResultIdol> idolInfo(@Query("id") String id);

    //他的作品列表
    @GET("idol/works")
    Call<ResultWorks> idolWorks(@Query("page") int page, @Query("rows") int rows, @Query("idol_id") String idol_id, @Query("type") String type);


    //明星列表
    @GET("idol/list")
    Call<IdolList> getHotSignerList(@Query("page") int page,@Query("rows") int rows,@Query("is_voting") int is_voting);

    //首页_热歌投票
    @GET("idol/recommend/list")
    Call<IdolList> getIdolList();


    //热门歌手
    @GET("idol/recommend/list")
    Call<IdolList> downMusisc(@Query("page") int page, @Query("rows") int rows, @Query("order_by") String order_by);

    //作品详情
    @GET("music/detail")
    Call<MusicWorkDetail> getWorkDetail(@Query("id") int work_id);

    }
