// Stand-in for the event website's web services: a small local HTTP server answering the app's calls from data files.
package standin.website;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads users, exhibitors and the agenda from data files once in the constructor, then start binds
 * an HTTP server to a free loopback port and returns its base URL. Each request goes through
 * handle, which dispatches on the path. For most paths the form fields are decrypted with the
 * shared AES codec and checked against the loaded users and exhibitors, and the answers are short
 * XML-like value strings. Calls are recorded per path, with decoded values where decoding
 * succeeds, so received can later return copies of them. The last uploaded file is kept for
 * lastUpload, and stop shuts the server and its threads down.
 */
public class WebsiteServer {
    private static final String[] CONTACT_FIELDS = {"lastName", "firstName", "phoneNumber", "eMail", "position",
        "organisation", "website", "street", "city", "region", "postalCode", "country", "nfc", "uid_person", "userType"};
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final Codec codec;
    private final Map<String, Map<String, String>> usersByLogin = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> usersByUid = new LinkedHashMap<>();
    private final Map<String, String> exhibitors = new LinkedHashMap<>();
    private final byte[] agenda;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private volatile byte[] lastUpload;
    private HttpServer server;
    private ExecutorService executor;

    public WebsiteServer(String aesPassword, File dataDir) {
        codec = new Codec(aesPassword);
        try {
            for (Map<String, String> user : readTsv(new File(dataDir, "users.tsv"))) {
                usersByLogin.put(user.get("login"), user);
                usersByUid.put(user.get("uid_person"), user);
            }
            for (Map<String, String> exhibitor : readTsv(new File(dataDir, "exhibitors.tsv"))) {
                exhibitors.put(exhibitor.get("id"), exhibitor.get("name"));
            }
            agenda = Files.readString(new File(dataDir, "agenda.json").toPath(), StandardCharsets.UTF_8)
                .getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read website data in " + dataDir, e);
        }
    }

    public synchronized String start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the website server", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "website-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public List<Map<String, String>> received(String path) {
        synchronized (received) {
            List<Map<String, String>> calls = received.get(path);
            List<Map<String, String>> copy = new ArrayList<>();
            if (calls != null) {
                for (Map<String, String> call : calls) {
                    copy.add(new LinkedHashMap<>(call));
                }
            }
            return copy;
        }
    }

    public byte[] lastUpload() {
        byte[] bytes = lastUpload;
        return bytes == null ? null : bytes.clone();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            switch (path) {
                case "/ws/agenda":
                    record(path, parseForm(exchange.getRequestURI().getRawQuery()));
                    send(exchange, 200, "application/json; charset=UTF-8", agenda);
                    break;
                case "/ws/firebase":
                    record(path, form);
                    String token = form.get("token");
                    sendText(exchange, 200, "<value>" + (token != null && !token.isEmpty()) + "</value>");
                    break;
                case "/ws/pictureuploader":
                    handleUpload(exchange, path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    break;
                case "/ws/getisvalid":
                    sendText(exchange, 200, checkLogin(decodeAll(path, form).get("data")));
                    break;
                case "/ws/usercontact":
                    Map<String, String> user = usersByLogin.get(decodeAll(path, form).get("username"));
                    if (user == null) {
                        sendText(exchange, 404, "<value>false</value>");
                        break;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (String field : CONTACT_FIELDS) {
                        sb.append('<').append(field).append('>').append(codec.encode(user.get(field)))
                            .append("</").append(field).append(">\n");
                    }
                    sendText(exchange, 200, sb.toString());
                    break;
                case "/ws/tokenuserid":
                    Map<String, String> p = decodeAll(path, form);
                    String uid = p.get("uid_person");
                    String userToken = p.get("token");
                    boolean ok = usersByUid.containsKey(uid) && userToken != null && !userToken.isEmpty();
                    if (ok) {
                        synchronized (tokens) {
                            tokens.put(uid, userToken);
                        }
                    }
                    answer(exchange, ok);
                    break;
                case "/ws/scanuser":
                    Map<String, String> scan = decodeAll(path, form);
                    answer(exchange, usersByUid.containsKey(scan.get("id")) && usersByUid.containsKey(scan.get("id_user")));
                    break;
                case "/ws/scandocument":
                    Map<String, String> doc = decodeAll(path, form);
                    answer(exchange, exhibitors.containsKey(doc.get("id_exhibitor")) && usersByUid.containsKey(doc.get("id_user")));
                    break;
                default:
                    record(path, form);
                    sendText(exchange, 404, "<value>false</value>");
            }
        } finally {
            exchange.close();
        }
    }

    // Decodes every field and records the call. A field that does not decode is recorded as it
    // came, but answered as null.
    private Map<String, String> decodeAll(String path, Map<String, String> raw) {
        Map<String, String> decoded = new LinkedHashMap<>();
        Map<String, String> recorded = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            String value = codec.decode(e.getValue());
            decoded.put(e.getKey(), value);
            recorded.put(e.getKey(), value != null ? value : e.getValue());
        }
        record(path, recorded);
        return decoded;
    }

