/*
 * Collects string arguments into one Bundle; putString returns this so calls chain, and getBundle
 * hands out that same Bundle, e.g. as fragment arguments.
 */
package com.brareno.base.model;

import android.os.Bundle;

/**
 * Chained builder of fragment arguments.
 */
public class PPArguBundle {
    private final Bundle bundle = new Bundle();

    public PPArguBundle putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
