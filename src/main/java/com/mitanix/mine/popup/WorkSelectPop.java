/*
 * Builds a template-choice popup that, unlike the sibling sheets, is not shown by its constructor,
 * so the caller must show it. The cancel row is wired at construction. The music, melody and lyric
 * rows get handlers only when the matching method is called, and each of those handlers dismisses
 * after its listener runs.
 */
package com.mitanix.mine.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.Utils;

/**
 * 创作模板选择弹出框
 */
public class WorkSelectPop extends PopupWindow {

    private TextView txtMelody, txtMusic, txtLyric, txtCancle;
    private MyClickListener listener;

    public WorkSelectPop(Context context) {
        super(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.pop_workselect, null);
        txtMelody = (TextView) mView.findViewById(R.id.txtMelody);
        txtMusic = (TextView) mView.findViewById(R.id.txtMusic);
        txtLyric = (TextView) mView.findViewById(R.id.txtLyric);
        txtCancle = (TextView) mView.findViewById(R.id.txtCancle);
        setBackgroundDrawable(null);
        // Makes the popup 40 narrower than the width Utils.getScreenWidth reports, so a reported
        // 1080 gives 1040. The height wraps the content.
        setWidth(Utils.getScreenWidth(context) - 40);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(mView);
    }

    /**
     * Replaces any earlier handler on the music row. With a null listener the row is still wired
     * but does nothing, and the popup stays open.
     */
    public void musicClick(final MyClickListener listener) {

        txtMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick();
                    dismiss();
                }
            }
        });
    }

    /**
     * Works like musicClick, but for the melody row.
     */
    public void melodyClick(final MyClickListener listener) {

        txtMelody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick();
                    dismiss();
                }
            }
        });
    }

    /**
     * Works like musicClick, but for the lyric row.
     */
    public void lyricClick(final MyClickListener listener) {
        txtLyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick();
                    dismiss();
                }
            }
        });
    }

    public void setListener(MyClickListener listener) {
        this.listener = listener;
    }

    public void show() {

    }

    public interface MyClickListener {
        void onClick();
    }
}
