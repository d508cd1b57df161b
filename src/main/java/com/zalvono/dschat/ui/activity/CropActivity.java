package com.zalvono.dschat.ui.activity;

import android.os.Bundle;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.ui.mvpview.CropMvpView;
import com.zalvono.dschat.ui.presenter.CropPresenter;

import javax.inject.Inject;

/**
 * The app's crop screen: holds the injected services and keeps its presenter attached while it
 * lives. Avatar cropping itself goes through the crop library's activity.
 */
public class CropActivity extends BaseActivity implements CropMvpView {
    @Inject CropPresenter mPresenter;
    @Inject AccountManager accountManager;
    @Inject WebApiService webApiService;
    @Inject PreferencesHelper preferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getActivityComponent().inject(this);
        super.onCreate(savedInstanceState);
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
