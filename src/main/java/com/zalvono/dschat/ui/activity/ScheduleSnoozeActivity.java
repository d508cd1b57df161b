/*
 * Settings screen that shows a single ScheduleSnoozeFragment in the window's content area. The
 * shown fragment may override the title, and it can take over the back key so it can save its
 * changes first.
 */
package com.zalvono.dschat.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.fragment.ScheduleSnoozeFragment;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

public class ScheduleSnoozeActivity extends BaseSettingActivity {

    private static final String TAG = "ScheduleSnoozeActivity";
    public static final int SCHEDULE_SNOOZE = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the fields are already set when the base
        // class's onCreate runs.
        getActivityComponent().inject(this);
        super.onCreate(savedInstanceState);
        // Uses replace rather than add, so a fragment restored after recreation is swapped for a
        // fresh one instead of a second one stacking on top.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new ScheduleSnoozeFragment()).commit();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only this fragment's class name passes the fragment-name check, so a request to open any
        // other fragment in this activity is refused.
        return ScheduleSnoozeFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        int resId = R.string.title_schedule_snooze;

        // mTarget is held by the base class. A title id of 0 or less from the fragment keeps the
        // default; for example, a fragment returning 0 leaves title_schedule_snooze.
        if (mTarget instanceof IfTitleFragment) {
            int tmpId = ((IfTitleFragment)mTarget).getTitleResId();
            if (tmpId > 0) {
                resId = tmpId;
            }
        }
        return resId;
    }

    @Override
    public void onBackPressed() {

        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // When the fragment reports unsaved changes, back runs setScheduleSnooze and skips
        // super.onBackPressed. This path never finishes the activity itself; leaving needs a back
        // press where needSaveScheduleSnooze is false.
        if (fragment instanceof ScheduleSnoozeFragment && ((ScheduleSnoozeFragment) fragment).needSaveScheduleSnooze()) {
            ((ScheduleSnoozeFragment) fragment).setScheduleSnooze();
            return;
        }
        super.onBackPressed();
    }
}
