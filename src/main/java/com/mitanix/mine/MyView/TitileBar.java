/*
 * Builds a reusable title bar by inflating view_titlebar into this LinearLayout and keeping
 * references to its back, search and right icons, the title and right texts, and a two-button
 * radio group. The setters change text, colour or visibility of these children. The listener
 * setters attach click handlers that forward to a MyClickListener with a boolean argument.
 */
package com.mitanix.mine.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitanix.mine.R;

public class TitileBar extends LinearLayout {

    private ImageView imgBack, imgSearch, imgRight;
    private TextView txtTitle, txtRight;
    private RadioGroup radioGroup;
    private RadioButton radio_channel, radio_find;
    private MyClickListener listener;

    public TitileBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflating with a null parent drops the layout parameters of the layout's root. addView
        // then gives the child the LinearLayout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.view_titlebar, null);

        imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgSearch = (ImageView) view.findViewById(R.id.imgSearch);
        imgRight = (ImageView) view.findViewById(R.id.imgRight);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtRight = (TextView) view.findViewById(R.id.txtRight);
        radio_channel = (RadioButton) view.findViewById(R.id.radioChannel);
        radio_find = (RadioButton) view.findViewById(R.id.radioFind);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        addView(view);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setRightTxt(String text) {
        txtRight.setText(text);
    }

    public void setRightTxtColor(int color) {
        // The argument is a colour resource id, not an ARGB value. A raw colour int that is not a
        // resource id makes getColor throw Resources.NotFoundException.
        txtRight.setTextColor(getResources().getColor(color));
    }

    /**
     * GONE hides the title and frees its layout space.
     */
    public void setTitleVisiable(boolean istitle) {
        if (istitle)
            txtTitle.setVisibility(VISIBLE);
        else
            txtTitle.setVisibility(GONE);
    }

    public void setimgBackBg(int src) {
        imgBack.setImageResource(src);
    }

    public void setRadioVisiable(boolean isVisiable) {
        if (isVisiable) {
            radioGroup.setVisibility(VISIBLE);
        } else {
            // INVISIBLE hides the radio group but keeps its space, so neighbouring views do not
            // move.
            radioGroup.setVisibility(INVISIBLE);
        }
    }

    public void setRadioClicked(boolean isfind) {
        if (isfind) {
            // performClick checks the button, and the group's OnCheckedChangeListener fires only
            // if the checked button actually changes. setRadioClickListener must be installed
            // first for the callback and colours to apply. Clicking the already-checked button
            // triggers nothing.
            radio_find.performClick();
        } else {
            radio_channel.performClick();
        }
    }

    public void setRightVisiable(boolean istxt) {
        if (istxt) {
            txtRight.setVisibility(VISIBLE);
        } else {
            txtRight.setVisibility(INVISIBLE);

        }
    }

    /**
     * 设置返回按钮是否可见
     */
    public void setImgBackVisiable(boolean isVisiable) {
        if (isVisiable) {
            imgBack.setVisibility(VISIBLE);
        } else {
            // Hiding with GONE lets the remaining views take the back button's space.
            imgBack.setVisibility(GONE);
        }

    }


    public void setImgSearchVisiable(boolean isVisiable) {
        if (isVisiable) {
            imgSearch.setVisibility(VISIBLE);
        } else {
            imgSearch.setVisibility(GONE);
        }

    }

    public void setImgRightVisiable(boolean isVisiable) {
        if (isVisiable) {
            imgRight.setVisibility(VISIBLE);
        } else {
            // The right image stays INVISIBLE and keeps its space, unlike the back and search
            // icons, which use GONE.
            imgRight.setVisibility(INVISIBLE);
        }

    }

    /**
     * 设置返回图片按钮的点击事件
     *
     * @param listener 回调
     */
    public void setImgBackClickListener(final MyClickListener listener) {
        // This handler, like the right, search and text handlers, always passes false. One shared
        // listener therefore cannot tell these buttons apart by the argument.
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }

    public void setImgRightClickListener(final MyClickListener listener) {
        imgRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }

    public void setImgSearchClickListener(final MyClickListener listener) {
        imgSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }

    public void setRightTextClickListener(final MyClickListener listener) {
        txtRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }

    public void setRadioClickListener(final MyClickListener listener) {

        // Reports true for the find button and false for the channel button. It colours the
        // checked button white and the other yellow. Colours change only on a check change, so the
        // starting colours come from the layout.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.radioFind) {
                    if (listener != null) {
                        listener.onClick(true);
                    }
                    radio_find.setTextColor(getResources().getColor(R.color.whiteCol));
                    radio_channel.setTextColor(getResources().getColor(R.color.yellowCol));
                } else if (checkedId == R.id.radioChannel) {
                    if (listener != null) {
                        listener.onClick(false);
                    }
                    radio_channel.setTextColor(getResources().getColor(R.color.whiteCol));
                    radio_find.setTextColor(getResources().getColor(R.color.yellowCol));
                }

            }
        });

    }


    public void setClickListener(MyClickListener listener) {
        this.listener = listener;
    }

    /**
     * The boolean is true only when the radio group switches to the find button; every other
     * handler in this class passes false.
     */
    public interface MyClickListener {
        void onClick(boolean isBoolean);
    }

}
