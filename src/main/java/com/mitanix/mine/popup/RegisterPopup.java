package com.mitanix.mine.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mitanix.mine.R;

public class RegisterPopup extends PopupWindow {

    /**
     * Shows as soon as it is built from `anchor`. The layout gets no click handlers here, so closing
     * depends on back, outside taps or the caller.
     */
    public RegisterPopup(Context mContext, View anchor) {
        //设置contentView
        View contentView = View.inflate(mContext, R.layout.popup_load_register, null);
        RelativeLayout rl_load_register = (RelativeLayout) contentView.findViewById(R.id.rl_load_register);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A transparent background is needed for the window to react to back and outside touches
        // without drawing its own frame.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setContentView(contentView);

        //显示PopupWindow
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();

    }


}
