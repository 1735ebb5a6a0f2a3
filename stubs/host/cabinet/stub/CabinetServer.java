// Stands in for the cabinet's back-end server: the API at http://api-server.example/api/, the update
// service at http://update-server.example/Srv/Base.svc/ and file downloads (any GET path with /files/
// in it, served from <data dir>/files/). One HTTP server on 127.0.0.1:80 (-Dcabinet.port); state lives
// in memory, loaded from a JSON data file (stubs/data/default.json or -Dcabinet.data=FILE).
package cabinet.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CabinetServer {
    public static final int PORT = Integer.getInteger("cabinet.port", 80);
    private static final String KEEPER = "cabinet-stub-server-keeper";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<String> CABS = List.of("主柜", "A", "B", "C");
    private static CabinetServer instance;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cabinet-stub-http");
        t.setDaemon(true);
        return t;
    });
    private final Thread keeper;
    private Path dataFile;
    private JsonObject data;
    private final List<String> rasterReports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** The data file named by -Dcabinet.data, else stubs/data/default.json. */
    public static Path defaultData() {
        return Paths.get(System.getProperty("cabinet.data", "stubs/data/default.json"));
    }

    public static CabinetServer start() {
        return start(null);
    }

    /** Starts the server once (later calls return it); loads dataFile (null: default) on first start or when it differs. */
    public static synchronized CabinetServer start(Path dataFile) {
        if (instance == null) {
            instance = new CabinetServer();
            instance.reset(dataFile);
        } else if (dataFile != null && !dataFile.equals(instance.dataFile)) {
            instance.reset(dataFile);
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) instance.keeper.interrupt();
        instance = null;
    }

    private CabinetServer() {
        // A copy of this class in another (Robolectric) class loader may hold the port: ask it to let go.
        Harness.stopOtherCopies(KEEPER);
        try {
            // binds where the hosts file (-Djdk.net.hosts.file) sends the app's API host
            http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api-server.example"), PORT), 50);
        } catch (IOException e) {
            throw new IllegalStateException("cannot serve on api-server.example:" + PORT + " (another run holds it?)", e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        keeper = Harness.startKeeper(KEEPER, this::shutdown);
    }

    private void shutdown() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads all state from file (null: the default data file); clears the logs. */
    public synchronized void reset(Path file) {
        dataFile = file != null ? file : defaultData();
        try {
            data = new JsonParser().parse(Files.readString(dataFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        rasterReports.clear();
        requests.clear();
    }

    public void reset() {
        reset(dataFile);
    }

    // ---- for tests ----
    public Path dataFile() { return dataFile; }
    /** The live state (same shape as the data file); lock on this server while changing it. */
    public JsonObject state() { return data; }
    /** The data's startMachine: the ANDROID_ID the Harness gives the device. */
    public String startMachine() { return s(data, "startMachine"); }
    /** The MachineCode of every ReportRasterError call, in order. */
    public List<String> rasterReports() { return new ArrayList<>(rasterReports); }
    /** "METHOD /path?query" of every request, in order. */
    public List<String> requests() { return new ArrayList<>(requests); }
    public synchronized int laneQty(int roadId) { return i(lane(roadId), "Qty"); }
    public synchronized boolean laneDisabled(int roadId) { return b(lane(roadId), "IsDis"); }
    public synchronized String laneReason(int roadId) { return s(lane(roadId), "Reason"); }
    public synchronized boolean rasterFault(String machineNo) { return b(find(arr(data, "machines"), "MachineNo", machineNo), "RasterFault"); }
    /** What the card may still take of the product (its LimitQty); -1 if it may not take it at all. */
    public synchronized int cardRemaining(String cardNo, int productId) {
        JsonObject g = find(arr(card(cardNo), "goods"), "ProductID", String.valueOf(productId));
        return g == null ? -1 : i(g, "LimitQty");
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            int f = path.indexOf("/files/");
            if (f >= 0 && "GET".equals(ex.getRequestMethod())) {
                Path dir = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
                Path file = dir.resolve(URLDecoder.decode(path.substring(f + 7), UTF_8)).normalize();
                if (file.startsWith(dir) && Files.isRegularFile(file))
                    send(ex, 200, file.toString().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
                else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            Map<String, String> q = new HashMap<>();
            if (query != null) for (String kv : query.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), UTF_8).toLowerCase(), URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            JsonObject body = text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
            JsonElement out;
            try {
                synchronized (this) {
                    out = route(path.replaceFirst("^.*?/(api|Base\\.svc)/", ""), q, body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
                return;
            }
            if (out == null) send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- the calls ----
    private JsonElement route(String ep, Map<String, String> q, JsonObject body) {
        String mc = q.containsKey("machinecode") ? q.get("machinecode") : s(body, "machineCode");
        JsonObject m = find(arr(data, "machines"), "MachineNo", mc);
        String merr = m == null ? "设备未注册" : b(m, "IsAuthorize") ? null : "设备未授权";
        String cardNo = q.containsKey("cardno") ? q.get("cardno") : s(body, "CardNo");
        JsonObject c = card(cardNo);
        // staff calls: the machine must be known and authorised, the card known and of this machine
        String cerr = merr != null ? merr : c == null ? "卡号未注册" : !mc.equals(s(c, "MachineNo")) ? "卡号无权限" : null;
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
                if (merr != null) return env(null, merr);
                String err = c == null ? "卡号未注册" : !b(c, "Manager") ? "非管理员卡"
                        : !mc.equals(s(c, "MachineNo")) ? "非本机管理卡" : null;
                return env(err == null, err == null ? "登录成功" : err);
            }
            case "ManageOperate/ReportRasterError":
                rasterReports.add(mc);
                if (m != null) m.addProperty("RasterFault", true);
                return env(m != null, m != null ? "已记录光栅故障" : "设备未注册");
            case "PickUp/QueryRoad":
            case "ManageOperate/GetDisableRoad": {
                if (merr != null) return env(null, merr);
                JsonArray out = new JsonArray();
                for (JsonObject l : objs(arr(m, "lanes")))
                    if (!ep.endsWith("GetDisableRoad") || b(l, "IsDis")) out.add(roadBack(l));
                return env(out, "");
            }
            case "ManageOperate/RecoverRoadState":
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
                if (cardNo != null && (c == null || !b(c, "Manager"))) return env(false, "非管理员卡");
                JsonArray list = listWith(body, "RoadCode");
                int hit = 0;
                for (JsonObject r : objs(list))
                    for (JsonObject l : objs(arr(m, "lanes")))
                        if (cabNo(l).equals(s(r, "No")) && s(l, "RoadCode").equals(s(r, "RoadCode"))) {
                            hit++;
                            l.addProperty("Qty", Math.min(i(l, "Capacity"), i(l, "Qty") + Math.max(0, i(r, "Qty"))));
                        }
                return hit > 0 || list.size() == 0 ? env(true, "补货成功") : env(false, "货道不存在");
            }
            case "ShopMode/GetUserGoods": {
                if (cerr != null) return env(null, cerr);
                JsonArray goods = new JsonArray(), types = new JsonArray();
                for (JsonObject cg : objs(arr(c, "goods"))) {
                    JsonObject g = find(arr(data, "goods"), "ProductID", s(cg, "ProductID"));
                    if (g == null) continue;
                    JsonObject o = g.deepCopy();
                    o.add("MaxCount", cg.get("MaxCount"));
                    o.add("LimitQty", cg.get("LimitQty"));
                    goods.add(o);
                    JsonObject t = find(arr(data, "types"), "TypeCode", s(g, "TypeCode"));
                    if (t != null && !types.contains(t)) types.add(t);
                }
                boolean none = goods.size() == 0;
                return env(obj("MTypes", none ? null : types, "MGoods", none ? null : goods), "");
            }
            case "ShopMode/GetPickUpRoads2": {
                // plans each good the card may still take from enabled lanes with stock, in data order
                if (cerr != null) return env(null, cerr);
                JsonArray picks = new JsonArray();
                for (JsonObject cg : objs(arr(c, "goods"))) {
                    int want = i(cg, "LimitQty");
                    JsonArray roads = new JsonArray();
                    for (JsonObject l : objs(arr(m, "lanes"))) {
                        if (want <= 0) break;
                        if (b(l, "IsDis") || i(l, "Qty") <= 0 || i(l, "ProductID") != i(cg, "ProductID")) continue;
                        int n = Math.min(want, i(l, "Qty"));
                        want -= n;
                        roads.add(obj("CabNo", cabNo(l), "CabType", s(l, "CabType"), "Area", Integer.parseInt(cabNo(l)),
                                "RoadID", i(l, "RoadID"), "RoadCode", s(l, "RoadCode"), "RealCode", s(l, "RealCode"), "OutNum", n));
                    }
                    if (roads.size() > 0) picks.add(obj("ProductID", i(cg, "ProductID"), "mProcPickRoads", roads));
                }
                return env(obj("mProcPicks", picks), picks.size() == 0 ? "无可用商品" : "");
            }
            case "ShopMode/DoPickSuccess2": {
                if (cerr != null) return env(false, cerr);
                boolean all = true;
                for (JsonObject r : objs(listWith(body, "RoadID"))) {
                    JsonObject l = find(arr(m, "lanes"), "RoadID", s(r, "RoadID"));
                    int n = Math.max(0, i(r, "PickNum"));
                    if (l == null) { all = false; continue; }
                    l.addProperty("Qty", Math.max(0, i(l, "Qty") - n));
                    JsonObject cg = find(arr(c, "goods"), "ProductID", r.has("ProductID") ? s(r, "ProductID") : s(l, "ProductID"));
                    if (cg != null) cg.addProperty("LimitQty", Math.max(0, i(cg, "LimitQty") - n));
                }
                return env(all, all ? "" : "货道不存在");
            }
            case "CheckUpdate": {
                // the answer sits in the nested envelope "d"; IsLast = the version sent is the newest
                JsonObject app = data.getAsJsonObject("app"), newest = null;
                if (app == null || !s(app, "Code").equals(q.get("code"))) return obj("d", env(null, "应用不存在"));
                for (JsonObject v : objs(arr(app, "versions")))
                    if (newest == null || cmpVer(s(v, "Ver"), s(newest, "Ver")) > 0) newest = v;
                if (newest == null) return obj("d", env(null, "无版本"));
                JsonObject u = newest.deepCopy();
                u.addProperty("IsLast", cmpVer(q.get("ver"), s(u, "Ver")) >= 0);
                return obj("d", env(u, ""));
            }
            default:
                return null;
        }
    }

    /** A lane as QueryRoadBack: No = cabinet number 1..4, CellID = RoadID, chaLackNum = capacity - stock. */
    private JsonObject roadBack(JsonObject l) {
        JsonObject g = find(arr(data, "goods"), "ProductID", s(l, "ProductID"));
        int lack = Math.max(0, i(l, "Capacity") - i(l, "Qty"));
        return obj("CabType", s(l, "CabType"), "No", cabNo(l), "CabNo", s(l, "CabNo"), "CellID", i(l, "RoadID"),
                "RoadCode", s(l, "RoadCode"), "RealCode", s(l, "RealCode"), "ProductName", g == null ? "" : s(g, "Name"),
                "Capacity", i(l, "Capacity"), "Qty", i(l, "Qty"), "LackNum", lack > 0 ? 1 : 0, "IsDis", b(l, "IsDis"), "chaLackNum", lack);
    }

    private static String cabNo(JsonObject lane) {
        return String.valueOf(CABS.indexOf(s(lane, "CabNo")) + 1);
    }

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

    // ---- JSON helpers (keys match case-insensitively, values leniently) ----
    private static JsonObject env(Object d, String msg) {
        return obj("Status", msg == null || msg.isEmpty() || Boolean.TRUE.equals(d) ? 1 : 0, "Data", d, "Msg", msg);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2)
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    private static JsonElement get(JsonObject o, String key) {
        if (o != null) for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue().isJsonNull() ? null : e.getValue();
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        try { return (int) Double.parseDouble(s(o, key)); } catch (RuntimeException e) { return 0; }
    }

    static boolean b(JsonObject o, String key) {
        return "true".equalsIgnoreCase(s(o, key));
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The first array in o whose objects have the key (so request list names may vary). */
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
        if (value != null) for (JsonObject o : objs(a)) {
            String v = s(o, key);
            if (v != null && v.replaceFirst("\\.0$", "").equals(value.replaceFirst("\\.0$", ""))) return o;
        }
        return null;
    }

    /** Dotted version order: "1.0.10" > "1.0.9"; missing or non-numeric parts count as 0. */
    static int cmpVer(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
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
