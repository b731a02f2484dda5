/*
 * URL schemes, each holding the text written before "://".
 */
package com.brareno.network.model;

public enum HttpScheme {
    HTTPS("https");

    public final String scheme;

    HttpScheme(String scheme) {
        this.scheme = scheme;
    }
}
