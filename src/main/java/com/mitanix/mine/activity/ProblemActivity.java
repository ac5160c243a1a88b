package com.mitanix.mine.activity;

import android.widget.TextView;

import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;

/**
 * 常见问题页面
 */
public class ProblemActivity extends BaseActivity {

    private TitileBar titleBar;
    private TextView txtContent;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_account_text);
    }

    @Override
    protected void initView() {
        titleBar = (TitileBar) findViewById(R.id.titleBar);
        txtContent = (TextView) findViewById(R.id.txtContent);
    }

    @Override
    protected void initialized() {
        titleBar.setTitle(getString(R.string.account_problem_title));
        txtContent.setText(R.string.account_problem_text);
    }

    @Override
    protected void setListener() {
        titleBar.setImgBackClickListener(new TitileBar.MyClickListener() {
            @Override
            public void onClick(boolean isFind) {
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
}
