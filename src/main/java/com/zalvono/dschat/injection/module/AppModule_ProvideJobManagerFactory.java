/*
 * Supplies the JobManager to Dagger from AppModule.provideJobManager, calling the module on every
 * get() and throwing NullPointerException if it returns null. The constructor's assert runs only
 * when assertions are enabled.
 */
package com.zalvono.dschat.injection.module;

import com.evernote.android.job.JobManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideJobManagerFactory implements Factory<JobManager> {
  private final AppModule module;

  public AppModule_ProvideJobManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public JobManager get() {
    return Preconditions.checkNotNull(
        module.provideJobManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JobManager> create(AppModule module) {
    return new AppModule_ProvideJobManagerFactory(module);
  }
}
