/*
 * Makes a new PPLogger on each call, tagged with the class's simple name, e.g. "PPWebFragment".
 */
package com.brareno.base.logger;

public class PPLoggerFactory {

    public static PPLogger getLogger(Class<?> clazz) {
        return new PPLogger(clazz.getSimpleName());
    }
}
