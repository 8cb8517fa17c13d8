// Stands in for the maker's cloud and school servers: answers each path with the data a run or test set, keeps what the app sent.
package server;

import base.http.AesUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FakeServer implements AutoCloseable {

    /** One request the app sent: headers, form fields (decrypted), files by field name, JSON body (decrypted). */
    public static class Request {
        public String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> files = new LinkedHashMap<>();
        public String body = "";
    }

    private final HttpServer http;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    public FakeServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** e.g. http://127.0.0.1:40123 (no trailing slash) */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Answer path with code 200 and data sent as a JSON string (read by new Ason(s)/JSONArray(s)/AsonArray(s) or as text). */
    public FakeServer reply(String path, String data) {
        return replyWhole(path, envelope(200, quote(data), "操作成功"));
    }

    /** Answer path with code 200 and data sent as a raw JSON object/array (for readers that take data.get("data", new Ason())). */
    public FakeServer replyJson(String path, String json) {
        return replyWhole(path, envelope(200, json, "操作成功"));
    }

    /** Answer path with another code and a message (code 500: the app's onError; 301-304/300-309: its log-out). */
    public FakeServer replyError(String path, int code, String message) {
        return replyWhole(path, envelope(code, "\"\"", message));
    }

    /** Answer path with this body as it stands. */
    public FakeServer replyWhole(String path, String body) {
        replies.put(norm(path), body);
        return this;
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to path, or null. */
    public Request last(String path) {
        String p = norm(path);
        for (int i = requests.size() - 1; i >= 0; i--)
            if (requests.get(i).path.equals(p)) return requests.get(i);
        return null;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = norm(ex.getRequestURI().getPath());
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k, String.join(",", v)));
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), r);
        if (type.startsWith("multipart/")) multipart(raw, type, r);
        else if (type.startsWith("application/x-www-form-urlencoded")) form(new String(raw, StandardCharsets.UTF_8), r);
        else r.body = plain(new String(raw, StandardCharsets.UTF_8));
        requests.add(r);

        String reply = replies.get(r.path);
        if (reply == null) reply = envelope(404, "\"\"", "FakeServer: no reply set for " + r.path);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String text, Request r) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.params.put(k, plain(v));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] raw, String type, Request r) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            Matcher file = FILE.matcher(head);
            if (file.find())
                r.files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(file.group(1));
            else
                r.params.put(name.group(1), plain(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
        }
    }

    /** The value decrypted with the app's AesUtils, or as sent when it was not encrypted. */
    private static String plain(String value) {
        if (value.isEmpty()) return value;
        try {
            return AesUtils.decrypt(value);
        } catch (RuntimeException e) {
            return value;
        }
    }

    private static String envelope(int code, String dataJson, String message) {
        String m = quote(message);
        return "{\"code\":" + code + ",\"data\":" + dataJson + ",\"state\":false,\"decrypt\":false,\"msg\":" + m + ",\"message\":" + m + "}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String norm(String path) {
        return ("/" + path).replaceAll("/+", "/");
    }
}
