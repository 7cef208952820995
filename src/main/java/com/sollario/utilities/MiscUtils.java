package com.sollario.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small helpers.
 */
public class MiscUtils {

    /** The app's version name, "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }
}
