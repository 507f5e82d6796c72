package org.zenlavia.pack;

/**
 * Outcome of one POST command. It is called on the client's background thread.
 */
public interface HttpCallback {

    void onSuccess(int statusCode, CommandResponse response, String data);

    void onFailure(int statusCode, CommandResponse response, String failureMessage);
}
