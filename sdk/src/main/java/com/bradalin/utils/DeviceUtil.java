/*
 * Reads system and package values through AC.context, which must be set before any of these calls.
 */
package com.bradalin.utils;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.bradalin.cloudservice.AC;

/**
 * The phone's id and the app's version and name, sent with every request.
 */
public class DeviceUtil {

    public static String getID() {
        return Settings.Secure.getString(AC.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Any failure, such as the package not being found, gives null instead of an exception.
     */
    public static String getVersion() {
        try {
            PackageInfo info = AC.context.getPackageManager().getPackageInfo(AC.context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the label the package manager resolves for the application.
     */
    public static String getAppName() {
        return String.valueOf(AC.context.getApplicationInfo().loadLabel(AC.context.getPackageManager()));
    }
}
