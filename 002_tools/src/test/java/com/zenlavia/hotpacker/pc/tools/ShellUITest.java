package com.zenlavia.hotpacker.pc.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenlavia.hotpacker.pc.tools.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The window as a person uses it (under Xvfb): the fields, the checks, packing and upload.
 */
public class ShellUITest {
    private File dir;
    private ShellUI ui;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("shellui").toFile();
        ui = new ShellUI();
        JFrame frame = new JFrame("ShellUI");
        frame.setContentPane(ui.$$$getRootComponent$$$());
        frame.pack();
        frame.setVisible(true);
        set(ShellUI.class, null, "frame", frame);
    }

    @After
    public void tearDown() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private JTextField field(String name) throws Exception {
        Field field = ShellUI.class.getDeclaredField(name);
        field.setAccessible(true);
        return (JTextField) field.get(ui);
    }

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && (text == null
                    || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks as a person would and returns the dialog that opens. */
    private JDialog click(Container root, String text) throws Exception {
        final AbstractButton button = find(root, AbstractButton.class, text);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                button.doClick();
            }
        });
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void apk(File file) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        out.write("manifest".getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("META-INF/OLD.SF"));
        out.write("old signature".getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    static void keystore(File file, String keyPassword) throws Exception {
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", "android", "-keypass", keyPassword,
                "-alias", "debug", "-keyalg", "RSA", "-dname", "CN=debug", "-validity", "30").inheritIO().start();
        assertEquals(0, keytool.waitFor());
    }

    @Test
    public void opensWithTheSampleConfigAndRefusesEmptyFieldsAndUploadBeforePacking() throws Exception {
        assertEquals("sample", field("tf_apkpath").getText());
        assertEquals("output", field("tf_output").getText());
        assertEquals("sample/debug.keystore", field("tf_keystore").getText());
        assertEquals("debug", field("tf_keyalies").getText());
        assertEquals(new File(HotpackerTool.USER_PACK_CONFIG_NAME).getAbsolutePath(), field("tf_config").getText());

        field("tf_keypassword").setText("");
        JDialog dialog = click(ui.$$$getRootComponent$$$(), "开始打包");
        assertEquals("keyPassword 不能为空", find(dialog, JOptionPane.class, null).getMessage());
        dialog.dispose();

        // upload before anything was packed into the output folder
        field("tf_output").setText(new File(dir, "out").getPath());
        dialog = click(ui.$$$getRootComponent$$$(), "上传");
        assertEquals("没有可上传的文件，请先打包", find(dialog, JOptionPane.class, null).getMessage());
    }

    @Test
    public void packsWithTheEditedConfigAndUploadsTheSignedApks() throws Exception {
        File config = new File(dir, "packconfig.json");
        Files.copy(new File(HotpackerTool.USER_PACK_CONFIG_NAME).toPath(), config.toPath());
        File input = new File(dir, "in");
        input.mkdirs();
        apk(new File(input, "app.apk"));
        File keystore = new File(dir, "debug.keystore");
        keystore(keystore, "android");
        File output = new File(dir, "out");
        field("tf_config").setText(config.getPath());
        field("tf_apkpath").setText(input.getPath());
        field("tf_output").setText(output.getPath());
        field("tf_keystore").setText(keystore.getPath());
        field("tf_keypassword").setText("android");

        ShowInfo info = (ShowInfo) click(ui.$$$getRootComponent$$$(), "开始打包");
        assertTrue(info.ta_showinfo.getText().contains("app_official.apk  channel:official"));
        Map saved = (Map) ConfigManager.readPackerConfig(config.getPath());
        assertEquals(keystore.getPath(), ((Map) saved.get("signing")).get("storeFile"));

        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                find(info, AbstractButton.class, "确定").doClick();
            }
        });
        File signed = new File(output, HotpackerTool.SIGN_RELEASE_PATH + "/app_official.apk");
        ZipFile zip = new ZipFile(signed);
        assertNotNull(zip.getEntry("META-INF/DEBUG.SF"));
        assertEquals(null, zip.getEntry("META-INF/OLD.SF"));
        assertNotNull(zip.getEntry(HotpackerTool.CHANNEL_ENTRY));
        zip.close();
        info.dispose();
        HotpackerToolTest.awaitStub();

        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                find(ui.$$$getRootComponent$$$(), AbstractButton.class, "上传").doClick();
            }
        });
        File stored = new File(System.getProperty("packer.stub.dir"), "uploads/demo-id/app_official.apk");
        assertArrayEquals(Files.readAllBytes(signed.toPath()), Files.readAllBytes(stored.toPath()));
    }
}
