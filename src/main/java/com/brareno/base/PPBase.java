package com.brareno.base;

import android.content.Context;

/**
 * SDK entry point. The game calls init(context) once, before any other SDK call.
 */
public class PPBase {
    private static final String SDK_VERSION = "1.0.0";

    private Context appContext;

    public static class Factory {
        private static final PPBase instance = new PPBase();

        public static PPBase getInstance() {
            return instance;
        }
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public Context getAppContext() {
        return appContext;
    }
}
