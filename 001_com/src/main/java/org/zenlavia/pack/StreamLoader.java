package org.zenlavia.pack;

import java.io.IOException;
import java.io.InputStream;

class StreamLoader implements ResultProvider<InputStream> {

    final StreamSource outer;

    StreamLoader(StreamSource outer) {
        this.outer = outer;
    }

    /**
     * Returns the connection's input stream. On IOException it passes the error and the callback
     * to the client's handler, then returns null.
     */
    public InputStream openInputStream() {
        try {
            return outer.client.connection.getInputStream();
        } catch (IOException ioe) {
            outer.client.handleError(ioe, outer.callback);
            return null;
        }
    }

    @Override
    public Object getResult() {
        return openInputStream();
    }
}
