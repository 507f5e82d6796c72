/*
 * Stand-in for the outside servers that can't be reached here: the update server
 * (hotupdate/v1|v2/inquire.json, hotupdate/v1/analysis/download.json, plugin files), the device
 * UUID server (v1/device/apuuid.json) and the packing tool's upload server (upload).
 * Run: java stubs/server/StubServer.java PORT DIR. Its answers are computed from what it is sent
 * and from the files under DIR:
 *   DIR/plugins/PACKAGE-VERSION.apk        plugins offered; the highest VERSION above plug_version
 *   DIR/plugins/PACKAGE-VERSION.patch      a diff to that plugin from DIR/plugins/PACKAGE-VERSION.base,
 *                                          offered when the base's md5 is install_apk_md5
 *   DIR/policy                             policy_download of v2 answers (default "all")
 *   DIR/requests.log                       every request path, appended
 *   DIR/reports.log                        every download report, appended
 *   DIR/uploads/ACCESS_ID/NAME             uploaded files
 * It listens on 127.0.0.1 only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

public class StubServer {
    private final Path dir;
    private final String base;

    StubServer(Path dir, int port) {
        this.dir = dir;
        this.base = "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args[1]).toAbsolutePath();
        Files.createDirectories(dir.resolve("plugins"));
        StubServer stub = new StubServer(dir, port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("stub server on " + stub.base + " serving " + dir);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        append("requests.log", path);
        try {
            if (path.endsWith("/v1/device/apuuid.json")) {
                json(ex, uuid(form(body)));
            } else if (path.endsWith("/hotupdate/v1/inquire.json")) {
                json(ex, inquire(form(body), false));
            } else if (path.endsWith("/hotupdate/v2/inquire.json")) {
                json(ex, inquire(form(body), true));
            } else if (path.endsWith("/hotupdate/v1/analysis/download.json")) {
                Map<String, String> report = form(body);
                append("reports.log", report.get("status") + " " + report.get("error_code") + " " + report.get("md5"));
                json(ex, "{\"return_code\":\"SUCCESS\"}");
            } else if (path.startsWith("/files/")) {
                Path file = dir.resolve("plugins").resolve(path.substring(7)).normalize();
                if (!file.startsWith(dir.resolve("plugins")) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                }
            } else if (path.equals("/upload")) {
                json(ex, upload(form(ex.getRequestURI().getRawQuery() == null ? new byte[0]
                        : ex.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8)), body));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The same device always gets the same uuid; a request without any identity is refused. */
    String uuid(Map<String, String> p) {
        String identity = p.getOrDefault("android_id", "") + p.getOrDefault("device_id", "") + p.getOrDefault("mac", "");
        if (identity.isEmpty() || p.get("sign") == null) {
            return fail("no device identity or sign");
        }
        String uuid = UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return "{\"return_code\":\"SUCCESS\",\"return_msg\":{\"apuuid\":\"" + uuid + "\"}}";
    }

    String inquire(Map<String, String> p, boolean v2) throws Exception {
        int installed = p.get("plug_version") == null ? 0 : Integer.parseInt(p.get("plug_version"));
        Path best = null;
        int bestVersion = installed;
        try (Stream<Path> files = Files.list(dir.resolve("plugins"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                int dash = name.lastIndexOf('-');
                if (!name.endsWith(".apk") || dash < 0) {
                    continue;
                }
                int version = Integer.parseInt(name.substring(dash + 1, name.length() - 4));
                if (version > bestVersion) {
                    best = file;
                    bestVersion = version;
                }
            }
        }
        if (best == null) {
            return fail("no plugin newer than " + installed);
        }
        String name = best.getFileName().toString();
        String stem = name.substring(0, name.length() - 4);
        StringBuilder info = new StringBuilder("{\"version\":\"" + bestVersion + "\",\"package_name\":\""
                + stem.substring(0, stem.lastIndexOf('-')) + "\",\"md5\":\"" + digest(best, "MD5")
                + "\",\"uri\":\"" + base + "/files/" + name + "\"");
        Path patch = best.resolveSibling(stem + ".patch");
        Path old = best.resolveSibling(stem + ".base");
        if (Files.isRegularFile(patch) && Files.isRegularFile(old)
                && digest(old, "MD5").equalsIgnoreCase(p.getOrDefault("install_apk_md5", ""))) {
            info.append(",\"diff\":{\"md5\":\"").append(digest(patch, "MD5")).append("\",\"uri\":\"")
                    .append(base).append("/files/").append(stem).append(".patch\",\"base_identification\":\"")
                    .append(digest(old, "SHA-1")).append("\"}");
        }
        info.append('}');
        if (!v2) {
            return "{\"return_code\":\"SUCCESS\",\"return_msg\":" + info + "}";
        }
        Path policyFile = dir.resolve("policy");
        String policy = Files.isRegularFile(policyFile) ? Files.readString(policyFile).trim() : "all";
        return "{\"return_code\":\"SUCCESS\",\"return_msg\":{\"config\":{\"policy_download\":\"" + policy
                + "\"},\"download\":" + info + "}}";
    }

    String upload(Map<String, String> q, byte[] body) throws IOException {
        String id = q.get("access_id");
        String name = q.get("name");
        if (id == null || id.isEmpty() || q.get("access_secret") == null || q.get("access_secret").isEmpty()
                || name == null || name.contains("/") || id.contains("/") || name.startsWith(".")) {
            return fail("access_id, access_secret and name are required");
        }
        Path target = dir.resolve("uploads").resolve(id).resolve(name);
        Files.createDirectories(target.getParent());
        Files.write(target, body);
        return "{\"return_code\":\"SUCCESS\",\"return_msg\":{\"name\":\"" + name + "\",\"size\":" + body.length + "}}";
    }

    static String fail(String detail) {
        return "{\"return_code\":\"FAIL\",\"err_detail\":\"" + detail.replace("\"", "'") + "\"}";
    }

    static Map<String, String> form(byte[] body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String digest(Path file, String algorithm) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    synchronized void append(String log, String line) throws IOException {
        Files.writeString(dir.resolve(log), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static void json(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
