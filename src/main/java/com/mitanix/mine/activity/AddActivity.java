/*
 * Builds the add screen from two sources: a date header taken from the current calendar, and a
 * cover image and text line fetched from the service. Clicking the create-lyrics row opens
 * CreateLrcActivity, the upload row only shows a coming-soon toast, and the cancel image or the
 * back event closes the screen. The network client is built in initialized and used by getData, so
 * getData needs initialized to have run first.
 */
package com.mitanix.mine.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.AddBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/************************************************
 * 类名:AddActivity
 * 功能描述：  $添加界面
 ***************************************************/
public class AddActivity extends BaseActivity implements View.OnClickListener{
    private ImageView imgCancle;
    private TextView txtDay,txtWeek,txtDate,txtInfo;
    private ImageView imgBg;
    private LinearLayout linearCreateLrc,linearUpWork;
    /**
     * Date parts are kept as strings. mWay starts as the numeric weekday and is then replaced by
     * its Chinese day name.
     */
    private String mYear, mMonth , mDay , mWay;
    private MineService service;
    private Retrofit retrofit;
    /**
     * Holds the data of the last successful response and is set only in getData's callback.
     */
    private AddBean.DataBean dataBean;
    @Override
    protected void loadContentView() {
        this.setContentView(R.layout.activity_add);
    }

    @Override
    protected void initView() {
        linearCreateLrc = (LinearLayout)findViewById(R.id.linearCreateLrc);
        linearUpWork = (LinearLayout)findViewById(R.id.linearUpWork);
        txtDay = (TextView)findViewById(R.id.txtDay);
        txtDate = (TextView)findViewById(R.id.txtDate);
        txtWeek = (TextView)findViewById(R.id.txtWeek);
        imgCancle = (ImageView)findViewById(R.id.imgCancle);
        imgBg = (ImageView)findViewById(R.id.imgBg);
        txtInfo = (TextView)findViewById(R.id.txtInfo);
        Calendar c = Calendar.getInstance();
        // Fixing the zone to GMT+8 makes the header show the date in that zone whatever the
        // device's own zone setting is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        //获取阳历年份
        mYear = String.valueOf(c.get(Calendar.YEAR));
        //获取月份，0表示1月份
        mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        //获取当前天数
        mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        //获取当前星期
        mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // Calendar numbers the days from Sunday as 1 to Saturday as 7, so "1" maps to Sunday, "2"
        // to Monday, and so on.
        if("1".equals(mWay)){
            mWay ="星期天";
        }else if("2".equals(mWay)){
            mWay ="星期一";
        }else if("3".equals(mWay)){
            mWay ="星期二";
        }else if("4".equals(mWay)){
            mWay ="星期三";
        }else if("5".equals(mWay)){
            mWay ="星期四";
        }else if("6".equals(mWay)){
            mWay ="星期五";
        }else if("7".equals(mWay)){
            mWay ="星期六";
        }
        txtDay.setText(mDay);
        txtWeek.setText(mWay);
        // The month is not zero-padded, so a Calendar.MONTH of 2 shows as the year followed by
        // "-3".
        txtDate.setText(mYear + "-" + mMonth);
    }

    @Override
    protected void initialized() {
        retrofit = new Retrofit.Builder().baseUrl("http://api2.musicapp.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit builds the MineService implementation from its annotated interface. getData
        // uses this field, so the field must be set before getData is called.
        service = retrofit.create(MineService.class);
        getData();
    }

    @Override
    protected void setListener() {
        linearCreateLrc.setOnClickListener(this);
        linearUpWork.setOnClickListener(this);
        imgCancle.setOnClickListener(this);
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgCancle:
                finish();
                break;
            case R.id.linearUpWork:
                ToastUtils.showShort(this,"敬请期待下一版本");
                break;
            case R.id.linearCreateLrc:
                startActivity(CreateLrcActivity.class);
                break;
        }
    }

    public void getData(){
        // The request is asynchronous. Its callback touches views, which works because Retrofit on
        // Android delivers callbacks on the main thread.
        Call<AddBean> addCall = service.getAdd();
        addCall.enqueue(new Callback<AddBean>() {
            @Override
            public void onResponse(Call<AddBean> call, Response<AddBean> response) {
                // The views change only when a body arrived and reports ok. A null body or a
                // failed call leaves the layout's default image and text in place.
                if(response.body()!=null && response.body().isOk()){
                    dataBean = response.body().getData();
                    ImageLoader.getInstance().displayImage(dataBean.getCover_url(),imgBg);
                    txtInfo.setText(dataBean.getFeeling());
                }
            }

            @Override
            public void onFailure(Call<AddBean> call, Throwable t) {

            }
        });
    }
}
