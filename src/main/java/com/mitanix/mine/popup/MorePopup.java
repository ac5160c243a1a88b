/*
 * Builds a full-screen sheet that shows itself during construction and offers two actions plus
 * cancel. Each action passes an integer code to the caller's MOnClickEvent and then dismisses. The
 * transparent background, focus and outside touch let back presses and taps outside close it as
 * well.
 */
package com.mitanix.mine.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitanix.mine.R;

public class MorePopup extends PopupWindow {

    private MOnClickEvent mClickEvent;

    /**
     * Shown immediately from `anchor`. The callback must be non-null because both action rows call
     * it without a check.
     */
    public MorePopup(Context mContext, View anchor, final MOnClickEvent mClickEvent) {
        //设置contentView
        View contentView = View.inflate(mContext, R.layout.popup_select_more, null);
        TextView tv_share = (TextView) contentView.findViewById(R.id.tv_share);
        TextView tv_cancel_like = (TextView) contentView.findViewById(R.id.tv_cancel_like);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setContentView(contentView);

        //显示PopupWindow
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();

        // Share reports code 1. The callback runs before dismiss, so the caller's handler runs
        // while the popup is still showing.
        tv_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickEvent.onClick(1);
                dismiss();
            }
        });


        // This row reports code 2.
        tv_cancel_like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickEvent.onClick(2);
                dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Receives 1 or 2 from the action rows. Cancel, back and outside dismissals never call it.
     */
    public interface MOnClickEvent {
        void onClick(int type);
    }
}
