/*
 * Reads this app's own version name and version code from PackageManager.
 */
package com.obmenex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {
    static Context mContext;

    /**
     * Stores the context in a static field shared by all instances; the static getters take their
     * own context instead.
     */
    public VersionUtil(Context context) {
        mContext = context;
    }

    public static String getVersion(Context context) {//获取版本名
        // Stays null if the lookup throws NameNotFoundException, which is only printed.
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;//版本名
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {//获取版本号(内部识别号)
        PackageInfo pi = null;
        // Returned as 0 when the lookup fails; the stack trace is only printed.
        int versionCode = 0;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;//版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
