/*
 * Passcode callbacks: error, empty state, or success carrying the decrypted SyKeyPair.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.key.SyKeyPair;

public interface PasscodeMvpView extends MvpView{
    void showError(Throwable e);

    void showEmpty();

    void decryptSuccess(SyKeyPair keyPair);
}
