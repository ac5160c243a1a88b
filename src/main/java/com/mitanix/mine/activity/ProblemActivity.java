/*
 * Reuses the agreement page to show a different title and text, the FAQ, changing only the step
 * that fills in content.
 */
package com.mitanix.mine.activity;

import android.widget.TextView;

import com.mitanix.mine.MyView.TitileBar;
import com.mitanix.mine.R;

/**
 * 常见问题页面：与用户协议页同样的一页文字
 */
public class ProblemActivity extends EulaActivity {

    /**
     * EulaActivity keeps its views in private fields, so they are looked up again here; its back
     * handling still applies.
     */
    @Override
    protected void initialized() {
        ((TitileBar) findViewById(R.id.titleBar)).setTitle(getString(R.string.account_problem_title));
        ((TextView) findViewById(R.id.txtContent)).setText(R.string.account_problem_text);
    }
}
