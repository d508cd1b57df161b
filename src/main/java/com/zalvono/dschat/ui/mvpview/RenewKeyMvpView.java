/*
 * Renew-key callbacks: error, empty state, or success carrying the renewed SyKeyPair.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.key.SyKeyPair;

public interface RenewKeyMvpView extends MvpView{
    void showError(Throwable e);

    void showEmpty();

    void renewSuccess(SyKeyPair keyPair);
}
