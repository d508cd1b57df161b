/*
 * Share entry screen that waits for the GDPR agreement check before doing anything else. If an
 * injection component exists, it shows a ShareEditFragment built from the launching intent and
 * finishes when that fragment reports success or error. Without a component it shows a
 * not-logged-in alert and finishes on OK or cancel.
 */
package com.zalvono.dschat.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.zalvono.dschat.R;
import com.zalvono.dschat.injection.component.ActivityComponent;
import com.zalvono.dschat.ui.fragment.ShareEditFragment;
import com.zalvono.sylib.gdpr.GDPRHelper;

public class ShareActivity extends BaseActivity implements ShareEditFragment.Callbacks, GDPRHelper.Callbacks {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Injection does not happen in onCreate; it waits for onGDPRAgreed, so injected fields
        // must not be used before that callback.
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), savedInstanceState);
    }

    @Override
    public void onGDPRAgreed(boolean result, @Nullable Bundle data) {
        ActivityComponent activityComponent = getActivityComponent();
        // A null component is treated as no logged-in session.
        if (activityComponent == null) {
            new AlertDialog.Builder(this, R.style.AppCompat_Dialog_Alert)
                    .setTitle(R.string.error)
                    .setMessage(R.string.alert_not_login)
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
            return;
        }
        activityComponent.inject(this);

        // The fragment is added only when data is null; with non-null data nothing is committed
        // here.
        if (data == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, ShareEditFragment.newInstance(getIntent()),
                    ShareEditFragment.class.getSimpleName());
            // commitAllowingStateLoss lets the commit go through even if the agreement callback
            // arrives after the activity state was saved. The cost is that this change may be
            // missing after a restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSuccess() {
        finish();
    }

    @Override
    public void onError(Throwable throwable) {
        // Errors only close the activity; no message is shown here.
        finish();
    }
}
