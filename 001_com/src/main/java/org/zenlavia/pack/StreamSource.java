package org.zenlavia.pack;

/**
 * The open connection of a client together with the callback that hears of its errors.
 */
class StreamSource {
    final HttpClientImpl client;
    final HttpCallback callback;

    StreamSource(HttpClientImpl client, HttpCallback callback) {
        this.client = client;
        this.callback = callback;
    }
}
