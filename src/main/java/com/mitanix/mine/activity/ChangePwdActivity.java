/*
 * Lets a signed-in user change the password. The confirm button validates the three fields in
 * order, and only if every check passes does it send the stored phone and the new password to the
 * service. The old password is checked locally, by comparing Utils.sha256 of the input with the
 * stored "passwd" preference, so a wrong old password sends no request. On a successful response
 * the login flag is cleared, the login screen is opened, and this screen finishes with RESULT_OK.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.text.TextUtils;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/************************************************
 * 类名:ChangePwdActivity
 * 功能描述：  $修改密码
 ***************************************************/
public class ChangePwdActivity extends BaseActivity{
    private EditText editOldPwd,editNewPwd,editConfirmPwd;
    private Button btnConfirm;
    private ImageView imgClose;
    private Retrofit retrofit;
    private MineService service;
    @Override
    protected void loadContentView() {
        this.setContentView(R.layout.activity_changepwd);
    }

    @Override
    protected void initView() {
        editOldPwd = (EditText)findViewById(R.id.editOldPwd);
        editNewPwd = (EditText)findViewById(R.id.editNewPwd);
        editConfirmPwd = (EditText)findViewById(R.id.editConfirmPwd);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        imgClose = (ImageView)findViewById(R.id.imgClose);
    }

    @Override
    protected void initialized() {
        retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8080/mp/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MineService.class);
    }

    @Override
    protected void setListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is trimmed, so leading or trailing spaces are not part of the
                // password and an entry made only of spaces counts as empty.
                String oldPwd = editOldPwd.getText().toString().trim();
                String newPwd = editNewPwd.getText().toString().trim();
                String confirmPwd = editConfirmPwd.getText().toString().trim();
                // The checks run in this order and stop at the first failure, each with its own
                // toast. For example, a correct old password with an empty confirm field reports
                // the missing confirmation even when the new password is filled in.
                if(TextUtils.isEmpty(oldPwd)){
                    ToastUtils.showShort(ChangePwdActivity.this,"请输入旧密码");
                }else if(!TextUtils.equals(Utils.sha256(oldPwd),PreferencesUtils.getString(ChangePwdActivity.this,"passwd"))){
                    ToastUtils.showShort(ChangePwdActivity.this,"旧密码输入错误");
                }else if(TextUtils.isEmpty(newPwd)){
                    ToastUtils.showShort(ChangePwdActivity.this,"请输入新密码");
                }else if(TextUtils.isEmpty(confirmPwd)){
                    ToastUtils.showShort(ChangePwdActivity.this,"请输入确认密码");
                }else if(!TextUtils.equals(newPwd,confirmPwd)){
                    ToastUtils.showShort(ChangePwdActivity.this,"两次输入的密码不一致");
                }else {
                    changePwd(newPwd);
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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

    private void changePwd(final String newPwd){
        // The account is identified by the phone number stored in preferences, not by any field on
        // this screen.
        Call<ResultUse> resultCall = service.modifyPasswd(new UserModifyPsswd(PreferencesUtils.getString(this,"phone"),newPwd));
        resultCall.enqueue(new Callback<ResultUse>() {
            @Override
            public void onResponse(Call<ResultUse> call, Response<ResultUse> response) {
                if(response.body()!=null && response.body().isOk()){
                    ToastUtils.showShort(ChangePwdActivity.this,"修改密码成功");
                    // The flag is cleared first, so stored state already says the user is signed
                    // out when LoginActivity opens.
                    PreferencesUtils.putBoolean(ChangePwdActivity.this,"islogin",false);
                    Intent intent = new Intent(ChangePwdActivity.this,LoginActivity.class);
                    startActivity(intent);
                    // setResult is called before finish so that the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResultUse> call, Throwable t) {
                // Retrofit calls this for network or conversion failures. Server error responses
                // go to onResponse instead.
                ToastUtils.showShort(ChangePwdActivity.this,"修改密码失败");
            }
        });
    }
}
