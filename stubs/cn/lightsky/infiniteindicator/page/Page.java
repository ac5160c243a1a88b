/*
 * Stand-in for the InfiniteIndicator library's Page, written for this project: one banner page,
 * whose res the ImageLoader shows.
 */
package cn.lightsky.infiniteindicator.page;

public class Page {

    public final Object res;

    public Page(Object res) {
        this.res = res;
    }
}
