/*
 * Stand-in for the MaterialRefreshLayout library's listener, written for this project:
 * onRefresh when pulled down, onRefreshLoadMore when pulled up at the end of the content.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
