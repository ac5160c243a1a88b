/*
 * Collects feedback text and posts it with the stored login token. The back icon and the back
 * event finish the screen, and the submit text runs feedBack. feedBack checks the length, builds a
 * new Retrofit client for each submit and shows a toast for the server reply.
 */
package com.mitanix.mine.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UserFeedBack;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 功能描述：反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_submit;
    private EditText et_feedback_title;
    private EditText et_feedback_content;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_feedback_title = (EditText) findViewById(R.id.et_feedback_title);
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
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

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit: {
                feedBack();
            }
            break;
        }

    }

    /**
     * All spaces are removed before the length check, so at least five non-space characters are
     * needed. For example, "a b c d" becomes "abcd" (4) and is rejected, while "abcde" passes. The
     * stripped text, not the typed one, is what gets sent.
     */
    private void feedBack() {
        String feedStr = et_feedback_content.getText().toString().trim().replace(" ", "");
        if (feedStr.length() <= 4) {
            ToastUtils.showShort(mContext, getString(R.string.feedback_less_four));
        } else {

            String token = PreferencesUtils.getString(mContext, "token");

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8080/mp/v1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MineService service = retrofit.create(MineService.class);

            // Only the content field is sent; the title field is not read here.
            Call<ResultUse> call = service.feedBack(new UserFeedBack(token, feedStr));
            call.enqueue(new Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    Logger.json(new Gson().toJson(response.body()));

                    // A null body and isOk false both show the failure toast. A network failure
                    // only logs its message, with no toast.
                    if (response.body() != null && response.body().isOk()) {
                        ToastUtils.showShort(mContext, getString(R.string.feedback_success));
                    } else {
                        ToastUtils.showShort(mContext, getString(R.string.feedback_failure));
                    }
                }

                @Override
                public void onFailure(Call<ResultUse> call, Throwable t) {
                    Logger.e(t.getLocalizedMessage());
                }
            });

        }
    }
}
