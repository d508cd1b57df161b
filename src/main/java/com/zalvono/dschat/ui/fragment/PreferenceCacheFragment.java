/*
 * Injection must come before the summary is read, since mDownloadCache is null until then. The
 * clear_cache Preference is the only state shared by the click handler and its async callback,
 * which is why it is final.
 */
package com.zalvono.dschat.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;

import com.zalvono.dschat.R;
import com.zalvono.dschat.util.DownloadCache;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Download cache screen: shows the space the cache uses, and a click on that entry empties it
 * (on the io scheduler) and shows the new size.
 */
public class PreferenceCacheFragment extends BasePreferenceFragment {
    @Inject DownloadCache mDownloadCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_cache);
        // Must run before the first use of mDownloadCache below.
        getFragmentComponent().inject(this);

        final Preference clear = findPreference("clear_cache");
        clear.setSummary(mDownloadCache.getStringOfCacheUsedSize());
        clear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Stays disabled until the callback runs, so a second click cannot start another
                // clear while one is in flight.
                clear.setEnabled(false);
                // Clearing and re-measuring share one callable, so the summary shows the size
                // measured after the clear, off the main thread.
                Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() {
                        mDownloadCache.clearCache();
                        return mDownloadCache.getStringOfCacheUsedSize();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String size) {
                                // Runs on the main thread because of observeOn, where the
                                // preference may be updated.
                                clear.setSummary(size);
                                clear.setEnabled(true);
                            }
                        });
                // true marks the click as handled.
                return true;
            }
        });
    }
}
