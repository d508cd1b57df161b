/*
 * Builds its preference screen in code, with no XML: a single SupportPreference entry. It reports
 * str_support as the title, for a host that reads titles through IfTitleFragment.
 */
package com.zalvono.sylib.ui3.feedback;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zalvono.sylib.ui3.R;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

/**
 * The support page of a settings screen: one entry that opens the support site.
 */
public class SupportFragment extends PreferenceFragment implements IfTitleFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.addPreference(new SupportPreference(getActivity()));
        setPreferenceScreen(screen);
    }

    @Override
    public int getTitleResId() {
        return R.string.str_support;
    }
}
