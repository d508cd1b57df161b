/*
 * Change-passcode callbacks: error, empty state, or success carrying the resulting SyKeyPair.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.key.SyKeyPair;

public interface ChangePasscodeMvpView extends MvpView{
    void showError(Throwable e);

    void showEmpty();

    void changeSuccess(SyKeyPair keyPair);
}
