/*
 * Dagger factory that builds BookmarkPresenter. Each get() reads the AccountManager from its
 * provider and creates a new presenter, so this factory keeps no instance between calls.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookmarkPresenter_Factory implements Factory<BookmarkPresenter> {

    private final Provider<AccountManager> accountManagerProvider;

    public BookmarkPresenter_Factory(Provider<AccountManager> accountManagerProvider) {
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public BookmarkPresenter get() {
        return provideInstance(accountManagerProvider);
    }

    public static BookmarkPresenter provideInstance(Provider<AccountManager> accountManagerProvider) {
        return new BookmarkPresenter(accountManagerProvider.get());
    }

    public static BookmarkPresenter_Factory create(Provider<AccountManager> accountManagerProvider) {
        return new BookmarkPresenter_Factory(accountManagerProvider);
    }

    /**
     * Builds from a ready AccountManager without going through a provider, for callers that
     * already hold one.
     */
    public static BookmarkPresenter newBookmarkPresenter(AccountManager accountManager) {
        return new BookmarkPresenter(accountManager);
    }
}
