/*
 * Dagger factory that builds ImagePagerPresenter from an AccountManager provider. get and
 * provideInstance create a new presenter on every call, pulling the AccountManager from the
 * provider each time. create wraps a provider, while newImagePagerPresenter takes the manager
 * directly.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImagePagerPresenter_Factory implements Factory<ImagePagerPresenter> {
    private final Provider<AccountManager> accountManagerProvider;

    public ImagePagerPresenter_Factory(Provider<AccountManager> accountManagerProvider) {
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public ImagePagerPresenter get() {
        return provideInstance(accountManagerProvider);
    }

    public static ImagePagerPresenter provideInstance(Provider<AccountManager> accountManagerProvider) {
        return new ImagePagerPresenter(accountManagerProvider.get());
    }

    public static ImagePagerPresenter_Factory create(Provider<AccountManager> accountManagerProvider) {
        return new ImagePagerPresenter_Factory(accountManagerProvider);
    }

    public static ImagePagerPresenter newImagePagerPresenter(AccountManager accountManager) {
        return new ImagePagerPresenter(accountManager);
    }
}
