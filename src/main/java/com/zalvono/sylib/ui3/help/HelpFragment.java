/*
 * Builds its preference screen in code with two entries, each opened through the intent it
 * carries. It reports str_help as the title for the host.
 */
package com.zalvono.sylib.ui3.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zalvono.sylib.ui3.R;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

/**
 * The help page of a settings screen: the online help (the string help_url) and what is new in
 * this release.
 */
public class HelpFragment extends PreferenceFragment implements IfTitleFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        Preference help = new Preference(getActivity());
        help.setTitle(R.string.str_help);
        // A tap opens help_url in whatever app handles ACTION_VIEW for it, usually a browser.
        help.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
        screen.addPreference(help);
        Preference whatsNew = new Preference(getActivity());
        whatsNew.setTitle(R.string.str_whatsnew);
        // The summary shows the installed versionName, or an empty string when it cannot be read.
        whatsNew.setSummary(HelpPreferences.getReleaseVersionInBuild(getActivity()));
        // HelpActivity is started without nextActivityIntent, so Done only closes it and returns
        // here.
        whatsNew.setIntent(new Intent(getActivity(), HelpActivity.class));
        screen.addPreference(whatsNew);
        setPreferenceScreen(screen);
    }

    @Override
    public int getTitleResId() {
        return R.string.str_help;
    }
}
