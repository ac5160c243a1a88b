/*
 * Calls lazyLoad at most once per fragment instance, at the first moment the view exists and the
 * user-visible hint is true; either event can come first, so both run the same check.
 */
package com.mitanix.mine.myfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 懒加载碎片：视图建好且对用户可见时调用一次 lazyLoad。
 */
public abstract class BaseFragment extends Fragment {
    private boolean isPrepared;
    private boolean isLoaded;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        load();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        load();
    }

    private void load() {
        if (isPrepared && getUserVisibleHint() && !isLoaded) {
            // Set before lazyLoad runs, so a visibility change during loading cannot start it
            // again.
            isLoaded = true;
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
