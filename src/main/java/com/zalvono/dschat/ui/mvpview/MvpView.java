/*
 * Base view contract; every view interface here inherits this single callback.
 */
package com.zalvono.dschat.ui.mvpview;

public interface MvpView {
    void dismissFragmentWhenDisjoinChannel();
}
