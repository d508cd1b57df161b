/*
 * Builds SpannableParser objects for Dagger by asking the stored DatabaseHelper provider for that
 * dependency on each request.
 */
package com.zalvono.dschat.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpannableParser_Factory implements Factory<SpannableParser> {
  private final Provider<DatabaseHelper> databaseHelperProvider;

  public SpannableParser_Factory(Provider<DatabaseHelper> databaseHelperProvider) {  
    assert databaseHelperProvider != null;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public SpannableParser get() {  
    // Nothing is cached here: every call constructs a fresh parser, and whether the helper it
    // receives is shared depends on how that provider is scoped.
    return new SpannableParser(databaseHelperProvider.get());
  }

  public static SpannableParser_Factory create(Provider<DatabaseHelper> databaseHelperProvider) {  
    return new SpannableParser_Factory(databaseHelperProvider);
  }
}
