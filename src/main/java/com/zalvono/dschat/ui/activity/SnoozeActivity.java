/*
 * Hosts SnoozeFragment and closes when the fragment calls onDismiss.
 */
package com.zalvono.dschat.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.fragment.SnoozeFragment;

public class SnoozeActivity extends AppCompatActivity implements SnoozeFragment.Callbacks {

    private static final String TAG = "SnoozeActivity";
    public static final int SNOOZE = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {

            // A missing snoozeOption extra defaults to SNOOZE (9000), so the fragment is added.
            // Any other value leaves only the layout.
            int snoozeOption = getIntent().getIntExtra("snoozeOption", SNOOZE);
            if(snoozeOption == SNOOZE) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The fragment is added by tag with no container id, so it is not placed inside
                // the layout's views.
                fragmentTransaction.add(SnoozeFragment.newInstance(), SnoozeFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onDismiss() {
        finish();
    }
}
