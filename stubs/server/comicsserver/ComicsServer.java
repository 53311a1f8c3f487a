/*
 * ComicsServer: a stand-in for the app's comics server, which can't be had here.
 *
 * A small HTTP server on 127.0.0.1 that speaks the protocol the app uses (see the project's contract):
 * each request carries one URL-encoded JSON object (the POST body, or the raw GET query), each reply is
 * {"code":"200","code_msg":"ok","info":...} or {"code":"4xx","code_msg":"..."}. Every answer is computed
 * from comics-server-data.json and from what earlier requests stored in memory (comments, racks,
 * feedback, reports, purchases). Images are generated solid-colour PNGs; h5/ pages are tiny HTML pages.
 *
 * Billing is a stand-in as well: pay/buy and pay/vip answer "payment not completed" (402) and record
 * nothing, unless a test calls setPaid(true).
 */
package comicsserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ComicsServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> REPORT_KINDS = Set.of("event", "action", "flag", "log");

    private final JsonObject data;
    private final Map<String, JsonObject> books = new LinkedHashMap<>();     // bigbook_id -> book (with sources)
    private final Map<String, List<JsonObject>> parts = new HashMap<>();     // source id -> generated parts
    private final Map<String, JsonObject> users = new LinkedHashMap<>();     // uid -> user (mutable copy)
    private final Map<String, JsonObject> posts = new HashMap<>();
    private final Map<String, List<JsonObject>> stored = new HashMap<>();   // feedback, comment, report, purchase
    private final Map<String, Set<String>> racks = new HashMap<>();
    private final Set<String> bought = new HashSet<>();                      // "uid/sourceid/partid"
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private boolean paid;

    private ComicsServer(int port) throws IOException {
        data = loadData();
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            books.put(str(b, "bigbook_id"), b);
            for (JsonElement s : b.getAsJsonArray("sources")) {
                JsonObject src = s.getAsJsonObject();
                parts.put(str(src, "book_id"), makeParts(str(src, "book_id"), src.getAsJsonObject("parts")));
            }
        }
        for (JsonElement e : data.getAsJsonArray("users")) users.put(str(e.getAsJsonObject(), "uid"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : data.getAsJsonArray("posts")) posts.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (String k : List.of("feedback", "comment", "report", "purchase")) stored.put(k, new ArrayList<>());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "comics-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- Java API ----

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ComicsServer start(int port) {
        try { return new ComicsServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public synchronized void setPaid(boolean paid) { this.paid = paid; }

    /** Copies of what was stored: kind is "feedback", "comment", "report" or "purchase". */
    public synchronized List<JsonObject> stored(String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : stored.getOrDefault(kind, List.of())) out.add(o.deepCopy());
        return out;
    }

    public synchronized Set<String> bookrack(String uid) { return new LinkedHashSet<>(racks.getOrDefault(uid, Set.of())); }

    /** Number of requests for an image path such as "img/page_s1001_p1_1.png". */
    public synchronized int imageHits(String path) { return hits.getOrDefault(path.replaceFirst("^/+", ""), 0); }

    public static void main(String[] args) {
        ComicsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.baseUrl()); // the HTTP dispatcher thread keeps the JVM running
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            if (path.startsWith("img/")) { image(ex, path); return; }
            if (path.startsWith("h5/")) {
                String safe = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + safe + "</title></head><body><h1>"
                        + safe + "</h1><p>stand-in page</p></body></html>").getBytes(UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonObject reply;
            try {
                reply = api(path.replaceAll("/+$", ""), parse(body.isEmpty() ? ex.getRequestURI().getRawQuery() : body));
            } catch (JsonParseException | IllegalArgumentException e) {
                reply = error("400", "bad request");
            } catch (RuntimeException e) {
                reply = error("500", "server error: " + e);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).replace("{base}", base).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void image(HttpExchange ex, String path) throws IOException {
        String name = path.substring("img/".length());
        byte[] png = null;
        synchronized (this) {
            hits.merge(path, 1, Integer::sum);
            if (!name.isEmpty() && !name.startsWith("missing")) png = pngs.computeIfAbsent(name, ComicsServer::png);
        }
        if (png == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
        else send(ex, 200, "image/png", png);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] png(String name) {
        int w = 60, h = 80, rgb = name.hashCode() & 0xFFFFFF;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    /** The request text is URL-encoded JSON; empty means {}. */
    private static JsonObject parse(String text) {
        if (text == null || text.isBlank()) return new JsonObject();
        String json = text.trim().startsWith("{") ? text : URLDecoder.decode(text, UTF_8);
        if (json.isBlank()) return new JsonObject();
        JsonElement e = JsonParser.parseString(json);
        if (!e.isJsonObject()) throw new JsonParseException("not a JSON object");
        return e.getAsJsonObject();
    }

    // ---- APIs ----

    private synchronized JsonObject api(String path, JsonObject q) {
        switch (path) {
            case "comics/detail": return detail(q);
            case "comics/parts": return partList(q);
            case "comics/pages": return pages(q);
            case "user/login": {
                for (JsonObject u : users.values())
                    if (str(u, "username").equals(str(q, "username")) && str(u, "password").equals(str(q, "password")))
                        return ok(pick(u, "uid", "screenname", "profileimageurl"));
                return error("401", "wrong user name or password");
            }
            case "user/account": {
                JsonObject u = users.get(str(q, "userid"));
                return u == null ? error("404", "user not found") : ok(pick(u, "ismonthly", "usingdeposit", "usingpresent"));
            }
            case "user/bookrack": {
                String uid = str(q, "userid"), bookid = str(q, "bookid"), flag = str(q, "flag");
                if (!users.containsKey(uid)) return error("404", "user not found");
                if (bookid.isEmpty()) return error("400", "missing field");
                Set<String> rack = racks.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                if (flag.equals("1")) rack.add(bookid);
                else if (flag.equals("0")) rack.remove(bookid);
                return ok(obj("bookrack", GSON.toJsonTree(rack)));
            }
            case "feedback": {
                if (str(q, "content").isEmpty() || str(q, "qq").isEmpty()) return error("400", "missing field");
                return ok(count(store("feedback", q)));
            }
            case "comment/post": {
                String bookid = str(q, "bookid");
                if (!users.containsKey(str(q, "userid"))) return error("404", "user not found");
                if (str(q, "content").isEmpty()) return error("400", "missing field");
                if (!books.containsKey(bookid)) return error("404", "book not found");
                store("comment", q);
                return ok(count(comments(bookid)));
            }
            case "home": return ok(data.get("home"));
            case "config": return ok(data.get("config"));
            case "report": {
                if (!REPORT_KINDS.contains(str(q, "kind"))) return error("400", "unknown report kind");
                return ok(count(store("report", q)));
            }
            case "pay/buy": {
                String uid = str(q, "userid");
                if (!users.containsKey(uid)) return error("404", "user not found");
                JsonObject[] found = new JsonObject[2];
                JsonObject err = find(q, found, true);
                if (err != null) return err;
                if (!paid) return error("402", "payment not completed");
                bought.add(uid + "/" + str(found[0], "book_id") + "/" + str(found[1], "part_id"));
                store("purchase", with(q, "item", "part"));
                return ok(obj("buy", new JsonPrimitive("1")));
            }
            case "pay/vip": {
                JsonObject u = users.get(str(q, "userid"));
                if (u == null) return error("404", "user not found");
                if (!paid) return error("402", "payment not completed");
                u.addProperty("ismonthly", "1");
                store("purchase", with(q, "item", "vip"));
                return ok(pick(u, "ismonthly"));
            }
            case "weibo/detail": {
                JsonObject p = posts.get(str(q, "id"));
                return p == null ? error("404", "post not found") : ok(p);
            }
            default: return error("404", "unknown api " + path);
        }
    }

    private JsonObject detail(JsonObject q) {
        String id = str(q, "bookid");
        JsonObject book = books.get(id);
        if (book == null) return error("404", "book not found");
        JsonObject b = book.deepCopy();
        b.remove("sources");
        b.remove("h5detail");
        b.addProperty("discusscount", String.valueOf(comments(id)));
        JsonArray sources = new JsonArray();
        for (JsonElement e : book.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.remove("parts");
            s.addProperty("totalpart", String.valueOf(parts.get(str(s, "book_id")).size()));
            sources.add(s);
        }
        JsonArray detail = new JsonArray();
        detail.add(b);
        JsonObject info = obj("comicsdetail", detail);
        info.add("comicssource", sources);
        if (book.has("h5detail")) info.add("h5detail", book.get("h5detail"));
        return ok(info);
    }

    private JsonObject partList(JsonObject q) {
        JsonObject[] found = new JsonObject[2];
        JsonObject err = find(q, found, false);
        if (err != null) return err;
        String src = str(found[0], "book_id"), uid = str(q, "userid");
        JsonArray list = new JsonArray();
        for (JsonObject p : parts.get(src)) {
            JsonObject c = p.deepCopy();
            c.addProperty("buy", bought.contains(uid + "/" + src + "/" + str(p, "part_id")) ? "1" : "0");
            list.add(c);
        }
        return ok(obj("bookPartList", list));
    }

    private JsonObject pages(JsonObject q) {
        JsonObject[] found = new JsonObject[2];
        JsonObject err = find(q, found, true);
        if (err != null) return err;
        String src = str(found[0], "book_id"), pid = str(found[1], "part_id"), uid = str(q, "userid");
        String price = str(found[1], "currentprice");
        JsonObject user = users.get(uid);
        boolean monthly = user != null && str(user, "ismonthly").equals("1") && str(found[1], "monthtype").equals("1");
        if (!price.isEmpty() && !price.equals("0") && !bought.contains(uid + "/" + src + "/" + pid) && !monthly)
            return error("403", "chapter locked");
        JsonObject tpl = data.getAsJsonObject("pageTemplate");
        JsonObject overrides = tpl.getAsJsonObject("overrides");
        JsonArray list = new JsonArray();
        for (int n = 1; n <= tpl.get("pagesPerPart").getAsInt(); n++) {
            String key = src + "/" + pid + "/" + n;
            String name = overrides.has(key) ? overrides.get(key).getAsString()
                    : str(tpl, "name").replace("{src}", src).replace("{part}", pid).replace("{n}", String.valueOf(n));
            JsonObject page = obj("imgurl", new JsonPrimitive("{base}img/" + name));
            page.addProperty("url", "{base}img/" + name);
            for (Map.Entry<String, JsonElement> e : tpl.getAsJsonObject("fields").entrySet()) page.add(e.getKey(), e.getValue());
            list.add(page);
        }
        return ok(list);
    }

    /** Finds the source (found[0]; an empty sourceid means the book's first) and, if wanted, the part (found[1]); else an error reply. */
    private JsonObject find(JsonObject q, JsonObject[] found, boolean wantPart) {
        JsonObject book = books.get(str(q, "bookid"));
        if (book == null) return error("404", "book not found");
        String sid = str(q, "sourceid");
        for (JsonElement e : book.getAsJsonArray("sources"))
            if (sid.isEmpty() || str(e.getAsJsonObject(), "book_id").equals(sid)) { found[0] = e.getAsJsonObject(); break; }
        if (found[0] == null) return error("404", "source not found");
        if (!wantPart) return null;
        String pid = str(q, "partid");
        for (JsonObject p : parts.get(str(found[0], "book_id"))) if (str(p, "part_id").equals(pid)) found[1] = p;
        return found[1] == null ? error("404", "part not found") : null;
    }

    /** Parts 1..count from the data's part template, then each matching rule's "set" fields laid over. */
    private List<JsonObject> makeParts(String src, JsonObject spec) {
        JsonObject tpl = data.getAsJsonObject("partTemplate");
        long t0 = tpl.get("createtimeStart").getAsLong(), step = tpl.get("createtimeStep").getAsLong();
        JsonArray rules = spec.has("rules") ? spec.getAsJsonArray("rules") : new JsonArray();
        List<JsonObject> out = new ArrayList<>();
        for (int n = 1; n <= spec.get("count").getAsInt(); n++) {
            JsonObject p = new JsonObject();
            for (Map.Entry<String, JsonElement> e : tpl.getAsJsonObject("fields").entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString())
                    p.addProperty(e.getKey(), v.getAsString().replace("{src}", src).replace("{n}", String.valueOf(n)));
                else p.add(e.getKey(), v.deepCopy());
            }
            p.addProperty("createtime", String.valueOf(t0 + step * n));
            for (JsonElement r : rules) {
                JsonObject rule = r.getAsJsonObject();
                if (n >= rule.get("from").getAsInt() && n <= rule.get("to").getAsInt())
                    for (Map.Entry<String, JsonElement> e : rule.getAsJsonObject("set").entrySet()) p.add(e.getKey(), e.getValue().deepCopy());
            }
            out.add(p);
        }
        return out;
    }

    // ---- helpers ----

    private int store(String kind, JsonObject o) { stored.get(kind).add(o.deepCopy()); return stored.get(kind).size(); }

    private int comments(String bookid) { return (int) stored.get("comment").stream().filter(c -> str(c, "bookid").equals(bookid)).count(); }

    private static JsonObject obj(String key, JsonElement value) { JsonObject o = new JsonObject(); o.add(key, value); return o; }

    private static JsonObject count(int n) { return obj("count", new JsonPrimitive(n)); }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(from, k));
        return o;
    }

    private static JsonObject ok(JsonElement info) { JsonObject o = error("200", "ok"); o.add("info", info.deepCopy()); return o; }

    private static JsonObject error(String code, String msg) { JsonObject o = new JsonObject(); o.addProperty("code", code); o.addProperty("code_msg", msg); return o; }

    private static JsonObject with(JsonObject o, String key, String value) { o = o.deepCopy(); o.addProperty(key, value); return o; }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = ComicsServer.class.getResourceAsStream("/comics-server-data.json")) {
            byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/comics-server-data.json"));
            return JsonParser.parseString(new String(bytes, UTF_8)).getAsJsonObject();
        }
    }
}
