/*
 * Login-state interface; Factory shares one eagerly created PPAuthImpl.
 */
package com.brareno.auth;

import com.brareno.auth.internal.PPAuthImpl;

public interface PPAuth {

    class Factory {
        private static final PPAuth instance = new PPAuthImpl();

        public static PPAuth getInstance() {
            return instance;
        }
    }

    boolean isLogin();
}
