/*
 * Two package helpers: one grants URI access to every activity that can handle an intent, the
 * other tells whether the caller runs in the app's main process.
 */
package com.zalvono.dschat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class PackageUtil {

  public static void addReadWriteUriPermission(Context context, Uri uri, Intent test) {
    // Any null argument returns without granting anything.
    if (context == null || uri == null || test == null) {
      return;
    }
    final PackageManager packageManager = context.getPackageManager();
    // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an implicit
    // startActivity can reach.
    final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);

    for (ResolveInfo resolveInfo : resolveInfoList) {
      context.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
          Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    // The intent itself carries only the read grant; write access comes from the per-package
    // grants above.
    test.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
  }

  public static boolean isInMainProcess(@NonNull Context context) {
    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
    final String mainProcessName = context.getPackageName();
    final int myPid = Process.myPid();
    for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
      // Both checks must hold, so a secondary process of this app, named like the package plus a
      // ":" suffix, gives false.
      if (info.pid == myPid && mainProcessName.equals(info.processName)) {
        return true;
      }
    }
    return false;
  }
}
