/*
 * Settings screen whose whole content is SnoozeSettingFragment. Only that fragment passes the
 * fragment-name check, and the title is the snooze string unless the shown fragment supplies a
 * positive title id.
 */
package com.zalvono.dschat.ui.activity;

import android.os.Bundle;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.fragment.SnoozeSettingFragment;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

public class SnoozeSettingActivity extends BaseSettingActivity {

    private static final String TAG = "SnoozeSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, so the fields are set by the time the base class's
        // onCreate runs.
        getActivityComponent().inject(this);
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction().replace(android.R.id.content, new SnoozeSettingFragment()).commit();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return SnoozeSettingFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected int getTitleResId() {
        int resId = R.string.snooze;

        // mTarget is held by the base class. A null target or one that is not an IfTitleFragment
        // fails instanceof and keeps R.string.snooze.
        if (mTarget instanceof IfTitleFragment) {
            int tmpId = ((IfTitleFragment)mTarget).getTitleResId();
            if (tmpId > 0) {
                resId = tmpId;
            }
        }
        return resId;
    }
}
