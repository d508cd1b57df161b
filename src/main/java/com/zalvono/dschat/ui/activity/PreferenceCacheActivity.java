/*
 * Shows PreferenceCacheFragment under BaseSettingActivity with the cache management title.
 */
package com.zalvono.dschat.ui.activity;

import android.os.Bundle;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.fragment.PreferenceCacheFragment;

/**
 * Hosts the download cache screen.
 */
public class PreferenceCacheActivity extends BaseSettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the restored fragment is already in place.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferenceCacheFragment()).commit();
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any other fragment name passed to this activity is refused.
        return PreferenceCacheFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected int getTitleResId() {
        return R.string.cache_management;
    }
}
