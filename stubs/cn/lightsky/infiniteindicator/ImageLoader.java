/*
 * Stand-in for the InfiniteIndicator library's image loader type, written for this project:
 * loads one page's image (Page.res) into the banner's ImageView.
 */
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void load(Context context, ImageView targetView, Object res);
}
