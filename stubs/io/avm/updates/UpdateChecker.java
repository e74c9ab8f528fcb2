// Stand-in for the outside update library and its server, which can't be had here. The server's answer,
// the newest version code, is the system property avm.updates.latest.
package io.avm.updates;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public final class UpdateChecker {
    public static void check(Activity activity) {
        String latest = System.getProperty("avm.updates.latest");
        if (latest == null) {
            throw new IllegalStateException("Update server unreachable");
        }
        long installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException notFound) {
            throw new IllegalStateException(notFound);
        }
        long newest = Long.parseLong(latest.trim());
        Log.i("UpdateChecker", newest > installed ? "Update available: " + newest : "Up to date");
    }
}
