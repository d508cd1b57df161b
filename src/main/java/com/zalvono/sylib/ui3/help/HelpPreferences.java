package com.zalvono.sylib.ui3.help;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The release version whose news the user has seen, and the version of this build.
 */
public class HelpPreferences {
    private static final String KEY_RELEASE_VERSION = "help_release_version";

    public static String getReleaseVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_RELEASE_VERSION, "");
    }

    public static void setReleaseVersion(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_RELEASE_VERSION, version).apply();
    }

    /**
     * The versionName of the installed package.
     */
    public static String getReleaseVersionInBuild(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
