/*
 * Dagger module that supplies application-wide objects built around the one Application passed to
 * its constructor. The context binding returns that Application under the ApplicationContext
 * qualifier. The singleton providers build the API manager from the injected preferences helper,
 * one shared Gson, a download cache and a job manager. The job manager already has its job creator
 * when any caller receives it.
 */
package com.zalvono.dschat.injection.module;

import android.app.Application;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.job.MyJobCreator;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.util.DownloadCache;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {
    protected final Application mApplication;

    public AppModule(Application application) {
        mApplication = application;
    }

    @ApplicationContext
    @Provides
    Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    ApiManager provideApiManager(PreferencesHelper preferencesHelper) {
        return new ApiManager(preferencesHelper);
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    DownloadCache provideDownloadCache() {
        return new DownloadCache(mApplication);
    }

    @Provides
    @Singleton
    JobManager provideJobManager(){
        // The creator is added before the manager is returned, so every consumer of this singleton
        // gets a manager that already holds it.
        JobManager mJobManager = JobManager.create(mApplication);
        mJobManager.addJobCreator(new MyJobCreator());
        return mJobManager;
    }
}
