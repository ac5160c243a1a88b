/*
 * Edit-profile form. The fields are prefilled from preferences, and tapping the title bar's right
 * text checks the input and posts the changes as JSON through MineService.modifyInfo. On success
 * the same values are written back to preferences, so the next visit prefills them, and the
 * activity finishes with RESULT_OK for its caller. On a server refusal or a network failure it
 * shows a toast and stays open.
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
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UserBean;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 修改资料界面
 * */
public class MyInfoActivity extends BaseActivity {

    private TitileBar titileBar;
    private EditText editNickName,editSex,editBirthday,editPhone,editEmail,editAddress,editSignature;

    private MineService service;
    private Retrofit retrofit;


    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_myinfo);

    }

    @Override
    protected void initView() {

        titileBar = (TitileBar) findViewById(R.id.titleBar);

        editNickName = (EditText) findViewById(R.id.editNickName);
        editSex = (EditText) findViewById(R.id.editSex);
        editBirthday = (EditText) findViewById(R.id.editBirthday);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editAddress = (EditText) findViewById(R.id.editAddress);
        editSignature = (EditText) findViewById(R.id.editSignature);


        // Each field is filled only when its stored preference is non-empty; otherwise the field
        // keeps whatever the layout gives it.
        if(!TextUtils.isEmpty( PreferencesUtils.getString(this,"nick") ) ){
            editNickName.setText(PreferencesUtils.getString(this,"nick"));
        }
        if(!TextUtils.isEmpty( PreferencesUtils.getString(this,"gender") ) ){
            editSex.setText(PreferencesUtils.getString(this,"gender"));
        }
        if(!TextUtils.isEmpty( PreferencesUtils.getString(this,"birthday") ) ){
            editBirthday.setText(PreferencesUtils.getString(this,"birthday"));
        }
        if(!TextUtils.isEmpty( PreferencesUtils.getString(this,"address") ) ){
            editAddress.setText(PreferencesUtils.getString(this,"address"));
        }
        if(!TextUtils.isEmpty( PreferencesUtils.getString(this,"phone") ) ){
            editPhone.setText(PreferencesUtils.getString(this,"phone"));
        }
        if(!TextUtils.isEmpty( PreferencesUtils.getString(this,"email") ) ){
            editEmail.setText(PreferencesUtils.getString(this,"email") );
        }
        if(!TextUtils.isEmpty( PreferencesUtils.getString(this,"signature") ) ){
            editSignature.setText(PreferencesUtils.getString(this,"signature") );
        }

        titileBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });

        titileBar.setRightTxt("完成");

        titileBar.setTitle("修改资料");



    }

    @Override
    protected void initialized() {

        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);

    }

    @Override
    protected void setListener() {

        titileBar.setRightTextClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                //取值
                //昵称
                final String nick = editNickName.getText().toString().trim();
                //性别
                final String gender = editSex.getText().toString().trim();
                //学校
                String college = null;
                //生日
                final String  birthday = editBirthday.getText().toString().trim();
                //城市
                final String  address = editAddress.getText().toString().trim();
                //手机号
                String  phone = editPhone.getText().toString().trim();
                //邮箱
                final String email = editEmail.getText().toString().trim();
                //签名
                final String sign = editSignature.getText().toString().trim();

                // A non-empty email must pass Utils.isEmail; if it fails, a toast is shown and
                // nothing is sent. When the email is empty, the request goes out only if at least
                // one other checked field has text, so with every field blank the tap does
                // nothing.
                if(!TextUtils.isEmpty(email)){
                    if(!Utils.isEmail(email)){
                        ToastUtils.showShort(MyInfoActivity.this,"邮箱格式不正确");
                    }else{
                        //不为空&&规则
                        if(!TextUtils.isEmpty(nick) || !TextUtils.isEmpty(gender)|| !TextUtils.isEmpty(birthday)
                                || !TextUtils.isEmpty(address) || !TextUtils.isEmpty(address)|| !TextUtils.isEmpty(email) || !TextUtils.isEmpty(sign)){

                            changeInfo(nick,sign,gender,college,birthday,address,email);
                        }
                    }
                }else{
                    //不为空&&规则
                    if(!TextUtils.isEmpty(nick) || !TextUtils.isEmpty(gender)|| !TextUtils.isEmpty(birthday)
                            || !TextUtils.isEmpty(address) || !TextUtils.isEmpty(address)|| !TextUtils.isEmpty(email) || !TextUtils.isEmpty(sign)){

                        changeInfo(nick,sign,gender,college,birthday,address,email);
                    }

                }


            }
        });

    }

    private void changeInfo(final String nick, final String sign, final String gender,
                            String college, final String  birthday,
                            final String  address, final String email){
        //参数
        Gson gson = new Gson();
        // The session token from preferences is sent along with the fields. Gson serialises the
        // bean, and the body is marked as UTF-8 JSON.
        UserBean userBen = new UserBean( PreferencesUtils.getString(this,"token"),nick,sign,gender,
                null,birthday,address,email);
        String json = gson.toJson(userBen);
        //生成json格式的参数
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        //生成call
        Call<ResultUse> resultCall = service.modifyInfo(body);
        //放入队列
        resultCall.enqueue(new Callback<ResultUse>() {
            @Override
            public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                if(response.body() == null){
                    // A missing body is passed on as an HttpException built from the response, so
                    // it ends in the same failure toast as a network error.
                    onFailure(call, new HttpException(response));
                    return;
                }
                //修改资料成功
                if(response.body().isOk()){
                    // Empty strings are stored too, replacing earlier values, and the prefill in
                    // initView then leaves those fields untouched.
                    PreferencesUtils.putString(MyInfoActivity.this,"nick",nick);
                    PreferencesUtils.putString(MyInfoActivity.this,"gender",gender);
                    PreferencesUtils.putString(MyInfoActivity.this,"birthday",birthday);
                    PreferencesUtils.putString(MyInfoActivity.this,"address",address);
                    PreferencesUtils.putString(MyInfoActivity.this,"email",email);
                    PreferencesUtils.putString(MyInfoActivity.this,"signature",sign);

                    // RESULT_OK tells a caller that started this screen for a result that the
                    // profile changed.
                    MyInfoActivity.this.setResult(RESULT_OK);
                    MyInfoActivity.this.finish();
                //修改资料失败
                }else{
                    // The server's message is shown when it has text, and the generic failure text
                    // is used only when it is null or empty.
                    if(!TextUtils.isEmpty(response.body().getMsg())){
                        ToastUtils.showShort(MyInfoActivity.this,response.body().getMsg());
                    }else{
                        ToastUtils.showShort(MyInfoActivity.this,"修改资料失败");
                    }

                }
            }

            @Override
            public void onFailure(Call<ResultUse> call, Throwable t) {
                ToastUtils.showShort(MyInfoActivity.this,"修改资料失败");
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
}
