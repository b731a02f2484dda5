/*
 * Keeps one random UUID per install in PPDataCacheManager under pp_udid and serves it through the
 * single PPDevice held by Factory.
 */
package com.brareno.device;

import com.brareno.base.manager.PPDataCacheManager;

import java.util.UUID;

public class PPDevice {
    private static final String KEY_UDID = "pp_udid";

    public static class Factory {
        private static final PPDevice instance = new PPDevice();

        public static PPDevice getInstance() {
            return instance;
        }
    }

    /**
     * An id made once per install and kept.
     */
    public synchronized String getUdid() {
        // Because the method is synchronized, two threads calling it for the first time get the
        // same stored id instead of each making its own.
        String udid = PPDataCacheManager.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            PPDataCacheManager.putString(KEY_UDID, udid);
        }
        return udid;
    }
}
