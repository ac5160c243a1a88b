/*
 * Offers a three-way choice in a full-screen sheet shown from the constructor at the bottom of the
 * anchor's window. Each choice row passes its own code to the caller's OnClickEvent and then
 * dismisses. Cancel, back or an outside tap close it with no callback.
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

public class ScreenWorksPopup extends PopupWindow {

    private OnClickEvent mClickEvent;

    /**
     * Shown immediately from `anchor`. The callback must be non-null, since all three choice rows
     * call it unchecked.
     */
    public ScreenWorksPopup(Context mContext, View anchor, final OnClickEvent mClickEvent) {
        //设置contentView
        View contentView = View.inflate(mContext, R.layout.popup_select_works, null);
        TextView tv_works = (TextView) contentView.findViewById(R.id.tv_works);
        TextView tv_song = (TextView) contentView.findViewById(R.id.tv_song);
        TextView tv_word = (TextView) contentView.findViewById(R.id.tv_word);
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

        // Codes by row are works 1, song 2 and word 3. Any receiver that tells the rows apart by
        // these numbers must change with them.
        tv_works.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickEvent.onClick(1);
                dismiss();
            }
        });


        tv_song.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickEvent.onClick(2);
                dismiss();
            }
        });

        tv_word.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickEvent.onClick(3);
                dismiss();
            }
        });

        // Cancel closes the sheet without reporting a choice.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * When called from this class, type is always 1, 2 or 3.
     */
    public interface OnClickEvent {
        void onClick(int type);
    }
}
