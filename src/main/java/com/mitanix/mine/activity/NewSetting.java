/*
 * Settings screen that connects a title bar and its text rows to actions: opening the
 * password-change screen, emptying the app cache directory and logging out. Views are looked up in
 * initView, the stored phone value is shown in initialized, and one onClick dispatches on the view
 * id. Both a successful password change and a logout end with RESULT_OK for whoever started this
 * activity.
 */
package com.mitanix.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;

import java.io.File;

public class NewSetting extends BaseActivity implements  View.OnClickListener{

    private TitileBar titileBar;
    private TextView txtChangePwd;
    private TextView txtBindPhone;
    private TextView txtClearCache;
    private TextView txtLoginout;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_newsetting);
    }

    @Override
    protected void initView() {
        titileBar=(TitileBar)findViewById(R.id.titleBar);
        txtChangePwd=(TextView)findViewById(R.id.txtChangePwd);
        txtBindPhone=(TextView)findViewById(R.id.txtBindPhone);
        txtClearCache=(TextView)findViewById(R.id.txtClearCache);
        txtLoginout=(TextView)findViewById(R.id.txtLoginOut);

        titileBar.setTitle("个性设置");
    }

    @Override
    protected void initialized() {
        // Shows the value saved in preferences under the key "phone" on the bind-phone row.
        txtBindPhone.setText(PreferencesUtils.getString(this,"phone"));
    }

    @Override
    protected void setListener() {
        txtChangePwd.setOnClickListener(this);
        txtBindPhone.setOnClickListener(this);
        txtClearCache.setOnClickListener(this);
        // The title bar's back icon uses its own listener type; the boolean it passes is ignored
        // and the screen simply closes.
        titileBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
                finish();
            }
        });
        txtLoginout.setOnClickListener(this);
    }

    @Override
    protected void initMethod() {

    }

    @Override
    protected void backEvent() {
            finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtChangePwd:
                Intent intent=new Intent(this, ChangePwdActivity.class);
                // Request code 0 is the value onActivityResult checks before relaying the password
                // screen's result.
                startActivityForResult(intent,0);
                break;
            case R.id.txtClearCache:
                // Calls delete on each direct entry of the app cache directory; the toast below is
                // shown after this block whether or not the directory existed.
                if (getCacheDir() != null && getCacheDir().exists() && getCacheDir().isDirectory()) {
                    for (File item : getCacheDir().listFiles()) {
                        item.delete();
                    }
                }
                ToastUtils.showShort(this,"清除成功");
                break;
            case R.id.txtLoginOut:
                // Clearing all preferences drops every stored value read elsewhere, such as
                // "phone", before RESULT_OK is returned to the caller.
                PreferencesUtils.clear(this);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 0 is forwarded; it is set now and delivered when this
        // activity later finishes.
        if(resultCode==RESULT_OK&&requestCode==0){
            setResult(RESULT_OK);
        }

    }
}
