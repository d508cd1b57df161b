/*
 * Supplies MediaDatabaseHelper instances for Dagger by constructing a new helper from the context
 * provider on every get() call, with no members-injection step.
 */
package com.zalvono.dschat.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaDatabaseHelper_Factory implements Factory<MediaDatabaseHelper> {
  private final Provider<Context> contextProvider;

  public MediaDatabaseHelper_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaDatabaseHelper get() {
    return new MediaDatabaseHelper(contextProvider.get());
  }

  /**
   * Returns the Factory interface type, so callers of create cannot reach the concrete class.
   */
  public static Factory<MediaDatabaseHelper> create(Provider<Context> contextProvider) {
    return new MediaDatabaseHelper_Factory(contextProvider);
  }
}
