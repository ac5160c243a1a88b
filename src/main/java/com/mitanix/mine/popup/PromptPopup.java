package com.mitanix.mine.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitanix.mine.R;

public class PromptPopup extends PopupWindow {

    /**
     * Shows as soon as it is built. `anchor` must be attached so its window can host the popup, and
     * message is shown as given.
     */
    public PromptPopup(Context mContext, View anchor, String message) {
        //设置contentView
        View contentView = View.inflate(mContext, R.layout.popup_load_prompt, null);
        TextView tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);
        tv_phone.setText(message);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Outside taps are ignored and the layout has no handlers here, so only back or the
        // caller's dismiss() closes it.
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(contentView);

        //显示PopupWindow
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();


    }
}
