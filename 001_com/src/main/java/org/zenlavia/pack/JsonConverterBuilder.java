package org.zenlavia.pack;

import com.google.gson.GsonBuilder;

public class JsonConverterBuilder {
    private final GsonBuilder builder = new GsonBuilder();

    /**
     * Leaves HTML characters in strings unescaped.
     */
    public JsonConverterBuilder configure() {
        builder.disableHtmlEscaping();
        return this;
    }

    public JsonConverter create() {
        return new JsonConverter(builder.create());
    }
}
