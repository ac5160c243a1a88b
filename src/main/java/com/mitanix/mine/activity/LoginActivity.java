/*
 * Signs a user in with a phone number and password. It checks both fields locally, posts them
 * through a Retrofit MineService, and on success caches the returned profile, token and counters
 * in preferences, then closes with RESULT_OK. The views must be found in initView before
 * initialized fills the saved phone and setListener wires the clicks. The register and
 * reset-password screens are opened for a result, and their RESULT_OK is passed on through
 * onActivityResult.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.ResultLogin;
import com.mitanix.mine.entity.UserLogin;
import com.mitanix.mine.popup.PromptPopup;
import com.orhanobut.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login screen that serves as its own click listener for every tappable view.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_phone;
    private EditText et_passwd;
    /**
     * Bound to the same txtForPwd view as txtForgetPwd, so both fields address the reset-password
     * link.
     */
    private TextView tv_modify_passwd;
    private Button btn_login;
    private TextView txtRegiste,txtForgetPwd;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_passwd = (EditText) findViewById(R.id.et_passwd);
        tv_modify_passwd = (TextView) findViewById(R.id.txtForPwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        txtRegiste=(TextView)findViewById(R.id.txtRegist);
        txtForgetPwd=(TextView)findViewById(R.id.txtForPwd);
    }

    @Override
    protected void initialized() {
        //初始化用户名
        String phone = PreferencesUtils.getString(this, "phone");
        // When the stored phone is null, the field keeps whatever text the layout gave it.
        if (phone != null) {
            et_phone.setText(phone);
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_modify_passwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        txtForgetPwd.setOnClickListener(this);
        txtRegiste.setOnClickListener(this);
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
            case R.id.btn_login:
                postUser();
                break;
            case R.id.txtRegist:
                Intent registIntent=new Intent(this,RegisterActivity.class);
                // Request code 1 marks the register screen; onActivityResult also closes this
                // screen when registration returns RESULT_OK.
                startActivityForResult(registIntent, 1);
                break;
            case R.id.txtForPwd:
                Intent intent=new Intent(this, ResetPasswordActivity.class);
                // Request code 0 marks the reset-password screen; its RESULT_OK is passed on, but
                // this screen stays open so the user can log in.
                startActivityForResult(intent, 0);
                break;
        }
    }

    //验证手机号码
    public boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits that start with 1 and then a digit from 3 to 9. For example,
        // 13812345678 matches, but 12812345678 and 1381234567 do not.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //弹框提示
    private void showPopup(String msg) {
        // The popup is dismissed 1500 ms later by a Handler created on the calling thread, so this
        // must run on a thread with a Looper, such as the UI thread.
        final PromptPopup popup = new PromptPopup(mContext, btn_login, msg);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        }, 1500);
    }

    //登录
    private void postUser() {
        // The phone is not trimmed, so " 13812345678" fails the pattern and shows the format
        // toast.
        String phoneNum = et_phone.getText().toString();
        // Removes every space, not only the outer ones. For example, " ab c12 3 " becomes
        // "abc123", which is 6 characters and passes the length check.
        final String passwd = et_passwd.getText().toString().trim().replace(" ","");

        // Checks run in order and stop at the first failure, so only one toast appears: empty
        // phone, bad phone format, empty password, then a length outside 6 to 20.
        if (phoneNum.length() <= 0) {
            ToastUtils.showShort(this,"请输入手机号");
            return;
        } else if (!isMobileNO(phoneNum)) {
            ToastUtils.showShort(this,"请输入正确的手机号");
            return;
        } else if (TextUtils.isEmpty(passwd)) {
            ToastUtils.showShort(this,"请输入密码");
            return;
        } else if (passwd.length() < 6) {
            ToastUtils.showShort(this,"密码格式不正确");
            return;
        } else if (passwd.length() > 20) {
            ToastUtils.showShort(this,"密码格式不正确");
            return;
        }

        // A new Retrofit client is built on every attempt, with Gson converting the UserLogin body
        // and the ResultLogin reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineService service = retrofit.create(MineService.class);
        Call<ResultLogin> call = service.login(new UserLogin(phoneNum, passwd));
        // enqueue runs the request off the UI thread, and on Android Retrofit delivers the
        // callbacks on the main thread, so the views and activity methods can be used directly.
        call.enqueue(new retrofit2.Callback<ResultLogin>() {
            @Override
            public void onResponse(Call<ResultLogin> call, Response<ResultLogin> response) {
                // A missing body, as for a non-2xx HTTP status, ends the attempt with no message.
                if (response.body() == null) {
                    return;
                }
                // When the server rejects the login, isOk is false, and its msg is both logged and
                // toasted.
                if (!response.body().isOk()) {
                    Logger.d(response.body().getMsg());
                    ToastUtils.showShort(LoginActivity.this,response.body().getMsg());
                    return;
                }

                ResultLogin result = response.body();
                PreferencesUtils.putString(mContext, "phone", result.getData().getPhone());
                // The password is stored as the result of Utils.sha256 on the normalized text, not
                // as it was typed.
                PreferencesUtils.putString(mContext, "passwd", Utils.sha256(passwd));
                PreferencesUtils.putString(mContext, "token", result.getData().getToken());
                PreferencesUtils.putString(mContext, "gender", result.getData().getGender());
                PreferencesUtils.putString(mContext, "nick", result.getData().getNick());
                PreferencesUtils.putInt(mContext, "fans_count", result.getData().getFans_count());
                PreferencesUtils.putInt(mContext, "favo_count", result.getData().getFavo_count());
                PreferencesUtils.putInt(mContext, "follow_count", result.getData().getFollow_count());
                PreferencesUtils.putInt(mContext, "voting_count", result.getData().getVoting_count());
                PreferencesUtils.putInt(mContext, "work_count", result.getData().getWork_count());
                PreferencesUtils.putInt(mContext, "lyric_count", result.getData().getLyric_count());
                PreferencesUtils.putInt(mContext, "melody_count", result.getData().getMelody_count());
                PreferencesUtils.putInt(mContext, "music_count", result.getData().getMusic_count());
                PreferencesUtils.putString(mContext, "head_url", result.getData().getHead_url());
                PreferencesUtils.putInt(mContext, "id", result.getData().getId());
                // islogin is written last, after every profile value; RESULT_OK then reports
                // success to the caller before the screen closes.
                PreferencesUtils.putBoolean(mContext, "islogin", true);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<ResultLogin> call, Throwable t) {
                // Network or conversion failures are only logged, so the user sees no toast and
                // stays on the form.
                Logger.e(t.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK from either child screen are ignored.
        if(resultCode==RESULT_OK){

            if (requestCode == 0) {
                setResult(RESULT_OK);
            }else if(requestCode == 1){
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