    private String checkLogin(String data) {
        if (data == null || data.indexOf('|') < 0) {
            return "<value>false</value><message>Les données de connexion sont illisibles.</message>";
        }
        int bar = data.indexOf('|');
        Map<String, String> user = usersByLogin.get(data.substring(0, bar));
        if (user == null) {
            return "<value>false</value><message>Identifiant inconnu.</message>";
        }
        if (!user.get("password").equals(data.substring(bar + 1))) {
            return "<value>false</value><message>Mot de passe incorrect.</message>";
        }
        return "<value>true</value>";
    }

    // Parses the multipart body through an ISO-8859-1 view, which keeps every byte as one char.
    private void handleUpload(HttpExchange exchange, String path, String contentType, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        byte[] file = null;
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String delimiter = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String[] parts = text.split(Pattern.quote(delimiter), -1);
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i];
                int headerEnd = part.indexOf("\r\n\r\n");
                if (part.startsWith("--") || headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (fileName != null && "FileName".equals(name)) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                    params.put("FileName", fileName);
                    params.put("size", String.valueOf(file.length));
                } else if (fileName == null && name != null) {
                    String value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    String decoded = codec.decode(value);
                    params.put(name, decoded != null ? decoded : value);
                }
            }
        }
        if (file != null) {
            lastUpload = file;
        }
        record(path, params);
        boolean png = file != null && file.length >= PNG_SIGNATURE.length
            && Arrays.equals(Arrays.copyOf(file, PNG_SIGNATURE.length), PNG_SIGNATURE);
        answer(exchange, png && usersByUid.containsKey(params.get("uid")));
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String piece : line.split(";")) {
                    piece = piece.trim();
                    if (piece.startsWith(key + "=")) {
                        return piece.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private void record(String path, Map<String, String> params) {
        synchronized (received) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static List<Map<String, String>> readTsv(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static void answer(HttpExchange exchange, boolean ok) throws IOException {
        sendText(exchange, ok ? 200 : 400, ok ? "<value>true</value>" : "<value>false</value>");
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // AES-256/CBC/PKCS5Padding with key = SHA-256(password), text = unpadded URL-safe Base64 of IV + ciphertext.
    private static final class Codec {
        private final SecretKeySpec key;
        private final SecureRandom random = new SecureRandom();

        Codec(String password) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
                key = new SecretKeySpec(hash, "AES");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        String encode(String plain) {
            try {
                byte[] iv = new byte[16];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
                System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
                return Base64.getUrlEncoder().withoutPadding().encodeToString(all);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        // Returns null when the text is missing or does not decode.
        String decode(String text) {
            if (text == null) {
                return null;
            }
            try {
                byte[] all = Base64.getUrlDecoder().decode(text.trim());
                if (all.length <= 16) {
                    return null;
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
                return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
