/*
 * Feedback form. The title bar's right text submits the trimmed content of one text box, together
 * with the session token, through MineService.feedBack. Empty input is rejected with a toast
 * before any request is made. An ok reply closes the screen with a success toast, while a missing
 * body, a not-ok reply or a network failure shows a failure toast and leaves the typed text in
 * place for another try.
 */
package com.mitanix.mine.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.mitanix.mine.MineService;
import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UserFeedBack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 意见反馈可页面
 * */
public class NewFeedBackActivity extends BaseActivity {

    private TitileBar titleBar;
    private EditText editFeedContext;

    private MineService service;
    private Retrofit retrofit;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_newfeedback);
    }

    @Override
    protected void initView() {

        titleBar = (TitileBar) findViewById(R.id.titleBar);
        editFeedContext = (EditText) findViewById(R.id.editFeedContext);

    }

    @Override
    protected void initialized() {

        titleBar.setTitle("意见反馈");
        titleBar.setRightTxt("提交");
        titleBar.setRightTxtColor(R.color.yellowCol);

        retrofit= new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
    }

    @Override
    protected void setListener() {

        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });

        titleBar.setRightTextClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                commit();
            }
        });

    }

    private void commit() {

        String feedContent = editFeedContext.getText().toString().trim();

        // Input made only of whitespace trims to empty and is rejected the same way as no input.
        if(TextUtils.isEmpty(feedContent)){

            ToastUtils.showShort(this,"请输入反馈意见");

        }else{

            // The token is read from preferences at the moment of submitting, not cached in a
            // field.
            Call<ResultUse> resultCall = service.feedBack(new UserFeedBack(  PreferencesUtils.getString(this,"token")
                    , feedContent) );

            resultCall.enqueue(new Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {

                    if(response.body() != null){
                        if (response.body().isOk()){
                            // Only an ok reply closes the screen; every other outcome below leaves
                            // it open with the text intact.
                            finish();
                            ToastUtils.showShort(NewFeedBackActivity.this,"提交成功");
                        }else{
                            ToastUtils.showShort(NewFeedBackActivity.this,"提交失败");
                        }
                    }else{
                        ToastUtils.showShort(NewFeedBackActivity.this,"提交失败");
                    }

                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {
                    ToastUtils.showShort(NewFeedBackActivity.this,"提交失败");
                }

            });

        }

    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
        finish();
    }
}
