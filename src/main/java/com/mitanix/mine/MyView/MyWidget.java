/*
 * EditText subclass with no added behavior, built only through the layout-inflation constructor.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 评论输入框。
 */
public class MyWidget extends EditText {

    public MyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
