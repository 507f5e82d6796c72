package org.zenlavia.pack;

/**
 * Body of a server reply as text; null when nothing was read.
 */
public class CommandResponse {
    private final String result;

    public CommandResponse(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
