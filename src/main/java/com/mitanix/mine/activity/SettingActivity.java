/*
 * Settings screen that routes the back icon, the setting rows and the logout button through one
 * click handler. Logout first reads the saved token. With no token it shows a prompt; otherwise it
 * posts a UserLogout to the server through a newly built Retrofit client. If the raw response text
 * contains "true", the stored account preferences are reset and the login screen is opened; any
 * other text shows a failure prompt. The phone row shows the bound number in a popup that closes
 * itself after two seconds.
 */
package com.mitanix.mine.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.entity.UserLogout;
import com.mitanix.mine.popup.PromptPopup;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back ;
    private RelativeLayout rl_modify_passwd ;
    private RelativeLayout rl_bound_phone ;
    private RelativeLayout rl_clear_cache ;
    private Button btn_logout ;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_modify_passwd = (RelativeLayout) findViewById(R.id.rl_modify_passwd);
        rl_bound_phone = (RelativeLayout) findViewById(R.id.rl_bound_phone);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        btn_logout = (Button) findViewById(R.id.btn_logout);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        rl_modify_passwd.setOnClickListener(this);
        rl_bound_phone.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    protected void initMethod() {

    }

    /**
     * The system back action behaves like the back icon.
     */
    @Override
    protected void backEvent() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back :
                finish();
                break ;
            case R.id.rl_modify_passwd :
                 startActivity(ModifyPasswordActivity.class);
                 break ;
            case R.id.rl_bound_phone :
                bindingPhone();
                break ;
            case R.id.btn_logout :
                logout();
                break ;
        }
    }

    private void logout(){
        String preToken = PreferencesUtils.getString(this,"token");
        // Only a null token counts as not logged in; in that case the server is not called.
        if(preToken == null){
            showPopup("您还没有登录");
        }else {
            //创建Retrofit对象
            Retrofit retrofit = new Retrofit.Builder()
                                             .baseUrl("http://203.0.113.10:8080/mp/v1/")
                                             .addConverterFactory(GsonConverterFactory.create())
                                             .build() ;
            // A fresh client and service are built on every logout tap.
            MineService service = retrofit.create(MineService.class);
            Call<ResponseBody> call  = service.logout(new UserLogout(preToken));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // A missing body, for example from a non-2xx response, ends the callback with
                    // no prompt.
                    if (response.body() == null) {
                        return;
                    }
                    try {
                        // string() reads the whole body; a read error throws IOException, which is
                        // only printed.
                        String body = response.body().string() ;

                        // Success is detected by the substring "true" anywhere in the raw text,
                        // not by parsing JSON; for example, {"ok":true} counts as success.
                        boolean ok = body.contains("true");
                        if(ok){
                            // Preferences are reset before the login screen starts, so that screen
                            // sees the logged-out state.
                            clearPreferences();
                            startActivityFinish(LoginActivity.class);
                        }else{
                            showPopup(getString(R.string.logout_failure));
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Resets the stored account: strings become "", counts and id become -1, and the islogin flag
     * becomes false.
     */
    private void clearPreferences(){
        PreferencesUtils.putString(mContext,"phone","");
        PreferencesUtils.putString(mContext,"passwd","");
        PreferencesUtils.putString(mContext,"token","");
        PreferencesUtils.putString(mContext,"gender","");
        PreferencesUtils.putString(mContext,"nick","");
        PreferencesUtils.putInt(mContext,"fans_count",-1);
        PreferencesUtils.putInt(mContext,"favo_count",-1);
        PreferencesUtils.putInt(mContext,"follow_count",-1);
        PreferencesUtils.putInt(mContext,"voting_count",-1);
        PreferencesUtils.putInt(mContext,"work_count",-1);
        PreferencesUtils.putInt(mContext,"lyric_count",-1);
        PreferencesUtils.putInt(mContext,"melody_count",-1);
        PreferencesUtils.putInt(mContext,"music_count",-1);
        PreferencesUtils.putString(mContext,"head_url","");
        PreferencesUtils.putInt(mContext,"id",-1);
        PreferencesUtils.putBoolean(mContext,"islogin",false);
    }

    private void  bindingPhone(){
        String phone = PreferencesUtils.getString(mContext,"phone");
        // Null and empty both mean no phone is bound, so the fallback text is shown instead.
        if(phone == null || phone.isEmpty()){
            phone = "没有绑定手机" ;
        }
        final PromptPopup popup = new PromptPopup(mContext, rl_bound_phone,phone);
          // A Handler created with no arguments uses the looper of the calling thread, here the UI
          // thread from onClick, so the dismiss runs on the UI thread 2000 ms later.
          final Handler handler =  new Handler() ;
          Runnable r = new Runnable(){
            @Override
            public void  run(){
                   popup.dismiss();
            }
        };
        handler.postDelayed(r,2000);

    }

    private void showPopup(String content){
        // The popup is anchored at the logout button and closed after 1500 ms. This is also called
        // from the Retrofit callback, which on Android runs on the main thread, so the Handler is
        // bound to the UI looper.
        final  PromptPopup popup = new PromptPopup(mContext, btn_logout,content);
        Handler handler = new Handler() ;
        Runnable r = new Runnable(){
            @Override
            public void run() {
                if(popup != null){
                    popup.dismiss();
                }
            }
        };
        handler.postDelayed(r,1500);
    }
}
