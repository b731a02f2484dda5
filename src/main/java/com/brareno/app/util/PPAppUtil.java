package com.brareno.app.util;

import android.content.Context;

public class PPAppUtil {

    /**
     * The class, or null when it is not in the app.
     */
    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's string resource named resName, or null when it has none.
     */
    public static String getString(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
