/*
 * Shows the "my" tab: the logged-in member's phone, head image and counts, a changing set of four
 * recommended singers, and rows that open other screens. getData draws both the member part and
 * the singer part. It runs when the view is created, after a successful login round trip through
 * onActivityResult, and each time the change button moves num forward. The singer ids it stores in
 * four fields are read later by the tile clicks. The islogin preference decides whether a member
 * row opens its screen, starts the login screen or shows a short popup.
 */
package com.mitanix.mine.myfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.activity.CiActivity;
import com.mitanix.mine.activity.EulaActivity;
import com.mitanix.mine.activity.FansActivity;
import com.mitanix.mine.activity.FeedbackActivity;
import com.mitanix.mine.activity.GuanzhuACtivity;
import com.mitanix.mine.activity.MyCoreActivity;
import com.mitanix.mine.activity.PersonCoreActivity;
import com.mitanix.mine.activity.ProblemActivity;
import com.mitanix.mine.activity.SettingActivity;
import com.mitanix.mine.activity.SplashActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.IdolList;
import com.mitanix.mine.entity.MusicUse;
import com.mitanix.mine.entity.ResultInfo;
import com.mitanix.mine.popup.FollowPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FourthFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from getContext() in onCreateView and used for the intents, the preferences and the
     * popup.
     */
    private Context context;
    private RelativeLayout fourth_one;
    private ImageView head_portrait;
    private TextView cell_number, attention_num, fan_num, product_num;
    private RelativeLayout fourth_two, fourth_three, fourth_four, fourth_five, fourth_six;
    private RelativeLayout guanzhu_event,fan_event,product_event;
    private TextView invite_friend, change;
    private RelativeLayout forth_one,forth_two,forth_three,forth_four;
    private ImageView idol_one,idol_two,idol_three,idol_four;
    private TextView idolname_one,idolname_two,idolname_three,idolname_four;
    /**
     * Ids of the singers now shown in tiles one to four, kept as strings. They are null until the
     * first singer answer fills them, and each is passed as "idol_id" when its tile is tapped.
     */
    private String idolid_one,idolid_two,idolid_three,idolid_four;
    private ImageLoader imageLoader;

    /**
     * Passed as the first argument of downMusisc. It starts at 0 and goes up by one on each tap of
     * change, with no upper limit in this code.
     */
    private int num=0;

    /**
     * Caches on disk and in memory; used for both the head image and the singer pictures.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true).build();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.e(requestCode + "  " + resultCode);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getData();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fourth, null);
        context = getContext();
        imageLoader=ImageLoader.getInstance();
        // Every row and tile registers this fragment as its listener, and onClick tells them apart
        // by view id.
        fourth_one = (RelativeLayout) view.findViewById(R.id.fourth_one);
        fourth_one.setOnClickListener(this);
        head_portrait = (ImageView) view.findViewById(R.id.head_portrait);

        cell_number = (TextView) view.findViewById(R.id.cell_number);
        attention_num = (TextView) view.findViewById(R.id.attention_num);
        fan_num = (TextView) view.findViewById(R.id.fan_num);
        product_num = (TextView) view.findViewById(R.id.product_num);

        fourth_two = (RelativeLayout) view.findViewById(R.id.fourth_two);
        fourth_two.setOnClickListener(this);
        fourth_three = (RelativeLayout) view.findViewById(R.id.fourth_three);
        fourth_three.setOnClickListener(this);
        fourth_four = (RelativeLayout) view.findViewById(R.id.fourth_four);
        fourth_four.setOnClickListener(this);
        fourth_five = (RelativeLayout) view.findViewById(R.id.fourth_five);
        fourth_five.setOnClickListener(this);
        fourth_six = (RelativeLayout) view.findViewById(R.id.fourth_six);
        fourth_six.setOnClickListener(this);

        guanzhu_event=(RelativeLayout)view.findViewById(R.id.guanzhu_event);
        guanzhu_event.setOnClickListener(this);
        fan_event=(RelativeLayout)view.findViewById(R.id.fan_event);
        fan_event.setOnClickListener(this);
        product_event=(RelativeLayout)view.findViewById(R.id.product_event);
        product_event.setOnClickListener(this);


        invite_friend = (TextView) view.findViewById(R.id.invite_friend);
        invite_friend.setOnClickListener(this);
        change = (TextView) view.findViewById(R.id.change);
        change.setOnClickListener(this);

        forth_one=(RelativeLayout)view.findViewById(R.id.forth_one);
        forth_one.setOnClickListener(this);
        forth_two=(RelativeLayout)view.findViewById(R.id.forth_two);
        forth_two.setOnClickListener(this);
        forth_three=(RelativeLayout)view.findViewById(R.id.forth_three);
        forth_three.setOnClickListener(this);
        forth_four=(RelativeLayout)view.findViewById(R.id.forth_four);
        forth_four.setOnClickListener(this);

        // The singer images and names have no listeners of their own. Only the singer callback
        // writes to them.
        idol_one=(ImageView)view.findViewById(R.id.idol_one);
        idol_two=(ImageView)view.findViewById(R.id.idol_two);
        idol_three=(ImageView)view.findViewById(R.id.idol_three);
        idol_four=(ImageView)view.findViewById(R.id.idol_four);
        idolname_one=(TextView)view.findViewById(R.id.idolname_one);
        idolname_two=(TextView)view.findViewById(R.id.idolname_two);
        idolname_three=(TextView)view.findViewById(R.id.idolname_three);
        idolname_four=(TextView)view.findViewById(R.id.idolname_four);

        getData();

        return view;
    }

    /**
     * Each call builds a new Retrofit client. The member request runs only when the islogin
     * preference is true, while the singer request always runs.
     */
    public void getData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        MineService service = retrofit.create(MineService.class);
        // The logged-in member: phone, head and counts.
        if (PreferencesUtils.getBoolean(context, "islogin")) {
            // The phone number comes straight from preferences and is set at once, before any
            // network answer arrives.
            cell_number.setText(PreferencesUtils.getString(context, "phone"));
            service.myInfo(PreferencesUtils.getInt(context, "id")).enqueue(new Callback<ResultInfo>() {
                @Override
                public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                    if (response.body().isOk()) {
                        ResultInfo.DataBean data = response.body().getData();
                        imageLoader.displayImage(data.getHead_url(), head_portrait, options);
                        // Appending "" turns the count into a String. setText with a bare int
                        // would treat the number as a string resource id.
                        attention_num.setText(data.getFollow_count() + "");
                        fan_num.setText(data.getFans_count() + "");
                        // The three counts are added as ints before "" is appended, so counts of
                        // 2, 3 and 1 show as "6", not "231".
                        product_num.setText(data.getMusic_count() + data.getMelody_count() + data.getLyric_count() + "");
                    }
                }

                @Override
                public void onFailure(Call<ResultInfo> call, Throwable t) {
                    Logger.e(t.getLocalizedMessage());
                }
            });
        }
        // Page num of the recommended singers, four to a page, in tiles one to four.
        service.downMusisc(num, 4, "fans_count").enqueue(new Callback<IdolList>() {
            @Override
            public void onResponse(Call<IdolList> call, Response<IdolList> response) {
                if (response.body().isOk()) {
                    List<MusicUse> idols = response.body().getData();
                    // The three arrays pair each tile's image, name and id slot by index, so one
                    // loop can fill up to four tiles.
                    ImageView[] heads = {idol_one, idol_two, idol_three, idol_four};
                    TextView[] names = {idolname_one, idolname_two, idolname_three, idolname_four};
                    // This array holds copies of the four field references. The loop writes into
                    // the array, so the fields change only through the assignments after the loop.
                    String[] ids = {idolid_one, idolid_two, idolid_three, idolid_four};
                    // The loop stops at whichever is shorter, four tiles or the returned list.
                    // With two singers returned, tiles three and four keep their old picture and
                    // name, and ids[2] and ids[3] keep the previous field values.
                    for (int i = 0; i < heads.length && i < idols.size(); i++) {
                        imageLoader.displayImage(idols.get(i).getHead_url(), heads[i], options);
                        names[i].setText(idols.get(i).getNick());
                        ids[i] = "" + idols.get(i).getId();
                    }
                    // Copies the array back into the fields. Any slot the loop did not reach
                    // leaves its field as it was.
                    idolid_one = ids[0];
                    idolid_two = ids[1];
                    idolid_three = ids[2];
                    idolid_four = ids[3];
                }
            }

            @Override
            public void onFailure(Call<IdolList> call, Throwable t) {
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Member rows need the islogin preference. When logged in, guanzhu_event, fan_event and
        // product_event open their screens; when logged out, they show the popup for 1.5 seconds.
        // fourth_one instead opens SplashActivity for a result.
        switch (v.getId()) {
            case R.id.fourth_one:
                if (PreferencesUtils.getBoolean(context,"islogin")) {
                    Intent intent = new Intent(context, MyCoreActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent5 = new Intent(context, SplashActivity.class);
                    startActivityForResult(intent5, 1);
                }
                break;

            case R.id.guanzhu_event:
                if (PreferencesUtils.getBoolean(context, "islogin")) {
                    Intent intent10 = new Intent(context, GuanzhuACtivity.class);
                    startActivity(intent10);
                } else {
                    showPopup("请先登录");
                }
            break;
            case R.id.fan_event:
                if (PreferencesUtils.getBoolean(context, "islogin")) {
                    Intent intent11 = new Intent(context, FansActivity.class);
                    startActivity(intent11);
                } else {
                    showPopup("请先登录");
                }
                break;
            case R.id.product_event:
                if (PreferencesUtils.getBoolean(context, "islogin")) {
                    Intent intent9 = new Intent(context, MyCoreActivity.class);
                    startActivity(intent9);
                } else {
                    showPopup("请先登录");
                }
                break;
            case R.id.invite_friend:
                    showShare();
                break;
            case R.id.change:
                // Moves num to its next value and reloads both parts, so the member counts are
                // fetched again too.
                num++;
                getData();
                break;
            // Each idol tile passes its matching field (idolid_one to idolid_four) as "idol_id". The
            // value is read at click time, so it reflects the latest assignment.
            case R.id.forth_one:
                Intent intent5=new Intent(context, PersonCoreActivity.class);
                intent5.putExtra("idol_id",idolid_one);
                startActivity(intent5);
                break;
            case R.id.forth_two:
                Intent intent6=new Intent(context, PersonCoreActivity.class);
                intent6.putExtra("idol_id",idolid_two);
                startActivity(intent6);
                break;
            case R.id.forth_three:
                Intent intent7=new Intent(context,PersonCoreActivity.class);
                intent7.putExtra("idol_id",idolid_three);
                startActivity(intent7);
                break;
            case R.id.forth_four:
                Intent intent8=new Intent(context,PersonCoreActivity.class);
                intent8.putExtra("idol_id",idolid_four);
                startActivity(intent8);
                break;
            case R.id.fourth_three:
                Intent intent1 = new Intent(context,FeedbackActivity.class);
                startActivity(intent1);
                break;
            case R.id.fourth_four:
                Intent intent2=new Intent(context,ProblemActivity.class);
                startActivity(intent2);
                break;
            case R.id.fourth_five:
                Intent intent3=new Intent(context,EulaActivity.class);
                startActivity(intent3);
                break;
            case R.id.fourth_six:
                Intent intent4=new Intent(context,SettingActivity.class);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Sharing is handled by CiActivity's static showShare, using this fragment's context.
     */
    private void showShare() {
        CiActivity.showShare(context);
    }


    /**
     * Shows a FollowPopup with the message, anchored to fan_event. A Handler created on the
     * calling thread dismisses it 1500 ms later; for the click paths that use it, that thread is
     * the main thread.
     */
    private void showPopup(String message) {
        final FollowPopup followPopup = new FollowPopup(context, fan_event, message);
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

}
