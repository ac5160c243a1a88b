/*
 * Shows a full-screen sheet from its constructor at the bottom of the anchor's window, with a
 * report row and a cancel row. Report calls the caller's OnClickEvent, which must be non-null, and
 * then dismisses. Cancel, back and outside taps close it without the callback.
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

public class ReportPopup extends PopupWindow {

    private OnClickEvent mClickEvent;

    public ReportPopup(Context mContext, View anchor, final OnClickEvent mClickEvent) {
        //设置contentView
        View contentView = View.inflate(mContext, R.layout.popup_report, null);
        TextView tv_report = (TextView) contentView.findViewById(R.id.tv_report);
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

        // The callback runs before dismiss, so any work it starts sees the popup still up.
        tv_report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickEvent.onClick();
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
     * Takes no arguments because the sheet has a single action.
     */
    public interface OnClickEvent {
        void onClick();
    }
}
