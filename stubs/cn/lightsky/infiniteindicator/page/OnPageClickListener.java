/*
 * Stand-in for the InfiniteIndicator library's page click listener, written for this project.
 */
package cn.lightsky.infiniteindicator.page;

public interface OnPageClickListener {

    void onPageClick(int position, Page page);
}
