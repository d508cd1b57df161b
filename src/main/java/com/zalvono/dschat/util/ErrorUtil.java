/*
 * Shows error dialogs for throwables and runs the logout sequence. Every showError overload ends
 * in the four-argument form. That form either asks the user to accept a changed server certificate
 * fingerprint or maps the exception type to one message in a plain error dialog. logout starts
 * unpairing on an IO thread, then at once finishes the activities and opens the login screen.
 * release runs on the main thread once unpairing ends or fails; it logs out from the server in the
 * background and wipes local data.
 */
package com.zalvono.dschat.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.evernote.android.job.JobManager;
import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.BetaException;
import com.zalvono.dschat.data.exception.DbUuidException;
import com.zalvono.dschat.data.exception.EncryptFileLimitException;
import com.zalvono.dschat.data.exception.FileLimitException;
import com.zalvono.dschat.data.exception.HttpsRequiredException;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.activity.LoginActivity;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.FileNotFoundException;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ErrorUtil {
    private static final String TAG = ErrorUtil.class.getSimpleName();

    public static void showError(Context context, Throwable t) {
        showError(context, t, null);
    }

    public static void showError(Context context, int theme, Throwable t) {
        showError(context, theme, t, null);
    }

    public static void showError(final Context context, Throwable t,
                                 final DialogInterface.OnClickListener listener) {
        // Theme 0 selects the dialog builder's default theme.
        showError(context, 0, t, listener);
    }

    public static void showError(final Context context, int theme, Throwable t,
                                 final DialogInterface.OnClickListener listener) {
        // On a fingerprint mismatch the user decides whether to trust the newly received
        // fingerprint.
        if (t instanceof CertificateFingerprintException) {
            // a different fingerprint is detected, ask user to replace next certificate fingerprint
            CertificateFingerprintException e = (CertificateFingerprintException) t;
            final String hostname = e.getHostname();
            final String fingerprint = e.getReceivedFingerprint();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error_certificate_is_replaced)
                    .setMessage(context.getString(R.string.replace_certificate_confirm, fingerprint))
                    .setPositiveButton(R.string.str_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stores the received fingerprint for the host before calling
                                    // the listener; Cancel does neither.
                                    CertificateUtil.putFingerprint(hostname, fingerprint);
                                    if (listener != null) {
                                        listener.onClick(dialog, which);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        } else {
            // Default message for any throwable not matched below, including null, since
            // instanceof is false for null.
            String msg = context.getString(R.string.error_network_not_available);
            if (t instanceof ApiException) {
                msg = context.getString(((ApiException) t).getResId());
            } else if (t instanceof SSLPeerUnverifiedException) {
                msg = context.getString(R.string.error_certificate_is_replaced);
            } else if (t instanceof SSLException) {
                msg = context.getString(R.string.error_ssl);
            } else if (t instanceof FileLimitException) {
                msg = context.getString(R.string.error_file_size_exceed);
            } else if (t instanceof EncryptFileLimitException) {
                EncryptFileLimitException e = (EncryptFileLimitException) t;
                // Integer division by 1024 twice, so a limit of 15728640 becomes 15 and any
                // remainder is dropped.
                long size = e.limit() / 1024 / 1024;
                msg = String.format(Locale.getDefault(),
                        context.getString(R.string.error_encrypt_max_file_size), size);
            } else if (t instanceof HttpsRequiredException) {
                msg = context.getString(R.string.error_not_allow_http);
            } else if (t instanceof DbUuidException) {
                msg = context.getString(R.string.session_expired_login_again);
            } else if (t instanceof RelayException) {
                RelayException e = (RelayException) t;
                // Only errno 19 has its own message; other values keep the default.
                switch (e.getErrno()) {
                    case 19:
                        msg = context.getString(R.string.error_tunnel_disabled);
                        break;
                    default:
                        break;
                }
            } else if (t instanceof BetaException) {
                BetaException e = (BetaException) t;
                // BETA selects the server-version message; any other code gives the
                // package-not-found message.
                if (e.error() == BetaException.BETA) {
                    msg = context.getString(R.string.error_version_server);
                } else {
                    msg = context.getString(R.string.error_chat_package_not_found);
                }

            } else if (t instanceof SodiumException) {
                msg = context.getString(R.string.error_broken_channel);
            } else if (t instanceof FileNotFoundException) {
                msg = context.getString(R.string.error_file_not_found);
            }
            AlertDialog.Builder builder;
            // Only positive theme ids are passed to the builder.
            if (theme > 0) {
                builder = new AlertDialog.Builder(context, theme);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            // The listener, which may be null, runs only on OK.
            builder.setTitle(R.string.error)
                    .setMessage(msg)
                    .setPositiveButton(R.string.str_ok, listener)
                    .show();
        }
    }

    /**
     * The UI steps at the end run right away, without waiting for the unpair or server calls.
     */
    public static void logout(final Activity activity,
                              final AccountManager accountManager,
                              final PreferencesHelper preferences,
                              final JobManager jobManager) {

        // defer postpones unpair() until subscription, so it runs on the IO scheduler chosen
        // below.
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return accountManager.unpair();
            }
        }).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                // Runs inside map on the IO thread, which Glide requires for clearDiskCache.
                Glide.get(activity).clearDiskCache();
                return aBoolean;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // release runs on the main thread whether unpairing succeeded or failed,
                        // so local data is wiped either way.
                        release(activity, accountManager, preferences, jobManager);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "logout failed: ", throwable);
                        release(activity, accountManager, preferences, jobManager);
                    }
                });

        // disconnect socketIO
        accountManager.disconnectSocketIO();

        // finish all activities
        ActivityCompat.finishAffinity(activity);

        // start login activity
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Expects the main thread, as logout calls it, because Glide's clearMemory must run there.
     */
    public static void release(final Activity activity,
                               final AccountManager accountManager,
                               final PreferencesHelper preferences,
                               final JobManager jobManager) {

        // logout from server
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the first result, so it runs on its own thread; failures and an
                    // empty result, which gives false, are ignored.
                    accountManager.logout("Chat")
                            .toBlocking()
                            .firstOrDefault(false);
                } catch (Exception e) {
                    // ignore
                }
            }
        }).start();

        // clear database
        accountManager.clearDb();
        // The database is cleared before it is closed.
        accountManager.closeDb();

        // clear preferences
        preferences.clear();

        // clean the jobQueue
        jobManager.cancelAll();

        Glide.get(activity).clearMemory();
        // Dropped last, after the objects passed in have been used.
        App.getInstance(activity).releaseUserComponent();
    }
}
