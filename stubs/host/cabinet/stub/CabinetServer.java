// Stands in for the cabinet's back-end server: the API at http://api-server.example/api/, the update
// service at http://update-server.example/Srv/Base.svc/ and its file downloads (any GET path with
// /files/ in it, served from <data dir>/files/). One HTTP server on 127.0.0.1:80; state lives in
// memory, loaded from a JSON data file (stubs/data/default.json or -Dcabinet.data=...).
package cabinet.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class CabinetServer {
    public static final int PORT = Integer.getInteger("cabinet.port", 80);
    private static final String KEEPER = "cabinet-stub-server-keeper";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<String> CABS = List.of("主柜", "A", "B", "C");
    private static CabinetServer instance;

    private final HttpServer http;
    private final Thread keeper;
    private Path dataFile;
    private JsonObject data;
    private int nextOrder;
    private final List<String> rasterReports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** The data file named by -Dcabinet.data, else stubs/data/default.json. */
    public static Path defaultData() {
        return Paths.get(System.getProperty("cabinet.data", "stubs/data/default.json"));
    }

    public static synchronized CabinetServer start() {
        return start(null);
    }

    /** Starts the server once (later calls return it); loads dataFile (or the default) if given or first. */
    public static synchronized CabinetServer start(Path dataFile) {
        if (instance == null) {
            instance = new CabinetServer();
            instance.reset(dataFile);
        } else if (dataFile != null && !dataFile.equals(instance.dataFile)) {
            instance.reset(dataFile);
        }
        return instance;
    }

    public static synchronized CabinetServer get() {
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.keeper.interrupt();
            instance.shutdown();
            instance = null;
        }
    }

    private CabinetServer() {
        // A copy of this class in another (Robolectric) class loader may hold the port: ask it to let go.
        Thread.getAllStackTraces().keySet().stream().filter(t -> KEEPER.equals(t.getName())).forEach(t -> {
            t.interrupt();
            try { t.join(5000); } catch (InterruptedException ignored) { }
        });
        try {
            http = bind();
        } catch (IOException e) {
            throw new IllegalStateException("cannot serve on 127.0.0.1:" + PORT, e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cabinet-stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        keeper = new Thread(() -> {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException ignored) { }
            shutdown();
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
    }

    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            } catch (BindException e) {
                if (i >= 20) throw e;
                try { Thread.sleep(250); } catch (InterruptedException ie) { throw e; }
            }
        }
    }

    private void shutdown() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Reloads all state from dataFile (null: the default data file); clears the logs. */
    public synchronized void reset(Path file) {
        dataFile = file != null ? file : defaultData();
        try {
            data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        nextOrder = 1000;
        rasterReports.clear();
        requests.clear();
    }

    public synchronized void reset() {
        reset(dataFile);
    }

    // ---- accessors for tests ----
    public Path dataFile() { return dataFile; }
    /** The live state (same shape as the data file); lock on this server while changing it. */
    public JsonObject state() { return data; }
    public String startMachine() { return s(data, "startMachine"); }
    public List<String> rasterReports() { return new ArrayList<>(rasterReports); }
    /** "METHOD /path?query" of every request, in order. */
    public List<String> requests() { return new ArrayList<>(requests); }
    public synchronized int laneQty(int roadId) { return i(lane(roadId), "Qty"); }
    public synchronized boolean laneDisabled(int roadId) { return b(lane(roadId), "IsDis"); }
    public synchronized String laneReason(int roadId) { return s(lane(roadId), "Reason"); }
    public synchronized boolean rasterFault(String machineNo) { return b(find(arr(data, "machines"), "MachineNo", machineNo), "RasterFault"); }
    /** What the card may still take of the product (LimitQty), -1 if it may not take it at all. */
    public synchronized int cardRemaining(String cardNo, int productId) {
        JsonObject g = find(arr(card(cardNo), "goods"), "ProductID", String.valueOf(productId));
        return g == null ? -1 : i(g, "LimitQty");
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            int f = path.indexOf("/files/");
            if (f >= 0 && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring(f + 7));
                return;
            }
            Map<String, String> q = new HashMap<>();
            if (query != null) for (String kv : query.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8).toLowerCase(),
                        URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            String ep = path.replaceFirst("^.*?/(api|Base\\.svc)/", "");
            JsonElement out;
            synchronized (this) {
                out = route(ep, q, body);
            }
            if (out == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path dir = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        Path file = dir.resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = file.toString();
        send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- the calls ----
    private JsonElement route(String ep, Map<String, String> q, JsonObject body) {
        String mc = q.containsKey("machinecode") ? q.get("machinecode") : s(body, "machineCode");
        JsonObject m = find(arr(data, "machines"), "MachineNo", mc);
        String merr = m == null ? "设备未注册" : b(m, "IsAuthorize") ? null : "设备未授权";
        switch (ep) {
            case "ManageOperate/GetMachineInfo": {
                JsonObject g = find(arr(data, "machines"), "Guid", q.get("vendingmachineguid"));
                if (g == null) return env(null, "设备未注册");
                JsonObject d = new JsonObject();
                for (String k : new String[]{"MachineNo", "CardType", "IsRaster", "IsWarehouse", "Contacts", "Numbers", "IsAuthorize"})
                    d.add(k, g.has(k) ? g.get(k) : JsonNull.INSTANCE);
                return env(d, b(g, "IsAuthorize") ? "" : "设备未授权");
            }
            case "ManageOperate/LoginValidate": {
                JsonObject c = card(q.get("cardno"));
                String err = merr != null ? merr : c == null ? "卡号未注册" : !b(c, "Manager") ? "非管理员卡"
                        : !mc.equals(s(c, "MachineNo")) ? "非本机管理卡" : null;
                return env(err == null, err == null ? "登录成功" : err);
            }
            case "ManageOperate/ReportRasterError":
                rasterReports.add(mc);
                if (m != null) m.addProperty("RasterFault", true);
                return env(m != null, m != null ? "已记录光栅故障" : "设备未注册");
            case "PickUp/QueryRoad":
            case "BorrowAndBack/QueryRoad":
            case "ManageOperate/GetDisableRoad": {
                if (merr != null) return env(null, merr);
                JsonArray out = new JsonArray();
                for (JsonObject l : objs(arr(m, "lanes")))
                    if (!ep.endsWith("GetDisableRoad") || b(l, "IsDis")) out.add(roadBack(l));
                return env(out, "");
            }
            case "ManageOperate/RecoverRoadState":
            case "ManageOperate/DoDisableRoads":
            case "ManageOperate/DoDisableRoads2": {
                if (merr != null) return env(false, merr);
                boolean disable = !ep.endsWith("RecoverRoadState");
                Map<Integer, String> ids = new HashMap<>();
                for (JsonElement e : arr(body, "RoadIDs")) ids.put(e.getAsInt(), "");
                for (JsonObject r : objs(arr(body, "Roads"))) ids.put(i(r, "RoadID"), s(r, "Reason"));
                int hit = 0;
                for (JsonObject l : objs(arr(m, "lanes"))) {
                    if (!ids.containsKey(i(l, "RoadID"))) continue;
                    hit++;
                    l.addProperty("IsDis", disable);
                    if (disable) l.addProperty("Reason", ids.get(i(l, "RoadID")));
                    else l.remove("Reason");
                }
                return hit > 0 ? env(true, disable ? "货道已禁用" : "货道已恢复") : env(false, "货道不存在");
            }
            case "ManageOperate/Replenish": {
                if (merr != null) return env(false, merr);
                JsonObject c = card(s(body, "CardNo"));
                if (s(body, "CardNo") != null && (c == null || !b(c, "Manager"))) return env(false, "非管理员卡");
                JsonArray list = listWith(body, "RoadCode");
                int hit = 0;
                for (JsonObject r : objs(list)) {
                    for (JsonObject l : objs(arr(m, "lanes"))) {
                        if (!String.valueOf(CABS.indexOf(s(l, "CabNo")) + 1).equals(s(r, "No"))
                                || !s(l, "RoadCode").equals(s(r, "RoadCode"))) continue;
                        hit++;
                        l.addProperty("Qty", Math.min(i(l, "Capacity"), i(l, "Qty") + Math.max(0, i(r, "Qty"))));
                    }
                }
                return hit > 0 || list.size() == 0 ? env(true, "补货成功") : env(false, "货道不存在");
            }
            case "ShopMode/GetUserGoods": {
                String err = cardError(merr, mc, s(body, "CardNo"));
                if (err != null) return env(null, err);
                JsonArray goods = new JsonArray(), types = new JsonArray();
                for (JsonObject cg : objs(arr(card(s(body, "CardNo")), "goods"))) {
                    JsonObject g = find(arr(data, "goods"), "ProductID", s(cg, "ProductID"));
                    if (g == null) continue;
                    JsonObject o = g.deepCopy();
                    o.add("MaxCount", cg.get("MaxCount"));
                    o.add("LimitQty", cg.get("LimitQty"));
                    goods.add(o);
                    JsonObject t = find(arr(data, "types"), "TypeCode", s(g, "TypeCode"));
                    if (t != null && !types.contains(t)) types.add(t);
                }
                JsonObject d = new JsonObject();
                d.add("MTypes", goods.size() == 0 ? JsonNull.INSTANCE : types);
                d.add("MGoods", goods.size() == 0 ? JsonNull.INSTANCE : goods);
                return env(d, "");
            }
            case "ShopMode/PickQuery": {
                String err = cardError(merr, mc, s(body, "CardNo"));
                if (err != null) return env(null, err);
                JsonArray why = new JsonArray();
                for (JsonObject d : objs(listWith(body, "PickNum"))) {
                    int left = cardRemaining(s(body, "CardNo"), i(d, "ProductID"));
                    if (i(d, "PickNum") > Math.max(0, left)) {
                        JsonObject g = find(arr(data, "goods"), "ProductID", s(d, "ProductID"));
                        why.add("《" + (g == null ? s(d, "ProductID") : s(g, "Name")) + "》最多还可领取" + Math.max(0, left) + "个");
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("IsAuth", why.size() == 0);
                d.addProperty("OrderID", why.size() == 0 ? nextOrder++ : 0);
                d.add("ExceptionMsg", why);
                return env(d, "");
            }
            case "ShopMode/GetPickUpRoads":
            case "ShopMode/GetPickUpRoads2": {
                String err = cardError(merr, mc, s(body, "CardNo"));
                if (err != null) return env(null, err);
                JsonArray picks = new JsonArray();
                for (JsonObject cg : objs(arr(card(s(body, "CardNo")), "goods"))) {
                    int want = i(cg, "LimitQty");
                    JsonArray roads = new JsonArray();
                    for (JsonObject l : objs(arr(m, "lanes"))) {
                        if (want <= 0) break;
                        if (b(l, "IsDis") || i(l, "Qty") <= 0 || i(l, "ProductID") != i(cg, "ProductID")) continue;
                        int n = Math.min(want, i(l, "Qty"));
                        want -= n;
                        int cab = CABS.indexOf(s(l, "CabNo")) + 1;
                        JsonObject r = new JsonObject();
                        r.addProperty("CabNo", String.valueOf(cab));
                        r.addProperty("CabType", s(l, "CabType"));
                        r.addProperty("Area", cab);
                        r.addProperty("RoadID", i(l, "RoadID"));
                        r.addProperty("RoadCode", s(l, "RoadCode"));
                        r.addProperty("RealCode", s(l, "RealCode"));
                        r.addProperty("OutNum", n);
                        roads.add(r);
                    }
                    if (roads.size() == 0) continue;
                    JsonObject p = new JsonObject();
                    p.addProperty("ProductID", i(cg, "ProductID"));
                    p.add("mProcPickRoads", roads);
                    picks.add(p);
                }
                JsonObject d = new JsonObject();
                d.add("mProcPicks", picks);
                return env(d, picks.size() == 0 ? "无可用商品" : "");
            }
            case "ShopMode/DoPickSuccess":
            case "ShopMode/DoPickSuccess2": {
                String err = cardError(merr, mc, s(body, "CardNo"));
                if (err != null) return env(false, err);
                boolean all = true;
                for (JsonObject r : objs(listWith(body, "RoadID"))) {
                    JsonObject l = find(arr(m, "lanes"), "RoadID", s(r, "RoadID"));
                    int n = Math.max(0, i(r, "PickNum"));
                    if (l == null) { all = false; continue; }
                    l.addProperty("Qty", Math.max(0, i(l, "Qty") - n));
                    JsonObject cg = find(arr(card(s(body, "CardNo")), "goods"), "ProductID",
                            r.has("ProductID") ? s(r, "ProductID") : s(l, "ProductID"));
                    if (cg != null) cg.addProperty("LimitQty", Math.max(0, i(cg, "LimitQty") - n));
                }
                return env(all, all ? "" : "货道不存在");
            }
            case "ShopMode/RecoverPermission":
                return env(true, "");
            case "CheckUpdate": {
                JsonObject app = data.getAsJsonObject("app");
                JsonObject inner;
                if (app == null || !s(app, "Code").equals(q.get("code"))) {
                    inner = env(null, "应用不存在");
                } else {
                    JsonObject newest = null;
                    for (JsonObject v : objs(arr(app, "versions")))
                        if (newest == null || cmpVer(s(v, "Ver"), s(newest, "Ver")) > 0) newest = v;
                    JsonObject u = newest == null ? null : newest.deepCopy();
                    if (u != null) u.addProperty("IsLast", cmpVer(q.get("ver"), s(u, "Ver")) >= 0);
                    inner = env(u, u == null ? "无版本" : "");
                }
                JsonObject out = new JsonObject();
                out.add("d", inner);
                return out;
            }
            default:
                return null;
        }
    }

    private String cardError(String merr, String mc, String cardNo) {
        JsonObject c = card(cardNo);
        return merr != null ? merr : c == null ? "卡号未注册" : !mc.equals(s(c, "MachineNo")) ? "卡号无权限" : null;
    }

    private JsonObject roadBack(JsonObject l) {
        JsonObject r = new JsonObject();
        JsonObject g = find(arr(data, "goods"), "ProductID", s(l, "ProductID"));
        int lack = i(l, "Capacity") - i(l, "Qty");
        r.addProperty("CabType", s(l, "CabType"));
        r.addProperty("No", String.valueOf(CABS.indexOf(s(l, "CabNo")) + 1));
        r.addProperty("CabNo", s(l, "CabNo"));
        r.addProperty("CellID", i(l, "RoadID"));
        r.addProperty("RoadCode", s(l, "RoadCode"));
        r.addProperty("RealCode", s(l, "RealCode"));
        r.addProperty("ProductName", g == null ? "" : s(g, "Name"));
        r.addProperty("Capacity", i(l, "Capacity"));
        r.addProperty("Qty", i(l, "Qty"));
        r.addProperty("LackNum", lack > 0 ? 1 : 0);
        r.addProperty("IsDis", b(l, "IsDis"));
        r.addProperty("chaLackNum", Math.max(0, lack));
        return r;
    }

    // ---- JSON helpers (keys are matched case-insensitively, values leniently) ----
    private JsonObject lane(int roadId) {
        for (JsonObject m : objs(arr(data, "machines"))) {
            JsonObject l = find(arr(m, "lanes"), "RoadID", String.valueOf(roadId));
            if (l != null) return l;
        }
        throw new IllegalArgumentException("no lane " + roadId);
    }

    private JsonObject card(String no) {
        return find(arr(data, "cards"), "CardNo", no);
    }

    private static JsonObject env(Object d, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", msg == null || msg.isEmpty() || Boolean.TRUE.equals(d) ? 1 : 0);
        o.add("Data", d instanceof JsonElement ? (JsonElement) d : GSON.toJsonTree(d));
        o.addProperty("Msg", msg);
        return o;
    }

    private static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue().isJsonNull() ? null : e.getValue();
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        String v = s(o, key);
        try { return v == null ? 0 : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    static boolean b(JsonObject o, String key) {
        return "true".equalsIgnoreCase(s(o, key));
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The first array in o whose objects have the given key (request list names may vary). */
    private static JsonArray listWith(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getValue().isJsonArray())
                for (JsonObject x : objs(e.getValue().getAsJsonArray())) if (get(x, key) != null) return e.getValue().getAsJsonArray();
        return new JsonArray();
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : objs(a)) {
            String v = s(o, key);
            if (v != null && (v.equals(value) || v.equals(value.replaceFirst("\\.0$", "")))) return o;
        }
        return null;
    }

    /** Dotted version compare: "1.0.10" > "1.0.9"; missing parts count as 0. */
    static int cmpVer(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? num(x[k]) : 0, r = k < y.length ? num(y[k]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*$", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }
}
