/*
 * Logs under one tag; the constructor is package-private, so instances come from PPLoggerFactory.
 * Each level formats its message and hands it to android.util.Log.
 */
package com.brareno.base.logger;

import android.util.Log;

import java.util.Locale;

public class PPLogger {
    private final String tag;

    PPLogger(String tag) {
        this.tag = tag;
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    /**
     * Log prints the throwable's stack trace; Java picks this overload over the varargs one for a
     * Throwable argument.
     */
    public void e(String message, Throwable t) {
        Log.e(tag, message, t);
    }

    // A message without arguments is logged as it is, so a '%' in it does no harm.
    private static String format(String format, Object... args) {
        // Locale.US keeps output the same on every device; for example, "%.1f" of 1.5 gives "1.5",
        // never "1,5".
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
