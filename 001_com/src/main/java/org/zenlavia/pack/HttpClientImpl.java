package org.zenlavia.pack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the params as a form-encoded POST on a background thread and hands the reply to the
 * callback. PackConfig.SERVER, when set, replaces the scheme, host and port of every url.
 */
public class HttpClientImpl implements HttpClient {
    HttpURLConnection connection;

    @Override
    public void post(final String url, final PostParams params, final HttpCallback callback) throws Exception {
        final String body = encode(params.getParams());
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(url, body, callback);
            }
        }, "pack-http").start();
    }

    static String redirect(String url) {
        if (PackConfig.SERVER == null || PackConfig.SERVER.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return PackConfig.SERVER + (path < 0 ? "/" : url.substring(path));
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    void execute(String url, String body, HttpCallback callback) {
        try {
            connection = (HttpURLConnection) new URL(redirect(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                InputStream in = new StreamLoader(new StreamSource(this, callback)).openInputStream();
                if (in == null) {
                    return;
                }
                String data = StreamUtils.readStream(in);
                callback.onSuccess(code, new CommandResponse(data), data);
            } else {
                InputStream err = connection.getErrorStream();
                String data = err == null ? null : StreamUtils.readStream(err);
                callback.onFailure(code, new CommandResponse(data), "http status " + code);
            }
        } catch (IOException e) {
            handleError(e, callback);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    void handleError(IOException e, HttpCallback callback) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        callback.onFailure(0, new CommandResponse(null), writer.toString());
    }
}
