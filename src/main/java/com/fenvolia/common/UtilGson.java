package com.fenvolia.common;

import com.google.gson.Gson;

/**
 * Shared Gson instance. Default settings: transient fields are left out and no @Expose is needed.
 */
public class UtilGson {
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }
}
