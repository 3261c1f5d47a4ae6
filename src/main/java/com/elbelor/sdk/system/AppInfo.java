package com.elbelor.sdk.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPExceptionHandler;

/**
 * Facts about the host app.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The app's versionName, or null before ElbeLor.init or when the package cannot be read.
     */
    public static String getApplicationVersion() {
        ElbeLor elbeLor = ElbeLor.getInstance();
        if (elbeLor == null) {
            return null;
        }
        Context context = elbeLor.getApplicationContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (packageInfo != null) ? packageInfo.versionName : null;
        } catch (PackageManager.NameNotFoundException e) {
            VPExceptionHandler.report(e);
            return null;
        }
    }
}
