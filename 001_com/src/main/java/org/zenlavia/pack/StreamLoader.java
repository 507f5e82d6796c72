/*
 * Supplies the input stream of the source client's connection as its result; on IOException the
 * error goes to the client's handler with the source callback, and null is returned.
 */
package org.zenlavia.pack;

import java.io.IOException;
import java.io.InputStream;

class StreamLoader implements ResultProvider<InputStream> {

    final StreamSource source;

    StreamLoader(StreamSource source) {
        this.source = source;
    }

    public InputStream openInputStream() {
        try {
            return source.client.connection.getInputStream();
        } catch (IOException ioe) {
            source.client.handleError(ioe, source.callback);
            return null;
        }
    }

    @Override
    public Object getResult() {
        return openInputStream();
    }
}
