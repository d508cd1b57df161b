/*
 * Stores one agreement flag in a private preferences file and gates the app on it. checkAgreement
 * either calls back at once or shows AgreementDialogFragment. When the user agrees, the dialog
 * writes the flag and calls back the hosting activity with the extra bundle, which travels through
 * the fragment arguments. AgreedPreference exposes the same flag as an RxJava Observable. Both
 * paths cast to Callbacks, so the activity that asks must implement it.
 */
package com.zalvono.sylib.gdpr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zalvono.sylib.syapi_common.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * The privacy agreement. It is asked once; the answer "agree" is remembered, and the app goes on
 * only after it. Declining closes the asking activity.
 */
public class GDPRHelper {
    /**
     * Preference file and key, shared by the static getters, AgreedPreference and the dialog's
     * agree button.
     */
    private static final String PREF_NAME = "sylib_gdpr";
    private static final String KEY_AGREED = "gdpr_agreed";
    /**
     * The fragment tag lets checkAgreement find a dialog that is already showing.
     */
    private static final String TAG_DIALOG = "gdpr_agreement";
    private static final String ARG_EXTRA = "extra";

    public interface Callbacks {
        void onGDPRAgreed(boolean isAgreed, @Nullable Bundle extraData);
    }

    /**
     * The application context keeps the preferences independent of the activity that asks.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isGDPRAgreed(Context context) {
        return getPreferences(context).getBoolean(KEY_AGREED, false);
    }

    public static AgreedPreference getPreferenceOnGDPRAgreed(Context context) {
        return new AgreedPreference(getPreferences(context));
    }

    /**
     * Calls back at once when agreed before; otherwise shows the agreement dialog (once, also
     * across re-creation), which calls back when the user agrees.
     */
    public static void checkAgreement(Callbacks callbacks, FragmentManager fragmentManager, @Nullable Bundle extraData) {
        // The cast requires callbacks to be a Context, normally the activity; any other
        // implementation throws ClassCastException here.
        if (isGDPRAgreed((Context) callbacks)) {
            callbacks.onGDPRAgreed(true, extraData);
        } else if (fragmentManager.findFragmentByTag(TAG_DIALOG) == null) {
            AgreementDialogFragment fragment = new AgreementDialogFragment();
            Bundle args = new Bundle();
            // A null extraData is stored as is, and getBundle later returns null to onGDPRAgreed.
            args.putBundle(ARG_EXTRA, extraData);
            fragment.setArguments(args);
            // Back and outside taps cannot dismiss the dialog, so the user must choose one of the
            // two buttons.
            fragment.setCancelable(false);
            fragment.show(fragmentManager, TAG_DIALOG);
        }
    }

    /**
     * The stored answer as an observable: emits the current value on subscription and then each
     * change.
     */
    public static class AgreedPreference {
        private final SharedPreferences mPreferences;

        AgreedPreference(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        public boolean get() {
            return mPreferences.getBoolean(KEY_AGREED, false);
        }

        /**
         * Each subscriber gets its own preference listener. The listener stays registered until
         * the subscription is disposed.
         */
        public Observable<Boolean> asObservable() {
            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(final ObservableEmitter<Boolean> emitter) {
                    final SharedPreferences.OnSharedPreferenceChangeListener listener =
                            new SharedPreferences.OnSharedPreferenceChangeListener() {
                                @Override
                                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                                    // Other keys in the file are ignored. The value emitted is a
                                    // fresh read, not taken from the change event.
                                    if (KEY_AGREED.equals(key)) {
                                        emitter.onNext(get());
                                    }
                                }
                            };
                    mPreferences.registerOnSharedPreferenceChangeListener(listener);
                    // On dispose, the listener is unregistered so the preferences stop calling
                    // into a finished subscriber.
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() {
                            mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
                        }
                    });
                    // The current value is emitted only after the listener is registered, so a
                    // change made in between is still delivered.
                    emitter.onNext(get());
                }
            });
        }
    }

    public static class AgreementDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_gdpr_tos_title)
                    .setMessage(R.string.str_gdpr_tos_content)
                    .setPositiveButton(R.string.str_gdpr_tos_btn_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // apply() updates the in-memory preferences at once, so isGDPRAgreed
                            // returns true straight away even though the disk write is
                            // asynchronous. The hosting activity must implement Callbacks.
                            getPreferences(getActivity()).edit().putBoolean(KEY_AGREED, true).apply();
                            ((Callbacks) getActivity()).onGDPRAgreed(true, getArguments().getBundle(ARG_EXTRA));
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), R.string.ext_err_agree_gdpr_first, Toast.LENGTH_LONG).show();
                            // Finishing the activity is the only way out, because the dialog
                            // cannot be cancelled.
                            getActivity().finish();
                        }
                    })
                    .create();
        }
    }
}
