/*
 * Presents a full-screen chooser at the bottom of the anchor's window, shown from inside the
 * constructor, with camera, album and cancel buttons. Camera and album pass a code to the caller's
 * OnClickEvent and then dismiss. Cancel, back and outside taps only close it, with no callback.
 */
package com.mitanix.mine.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mitanix.mine.R;

public class PhotoAlbumPopup extends PopupWindow {

    private OnClickEvent mClickEvent;

    /**
     * Shows itself immediately from `anchor`. The callback must be non-null, since camera and album
     * taps call it unchecked.
     */
    public PhotoAlbumPopup(Context mContext, View anchor, final OnClickEvent mClickEvent) {
        this.mClickEvent = mClickEvent;
        //设置contentView
        View contentView = View.inflate(mContext, R.layout.choose_photo_album, null);
        RelativeLayout rl_choose_photo = (RelativeLayout) contentView.findViewById(R.id.rl_choose_photo);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setContentView(contentView);

        //显示PopupWindow
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();

        // The buttons are wired after showAtLocation, but no tap can be handled before the
        // constructor returns because the main thread is still running it.
        Button btn_camera = (Button) contentView.findViewById(R.id.btn_camera);
        Button btn_ablum = (Button) contentView.findViewById(R.id.btn_ablum);
        Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 2 = camera and 1 = album, as the callers read them.
                mClickEvent.onPhotoAlbumClick(2);
                dismiss();
            }
        });


        btn_ablum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickEvent.onPhotoAlbumClick(1);
                dismiss();
            }
        });

        // Cancel closes the chooser without calling onPhotoAlbumClick.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Is called with 2 or 1 only, and dismiss follows in the same click.
     */
    public interface OnClickEvent {
        void onPhotoAlbumClick(int type);
    }
}
