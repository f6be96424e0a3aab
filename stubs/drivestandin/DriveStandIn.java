// Stand-in for the Google Drive v3 REST server (https://www.googleapis.com/drive/v3/, /upload/drive/v3/,
// /download/drive/v3/), which is not reachable here. It serves only the calls the app's Drive client makes
// (drive/DriveServiceHelper, the drive/* tasks, work/backup/BackupWorker):
//   files.list   GET    drive/v3/files?q=&spaces=&orderBy=&pageSize=
//   files.create POST   drive/v3/files (metadata only, e.g. folders)
//                POST   upload/drive/v3/files?uploadType=resumable, then PUT the content in chunks (Content-Range)
//   files.get    GET    drive/v3/files/{id} (metadata) or ...?alt=media (content, Range requests)
//   files.delete DELETE drive/v3/files/{id}
// Files are stored for real in a folder: <folder>/<id> holds the content, <folder>/<id>.json the metadata.
// Requests without an "Authorization: Bearer ..." header are refused (401), as Drive does.
// The app reaches it when the preference DRIVE_ROOT_URL is "http://localhost:<port>/" (default: Google's URL).
// Run alone: java drivestandin.DriveStandIn <folder> <port>
package drivestandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class DriveStandIn {

    private final File folder;
    private final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();
    private HttpServer server;

    public DriveStandIn(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    /** Starts listening on localhost; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new DriveStandIn(new File(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("Drive stand-in on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted without being checked, whereas Drive also
            // refuses invalid or expired tokens with 401.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                error(ex, 401, "Request is missing required authentication credential.");
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath().replaceFirst("^/(upload|download)/", "/");
            String method = ex.getRequestMethod();
            if (!path.startsWith("/drive/v3/files")) {
                error(ex, 404, "Not found: " + path);
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, query);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                create(ex, query);
            } else if (path.equals("/drive/v3/files") && method.equals("PUT") && query.containsKey("upload_id")) {
                uploadChunk(ex, query.get("upload_id"));
            } else {
                String id = path.substring("/drive/v3/files/".length());
                JsonObject meta = read(id);
                if (meta == null) {
                    error(ex, 404, "File not found: " + id + ".");
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    media(ex, id);
                } else if (method.equals("GET")) {
                    json(ex, 200, meta);
                } else if (method.equals("DELETE")) {
                    // Only this one file and its metadata are removed, whereas Drive's
                    // files.delete on a folder also deletes the descendants the user owns.
                    new File(folder, id).delete();
                    new File(folder, id + ".json").delete();
                    ex.sendResponseHeaders(204, -1);
                } else {
                    // PATCH, which Drive serves as files.update (rename, move, trash), is refused
                    // here with 405, so a stored file keeps trashed false.
                    error(ex, 405, "Method not allowed");
                }
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Invalid request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(",\\s*"));
        List<JsonObject> found = new ArrayList<>();
        File[] metas = folder.listFiles((dir, name) -> name.endsWith(".json"));
        for (File f : metas == null ? new File[0] : metas) {
            JsonObject meta = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            boolean inAppData = parents(meta).contains("appDataFolder");
            if (spaces.contains(inAppData ? "appDataFolder" : "drive")
                    && (!query.containsKey("q") || new Query(query.get("q"), meta).matches())) {
                found.add(meta);
            }
        }
        String orderBy = query.get("orderBy");
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<JsonObject> order = null;
            for (String key : orderBy.split(",")) {
                String[] parts = key.trim().split("\\s+");
                Comparator<JsonObject> by = Comparator.comparing(m -> m.has(parts[0]) ? m.get(parts[0]).getAsString() : "");
                if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) by = by.reversed();
                order = order == null ? by : order.thenComparing(by);
            }
            found.sort(order);
        }
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        JsonArray files = new JsonArray();
        // Only the first page is returned and no nextPageToken is ever set, whereas Drive hands
        // one back when more files match. The fields parameter is also ignored, so every stored
        // property comes back.
        for (JsonObject meta : found.subList(0, Math.min(pageSize, found.size()))) files.add(meta);
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", files);
        json(ex, 200, result);
    }

    private void create(HttpExchange ex, Map<String, String> query) throws IOException {
        byte[] body = body(ex);
        JsonObject meta = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if ("resumable".equals(query.get("uploadType"))) {
            String uploadId = UUID.randomUUID().toString().replace("-", "");
            if (!meta.has("mimeType") && ex.getRequestHeaders().getFirst("X-Upload-Content-Type") != null) {
                meta.addProperty("mimeType", ex.getRequestHeaders().getFirst("X-Upload-Content-Type"));
            }
            uploads.put(uploadId, meta);
            new File(folder, ".upload-" + uploadId).createNewFile();
            String host = ex.getRequestHeaders().getFirst("Host");
            ex.getResponseHeaders().set("Location", "http://" + host + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            ex.sendResponseHeaders(200, -1);
        } else if (query.containsKey("uploadType")) {
            // Drive also serves uploadType=media and multipart; here only resumable uploads can
            // carry content.
            error(ex, 400, "Upload type not served by the stand-in: " + query.get("uploadType"));
        } else {
            json(ex, 200, store(meta, null));
        }
    }

    /** One chunk of a resumable upload, placed by its "Content-Range: bytes first-last/total" header. */
    private void uploadChunk(HttpExchange ex, String uploadId) throws IOException {
        JsonObject meta = uploads.get(uploadId);
        File partial = new File(folder, ".upload-" + uploadId);
        if (meta == null) {
            error(ex, 404, "Upload session not found.");
            return;
        }
        byte[] chunk = body(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null) {
            String spec = range.replaceFirst("^bytes\\s+", "");
            String totalPart = spec.substring(spec.indexOf('/') + 1);
            total = totalPart.equals("*") ? -1 : Long.parseLong(totalPart);
            if (!spec.startsWith("*")) {
                long first = Long.parseLong(spec.substring(0, spec.indexOf('-')));
                try (RandomAccessFile out = new RandomAccessFile(partial, "rw")) {
                    out.seek(first);
                    out.write(chunk);
                }
            }
        } else {
            try (FileOutputStream out = new FileOutputStream(partial, true)) {
                out.write(chunk);
            }
            total = partial.length();
        }
        if (total >= 0 && partial.length() >= total) {
            uploads.remove(uploadId);
            json(ex, 200, store(meta, partial));
        } else {
            if (partial.length() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (partial.length() - 1));
            ex.sendResponseHeaders(308, -1);
        }
    }

    private void media(HttpExchange ex, String id) throws IOException {
        File content = new File(folder, id);
        long length = content.length();
        String range = ex.getRequestHeaders().getFirst("Range");
        long first = 0, last = length - 1;
        int status = 200;
        // Only the bytes=first-last and bytes=first- forms work. A suffix range such as bytes=-500
        // fails to parse and comes back as 400, and a start past the end gives an empty 206 rather
        // than the 416 an HTTP server sends.
        if (range != null && range.startsWith("bytes=") && length > 0) {
            String[] parts = range.substring(6).split("-", -1);
            first = Long.parseLong(parts[0]);
            if (!parts[1].isEmpty()) last = Math.min(last, Long.parseLong(parts[1]));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long count = Math.max(0, last - first + 1);
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count > 0) {
            try (RandomAccessFile in = new RandomAccessFile(content, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(first);
                byte[] buffer = new byte[8192];
                for (long left = count; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        }
    }

    /** Gives the new file an id and times, stores its content and metadata, and returns the metadata. */
    private synchronized JsonObject store(JsonObject meta, File content) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        String now = rfc3339(new Date());
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        if (!meta.has("name")) meta.addProperty("name", "Untitled");
        if (!meta.has("mimeType")) meta.addProperty("mimeType", "application/octet-stream");
        if (!meta.has("parents")) {
            JsonArray root = new JsonArray();
            root.add("root");
            // The alias root is stored and returned as given, whereas Drive reports the real id of
            // the root folder in parents.
            meta.add("parents", root);
        }
        meta.addProperty("createdTime", now);
        // kept in UTC, so that ordering by the text orders by time
        meta.addProperty("modifiedTime", meta.has("modifiedTime")
                ? rfc3339(Date.from(OffsetDateTime.parse(meta.get("modifiedTime").getAsString()).toInstant())) : now);
        meta.addProperty("trashed", false);
        File target = new File(folder, id);
        if (content != null) {
            Files.move(content.toPath(), target.toPath());
        } else {
            target.createNewFile();
        }
        // Every stored file gets a size, folders included as "0", whereas Drive leaves size out
        // for folders and shortcuts.
        meta.addProperty("size", String.valueOf(target.length()));
        Files.write(new File(folder, id + ".json").toPath(), new Gson().toJson(meta).getBytes(StandardCharsets.UTF_8));
        return meta;
    }

    private JsonObject read(String id) throws IOException {
        File meta = new File(folder, id + ".json");
        if (id.isEmpty() || id.contains("/") || !meta.exists()) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static List<String> parents(JsonObject meta) {
        List<String> out = new ArrayList<>();
        if (meta.has("parents")) for (JsonElement p : meta.getAsJsonArray("parents")) out.add(p.getAsString());
        return out;
    }

    private static String rfc3339(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The request body, unzipped when the client sent it gzip-encoded (as the Google client does). */
    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(ex, status, body);
    }

    /**
     * The part of Drive's search language the app uses: {@code name|mimeType = | != | contains 'text'},
     * {@code trashed = true|false}, {@code 'id' in parents}, joined by and / or / not and parentheses.
     */
    private static final class Query {
        private final List<String> tokens = new ArrayList<>();
        private final JsonObject meta;
        private int pos;

        Query(String q, JsonObject meta) {
            this.meta = meta;
            for (int i = 0; i < q.length(); ) {
                char c = q.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder text = new StringBuilder("'");
                    for (i++; i < q.length() && q.charAt(i) != '\''; i++) {
                        if (q.charAt(i) == '\\' && i + 1 < q.length()) i++;
                        text.append(q.charAt(i));
                    }
                    tokens.add(text.toString());
                    i++;
                } else if (c == '(' || c == ')' || c == '=') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '!' && i + 1 < q.length() && q.charAt(i + 1) == '=') {
                    tokens.add("!=");
                    i += 2;
                } else {
                    int start = i;
                    while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "()='!".indexOf(q.charAt(i)) < 0) i++;
                    tokens.add(q.substring(start, i));
                }
            }
        }

        boolean matches() {
            boolean result = or();
            if (pos != tokens.size()) throw new IllegalArgumentException("Invalid Value: q");
            return result;
        }

        private boolean or() {
            boolean value = and();
            while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("or")) {
                pos++;
                value |= and();
            }
            return value;
        }

        private boolean and() {
            boolean value = unary();
            while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("and")) {
                pos++;
                value &= unary();
            }
            return value;
        }

        private boolean unary() {
            String token = next();
            if (token.equalsIgnoreCase("not")) return !unary();
            if (token.equals("(")) {
                boolean value = or();
                if (!next().equals(")")) throw new IllegalArgumentException("Invalid Value: q");
                return value;
            }
            String operator = next();
            if (token.startsWith("'") && operator.equals("in")) {
                next(); // parents
                return parents(meta).contains(token.substring(1));
            }
            String value = next();
            String actual = meta.has(token) ? meta.get(token).getAsString() : "";
            String expected = value.startsWith("'") ? value.substring(1) : value;
            switch (operator) {
                case "=":
                    return actual.equals(expected);
                case "!=":
                    return !actual.equals(expected);
                case "contains":
                    // This is a substring match on any field, whereas Drive's contains does only
                    // prefix matching for name terms.
                    return actual.contains(expected);
                default:
                    // Drive's <, <=, > and >= comparisons, for instance on modifiedTime, are not
                    // understood and end here, so the request gets 400.
                    throw new IllegalArgumentException("Invalid Value: q");
            }
        }

        private String next() {
            if (pos >= tokens.size()) throw new IllegalArgumentException("Invalid Value: q");
            return tokens.get(pos++);
        }
    }
}
