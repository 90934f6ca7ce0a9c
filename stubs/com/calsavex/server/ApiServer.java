/*
 * Stand-in for the app's HTTP API server (login/userHandler/*, te/classroom/*, courseWare/*, chongedu/*, version/*,
 * the CDN upload and the media files), which can't be had here. It listens on 127.0.0.1 only, keeps what the app sends
 * in memory in named collections seeded from seed.json, and maps each API method to an operation on a collection through
 * the route table routes.json (data). Replies use the app's envelope {"returnCode", "returnMsg", "items"}.
 * A method with no route answers a non-zero code naming it.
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
            // {"if": requestField, ...}: when the request has that field, its other entries replace the route's
            route = route.deepCopy();
            for (JsonElement v : r.getAsJsonObject().getAsJsonArray("variants")) {
                String when = p.get(v.getAsJsonObject().get("if").getAsString());
                if (when == null || when.isEmpty()) continue;
                for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) route.add(e.getKey(), e.getValue());
            }
        }
        if (route.has("needCode") && !codeOk(p)) return fail(532, "验证码错误");
        JsonObject reply = call(route, p);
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
                if (o == null) return miss(route);
                return ok(wrap(route, out(route, p, o)));
            }
            case "add":
                return ok(wrap(route, out(route, p, add(route, p))));
            case "update": {
                JsonObject o = find(route, p);
                if (o == null) return miss(route);
                copyFields(route, p, o);
                return ok(wrap(route, out(route, p, o)));
            }
            case "delete": {
                JsonObject o = find(route, p);
                if (o != null) coll(route).remove(o);
                return ok(route.has("items") ? route.get("items").deepCopy() : new JsonPrimitive(o != null));
            }
            case "addTo":
            case "removeFrom": {
                JsonObject o = find(route, p);
                if (o == null) return miss(route);
                String field = route.get("field").getAsString();
                JsonPrimitive v = new JsonPrimitive(String.valueOf(p.get(route.get("value").getAsString())));
                JsonArray a = o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
                a.remove(v);
                if (op.equals("addTo")) a.add(v);
                o.add(field, a);
                return ok(route.get("items").deepCopy());
            }
            case "count": {
                JsonObject items = new JsonObject();
                items.addProperty("count", select(route, p).size());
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
    }

    /** a template: "$name" = the request's field, "$name#i" = its i-th '#'-separated part, "$now", "$id" */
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
        int hash = name.indexOf('#');
        String v = p.get(hash < 0 ? name : name.substring(0, hash));
        if (v != null && hash >= 0) {
            String[] parts = v.split("#");
            int i = Integer.parseInt(name.substring(hash + 1));
            v = i < parts.length ? parts[i] : "";
        }
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v);
    }

    /**
     * the item as replied, with "out": "join" [{coll, on: {field: foreignField}, where, is, fields: {outField: foreignField},
     * count: outField, list: outField, limit: requestField}] copies fields of the matching items of another collection (only where the item has none),
     * "copy" {outField: field} copies its own fields ("#field" = size of an array field; "a.b" out names nest),
     * "cases" {outField: [[{requestField: storedField, ".field": literal}, value], ["else", value]]}
     */
    private JsonObject out(JsonObject route, Map<String, String> p, JsonObject stored) {
        JsonObject o = stored.deepCopy();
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
                    filter.add("@on." + f.getKey(), f.getValue());
                }
                JsonObject sel = join.deepCopy();
                sel.add("filter", filter);
                List<JsonObject> found = select(sel, q);
                if (join.has("count")) o.addProperty(join.get("count").getAsString(), found.size());
                if (join.has("list")) {
                    JsonArray a = new JsonArray();
                    int limit = parseInt(p.get(join.has("limit") ? join.get("limit").getAsString() : ""), found.size());
                    for (int i = 0; i < found.size() && i < limit; i++) {
                        JsonObject f = found.get(i).deepCopy();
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
        for (String k : new String[]{"domain", "chongedu", "htmlparser", "wisdomTreeH5Addr", "newWisdomTreeH5Addr"}) {
            o.addProperty(k, base);
        }
        // media (uploads and seeded files) is served under files/
        for (String k : new String[]{"media", "familyCncAudioURL", "familyCncImageURL", "familyCommonsCncImageURL", "familyCommonsCncVideoURL", "familyMiniCncImageURL",
                "familyMiniCncVideoURL"}) {
            o.addProperty(k, base + "files/");
        }
        o.addProperty("cncUploadUrl", base + "upload");
        for (String k : new String[]{"shareInviteClassroom", "shareVideo", "shareCourseware", "shareUser", "shareApp",
                "shareAppAd", "shareBox", "shareBoxAd", "userAgreement", "shareCurriculum", "shareCurriculumDynamic",
                "shareBoxBuy", "activitiesCreateUrl", "activitiesMore", "rankHtml", "photoWallHtml",
                "duibaHtml", "html5LoginQrcode"}) {
            o.addProperty(k, base + "page/" + k);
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
