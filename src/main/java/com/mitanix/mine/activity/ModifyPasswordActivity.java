/*
 * Lets the user change their password. The old password is checked locally against a SHA-256 hash
 * stored in preferences, and the new one must match its confirmation and be at least six
 * characters. Only then is it sent to the server with the stored phone number. On success the
 * stored hash is replaced, so the next change is checked against the new password.
 */
package com.mitanix.mine.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mitanix.mine.MineService;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.common.utils.Utils;
import com.mitanix.mine.entity.ResultUse;
import com.mitanix.mine.entity.UserModifyPsswd;
import com.mitanix.mine.popup.PromptPopup;
import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModifyPasswordActivity extends BaseActivity {

    private ImageView iv_back;
    private EditText et_used_passwd;
    private EditText et_new_passwd;
    private EditText et_confirm_passwd;
    private Button btn_complete;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_modify_passwd);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_used_passwd = (EditText) findViewById(R.id.et_used_passwd);
        et_new_passwd = (EditText) findViewById(R.id.et_new_passwd);
        et_confirm_passwd = (EditText) findViewById(R.id.et_confirm_passwd);
        btn_complete = (Button) findViewById(R.id.btn_complete);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPasswd();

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

    /**
     * Anchors the prompt on the Complete button and closes it after 1500 ms through a Handler on
     * the calling thread's looper.
     */
    private void showPopup(String msg) {
        final PromptPopup popup = new PromptPopup(mContext, btn_complete, msg);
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

    private void modifyPasswd() {
        String phone = PreferencesUtils.getString(this, "phone");
        String passwd = PreferencesUtils.getString(this, "passwd");
        String used_passwd = et_used_passwd.getText().toString();
        final String new_passwd = et_new_passwd.getText().toString();
        String confirm_passwd = et_confirm_passwd.getText().toString();

        // The stored "passwd" value is a SHA-256 hash, so the typed old password is hashed before
        // comparing. A missing stored value fails this check.
        if (!Utils.sha256(used_passwd).equals(passwd)) {
            showPopup(getString(R.string.used_passwd_fail));
        } else if (!new_passwd.equals(confirm_passwd)) {
            showPopup(getString(R.string.passwd_not_consistent));
        } else if (new_passwd.length() < 6 || confirm_passwd.length() < 6) {
            showPopup(getString(R.string.passwd_less_six));
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8080/mp/v1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MineService mineService = retrofit.create(MineService.class);

            // The request carries the phone number and the new password as typed; only the local
            // copy below is hashed.
            Call<ResultUse> call = mineService.modifyPasswd(new UserModifyPsswd(phone, new_passwd));
            call.enqueue(new retrofit2.Callback<ResultUse>() {
                @Override
                public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                    ResultUse use = response.body();
                    // An empty body ends the call silently, with no prompt and no log.
                    if (use == null) {
                        return;
                    }
                    // Success needs both ok and data true. The stored hash is updated before the
                    // success prompt; otherwise the server message is shown as a toast and nothing
                    // is stored.
                    if (use.isOk() && use.isData()) {
                        PreferencesUtils.putString(mContext, "passwd", Utils.sha256(new_passwd));
                        showPopup(getString(R.string.modify_passwd_success));
                    } else {
                        ToastUtils.showShort(mContext, use.getMsg());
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
