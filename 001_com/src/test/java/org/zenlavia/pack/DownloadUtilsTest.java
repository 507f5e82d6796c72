package org.zenlavia.pack;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void everyCallFollowsRedirectsAndABadEscapeKeepsTheName() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/latest", ex -> {
            ex.getResponseHeaders().add("Location", base + "/files/3");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/files", ex -> {
            String name = ex.getRequestURI().getPath().endsWith("3") ? "plugin%20v3.apk" : "100%.apk";
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            assertEquals("plugin v3.apk", DownloadUtils.resolveFileName(base + "/latest"));
            assertEquals("plugin v3.apk", DownloadUtils.resolveFileName(base + "/latest"));
            assertEquals("100%.apk", DownloadUtils.resolveFileName(base + "/files/odd"));
        } finally {
            server.stop(0);
        }
    }
}
