/*
 * Fills the six dependency fields of a CreatePostFragment from Dagger Provider objects. The
 * constructor, or the static create factory that wraps it, stores one Provider per field.
 * injectMembers then calls get on each provider in a fixed order and assigns each result directly
 * to the fragment's field, so those fields must be reachable from this package. The static inject
 * methods each set one field from a ready value without touching any provider, which lets a caller
 * or a test supply a single dependency on its own.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.MediaDatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.presenter.CreatePostPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreatePostFragment_MembersInjector implements MembersInjector<CreatePostFragment> {
    /**
     * Each provider is held for the injector's whole lifetime; whether get hands back a new or a
     * shared object depends on how that Provider was built, not on this class.
     */
    private final Provider<AccountManager> mAccountManagerProvider;
    private final Provider<PreferencesHelper> mPreferencesHelperProvider;
    private final Provider<CreatePostPresenter> mPresenterProvider;
    private final Provider<AutocompleteAdapter> mAutocompleteAdapterProvider;
    private final Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider;
    private final Provider<ApiManager> mApiManagerProvider;

    public CreatePostFragment_MembersInjector(Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<CreatePostPresenter> mPresenterProvider, Provider<AutocompleteAdapter> mAutocompleteAdapterProvider, Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider, Provider<ApiManager> mApiManagerProvider) {
        // These null checks are assertions, so they run only when the JVM has assertions enabled;
        // otherwise a null provider is stored and the NullPointerException surfaces later, at its
        // get call inside injectMembers.
        assert mAccountManagerProvider != null;
        this.mAccountManagerProvider = mAccountManagerProvider;
        assert mPreferencesHelperProvider != null;
        this.mPreferencesHelperProvider = mPreferencesHelperProvider;
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
        assert mAutocompleteAdapterProvider != null;
        this.mAutocompleteAdapterProvider = mAutocompleteAdapterProvider;
        assert mMediaDatabaseHelperProvider != null;
        this.mMediaDatabaseHelperProvider = mMediaDatabaseHelperProvider;
        assert mApiManagerProvider != null;
        this.mApiManagerProvider = mApiManagerProvider;
    }

    /**
     * Static factory that returns the injector typed as the MembersInjector interface; it adds no
     * logic beyond calling the constructor.
     */
    public static MembersInjector<CreatePostFragment> create(Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<CreatePostPresenter> mPresenterProvider, Provider<AutocompleteAdapter> mAutocompleteAdapterProvider, Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider, Provider<ApiManager> mApiManagerProvider) {
        return new CreatePostFragment_MembersInjector(mAccountManagerProvider, mPreferencesHelperProvider, mPresenterProvider, mAutocompleteAdapterProvider, mMediaDatabaseHelperProvider, mApiManagerProvider);
    }

    @Override
    public void injectMembers(CreatePostFragment instance) {
        // A null fragment is rejected before any provider is called, so no provider does any work
        // for that call.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are filled in declaration order with one get call each; if a provider throws, the
        // fields before it are already set and the later ones keep their previous values.
        instance.mAccountManager = mAccountManagerProvider.get();
        instance.mPreferencesHelper = mPreferencesHelperProvider.get();
        instance.mPresenter = mPresenterProvider.get();
        instance.mAutocompleteAdapter = mAutocompleteAdapterProvider.get();
        instance.mMediaDatabaseHelper = mMediaDatabaseHelperProvider.get();
        instance.mApiManager = mApiManagerProvider.get();
    }

    /**
     * Sets only the account manager field and makes no null check, so a null instance throws
     * NullPointerException at the assignment.
     */
    public static void injectMAccountManager(CreatePostFragment instance, AccountManager mAccountManager) {
        instance.mAccountManager = mAccountManager;
    }

    public static void injectMPreferencesHelper(CreatePostFragment instance, PreferencesHelper mPreferencesHelper) {
        instance.mPreferencesHelper = mPreferencesHelper;
    }

    public static void injectMPresenter(CreatePostFragment instance, CreatePostPresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }

    public static void injectMAutocompleteAdapter(CreatePostFragment instance, AutocompleteAdapter mAutocompleteAdapter) {
        instance.mAutocompleteAdapter = mAutocompleteAdapter;
    }

    public static void injectMMediaDatabaseHelper(CreatePostFragment instance, MediaDatabaseHelper mMediaDatabaseHelper) {
        instance.mMediaDatabaseHelper = mMediaDatabaseHelper;
    }

    public static void injectMApiManager(CreatePostFragment instance, ApiManager mApiManager) {
        instance.mApiManager = mApiManager;
    }
}
