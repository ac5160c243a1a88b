/*
 * Lists a user's liked items and routes taps by the like type given at construction: "music" rows
 * download the track if it is missing and open the player, while "melody" and "lyric" rows open
 * their own screens. Each row's overflow icon opens a MorePopup, and the choice made there comes
 * back through onClick(int), which either shows a share sheet or sends a cancel-like request
 * through the injected Retrofit. The field ref_id carries the chosen item's id from the overflow
 * tap to that request, so the popup must be opened from a row before its cancel action runs.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.CiActivity;
import com.mitanix.mine.activity.MusicActivity;
import com.mitanix.mine.activity.QuActivity;
import com.mitanix.mine.common.utils.FileUtil;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.Favour;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ReFavour;
import com.mitanix.mine.popup.MorePopup;
import com.mitanix.mine.service.DownloadService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ILikeAdapter extends BaseAdapter implements MorePopup.MOnClickEvent {
    private List<MusicUse> list;
    private Context context;
    /**
     * Caches cover images in memory and on disk so scrolling back to a row does not refetch them.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Expected to be "music", "melody" or "lyric", as matched in the row click handler, and also
     * sent as the like type when cancelling; any other value makes row taps do nothing.
     */
    private final String type;
    /**
     * Id of the item the popup acts on; getView also writes it on every bind, so between taps it
     * holds the id of the last bound row until an overflow tap sets it again.
     */
    private int ref_id;
    private Retrofit retrofit;

    public ILikeAdapter(List<MusicUse> list, Context context, String likeType, Retrofit retrofit) {
        this.list = list;
        this.context = context;
        this.type = likeType;
        this.retrofit = retrofit;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh holder is made on each call but is kept only when a new view is inflated; for a
        // recycled view it is replaced by the holder stored in the tag.
        ILikeItem item = new ILikeItem();
        ref_id = list.get(position).getId();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ilike_item, null);
            item.ilike_item = (RelativeLayout) convertView.findViewById(R.id.ilike_item);
            item.ilike_item_image = (ImageView) convertView.findViewById(R.id.ilike_item_image);
            item.ilike_item_workname = (TextView) convertView.findViewById(R.id.ilike_item_workname);
            item.ilike_item_name = (TextView) convertView.findViewById(R.id.ilike_item_name);
            item.ilike_item_caozuo = (ImageView) convertView.findViewById(R.id.ilike_item_caozuo);

            convertView.setTag(item);
        } else item = (ILikeItem) convertView.getTag();

        item.ilike_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music taps check the local file first: for a row named Song the file is Song.mp3
                // under FileUtil's music directory, and only if it is absent is DownloadService
                // started with the play URL and that file name.
                if (type.equals("music")) {
                    MusicUse musicUse = list.get(position);
                    Logger.d(musicUse.getName() + "   " + musicUse.getPlay_url());
                    String musicname = musicUse.getName() + ".mp3";
                    File file = new File(new FileUtil().musicDir() + File.separator + musicname);
                    if (!file.exists()) {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("musicurl", musicUse.getPlay_url());
                        intent.putExtra("musicname", musicname);
                        context.startService(intent);
                    }
                    // The player opens whether or not a download was started, receiving the whole
                    // MusicUse under "parcels" and type 1.
                    Intent intent = new Intent(context, MusicActivity.class);
                    intent.putExtra("parcels", list.get(position));
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                } else if (type.equals("melody")) {
                    Intent intent = new Intent(context, QuActivity.class);
                    // Melody and lyric screens both receive the whole MusicUse under the key "id",
                    // not an id number.
                    intent.putExtra("id", list.get(position));
                    context.startActivity(intent);
                } else if (type.equals("lyric")) {
                    Intent intent = new Intent(context, CiActivity.class);
                    intent.putExtra("id", list.get(position));
                    context.startActivity(intent);
                }
            }
        });
        // A null cover URL clears the image a recycled row still shows.
        if (list.get(position).getCover_url() != null) {
            String image = list.get(position).getCover_url();
            ImageLoader.getInstance().displayImage(image, item.ilike_item_image, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(item.ilike_item_image);
            item.ilike_item_image.setImageDrawable(null);
        }
        item.ilike_item_workname.setText(list.get(position).getName());
        item.ilike_item_name.setText(list.get(position).getUser_nick());
        item.ilike_item_caozuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the popup actions refer to the item whose menu was opened
                ref_id = list.get(position).getId();
                new MorePopup(context, v, ILikeAdapter.this);
            }
        });

        return convertView;
    }

    class ILikeItem {
        public RelativeLayout ilike_item;
        public ImageView ilike_item_image, ilike_item_caozuo;
        public TextView ilike_item_workname, ilike_item_name;
    }


    @Override
    public void onClick(int id) {
        switch (id) {
            case 1:
                showShare();
                break;
            case 2:
                //取消喜欢
                MineService service = retrofit.create(MineService.class);
                Call<Favour> call = service.cancelLike(new ReFavour
                        (PreferencesUtils.getString(context, "token"), type, ref_id));
                call.enqueue(new Callback<Favour>() {
                    @Override
                    public void onResponse(Call<Favour> call, Response<Favour> response) {
                        if (response.body() != null && response.body().isOk()) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Favour> call, Throwable t) {
                        // Network failures are only logged.
                        Logger.e(t.getLocalizedMessage());
                    }
                });

                break;

        }


    }

    /**
     * Builds a OneKeyShare sheet with a fixed title, text, links and comment, takes the site name
     * from the app_name resource, and shows it with SSO turned off during authorisation.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle("dddd");
// titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
// text是分享文本
        oks.setText("我是分享文本");
// url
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
