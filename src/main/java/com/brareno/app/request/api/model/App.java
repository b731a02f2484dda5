package com.brareno.app.request.api.model;

import java.io.Serializable;

/**
 * A game that an account has played.
 */
public class App implements Serializable {
    private int appId;

    public int getAppId() {
        return appId;
    }
}
