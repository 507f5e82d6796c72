package org.zenlavia.pack;

import com.google.gson.Gson;

/**
 * Turns a JSON reply into the given class, through Gson.
 */
public class JsonConverter {
    private final Gson gson;

    JsonConverter(Gson gson) {
        this.gson = gson;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
