// Stand-in for the platform API server (the operator's back end at api_url), which can't be had here:
// sdk init / update check / activation / downtime, channel login verification, roles, heartbeat,
// orders and their state, pay notices, real-name, and the report endpoints.
// A com.sun.net.httpserver server on 127.0.0.1 that reads requests with the project's own protocol
// code (EncoderUtil / EncryptionUtil, the scheme of HttpsRequest) and answers from what it received
// and from the settings file (system property api.stub.settings, default stubs/api_server_settings.json).
// Orders stay unpaid unless a test calls markPaid(orderId).
package com.welvotia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvotia.utils.encode.EncoderUtil;
import com.welvotia.utils.encode.EncryptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServerStub {
    public static final int DEFAULT_PORT = Integer.getInteger("api.stub.port", 18573);
    /** Asking a running stub (maybe from another class loader / Robolectric sandbox) to give up the port. */
    private static final String STOP_PATH = "__stub/stop";

    private static HttpServer server;
    private static JSONObject settings;

    private static final Map<String, List<JSONObject>> requests = new HashMap<>();
    /** "channel:channelAccountId" -> platform user. */
    private static final Map<String, JSONObject> accounts = new HashMap<>();
    /** user_id -> platform user. */
    private static final Map<String, JSONObject> users = new HashMap<>();
    /** user_id -> (role_id -> role). */
    private static final Map<String, Map<String, JSONObject>> roles = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Set<String> devices = new HashSet<>();
    private static final Set<String> realNamed = new HashSet<>();
    private static String lastOrderId;

    // ---------------------------------------------------------------- control (tests, program runner)

    /** Starts the stub on the default port unless it already runs in this class loader. */
    public static synchronized void startIfNeeded() {
        if (server != null) {
            return;
        }
        settings();
        for (int attempt = 0; ; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", DEFAULT_PORT), 0);
                break;
            } catch (IOException e) {
                if (!(e instanceof BindException) || attempt >= 30) {
                    throw new IllegalStateException("api stub cannot listen on 127.0.0.1:" + DEFAULT_PORT, e);
                }
                // Another stub (an other sandbox of this JVM, or a leftover) holds the port.
                askToStop(DEFAULT_PORT);
                sleep(100);
            }
        }
        server.createContext("/", ApiServerStub::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int port() {
        return DEFAULT_PORT;
    }

    /** The live settings; tests may change them at run time. */
    public static synchronized JSONObject settings() {
        if (settings == null) {
            settings = loadSettings();
        }
        return settings;
    }

    /** Clears users, roles, orders, devices, real-name records and recorded requests; reloads the settings. */
    public static synchronized void resetState() {
        requests.clear();
        accounts.clear();
        users.clear();
        roles.clear();
        orders.clear();
        devices.clear();
        realNamed.clear();
        lastOrderId = null;
        settings = loadSettings();
    }

    /** What the stub received on a path such as "sdk/init" (decrypted params, query/form params or JSON body). */
    public static synchronized List<JSONObject> requests(String path) {
        List<JSONObject> list = requests.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** Test hook: the order is paid from now on. Returns false for an unknown order. */
    public static synchronized boolean markPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        try {
            order.put("status", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    private static JSONObject loadSettings() {
        String path = System.getProperty("api.stub.settings", "stubs/api_server_settings.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("api stub settings unreadable: " + path, e);
        }
    }

    private static void askToStop(int onPort) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + onPort + "/" + STOP_PATH).openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // nothing answering, or not a stub: the next bind attempt tells
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            if (path.equals(STOP_PATH)) {
                final HttpServer running;
                synchronized (ApiServerStub.class) {
                    running = server;
                    server = null;
                }
                send(exchange, 200, "text/plain", "stopping");
                if (running != null) {
                    new Thread(() -> running.stop(0)).start();
                }
                return;
            }
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
            JSONObject jsonBody = null;
            if (body.trim().startsWith("{")) {
                jsonBody = new JSONObject(body.trim());
            } else {
                for (Map.Entry<String, String> e : parseParams(body).entrySet()) {
                    if (!params.containsKey(e.getKey())) {
                        params.put(e.getKey(), e.getValue());
                    }
                }
            }
            synchronized (ApiServerStub.class) {
                switch (path) {
                    case "privacy.html":
                        type = "text/html; charset=utf-8";
                        answer = page("隐私政策", "本页面由本地 API 服务替身提供。");
                        break;
                    case "sdk/downtime":
                        record(path, new JSONObject(params));
                        JSONObject window = settings.optJSONObject("maintenance");
                        answer = window == null ? "{}" : window.toString();
                        break;
                    case "ad/monetize/log":
                    case "track/log":
                        record(path, jsonBody == null ? new JSONObject(params) : jsonBody);
                        answer = plain(0, "ok");
                        break;
                    case "pay/notice/yyb":
                    case "pay/notice/huawei":
                        record(path, new JSONObject(params));
                        answer = plain(0, "ok");
                        break;
                    default:
                        if (path.equals(gamePath())) {
                            type = "text/html; charset=utf-8";
                            answer = page("游戏", "本地游戏页面");
                        } else if (params.containsKey("p") && params.containsKey("ts")) {
                            answer = encrypted(path, params.get("p"), params.get("ts"));
                        } else {
                            status = 404;
                            answer = plain(404, "unknown path " + path);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"code\":500,\"msg\":\"" + String.valueOf(e).replace("\"", "'") + "\"}";
        }
        send(exchange, status, type, answer);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseParams(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // not percent-encoded: kept as sent
        }
    }

    private static String gamePath() {
        String url = settings.optJSONObject("micro") == null ? "" : settings.optJSONObject("micro").optString("game_url");
        try {
            return new URL(url).getPath().replaceAll("^/+", "");
        } catch (IOException e) {
            return "game/index.html";
        }
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    private static String plain(int code, String msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o.toString();
    }

    private static void record(String path, JSONObject received) {
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(received);
    }

    // ---------------------------------------------------------------- encrypted endpoints

    /** advert/report comes through postSDKData (SDK key and cipher); the others through postData. */
    private static String encrypted(String path, String p, String ts) throws JSONException {
        boolean sdk = path.equals("advert/report");
        String md5 = EncoderUtil.encodeByMD5(ts);
        String json = sdk ? EncryptionUtil.decryptSDK(p, EncoderUtil.getSDKEvenStr(md5 + md5))
                : EncryptionUtil.decrypt(p, EncoderUtil.getEvenStr(md5 + md5));
        JSONObject in;
        try {
            in = new JSONObject(json);
        } catch (Exception e) {
            return plain(1, "参数解密失败");
        }
        record(path, in);
        // settings "refuse": {path: msg} makes the server refuse that path with msg
        JSONObject refusals = settings.optJSONObject("refuse");
        Answer a = refusals != null && refusals.has(path) ? refuse(refusals.getString(path)) : answer(path, in);
        JSONObject out = new JSONObject();
        out.put("code", a.code);
        out.put("msg", a.msg);
        if (a.data != null) {
            String ts2 = sdk ? "" + System.currentTimeMillis() / 1000 : EncoderUtil.encodeByMD5(UUID.randomUUID().toString());
            String md5b = EncoderUtil.encodeByMD5(ts2);
            JSONObject data = new JSONObject();
            data.put("d", sdk ? EncryptionUtil.encryptSDK(a.data.toString(), EncoderUtil.getSDKEvenStr(md5b + md5b))
                    : EncryptionUtil.encrypt(a.data.toString(), EncoderUtil.getEvenStr(md5b + md5b)));
            data.put("ts", ts2);
            out.put("data", data);
        }
        return out.toString();
    }

    private static class Answer {
        final int code;
        final String msg;
        final JSONObject data;

        Answer(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private static Answer ok(JSONObject data) {
        return new Answer(0, "success", data);
    }

    private static Answer refuse(String msg) {
        return new Answer(1, msg, null);
    }

    private static JSONObject obj(Object... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static Answer answer(String path, JSONObject in) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        String userId = in.optString("user_id");
        switch (path) {
            case "sdk/init":
                return ok(obj("init_notice", settings.opt("init_notice"), "micro", settings.opt("micro"),
                        "open_heartbeat", settings.optInt("open_heartbeat", 0)));
            case "sdk/check_update":
                JSONObject latest = settings.optJSONObject("latest_version");
                return ok(obj("app_version", latest.optString("app_version"), "update_level", latest.optInt("update_level"),
                        "update_msg", latest.optString("update_msg"), "update_url", latest.optString("update_url")));
            case "sdk/active":
                String device = in.optString("utma") + "|" + in.optString("android_id") + "|"
                        + in.optString("imei") + "|" + in.optString("oaid");
                return ok(obj("is_new", devices.add(device) ? 1 : 0));
            case "user/login_verify":
                return loginVerify(in, now);
            case "role/add":
            case "role/login":
            case "role/level":
                if (!users.containsKey(userId)) {
                    return refuse("用户不存在");
                }
                JSONObject role = roles.computeIfAbsent(userId, k -> new HashMap<>())
                        .computeIfAbsent(in.optString("role_id"), k -> new JSONObject());
                for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (k.startsWith("role_") || k.startsWith("server_") || k.equals("vip_level") || k.equals("balance")) {
                        role.put(k, in.opt(k));
                    }
                }
                return ok(obj("role_id", role.optString("role_id"), "role_level", role.optString("role_level")));
            case "user/heartbeat":
                return ok(obj("interval", settings.optInt("heartbeat_interval", 0)));
            case "order/create":
                return orderCreate(in, now);
            case "order/state":
            case "order/query":
                JSONObject order = orders.get(in.optString("order_id"));
                if (order == null) {
                    return new Answer(1, "订单不存在", obj("order_id", in.optString("order_id"), "status", 0));
                }
                if (order.optInt("status") != 1) {
                    return new Answer(1, "订单未支付", obj("order_id", order.optString("order_id"), "status", 0));
                }
                return ok(obj("order_id", order.optString("order_id"), "product_name", order.optString("product_name"),
                        "amount", order.optString("amount"), "user_id", order.optString("user_id"), "status", 1));
            case "user/realname":
                if (!users.containsKey(userId)) {
                    return refuse("用户不存在");
                }
                if (in.has("real_name") || in.has("id_card")) {
                    if (in.optString("real_name").trim().isEmpty() || in.optString("id_card").trim().isEmpty()) {
                        return refuse("请填写真实姓名和身份证号");
                    }
                    realNamed.add(userId);
                    return ok(obj("user_id", userId, "is_realname", 1));
                }
                return realNamed.contains(userId) ? ok(obj("user_id", userId, "is_realname", 1))
                        : new Answer(1, "未实名认证", obj("user_id", userId, "is_realname", 0));
            case "advert/report":
            case "comment/gift":
            case "comment/number":
                return new Answer(0, "success", null);
            default:
                return new Answer(404, "unknown path " + path, null);
        }
    }

    /** The channel login the SDK forwards: param "data" = JSON {mbUserId, mbToken, rawJson}. */
    private static Answer loginVerify(JSONObject in, long now) throws JSONException {
        JSONObject channelLogin;
        try {
            channelLogin = new JSONObject(in.optString("data"));
        } catch (JSONException e) {
            return refuse("缺少渠道登录信息");
        }
        String accountId = channelLogin.optString("mbUserId");
        String token = channelLogin.optString("mbToken");
        if (accountId.isEmpty() || token.isEmpty()) {
            return refuse("缺少渠道登录信息");
        }
        try {
            JSONObject raw = new JSONObject(channelLogin.optString("rawJson"));
            if (!accountId.equals(raw.optString("id", accountId)) || !token.equals(raw.optString("token", token))) {
                return refuse("渠道登录校验失败");
            }
        } catch (JSONException ignored) {
            // rawJson is not JSON: nothing to compare
        }
        String channel = in.optString("channel");
        String key = channel + ":" + accountId;
        JSONObject user = accounts.get(key);
        boolean register = user == null;
        if (register) {
            String userId = String.valueOf(100001 + users.size());
            user = obj("user_id", userId, "user_uuid", UUID.randomUUID().toString(),
                    "user_name", (channel.isEmpty() ? "user" : channel) + "_" + accountId,
                    "reg_game_id", in.optString("game_id"), "sdk_channel", channel);
            accounts.put(key, user);
            users.put(userId, user);
        }
        String userId = user.getString("user_id");
        String timestamp = "" + now;
        return ok(obj("user_id", userId, "user_uuid", user.getString("user_uuid"), "user_name", user.getString("user_name"),
                "reg_game_id", user.getString("reg_game_id"), "sdk_channel", channel,
                "sign", EncoderUtil.encodeByMD5(userId + timestamp), "timestamp", timestamp,
                "is_register", register ? 1 : 0, "cp_ext", "", "ext", obj("access_token", token, "real_pi", settings.optString("real_pi"))));
    }

    private static Answer orderCreate(JSONObject in, long now) throws JSONException {
        String userId = in.optString("user_id");
        if (!users.containsKey(userId)) {
            return refuse("用户不存在，请重新登录");
        }
        int amount;
        try {
            amount = Integer.parseInt(in.optString("amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return refuse("充值金额错误");
        }
        String orderId = now + String.format("%04d", orders.size() + 1);
        JSONObject order = obj("order_id", orderId, "user_id", userId, "amount", String.valueOf(amount),
                "product_name", in.optString("product_name"), "cp_order_id", in.optString("cp_order_id"),
                "cp_product_id", in.optString("cp_product_id"), "status", 0);
        orders.put(orderId, order);
        lastOrderId = orderId;
        return ok(obj("order_id", orderId, "channel_product_id", in.optString("cp_product_id"),
                "order_sign", EncoderUtil.encodeByMD5(orderId + amount + userId), "cut_pay", "0",
                "ext", obj("attach", orderId).toString(), "time", "" + now));
    }
}
