/*
 * Passes straight through to the package manager's list of installed applications, with the
 * caller's flags unchanged.
 */
package com.dravibex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class InstalledPacks {

    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        return context.getPackageManager().getInstalledApplications(flags);
    }
}
