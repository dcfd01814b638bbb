/*
 * Judges a first install by the package's install and last-update times being under one second
 * apart, e.g. 500 ms apart is true.
 */
package com.midara.checkers.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {


    public static boolean isFirstInstall(final Context ctx) {
        try {
            long firstInstall = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
            long lastUpdate = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
            return Math.abs(lastUpdate - firstInstall) < 1000;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If this package cannot be looked up, it counts as a first install.
            return true;
        }
    }

}
