/*
 * Shows a fixed informational dialog from the dialog_market layout, with no title, that closes on
 * a touch outside it.
 */
package com.mitanix.mine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.mitanix.mine.R;

/**
 * 商城弹框：商城尚未开放，只显示提示，点外面或返回键关闭。
 */
public class MarketDialog extends Dialog {

    public MarketDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_market);
        setCanceledOnTouchOutside(true);
    }
}
