/*
 * Entry screen that offers phone registration or login. The three views share one onClick, which
 * dispatches by view id: back closes this screen, and the other two open LoginActivity or
 * RegisterActivity through startActivityFinish.
 */
package com.mitanix.mine.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;

public class RegisterOrLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private Button btn_register_phone;
    private TextView tv_login;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_register_login);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_register_phone = (Button) findViewById(R.id.btn_register_phone);
        tv_login = (TextView) findViewById(R.id.tv_login);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_register_phone.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    @Override
    protected void initMethod() {

    }


    @Override
    public void onClick(View v) {
        // Dispatch depends on the ids registered in setListener; clicks from any other view do
        // nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_login:
                startActivityFinish(LoginActivity.class);
                break;
            case R.id.btn_register_phone:
                startActivityFinish(RegisterActivity.class);
                break;
        }
    }

    /**
     * The back action simply closes this screen, the same as the back icon.
     */
    @Override
    protected void backEvent() {
        finish();
    }
}
