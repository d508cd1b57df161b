/*
 * Presenter for CropMvpView that keeps the AccountManager and PreferencesHelper handed in at
 * construction and passes view attach and detach straight to BasePresenter.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.CropMvpView;

import javax.inject.Inject;

public class CropPresenter extends BasePresenter<CropMvpView> {
    private static final String TAG = CropPresenter.class.getSimpleName();

    private static final String SUB_RELINK
            = "relink";
    private static final String SUB_ENTER_CHOSEN_CHANNEL
            = "enterChosenChannel";
    private static final String SUB_CHECK_LINK
            = "checkLink";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    /**
     * CropPresenter_Factory calls this constructor with the AccountManager first and the
     * PreferencesHelper second.
     */
    @Inject
    public CropPresenter(AccountManager accountManager,
                         PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Delegates wholly to BasePresenter; any setup that needs the view must come after the super
     * call.
     */
    @Override
    public void attachView(CropMvpView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
