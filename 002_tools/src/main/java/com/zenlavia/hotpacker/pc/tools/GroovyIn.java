package com.zenlavia.hotpacker.pc.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads packed apks to the upload server with the config's access_id and access_secret. The
 * server is the system property hotpacker.upload.server.
 */
public class GroovyIn {
    public static final String SERVER = System.getProperty("hotpacker.upload.server", "http://localhost:18081");

    /**
     * Uploads each plain file and returns the server's answers; a failed upload throws.
     */
    public List<String> uploadFiles(ArrayList<File> files, Map config) {
        List<String> answers = new ArrayList<String>();
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            try {
                answers.add(upload(file, String.valueOf(config.get("access_id")), String.valueOf(config.get("access_secret"))));
            } catch (IOException e) {
                throw new IllegalStateException("upload of " + file + " failed", e);
            }
        }
        return answers;
    }

    private String upload(File file, String id, String secret) throws IOException {
        String query = "access_id=" + URLEncoder.encode(id, "UTF-8") + "&access_secret="
                + URLEncoder.encode(secret, "UTF-8") + "&name=" + URLEncoder.encode(file.getName(), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + "/upload?" + query).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = conn.getOutputStream();
        out.write(Files.readAllBytes(file.toPath()));
        out.close();
        int code = conn.getResponseCode();
        InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
        String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        if (code != 200 || !answer.contains("\"SUCCESS\"")) {
            throw new IOException("server answered " + code + ": " + answer);
        }
        return answer;
    }
}
