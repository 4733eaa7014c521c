/*
 * Holds one shared Gson instance, created when the class loads, for all callers.
 */
package com.zaltavan.giobbyposservice.command;

import com.google.gson.Gson;

public class GsonFactory {
    
    private static final Gson GSON = new Gson();
    
    public static Gson getInstance() {
        return GSON;
    }
    
    private GsonFactory() {}
}
