/*
 * Create-passcode callbacks: error, empty state, or success carrying the created SyKeyPair.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.key.SyKeyPair;

public interface CreatePasscodeMvpView extends MvpView{
    void showError(Throwable err);

    void showEmpty();

    void createSuccess(SyKeyPair keyPair);
}
