package com.zalvono.dschat.ui.fragment;

/**
 * Progress fragment that loads only while it is the visible page of a pager: isVisible follows
 * the user-visible hint, and lazyLoad runs each time the page becomes visible.
 */
public abstract class BaseLazyFragment extends BaseProgressFragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
