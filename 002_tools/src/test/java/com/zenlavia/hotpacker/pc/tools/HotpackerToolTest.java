package com.zenlavia.hotpacker.pc.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlavia.hotpacker.pc.tools.config.ConfigManager;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HotpackerToolTest {

    /** Waits until the stand-in upload server that the build started listens. */
    static void awaitStub() throws Exception {
        URI server = URI.create(GroovyIn.SERVER);
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket(server.getHost(), server.getPort())) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        fail("upload server is not up");
    }

    private static File config(File dir, String keyPassword) throws Exception {
        File input = new File(dir, "in");
        input.mkdirs();
        ShellUITest.apk(new File(input, "a.apk"));
        ShellUITest.apk(new File(input, "b.apk"));
        File keystore = new File(dir, "k.keystore");
        ShellUITest.keystore(keystore, keyPassword);
        String json = "{\"global_app_id\":\"app-9\",\"tasks\":["
                + "{\"filename\":\"a.apk\",\"channel_id\":\"c1\",\"action\":\"pack\",\"input_path\":\"" + input + "\",\"output_path\":\"" + dir + "/out\"},"
                + "{\"filename\":\"a.apk\",\"channel_id\":\"c3\",\"action\":\"pack-upload\",\"input_path\":\"" + input + "\",\"output_path\":\"" + dir + "/out\"},"
                + "{\"filename\":\"b.apk\",\"channel_id\":\"c2\",\"action\":\"upload\",\"input_path\":\"" + input + "\",\"output_path\":\"" + dir + "/out\"}],"
                + "\"signing\":{\"storeFile\":\"" + keystore + "\",\"keyPassword\":\"android\",\"keyAlias\":\"debug\"}}";
        File config = new File(dir, "c.json");
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return config;
    }

    @Test(timeout = 60000)
    public void packsOnlyPackingTasksAsSummedUpAndFailsOnAnotherKeyPassword() throws Exception {
        File dir = Files.createTempDirectory("pack").toFile();
        File good = config(dir, "android");
        List<File> signed = HotpackerTool.pack(good.getPath());
        File out = new File(dir, "out/" + HotpackerTool.SIGN_RELEASE_PATH);
        assertEquals(Arrays.asList(new File(out, "a_c1.apk"), new File(out, "a_c3.apk")), signed);
        Map shown = ConfigManager.getShowInfo((Map) ConfigManager.readPackerConfig(good.getPath()));
        assertEquals("{a_c1.apk=c1, a_c3.apk=c3}", shown.toString());

        // jarsigner would ask for the key's own password on its input
        File other = config(Files.createTempDirectory("pack").toFile(), "another");
        try {
            HotpackerTool.pack(other.getPath());
            fail("signed with a wrong key password");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("jarsigner failed"));
        }
    }

    @Test
    public void uploadWithoutSecretIsRefused() throws Exception {
        awaitStub();
        File file = Files.createTempFile("up", ".apk").toFile();
        Map config = (Map) ConfigManager.readPackerConfig(HotpackerTool.USER_PACK_CONFIG_NAME);
        config.put("access_secret", "");
        try {
            new GroovyIn().uploadFiles(new ArrayList<File>(Arrays.asList(file)), config);
            fail("uploaded without a secret");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause().getMessage().contains("access_secret"));
        }
    }

    @Test
    public void javaInPrintsTheConfigOfTheWorkingFolder() throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            JavaIn.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        String text = out.toString("UTF-8");
        assertTrue(text, text.contains("access_id=demo-id") && text.contains("channel=official"));
    }
}
