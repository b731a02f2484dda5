package com.brareno.base.manager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The shared Gson: the server's fields are snake_case, its dates "yyyy-MM-dd HH:mm:ss".
 */
public class PPGsonManager {
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public static Gson getInstance() {
        return gson;
    }
}
