/*
 * Forget-passcode callbacks: error, empty state, or success carrying the updated SyKeyPair.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.key.SyKeyPair;

public interface ForgetPasscodeMvpView extends MvpView{
    void showError(Throwable e);

    void showEmpty();

    void updateSuccess(SyKeyPair keyPair);
}
