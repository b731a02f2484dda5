package com.brareno.device.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PPDeviceUtil {

    /**
     * This phone's number, or null when it is unknown or may not be read.
     */
    @SuppressWarnings("deprecation")
    public static String getMyNumber(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isAvailableSMS(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
