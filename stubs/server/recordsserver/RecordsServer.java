// Stand-in for the records server the app syncs with (not to be had here): a small working
// server on this machine, built on the JDK's HttpServer and Gson. It keeps users, client keys,
// the tokens it issued, and the farm data of seed.json beside it in memory; each change bumps the
// data version, so an incremental sync answers what changed since the client's version.
package recordsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RecordsServer {
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final JsonObject clientKeys;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Entry>> sections = new LinkedHashMap<>();
    private final Path files;
    private final Map<String, String[]> failures = new ConcurrentHashMap<>();
    private long version;

    /** One stored node, row or source; a deleted one stays as a tombstone with its version. */
    private static class Entry {
        JsonObject body;
        long changedAt;
        boolean deleted;

        Entry(JsonObject body, long changedAt) {
            this.body = body;
            this.changedAt = changedAt;
        }
    }

    /** Starts on a free port of the loopback address. */
    public RecordsServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files = Files.createTempDirectory("records-server-files");
        String seedText;
        try (InputStream in = RecordsServer.class.getResourceAsStream("seed.json")) {
            seedText = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{BASE}", baseUrl());
        }
        JsonObject seed = JsonParser.parseString(seedText).getAsJsonObject();
        clientKeys = seed.getAsJsonObject("client");
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        version = seed.get("version").getAsLong();
        for (String name : new String[]{"schema", "data", "sources"}) {
            Map<String, Entry> entries = new LinkedHashMap<>();
            for (JsonElement item : seed.getAsJsonArray(name)) {
                entries.put(item.getAsJsonObject().get("id").getAsString(), new Entry(item.getAsJsonObject(), version));
            }
            sections.put(name, entries);
        }
        for (JsonElement file : seed.getAsJsonArray("files")) {
            Files.writeString(files.resolve(file.getAsString()), "Seed document " + file.getAsString());
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    //*************************************************
    // What the tests and the start command look at or change
    //*************************************************

    /** The row as the server keeps it, or null. */
    public synchronized JsonObject row(String id) {
        Entry entry = sections.get("data").get(id);
        return entry == null || entry.deleted ? null : entry.body;
    }

    /** A change made on the server side: one value of a row, under a new version. */
    public synchronized void changeRowValue(String id, int index, String value) {
        Entry entry = sections.get("data").get(id);
        entry.body.getAsJsonArray("values").get(index).getAsJsonObject().addProperty("value", value);
        entry.changedAt = ++version;
    }

    /** A node the server adds with no content type, under a new version. */
    public synchronized void addUntypedNode(String id, String parentId, String name) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("parent_id", parentId);
        node.addProperty("name", name);
        sections.get("schema").put(id, new Entry(node, ++version));
    }

    /** The next request to this path fails with this status and JSON body, as a faulty server would. */
    public void failNext(String path, int code, String body) {
        failures.put(path, new String[]{String.valueOf(code), body});
    }

    /** Every token issued so far stops working, as when sessions expire. */
    public void revokeTokens() {
        tokens.clear();
    }

    public byte[] storedFile(String name) throws IOException {
        return Files.readAllBytes(files.resolve(name));
    }

    //*************************************************
    // HTTP
    //*************************************************

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String[] failure = failures.remove(path);
            if (failure != null) {
                send(exchange, Integer.parseInt(failure[0]), JsonParser.parseString(failure[1]));
            } else if (method.equals("GET") && path.equals("/api/client-keys")) {
                send(exchange, 200, clientKeys);
            } else if (method.equals("POST") && path.equals("/oauth/token")) {
                token(exchange);
            } else if (method.equals("GET") && path.equals("/api/sync/sample")) {
                send(exchange, 200, fullPull());
            } else if (path.startsWith("/files/")) {
                byte[] body = Files.readAllBytes(files.resolve(path.substring("/files/".length())));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                JsonObject user = signedIn(exchange);
                if (user == null) {
                    send(exchange, 401, error("invalid_token", "The access token is missing, expired or was not issued here."));
                } else if (method.equals("GET") && path.equals("/api/user")) {
                    send(exchange, 200, user.get("info"));
                } else if (method.equals("GET") && path.equals("/api/sync")) {
                    send(exchange, 200, fullPull());
                } else if (method.equals("POST") && path.equals("/api/sync")) {
                    JsonObject sent = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    send(exchange, 200, sync(sent));
                } else if (method.equals("POST") && path.matches("/api/farms/[^/]+/files")) {
                    upload(exchange);
                } else {
                    send(exchange, 404, error("not_found", "No such resource: " + path));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, error("server_error", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        error.addProperty("error_description", description);
        return error;
    }

    private JsonObject signedIn(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(header.substring("Bearer ".length()));
    }

    /** OAuth password grant, for the client whose keys the app fetched. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        if (!clientKeys.get("client_id").getAsString().equals(form.get("client_id"))
                || !clientKeys.get("client_secret").getAsString().equals(form.get("client_secret"))) {
            send(exchange, 401, error("invalid_client", "Client authentication failed."));
            return;
        }
        JsonObject user = users.get(form.get("username"));
        if (!"password".equals(form.get("grant_type")) || user == null
                || !user.get("password").getAsString().equals(form.get("password"))) {
            send(exchange, 400, error("invalid_grant", "The user credentials were incorrect."));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        send(exchange, 200, answer);
    }

    private synchronized JsonObject fullPull() {
        JsonObject pull = new JsonObject();
        pull.addProperty("version", version);
        sections.forEach((name, entries) -> {
            JsonArray items = new JsonArray();
            entries.values().stream().filter(e -> !e.deleted).forEach(e -> items.add(e.body));
            pull.add(name, items);
        });
        return pull;
    }

    /**
     * Applies the client's row deletes and updates under one new version, then answers every
     * section with what changed since the version the client had.
     */
    private synchronized JsonObject sync(JsonObject sent) {
        long since = sent.has("version") && !sent.get("version").isJsonNull() ? sent.get("version").getAsLong() : 0;
        JsonObject data = sent.getAsJsonObject("data");
        if (data != null && (data.getAsJsonArray("deletes").size() > 0 || data.getAsJsonArray("updates").size() > 0)) {
            version++;
            Map<String, Entry> rows = sections.get("data");
            for (JsonElement delete : data.getAsJsonArray("deletes")) {
                Entry entry = rows.get(delete.getAsJsonObject().get("id").getAsString());
                if (entry != null) {
                    entry.deleted = true;
                    entry.changedAt = version;
                }
            }
            for (JsonElement update : data.getAsJsonArray("updates")) {
                JsonObject row = update.getAsJsonObject().deepCopy();
                row.remove("content_type");
                rows.put(row.get("id").getAsString(), new Entry(row, version));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("version", version);
        sections.forEach((name, entries) -> {
            JsonArray deletes = new JsonArray();
            JsonArray updates = new JsonArray();
            for (Entry entry : entries.values()) {
                if (entry.changedAt <= since) continue;
                if (entry.deleted) {
                    JsonObject gone = new JsonObject();
                    gone.add("id", entry.body.get("id"));
                    gone.add("parent_id", entry.body.get("parent_id"));
                    deletes.add(gone);
                } else {
                    updates.add(entry.body);
                }
            }
            JsonObject section = new JsonObject();
            section.add("deletes", deletes);
            section.add("updates", updates);
            answer.add(name, section);
        });
        return answer;
    }

    /** Stores the "file" part of a multipart upload and answers where it can be fetched. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue;
            String headers = part.substring(0, headerEnd);
            String name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String stored = UUID.randomUUID() + "-" + Path.of(name).getFileName();
            Files.write(files.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject answer = new JsonObject();
            answer.addProperty("path", baseUrl() + "files/" + stored);
            send(exchange, 200, answer);
            return;
        }
        send(exchange, 400, error("invalid_request", "No file part in the upload."));
    }
}
