/*
 * Forward callbacks: an error, or success with a list of integer ids.
 */
package com.zalvono.dschat.ui.mvpview;

import java.util.List;

public interface TabForwardMvpView extends MvpView{
    void showError(Throwable e);

    void onForwardSuccess(List<Integer> ids);
}
