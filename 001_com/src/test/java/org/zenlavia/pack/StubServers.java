package org.zenlavia.pack;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the stand-in server that the build started, and waiting for callbacks.
 */
public final class StubServers {
    public static final File DIR = new File(System.getProperty("packer.stub.dir"));

    private StubServers() {
    }

    /** Waits until the stand-in listens; the build starts it just before the tests. */
    public static void awaitUp() throws Exception {
        URI server = URI.create(PackConfig.SERVER);
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket(server.getHost(), server.getPort())) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server is not up at " + server);
    }

    public static List<String> log(String name) throws IOException {
        File file = new File(DIR, name);
        return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        if (!latch.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
    }
}
