package com.zenlavia.hotpacker.pc.tools;

import com.google.gson.Gson;
import com.zenlavia.hotpacker.pc.tools.config.data.PackeConfig;
import com.zenlavia.hotpacker.pc.tools.config.data.PackeTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs the tasks of a packing config: each task's apk (filename in input_path) gets the task's
 * channel and the config's app id in CHANNEL_ENTRY, and is signed with the config's keystore
 * into output_path/SIGN_RELEASE_PATH.
 */
public class HotpackerTool {
    public static final String USER_PACK_CONFIG_NAME = "packconfig.json";
    public static final String SIGN_RELEASE_PATH = "sign_release";
    public static final String CHANNEL_ENTRY = "META-INF/zenlavia_channel.properties";

    public static PackeConfig load(String configPath) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(configPath), StandardCharsets.UTF_8);
        try {
            return new Gson().fromJson(reader, PackeConfig.class);
        } finally {
            reader.close();
        }
    }

    /**
     * Packs every task whose action packs (pack or pack-upload) and returns the signed files.
     */
    public static List<File> pack(String configPath) throws IOException, InterruptedException {
        PackeConfig config = load(configPath);
        List<File> signed = new ArrayList<File>();
        for (PackeTask task : config.getTasks()) {
            if (PackeTask.ACTION_UPLOAD.equals(task.getAction())) {
                continue;
            }
            File input = new File(task.getInput_path(), task.getFilename());
            File outDir = new File(task.getOutput_path(), SIGN_RELEASE_PATH);
            outDir.mkdirs();
            File out = new File(outDir, signedName(task.getFilename(), task.getChannel_id()));
            File unsigned = new File(task.getOutput_path(), out.getName().replaceFirst("\\.apk$", "_unsigned.apk"));
            writeChannel(input, unsigned, task.getChannel_id(), config.getGlobal_app_id());
            sign(config, unsigned, out);
            unsigned.delete();
            signed.add(out);
        }
        return signed;
    }

    /**
     * The name of the signed file that pack makes from a task's apk for its channel.
     */
    public static String signedName(String filename, String channel) {
        return filename.replaceFirst("\\.apk$", "") + "_" + channel + ".apk";
    }

    /**
     * Copies the apk without its old signature and channel, adding the channel entry.
     */
    static void writeChannel(File input, File output, String channel, String appId) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(input));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(output));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                String name = entry.getName();
                if (name.equals(CHANNEL_ENTRY) || (name.startsWith("META-INF/")
                        && name.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC|MF)"))) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(name));
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.closeEntry();
            }
            Properties properties = new Properties();
            properties.setProperty("zenlavia_channel", channel);
            if (appId != null) {
                properties.setProperty("zenlavia_appid", appId);
            }
            out.putNextEntry(new ZipEntry(CHANNEL_ENTRY));
            properties.store(out, null);
            out.closeEntry();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Signs with the JDK's jarsigner; the config's one password opens the keystore and the key.
     */
    static void sign(PackeConfig config, File unsigned, File signed) throws IOException, InterruptedException {
        String jarsigner = new File(System.getProperty("java.home"), "bin/jarsigner").getPath();
        Process process = new ProcessBuilder(jarsigner, "-keystore", config.getSigning().getStoreFile(),
                "-storepass", config.getSigning().getKeyPassword(), "-keypass", config.getSigning().getKeyPassword(),
                "-signedjar", signed.getPath(), unsigned.getPath(), config.getSigning().getKeyAlias()).redirectErrorStream(true).start();
        InputStream output = process.getInputStream();
        String text = new String(output.readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("jarsigner failed: " + text);
        }
    }
}
