/*
 * Fills ConnectivityService's two injected fields from their providers. injectMembers asks each
 * provider once per call, so the providers decide whether instances are shared. Each static inject
 * method sets one field and can be used on its own. The fields have package access, so this class
 * must sit in the same package.
 */
package com.zalvono.dschat.data.service;

import com.zalvono.dschat.data.remote.SocketHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ConnectivityService_MembersInjector implements MembersInjector<ConnectivityService> {
  private final Provider<SocketHelper> mSocketHelperProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ConnectivityService_MembersInjector(
      Provider<SocketHelper> mSocketHelperProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.mSocketHelperProvider = mSocketHelperProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static MembersInjector<ConnectivityService> create(
      Provider<SocketHelper> mSocketHelperProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new ConnectivityService_MembersInjector(mSocketHelperProvider, okHttpClientProvider);
  }

  @Override
  public void injectMembers(ConnectivityService instance) {
    injectMSocketHelper(instance, mSocketHelperProvider.get());
    injectOkHttpClient(instance, okHttpClientProvider.get());
  }

  public static void injectMSocketHelper(ConnectivityService instance, SocketHelper mSocketHelper) {
    instance.mSocketHelper = mSocketHelper;
  }

  public static void injectOkHttpClient(ConnectivityService instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
