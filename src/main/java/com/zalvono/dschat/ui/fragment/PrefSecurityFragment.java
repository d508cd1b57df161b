package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.R;
import com.zalvono.sylib.passcode.PasscodePreferenceFragment;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

/**
 * Settings header for the app passcode lock: the library's passcode preferences under the
 * security title.
 */
public class PrefSecurityFragment extends PasscodePreferenceFragment implements IfTitleFragment {
    @Override
    public int getTitleResId() {
        return R.string.security_settings;
    }
}
