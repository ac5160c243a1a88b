package com.mitanix.mine.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitanix.mine.R;

public class FollowPopup extends PopupWindow {

    /**
     * Shows itself as soon as it is built: callers only construct it, and `anchor` must already be
     * attached to a window so it can serve as the anchor.
     */
    public FollowPopup(Context mContext, View anchor, String message) {
        //设置contentView
        View contentView = View.inflate(mContext, R.layout.popup_load_prompt, null);
        TextView tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);
        tv_phone.setText(message);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Taps outside do not close it and the layout gets no click handlers here, so the back key
        // or a caller-held dismiss() closes it.
        setOutsideTouchable(false);
        // A non-null, fully transparent background lets the window handle back and outside touches
        // while keeping the layout's own look.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(contentView);

        //显示PopupWindow
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();


    }
}
