/*
 * Base for commands that POST through a fresh HttpClientImpl; any exception thrown while creating
 * the client or sending becomes a callback failure.
 */
package org.zenlavia.pack;

import android.os.Handler;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HttpCommand {
    protected HttpClient httpClient;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    protected void firePostCommand(String url, PostParams body, final HttpCallback callback) {
        try {
            httpClient = new HttpClientImpl();
            httpClient.post(url, body, callback);
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter writer = new StringWriter();
            PrintWriter print = new PrintWriter(writer);
            e.printStackTrace(print);
            // The failure carries code 0, a null second argument and the full stack trace text.
            callback.onFailure(0, null, writer.toString());
        }
    }

}
