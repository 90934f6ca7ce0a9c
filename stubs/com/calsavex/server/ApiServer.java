/*
 * Stand-in for the app's HTTP API server (login/userHandler/*, te/classroom/*, courseWare/*, chongedu/*, version/*,
 * the CDN upload and the media files), which can't be had here. It listens on 127.0.0.1 only, keeps what the app sends
 * in memory in named collections seeded from seed.json, and maps each API method to an operation on a collection through
 * the route table routes.json (data). Replies use the app's envelope {"returnCode", "returnMsg", "items"}.
 * A method with no route answers a non-zero code naming it. The table's entry "@media" names, per collection, the
 * fields that hold media files: stored as the file name the upload gave, they are replied as the file's full address;
 * its entry "@years" names, per collection, the fields replied as the whole years since a date field (an age); its entry
 * "@dates" names, per collection, the date fields (milliseconds) replied as a date text of the pattern given.
 */
package com.calsavex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {

    /** the port of the one setting R.string.server_url ("http://127.0.0.1:8765/") */
    public static final int PORT = 8765;

    private static ApiServer running;

    private final HttpServer http;
    private final String base;
    private final JsonObject routes;
    /** collections: name -> items */
    public final Map<String, JsonArray> data = new ConcurrentHashMap<>();
    /** SMS codes "sent" to a phone number */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** uploaded files by name */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** the media files the seed names */
    private final Map<String, byte[]> seedFiles = new ConcurrentHashMap<>();
    /** upload tokens handed out by the "token" op -> the file name the upload is kept under */
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    /** every method called, in order (what the app sent) */
    public final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());
    private long nextId = 1000;

    /** starts the stand-in once per process (start command, tests) */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer(PORT);
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in can't listen on 127.0.0.1:" + PORT, e);
            }
        }
        return running;
    }

    /** forgets what the app sent: the collections are seeded anew */
    public synchronized void reset() {
        data.clear();
        smsCodes.clear();
        files.clear();
        uploadTokens.clear();
        calls.clear();
        String text = readJson("seed.json").toString().replace("${base}", base);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        // the media files the seed names by address can be downloaded (placeholder bytes)
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(base + "files/") + "([^\"]+)").matcher(text);
        while (m.find()) seedFiles.put(m.group(1), new byte[1024]);
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            data.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
        }
        // and so can those it names by file name in a media field
        JsonObject route = new JsonObject();
        for (Map.Entry<String, JsonElement> c : routes.getAsJsonObject("@media").entrySet()) {
            route.addProperty("coll", c.getKey());
            for (JsonElement e : data.getOrDefault(c.getKey(), new JsonArray())) {
                m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(base + "files/") + "([^\"]+)").matcher(asReplied(route, e.getAsJsonObject()).toString());
                while (m.find()) seedFiles.put(m.group(1), new byte[1024]);
            }
        }
    }

    private ApiServer(int port) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        base = "http://127.0.0.1:" + port + "/";
        routes = readJson("routes.json");
        reset();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log("listening on " + base);
    }

    public String getBaseUrl() {
        return base;
    }

    private static JsonObject readJson(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing " + name, e);
        }
    }

    private static void log(String s) {
        System.out.println("[server stand-in] " + s);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/")) path = path.substring(1);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.startsWith("page/")) {
                // the share and agreement pages the app opens in its web screens
                String page = "<html><body><h3>" + path.substring(5) + "</h3></body></html>";
                send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
                return;
            }
            if (path.startsWith("files/")) {
                byte[] f = files.getOrDefault(path.substring(6), seedFiles.get(path.substring(6)));
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, "application/octet-stream");
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (type != null && type.startsWith("multipart/form-data")) {
                String name = upload(body, type, params);
                JsonObject o = new JsonObject();
                o.addProperty("key", name);
                o.addProperty("url", base + "files/" + name);
                send(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            // the signed-in player (BaseTask sends it as a header): "@me" in the route table
            String me = ex.getRequestHeaders().getFirst("playerId");
            if (me != null && !me.isEmpty()) params.put("@me", me);
            calls.add(path);
            JsonObject reply = call(path, params);
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, String.valueOf(t).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** keeps the file part of a multipart upload; the text parts go to params */
    private String upload(byte[] body, String type, Map<String, String> params) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String name = null;
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher pn = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                String tokenName = params.get("token") == null ? null : uploadTokens.get(params.get("token"));
                name = tokenName != null ? tokenName : (nextId++) + "_" + fn.group(1);
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (pn.find()) {
                params.put(pn.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        log("upload " + name + " token=" + params.get("token"));
        return name;
    }

    // ---------------------------------------------------------------- API

    private static JsonObject ok(JsonElement items) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", 0);
        o.addProperty("returnMsg", "成功");
        o.add("items", items == null ? JsonNull.INSTANCE : items);
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("returnMsg", msg);
        return o;
    }

    synchronized JsonObject call(String method, Map<String, String> p) {
        JsonElement r = routes.get(method);
        if (r == null) {
            log("no route: " + method + " " + p);
            return fail(404, "no route: " + method);
        }
        JsonObject route = r.getAsJsonObject();
        if (route.has("variants")) {
            // {"if": requestField, "equals"?: value, ...}: when the request has that field (with that value), its other
            // entries replace the route's
            route = route.deepCopy();
            for (JsonElement v : r.getAsJsonObject().getAsJsonArray("variants")) {
                String when = p.get(v.getAsJsonObject().get("if").getAsString());
                if (when == null || when.isEmpty()) continue;
                if (v.getAsJsonObject().has("equals") && !v.getAsJsonObject().get("equals").getAsString().equals(when)) continue;
                for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                    if (!e.getKey().equals("if") && !e.getKey().equals("equals")) route.add(e.getKey(), e.getValue());
                }
            }
        }
        if (route.has("needCode") && !codeOk(p)) return fail(532, "验证码错误");
        if (route.has("need")) {
            // [{coll, key, code, msg}]: an item the request names must exist
            for (JsonElement n : route.getAsJsonArray("need")) {
                if (find(n.getAsJsonObject(), p) == null) return fail(n.getAsJsonObject().get("code").getAsInt(), n.getAsJsonObject().get("msg").getAsString());
            }
        }
        if (route.has("with")) {
            // {requestField: lookup spec}: the request gets that field of the item it names there, read before the operations
            for (Map.Entry<String, JsonElement> w : route.getAsJsonObject("with").entrySet()) {
                JsonElement v = lookup(w.getValue().getAsJsonObject(), p);
                if (v != null) p.put(w.getKey(), v.getAsString());
            }
        }
        JsonObject reply = call(route, p);
        if (route.has("also")) {
            // more operations on the same request (their replies are not sent)
            for (JsonElement a : route.getAsJsonArray("also")) call(a.getAsJsonObject(), p);
        }
        if (route.has("top")) {
            for (Map.Entry<String, JsonElement> e : route.getAsJsonObject("top").entrySet()) reply.add(e.getKey(), e.getValue());
        }
        return reply;
    }

    private JsonObject call(JsonObject route, Map<String, String> p) {
        String op = route.get("op").getAsString();
        switch (op) {
            case "serverUrl":
                return ok(serverUrls());
            case "login":
                return login(p);
            case "smsCode":
                return smsCode(p);
            case "register":
                return register(p);
            case "resetPassword":
                return resetPassword(p);
            case "msgToken":
                JsonObject t = new JsonObject();
                t.addProperty("token", "token-" + p.get("msgUserId"));
                return ok(t);
            case "value":
                return ok(route.get("items").deepCopy());
            case "list":
                return list(route, p);
            case "get": {
                JsonObject o = find(route, p);
                // "orNone": no item found is answered with empty items, not the miss code
                if (o == null) return route.has("orNone") ? ok(new JsonObject()) : miss(route);
                return ok(wrap(route, out(route, p, o)));
            }
            case "add": {
                if (!route.has("each")) return ok(wrap(route, out(route, p, add(route, p))));
                // one item for each value of the request's comma-separated field
                String each = route.get("each").getAsString();
                JsonArray added = new JsonArray();
                for (String v : p.getOrDefault(each, "").split(",")) {
                    if (v.isEmpty()) continue;
                    Map<String, String> q = new LinkedHashMap<>(p);
                    q.put(each, v);
                    added.add(out(route, q, add(route, q)));
                }
                return ok(added);
            }
            case "update": {
                JsonObject o = find(route, p);
                if (o == null) return miss(route);
                // "every": each item the key picks is updated, not only the first
                for (JsonObject each : route.has("every") ? keyed(route, p) : java.util.Collections.singletonList(o)) copyFields(route, p, each);
                return ok(wrap(route, out(route, p, o)));
            }
            case "delete": {
                List<JsonObject> gone = keyed(route, p);
                for (JsonObject o : gone) coll(route).remove(o);
                return ok(route.has("items") ? route.get("items").deepCopy() : new JsonPrimitive(!gone.isEmpty()));
            }
            case "addTo":
            case "removeFrom": {
                JsonObject o = find(route, p);
                if (o == null) return miss(route);
                String field = route.get("field").getAsString();
                JsonArray a = o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
                // "sign": a request field whose negative value takes the value out instead
                boolean in = op.equals("addTo") && !(route.has("sign") && parseInt(p.get(route.get("sign").getAsString()), 1) < 0);
                // a value "a,b" adds or removes each
                for (String each : String.valueOf(p.get(route.get("value").getAsString())).split(",")) {
                    a.remove(new JsonPrimitive(each));
                    if (in) a.add(new JsonPrimitive(each));
                }
                o.add(field, a);
                // "size": a field that keeps the number of values
                if (route.has("size")) o.addProperty(route.get("size").getAsString(), a.size());
                return ok(route.get("items").deepCopy());
            }
            case "incr": {
                // the item's "field" counts one more
                JsonObject o = find(route, p);
                if (o == null) return miss(route);
                String field = route.get("field").getAsString();
                o.addProperty(field, (o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0) + 1);
                return ok(route.get("items").deepCopy());
            }
            case "count": {
                JsonObject items = new JsonObject();
                items.addProperty("count", select(route, p).size());
                return ok(items);
            }
            case "sections": {
                // [{name, route, more}]: each named list as that route selects and replies it, at most "max" items,
                // with "more" = 1 when it has more
                JsonObject items = new JsonObject();
                int max = route.get("max").getAsInt();
                for (JsonElement e : route.getAsJsonArray("sections")) {
                    JsonObject sec = e.getAsJsonObject();
                    JsonObject r = routes.getAsJsonObject(sec.get("route").getAsString());
                    List<JsonObject> found = select(r, p);
                    JsonArray a = new JsonArray();
                    for (int i = 0; i < found.size() && i < max; i++) a.add(out(r, p, found.get(i)));
                    items.add(sec.get("name").getAsString(), a);
                    items.addProperty(sec.get("more").getAsString(), found.size() > max ? 1 : 0);
                }
                return ok(items);
            }
            case "token":
                return ok(uploadToken(route, p));
            case "refuse":
                return fail(route.get("code").getAsInt(), route.get("msg").getAsString());
            case "unique":
                if (find(route, p) != null) return fail(route.get("code").getAsInt(), route.get("msg").getAsString());
                return ok(new JsonPrimitive(true));
            default:
                return fail(500, "bad route op " + op);
        }
    }

    private static JsonObject miss(JsonObject route) {
        return fail(route.has("missCode") ? route.get("missCode").getAsInt() : 101, "没有找到");
    }

    private JsonArray coll(JsonObject route) {
        return data.computeIfAbsent(route.get("coll").getAsString(), k -> new JsonArray());
    }

    /**
     * the request fields that pick items: {"requestField": "storedField"}; a value "a,b" picks either, a value in the
     * route's "wild" list picks all, a field in its "like" list picks the stored values that contain it
     */
    private static boolean matches(JsonObject route, String key, Map<String, String> p, JsonObject o) {
        if (!route.has(key)) return true;
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject(key).entrySet()) {
            String want = p.get(f.getKey());
            if (want == null || want.isEmpty() || route.has("wild") && route.getAsJsonArray("wild").contains(new JsonPrimitive(want))) continue;
            List<String> wants = java.util.Arrays.asList(want.split(","));
            JsonElement have = o.get(f.getValue().getAsString());
            if (have == null || have.isJsonNull()) return false;
            if (have.isJsonArray()) {
                boolean in = false;
                for (JsonElement e : have.getAsJsonArray()) in |= !e.isJsonNull() && wants.contains(e.getAsString());
                if (!in) return false;
            } else if (route.has("like") && route.getAsJsonArray("like").contains(new JsonPrimitive(f.getKey()))) {
                if (!have.getAsString().contains(want)) return false;
            } else if (!wants.contains(have.getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** every item the key picks ("a,b" picks both), only when the request gives each key field */
    private List<JsonObject> keyed(JsonObject route, Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        boolean all = route.has("key");
        if (all) for (String f : route.getAsJsonObject("key").keySet()) all &= p.get(f) != null && !p.get(f).isEmpty();
        if (all) {
            for (JsonElement e : coll(route)) {
                if (matches(route, "key", p, e.getAsJsonObject()) && picked(route, p, e.getAsJsonObject())) found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject find(JsonObject route, Map<String, String> p) {
        if (route.has("key")) {
            boolean given = false;
            for (String f : route.getAsJsonObject("key").keySet()) given |= p.get(f) != null && !p.get(f).isEmpty();
            if (!given) return null;
        }
        for (JsonElement e : coll(route)) {
            JsonObject o = e.getAsJsonObject();
            if (matches(route, "key", p, o) && picked(route, p, o)) return o;
        }
        return null;
    }

    /** the items of the route's collection that its "filter", "is" and "within" pick */
    private List<JsonObject> select(JsonObject route, Map<String, String> p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : coll(route)) {
            JsonObject o = e.getAsJsonObject();
            if (matches(route, "filter", p, o) && picked(route, p, o)) all.add(o);
        }
        if (route.has("desc") && route.get("desc").getAsBoolean()) java.util.Collections.reverse(all);
        return all;
    }

    /**
     * "is": {storedField: literal} must be equal; "within": [{coll, filter, is, within, field, match, not}] — the
     * item's "match" field must be (or, with "not", must not be) among the "field" values of the items picked there
     */
    private boolean picked(JsonObject route, Map<String, String> p, JsonObject o) {
        if (route.has("is")) {
            for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("is").entrySet()) {
                JsonElement have = o.get(f.getKey());
                String want = f.getValue().getAsString();
                if (have == null || have.isJsonNull() ? !want.isEmpty() : !have.getAsString().equals(want)) return false;
            }
        }
        if (route.has("within")) {
            for (JsonElement w : route.getAsJsonArray("within")) {
                JsonObject spec = w.getAsJsonObject();
                java.util.Set<String> values = new java.util.HashSet<>();
                for (JsonObject c : select(spec, p)) {
                    JsonElement v = c.get(spec.get("field").getAsString());
                    if (v == null || v.isJsonNull()) continue;
                    if (v.isJsonArray()) for (JsonElement x : v.getAsJsonArray()) values.add(x.isJsonNull() ? null : x.getAsString());
                    else values.add(v.getAsString());
                }
                JsonElement mine = o.get(spec.get("match").getAsString());
                boolean in = mine != null && !mine.isJsonNull() && values.contains(mine.getAsString());
                if (in == (spec.has("not") && spec.get("not").getAsBoolean())) return false;
            }
        }
        return true;
    }

    private JsonObject list(JsonObject route, Map<String, String> p) {
        JsonArray all = new JsonArray();
        for (JsonObject o : select(route, p)) all.add(o);
        int start = parseInt(p.get("start"), 0);
        int count = parseInt(p.get("count"), all.size());
        JsonArray page = new JsonArray();
        if (count <= 0) count = all.size();
        for (int i = start; i < all.size() && i < start + count; i++) page.add(out(route, p, all.get(i).getAsJsonObject()));
        String shape = route.has("shape") ? route.get("shape").getAsString() : "list";
        if (shape.equals("array")) return ok(page);
        JsonObject items = route.has("items") ? route.getAsJsonObject("items").deepCopy() : new JsonObject();
        if (route.has("counts")) {
            // {outField: {coll, filter, is, within, max}}: how many items another collection has for the request (at most max)
            for (Map.Entry<String, JsonElement> c : route.getAsJsonObject("counts").entrySet()) {
                JsonObject spec = c.getValue().getAsJsonObject();
                int n = select(spec, p).size();
                put(items, c.getKey(), new JsonPrimitive(spec.has("max") ? Math.min(n, spec.get("max").getAsInt()) : n));
            }
        }
        items.add(shape.equals("list") ? "list" : shape, page);
        items.addProperty("total", all.size());
        items.addProperty("totalCount", all.size());
        return ok(items);
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** o is a reply item from out() */
    private static JsonElement wrap(JsonObject route, JsonObject o) {
        if (!route.has("wrap")) return o;
        JsonObject w = route.has("extra") ? route.getAsJsonObject("extra").deepCopy() : new JsonObject();
        w.add(route.get("wrap").getAsString(), o);
        return w;
    }

    /** stores the request's fields (renamed through "map"), with a new id and the route's defaults */
    private JsonObject add(JsonObject route, Map<String, String> p) {
        String id = String.valueOf(nextId++);
        JsonObject o = route.has("defaults") ? fill(route.get("defaults"), p, id).getAsJsonObject() : new JsonObject();
        copyFields(route, p, o);
        if (route.has("id")) o.addProperty(route.get("id").getAsString(), id);
        o.addProperty("createTime", System.currentTimeMillis());
        coll(route).add(o);
        return o;
    }

    /**
     * copies the request's fields (all, or those in "map" {requestField: storedField or [storedFields]}), then
     * "byKey" {param, value, fields?}: the field named by the request's param (through "fields" when given) gets its
     * value, then "set" {storedField: literal or template}
     */
    private void copyFields(JsonObject route, Map<String, String> p, JsonObject o) {
        if (!route.has("map")) {
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().startsWith("@")) o.addProperty(e.getKey(), e.getValue());
            }
        } else {
            for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("map").entrySet()) {
                String v = p.get(f.getKey());
                if (v == null) continue;
                if (f.getValue().isJsonArray()) for (JsonElement n : f.getValue().getAsJsonArray()) o.addProperty(n.getAsString(), v);
                else o.addProperty(f.getValue().getAsString(), v);
            }
        }
        if (route.has("byKey")) {
            JsonObject b = route.getAsJsonObject("byKey");
            String k = p.get(b.get("param").getAsString());
            JsonElement names = k == null ? null : b.has("fields") ? b.getAsJsonObject("fields").get(k) : new JsonPrimitive(k);
            String v = p.get(b.get("value").getAsString());
            if (names != null && v != null) {
                if (names.isJsonArray()) for (JsonElement n : names.getAsJsonArray()) o.addProperty(n.getAsString(), v);
                else o.addProperty(names.getAsString(), v);
            }
        }
        if (route.has("set")) {
            for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) {
                o.add(f.getKey(), fill(f.getValue(), p, null));
            }
        }
        if (route.has("lookup")) {
            // {storedField: lookup spec}: the field of the item the request names there
            for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("lookup").entrySet()) {
                JsonElement v = lookup(f.getValue().getAsJsonObject(), p);
                if (v != null) o.add(f.getKey(), v.deepCopy());
            }
        }
    }

    /** {coll, key: {requestField: foreignField}, field}: that field of the item the request names there, or null */
    private JsonElement lookup(JsonObject spec, Map<String, String> p) {
        JsonObject from = find(spec, p);
        return from == null ? null : from.get(spec.get("field").getAsString());
    }

    /**
     * a template: "$name" = the request's field, "$name[k=v].f" = the f of the item whose k is v in the request's field
     * (a JSON list), "$now", "$id"
     */
    private static JsonElement fill(JsonElement t, Map<String, String> p, String id) {
        if (t.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) o.add(e.getKey(), fill(e.getValue(), p, id));
            return o;
        }
        if (t.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : t.getAsJsonArray()) {
                JsonElement v = fill(e, p, id);
                if (!v.isJsonNull()) a.add(v);
            }
            return a;
        }
        if (!t.isJsonPrimitive() || !t.getAsJsonPrimitive().isString() || !t.getAsString().startsWith("$")) return t.deepCopy();
        String name = t.getAsString().substring(1);
        if (name.equals("now")) return new JsonPrimitive(System.currentTimeMillis());
        if (name.equals("id")) return new JsonPrimitive(String.valueOf(id));
        java.util.regex.Matcher item = java.util.regex.Pattern.compile("(.+)\\[(.+)=(.*)]\\.(.+)").matcher(name);
        String v = p.get(item.matches() ? item.group(1) : name);
        if (v != null && item.matches()) {
            JsonElement list = v.trim().startsWith("[") ? JsonParser.parseString(v) : new JsonArray();
            v = null;
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(item.group(2)) && o.get(item.group(2)).getAsString().equals(item.group(3)) && o.has(item.group(4))) v = o.get(item.group(4)).getAsString();
            }
        }
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v);
    }

    /**
     * the item as replied, with "out": "join" [{coll, on: {field: foreignField or "" (only handed to a "within" as "@on.field")}, where, is, fields: {outField: foreignField},
     * count: outField, distinct: field, list: outField, limit: requestField, outOf: route}] copies fields of the matching items of another collection (only where the item has none),
     * "copy" {outField: field} copies its own fields ("#field" = size of an array field; "a.b" out names nest),
     * "cases" {outField: [[{requestField: storedField, ".field": literal}, value], ["else", value]]}
     */
    private JsonObject out(JsonObject route, Map<String, String> p, JsonObject stored) {
        JsonObject o = asReplied(route, stored);
        o.remove("password");
        if (!route.has("out")) return o;
        JsonObject spec = route.getAsJsonObject("out");
        if (spec.has("join")) {
            for (JsonElement j : spec.getAsJsonArray("join")) {
                JsonObject join = j.getAsJsonObject();
                Map<String, String> q = new LinkedHashMap<>(p);
                JsonObject filter = join.has("where") ? join.getAsJsonObject("where").deepCopy() : new JsonObject();
                for (Map.Entry<String, JsonElement> f : join.getAsJsonObject("on").entrySet()) {
                    JsonElement v = o.get(f.getKey());
                    q.put("@on." + f.getKey(), v == null || v.isJsonNull() ? "\0" : v.getAsString());
                    if (!f.getValue().getAsString().isEmpty()) filter.add("@on." + f.getKey(), f.getValue());
                }
                JsonObject sel = join.deepCopy();
                sel.add("filter", filter);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject f : select(sel, q)) found.add(asReplied(join, f));
                if (join.has("count")) {
                    int n = found.size();
                    if (join.has("distinct")) {
                        // the number of different values of that field
                        java.util.Set<String> seen = new java.util.HashSet<>();
                        for (JsonObject f : found) seen.add(String.valueOf(f.get(join.get("distinct").getAsString())));
                        n = seen.size();
                    }
                    o.addProperty(join.get("count").getAsString(), n);
                }
                if (join.has("list")) {
                    JsonArray a = new JsonArray();
                    int limit = parseInt(p.get(join.has("limit") ? join.get("limit").getAsString() : ""), found.size());
                    for (int i = 0; i < found.size() && i < limit; i++) {
                        // "outOf": the listed items as that route replies its items
                        JsonObject f = join.has("outOf") ? out(routes.getAsJsonObject(join.get("outOf").getAsString()), p, found.get(i)) : found.get(i).deepCopy();
                        f.remove("password");
                        a.add(f);
                    }
                    o.add(join.get("list").getAsString(), a);
                }
                if (join.has("fields") && !found.isEmpty()) copyOut(join.getAsJsonObject("fields"), found.get(0), o);
            }
        }
        if (spec.has("copy")) copyOut(spec.getAsJsonObject("copy"), o.deepCopy(), o);
        if (spec.has("cases")) {
            for (Map.Entry<String, JsonElement> c : spec.getAsJsonObject("cases").entrySet()) {
                for (JsonElement k : c.getValue().getAsJsonArray()) {
                    JsonArray kase = k.getAsJsonArray();
                    boolean hit = true;
                    if (!kase.get(0).isJsonPrimitive()) {
                        JsonObject test = new JsonObject(), filter = new JsonObject();
                        for (Map.Entry<String, JsonElement> f : kase.get(0).getAsJsonObject().entrySet()) {
                            if (f.getKey().startsWith(".")) {
                                JsonElement have = o.get(f.getKey().substring(1));
                                hit &= have != null && !have.isJsonNull() && have.getAsString().equals(f.getValue().getAsString());
                            } else {
                                hit &= p.get(f.getKey()) != null && !p.get(f.getKey()).isEmpty();
                                filter.add(f.getKey(), f.getValue());
                            }
                        }
                        test.add("filter", filter);
                        hit = hit && matches(test, "filter", p, o);
                    }
                    if (hit) {
                        put(o, c.getKey(), kase.get(1).deepCopy());
                        break;
                    }
                }
            }
        }
        return o;
    }

    /** a copy of an item of the route's collection as replied: its media fields ("@media") as full addresses, its ages ("@years") */
    private JsonObject asReplied(JsonObject route, JsonObject stored) {
        JsonObject o = stored.deepCopy();
        JsonElement years = routes.getAsJsonObject("@years").get(route.get("coll").getAsString());
        if (years != null) {
            for (Map.Entry<String, JsonElement> f : years.getAsJsonObject().entrySet()) {
                JsonElement d = o.get(f.getValue().getAsString());
                if (d == null || d.isJsonNull() || d.getAsString().isEmpty()) continue;
                java.time.LocalDate from = java.time.Instant.ofEpochMilli(d.getAsLong()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
                o.addProperty(f.getKey(), java.time.Period.between(from, java.time.LocalDate.now()).getYears());
            }
        }
        JsonElement dates = routes.getAsJsonObject("@dates").get(route.get("coll").getAsString());
        if (dates != null) {
            for (Map.Entry<String, JsonElement> f : dates.getAsJsonObject().entrySet()) {
                JsonElement d = o.get(f.getKey());
                if (d == null || d.isJsonNull() || !d.getAsString().matches("\\d+")) continue;
                o.addProperty(f.getKey(), new java.text.SimpleDateFormat(f.getValue().getAsString()).format(new java.util.Date(d.getAsLong())));
            }
        }
        JsonElement fields = routes.getAsJsonObject("@media").get(route.get("coll").getAsString());
        if (fields == null) return o;
        for (JsonElement f : fields.getAsJsonArray()) {
            JsonElement v = o.get(f.getAsString());
            if (v == null || v.isJsonNull()) continue;
            if (v.isJsonArray()) {
                JsonArray a = new JsonArray();
                for (JsonElement e : v.getAsJsonArray()) a.add(e.isJsonPrimitive() ? new JsonPrimitive(mediaUrl(e.getAsString())) : e);
                o.add(f.getAsString(), a);
            } else if (v.isJsonPrimitive()) {
                o.addProperty(f.getAsString(), mediaUrl(v.getAsString()));
            }
        }
        return o;
    }

    /** a media file name as the address it is served at (an address stays as it is) */
    private String mediaUrl(String name) {
        return name.isEmpty() || name.contains("://") ? name : base + "files/" + name;
    }

    private static void copyOut(JsonObject fields, JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            String name = f.getValue().getAsString();
            JsonElement v;
            if (name.startsWith("#")) {
                JsonElement a = from.get(name.substring(1));
                v = new JsonPrimitive(a != null && a.isJsonArray() ? a.getAsJsonArray().size() : 0);
            } else {
                v = from.get(name);
            }
            if (v == null || v.isJsonNull()) continue;
            if (!f.getKey().contains(".") && to.has(f.getKey()) && !to.get(f.getKey()).isJsonNull()) continue;
            put(to, f.getKey(), v.deepCopy());
        }
    }

    /** sets a field; "a.b" sets b in the object a */
    private static void put(JsonObject o, String path, JsonElement v) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            o.add(path, v);
            return;
        }
        String head = path.substring(0, dot);
        if (!o.has(head) || !o.get(head).isJsonObject()) o.add(head, new JsonObject());
        put(o.getAsJsonObject(head), path.substring(dot + 1), v);
    }

    /** upload tokens for the request's file extensions ("mp4#jpg"): the upload is then kept under each token's file name */
    private JsonObject uploadToken(JsonObject route, Map<String, String> p) {
        String exts = p.get(route.get("exts").getAsString());
        JsonObject items = new JsonObject();
        items.addProperty("status", 1);
        items.addProperty("requestId", String.valueOf(nextId++));
        JsonArray tokens = new JsonArray();
        for (String ext : (exts == null || exts.isEmpty() ? "jpg" : exts).split("#")) {
            String name = (nextId++) + "." + ext;
            String token = "upload-" + name;
            uploadTokens.put(token, name);
            JsonObject t = new JsonObject();
            t.addProperty("type", 0);
            t.addProperty("token", token);
            t.addProperty("fileName", name);
            t.addProperty("uploadUrl", base + "upload");
            tokens.add(t);
        }
        items.add("tokens", tokens);
        return items;
    }

    private JsonObject serverUrls() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"domain", "chongedu", "htmlparser", "newWisdomTreeH5Addr"}) {
            o.addProperty(k, base);
        }
        // the wisdom tree's H5 page, which the app opens with "?tre=and&back=true&uid=..."
        o.addProperty("wisdomTreeH5Addr", base + "page/wisdomTree");
        // media (uploads and seeded files) is served under files/
        for (String k : new String[]{"media", "familyCncAudioURL", "familyCncImageURL", "familyCommonsCncImageURL", "familyCommonsCncVideoURL", "familyMiniCncImageURL",
                "familyMiniCncVideoURL"}) {
            o.addProperty(k, base + "files/");
        }
        o.addProperty("cncUploadUrl", base + "upload");
        for (String k : new String[]{"shareApp", "shareAppAd", "shareBox", "shareBoxAd", "userAgreement", "shareBoxBuy",
                "activitiesCreateUrl", "activitiesMore", "rankHtml", "photoWallHtml", "duibaHtml", "html5LoginQrcode"}) {
            o.addProperty(k, base + "page/" + k);
        }
        // the share pages of one thing: the app appends its id (then "&targetType=..." or "&playerId=...")
        for (String k : new String[]{"shareInviteClassroom", "shareVideo", "shareCourseware", "shareUser", "shareCurriculum",
                "shareCurriculumDynamic"}) {
            o.addProperty(k, base + "page/" + k + "?id=");
        }
        // the find page's store card is a JSON text
        JsonObject store = new JsonObject();
        store.addProperty("redirect_url", base + "page/store");
        store.addProperty("img_url", base + "files/store.png");
        store.addProperty("title", "童趣商城");
        store.addProperty("content", "精选儿童好物");
        o.addProperty("foundDownloadUrl", store.toString());
        return o;
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject user(String accountName) {
        for (JsonElement e : data.computeIfAbsent("users", k -> new JsonArray())) {
            if (accountName != null && accountName.equals(e.getAsJsonObject().get("accountName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject signedIn(JsonObject u) {
        JsonObject player = u.deepCopy();
        player.remove("password");
        player.addProperty("token", "token-" + player.get("playerId").getAsString());
        JsonObject token = new JsonObject();
        token.addProperty("msgUserId", player.get("playerId").getAsString());
        token.addProperty("msgToken", "token-" + player.get("playerId").getAsString());
        JsonObject items = new JsonObject();
        items.add("playerInfo", player);
        items.add("tokenInfo", token);
        items.add("tokenInfo_RONG_NEW", token);
        return ok(items);
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = user(p.get("accountName"));
        if (u == null) return fail(108, "该手机号未注册");
        if (!u.get("password").getAsString().equals(p.get("password"))) return fail(101, "密码错误");
        return signedIn(u);
    }

    private JsonObject smsCode(Map<String, String> p) {
        if (p.get("accountName") == null || p.get("accountName").isEmpty()) return fail(101, "请输入手机号");
        String code = String.format("%06d", new Random().nextInt(1000000));
        smsCodes.put(p.get("accountName"), code);
        log("SMS code for " + p.get("accountName") + ": " + code);
        return ok(new JsonPrimitive(true));
    }

    private boolean codeOk(Map<String, String> p) {
        String code = p.get("accountName") == null ? null : smsCodes.get(p.get("accountName"));
        return code != null && code.equals(p.get("code"));
    }

    private JsonObject register(Map<String, String> p) {
        if (!codeOk(p)) return fail(532, "验证码错误");
        if (user(p.get("accountName")) != null) return fail(528, "该手机号已注册");
        JsonObject u = new JsonObject();
        u.addProperty("accountName", p.get("accountName"));
        u.addProperty("password", p.get("password"));
        u.addProperty("playerId", String.valueOf(nextId++));
        u.addProperty("uid", u.get("playerId").getAsString());
        u.addProperty("nickName", "");
        u.addProperty("headImgPath", "");
        u.addProperty("isFirstLogin", 1);
        u.addProperty("isPhoneNumberBinded", 1);
        u.addProperty("peRole", 0);
        // the 童趣号: the next number after the users' highest
        long magic = 0;
        for (JsonElement e : data.get("users")) {
            JsonElement id = e.getAsJsonObject().get("magicId");
            if (id != null && id.getAsString().matches("\\d+")) magic = Math.max(magic, Long.parseLong(id.getAsString()));
        }
        u.addProperty("magicId", String.valueOf(magic + 1));
        data.get("users").add(u);
        return signedIn(u);
    }

    private JsonObject resetPassword(Map<String, String> p) {
        if (!codeOk(p)) return fail(532, "验证码错误");
        JsonObject u = user(p.get("accountName"));
        if (u == null) return fail(108, "该手机号未注册");
        u.addProperty("password", p.get("password"));
        // the app (MobilePasswordResetTask) signs in with the new password: the player as at login
        return signedIn(u);
    }
}
