// Stands in for the app's HTTP JSON backend (the server the code names at 203.0.113.10, which can't be
// had): a small working replacement on the JDK's HttpServer and Gson, one in-memory store, seeded from
// stubs/backend/seed.json. The app reaches it through util/Contents (system properties server.host and
// server.port). No SMS gateway: validation codes are written to stdout. No payment service: orders stay unpaid.
package replacement.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.concurrent.Executors;

public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Store store;
    private final Api api;

    private Backend(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.api = new Api(store);
    }

    /** Starts the backend on the port (0 = any free port), seeded from system property backend.seed. */
    public static Backend start(int port) throws IOException {
        Store store = Store.load(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        Backend b = new Backend(s, store);
        s.createContext("/", b::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last validation code "sent" to this mobile number, or null. */
    public String lastSmsCode(String mobile) {
        return store.lastSms(mobile);
    }

    /** The reports of dynamics filed so far, for an operator to review (CusID, DynamicID, BeReportedID, ...). */
    public List<Map<String, String>> reports() {
        synchronized (store) { return new ArrayList<>(store.reports); }
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement backend listening on port " + b.port());
    }

    /** One request: path without the leading '/', parameters from query string and body, uploaded files. */
    static final class Req {
        String path, host;
        final Map<String, String> p = new LinkedHashMap<>();
        final List<byte[]> files = new ArrayList<>();
        boolean multipart;

        /** The parameter under this name, else under the same name in any case; "" when absent. */
        String s(String k) {
            String v = p.get(k);
            if (v == null)
                for (Map.Entry<String, String> e : p.entrySet())
                    if (e.getKey().equalsIgnoreCase(k)) { v = e.getValue(); break; }
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String k, int def) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
        }

        /** A value the app URL-encodes before handing it over: decoded once more if it still looks encoded. */
        String dec(String k) {
            String v = s(k);
            if (v.matches("[A-Za-z0-9.*_\\-+%]*") && (v.matches(".*%[0-9A-Fa-f]{2}.*") || v.contains("+")))
                return decode(v);
            return v;
        }

        String base() {
            return "http://" + host + "/";
        }
    }

    /** A reply that is not JSON. */
    static final class Raw {
        final byte[] body; final String type; final int code;
        Raw(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Raw html(String s) { return new Raw(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) r.host = "127.0.0.1:" + port();
            String path = ex.getRequestURI().getRawPath();
            while (path.startsWith("/")) path = path.substring(1);
            r.path = path;
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                r.multipart = true;
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            synchronized (store) {
                out = api.serve(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = Api.fail(1500, "服务器错误");
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** multipart/form-data: text parts become parameters, parts with a filename become files. */
    static void parseMultipart(byte[] body, String type, Req r) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String b = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > end) { pos = next; continue; }
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (file != null) r.files.add(data);
            else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }
}
