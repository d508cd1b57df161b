/*
 * Supplies a PreferenceFragment to Dagger by asking FragmentModule.providePrefFragment on each
 * get() and failing at once on null.
 */
package com.zalvono.dschat.injection.module;

import android.preference.PreferenceFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModule_ProvidePrefFragmentFactory implements Factory<PreferenceFragment> {
  private final FragmentModule module;

  public FragmentModule_ProvidePrefFragmentFactory(FragmentModule module) {
    // The assert only runs when Java assertions are enabled. Otherwise a null module is stored and
    // fails only later, at get().
    assert module != null;
    this.module = module;
  }

  @Override
  public PreferenceFragment get() {
    return Preconditions.checkNotNull(
        module.providePrefFragment(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferenceFragment> create(FragmentModule module) {
    return new FragmentModule_ProvidePrefFragmentFactory(module);
  }
}
