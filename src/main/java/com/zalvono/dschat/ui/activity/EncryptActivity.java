/*
 * Hosts one passphrase, passcode or key fragment, chosen by the "encryptOption" extra, and reports
 * that fragment's outcome to the caller as the activity result. The fragment calls back exactly
 * one success or cancel method. A success answers RESULT_OK with "encryptOption" set to the mode
 * that finished. A cancel answers RESULT_CANCELED with no data. Both paths finish the activity at
 * once, so the caller sees a single result per launch.
 */
package com.zalvono.dschat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.fragment.ChangePasscodeFragment;
import com.zalvono.dschat.ui.fragment.CreatePassphraseFragment;
import com.zalvono.dschat.ui.fragment.PassphraseFragment;
import com.zalvono.dschat.ui.fragment.RenewKeyFragment;

public class EncryptActivity extends AppCompatActivity implements CreatePassphraseFragment.Callbacks, PassphraseFragment.Callbacks, ChangePasscodeFragment.Callbacks, RenewKeyFragment.Callbacks {
    private static final String TAG = EncryptActivity.class.getSimpleName();

    /**
     * Mode codes, read from the launch intent and echoed back in the success result; a missing
     * extra means SETUP.
     */
    public static final int SETUP = 9000;
    public static final int DECRYPT = 9001;
    public static final int CHANGE = 9002;
    public static final int RENEW = 9003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt);
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int option = intent.getIntExtra("encryptOption", SETUP);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A value other than the four codes adds no fragment, so an empty transaction is
            // committed and no callback can arrive.
            switch (option) {
                case SETUP:
                    ft.add(CreatePassphraseFragment.newInstance(), CreatePassphraseFragment.class.getSimpleName());
                    break;
                case DECRYPT:
                    ft.add(PassphraseFragment.newInstance(), PassphraseFragment.class.getSimpleName());
                    break;
                case CHANGE:
                    ft.add(ChangePasscodeFragment.newInstance(), ChangePasscodeFragment.class.getSimpleName());
                    break;
                case RENEW:
                    ft.add(RenewKeyFragment.newInstance(), RenewKeyFragment.class.getSimpleName());
                    break;
            }
            // Unlike commit(), this does not throw if the activity state has already been saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void createSuccess() {
        // The extra tells the caller which flow succeeded, so one onActivityResult can serve all
        // four modes; e.g. a setup launch answers RESULT_OK with encryptOption 9000.
        Intent intent = new Intent();
        intent.putExtra("encryptOption", SETUP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void createCancel() {
        // Cancelling attaches no intent, so the caller gets null data and cannot tell which mode
        // was cancelled.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void decryptSuccess() {
        Intent intent = new Intent();
        intent.putExtra("encryptOption", DECRYPT);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void decryptCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void changeSuccess() {
        Intent intent = new Intent();
        intent.putExtra("encryptOption", CHANGE);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void changeCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void renewKeySuccess() {
        Intent intent = new Intent();
        intent.putExtra("encryptOption", RENEW);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void renewKeyCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
