/*
 * Exits the app. exitWithConfirm first asks in a yes/no dialog whose message includes the app
 * name, and exit finishes the given activity together with the activities below it in the task
 * that share its affinity. Choosing no only closes the dialog.
 */
package com.zalvono.dschat.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.zalvono.dschat.R;

public class LinkUtil {
    public static void exitWithConfirm(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit)
                .setMessage(String.format(activity.getString(R.string.exit_confirm), activity.getString(R.string.app_name)))
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LinkUtil.exit(activity);
                    }
                })
                .setNegativeButton(R.string.str_no, null)
                .show();
    }

    public static void exit(final Activity activity) {
        ActivityCompat.finishAffinity(activity);
    }
}
