// Stand-in for the game's servers (passport, store, events, fbapps, support, abres, data collection): a plain JDK HTTPS server, in-memory state, no real accounts or payments.
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers {"result":1|0,"msg":..,"data":{..}}. Tests steer it: /standin/fail?path=P&result=N&count=K makes the next K
 * requests to P answer result N (N=-1: HTTP 500); /standin/set?version=..&ruleStyle=..&sdkState=.. changes settings.
 */
public class Server {
    interface Handler { Object handle(Req r) throws Exception; }

    static class Req {
        String host, method, path, dom;
        Map<String, String> p = new TreeMap<>();
        Map<String, byte[]> files = new HashMap<>();

        String get(String... names) {
            for (String n : names) if (p.get(n) != null && !p.get(n).isEmpty()) return p.get(n);
            return "";
        }

        String url(String sub, String path) { return "https://g" + sub + "." + dom + "/" + path; }
    }

    static class Account { String userId, type, device = ""; Map<String, String> bound = new TreeMap<>(); }

    static class Fail extends Exception { Fail(String msg) { super(msg); } }

    static final Map<String, Handler> PATHS = new HashMap<>();
    static final Map<String, String> settings = new HashMap<>(Map.of("version", "1.0.0", "ruleStyle", "0", "sdkState", "1"));
    static final Map<String, int[]> failures = new HashMap<>();
    static final Map<String, Account> accounts = new HashMap<>(); // by "device:X", "<platform>:ID", "token:T", "uid:U"
    static final Map<String, String> tokenIds = new HashMap<>(); // platform token -> third-party user id
    static final Map<String, Boolean> shares = new HashMap<>(); // share token -> rewarded
    static final Map<String, byte[]> files = new HashMap<>(); // static files and shared pictures by path
    static final Set<String> delivered = new HashSet<>(), installs = new HashSet<>(), redCleared = new HashSet<>();
    static final Map<String, Integer> openTimes = new HashMap<>();
    static int orderSeq, shareSeq;
    static PrintStream log = System.err;

    static {
        PATHS.put("check_version", r -> {
            String client = r.get("versionName", "version"), server = settings.get("version");
            return map("update", !client.isEmpty() && compare(client, server) < 0 ? 1 : 0, "version", server);
        });
        PATHS.put("game_verify", r -> map("version", settings.get("version")));
        PATHS.put("install_info", r -> map("gameId", r.get("gameId"), "device", r.get("device"),
                "first_install", installs.add(r.get("gameId") + ":" + r.get("device")) ? 1 : 0, "sign", r.get("sign")));
        PATHS.put("sdkInit", r -> map("gameId", r.get("gameId"), "RULE_STYLE", Integer.parseInt(settings.get("ruleStyle"))));
        PATHS.put("add_server", r -> map("uid", need(r, "uid"), "loginName", r.get("loginName"), "gameServerId", need(r, "gameServerId"),
                "roleId", need(r, "roleId"), "roleName", r.get("roleName"), "timeStamp", r.get("timeStamp"), "sign", r.get("sign")));
        PATHS.put("direct_login", r -> login(r, account("device:" + need(r, "device", "deviceId"), "guest")));
        PATHS.put("login/dirLogin", r -> {
            Account a = accounts.get("token:" + need(r, "token", "loginToken"));
            if (a == null) throw new Fail("login token is invalid");
            return login(r, a);
        });
        for (String pf : new String[]{"google", "facebook", "twitter", "line", "naver"}) {
            PATHS.put(pf + "/sdk_login", r -> {
                Account a = account(pf + ":" + thirdId(r), pf);
                a.bound.putIfAbsent(pf, thirdName(r));
                return login(r, a);
            });
            PATHS.put(pf + "/sdk_bind", r -> {
                Account a = current(r), other = accounts.get(pf + ":" + thirdId(r));
                if (other != null && other != a) throw new Fail("this " + pf + " account is bound to another user");
                if (other == null && a.bound.containsKey(pf)) throw new Fail("a " + pf + " account is already bound");
                a.bound.put(pf, thirdName(r));
                accounts.put(pf + ":" + thirdId(r), a);
                return accountData(r, a);
            });
            PATHS.put(pf + "/sdk_unbind", r -> {
                Account a = current(r);
                if (a.bound.remove(pf) == null) throw new Fail(pf + " is not bound");
                accounts.entrySet().removeIf(e -> e.getKey().startsWith(pf + ":") && e.getValue() == a);
                return accountData(r, a);
            });
        }
        for (String store : new String[]{"google_play", "one_store"}) {
            PATHS.put(store + "/submit", r -> map("orderId", (store.equals("one_store") ? "OS" : "GP")
                            + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++orderSeq),
                    "productId", need(r, "productId", "product_id", "sku"), "serverId", r.get("serverId"), "roleId", r.get("roleId")));
        }
        // Delivery (and resupply): the product comes from the params or the store's purchase JSON; each order or
        // purchase token is delivered once, a repeat answers "already delivered".
        Handler deliver = r -> {
            String data = r.get("purchaseData", "originalJson", "receipt", "signtureData", "purchase");
            String product = r.get("productId", "product_id", "sku"), order = r.get("orderId", "order_id", "developerPayload");
            if (product.isEmpty()) product = field(data, "productId");
            if (order.isEmpty()) order = field(data, "developerPayload");
            if (product.isEmpty()) throw new Fail("productId is required");
            String key = order + "|" + r.get("purchaseToken", "token") + field(data, "purchaseToken");
            return new Object[]{delivered.add(key) ? "delivered" : "already delivered", map("orderId", order, "productId", product)};
        };
        PATHS.put("google_play/callback", deliver);
        PATHS.put("one_store/callback_v5", deliver);
        PATHS.put("isMobileOpen2", r -> map("isOpen", 0, "productId", r.get("productId")));
        PATHS.put("game_message/collect_token", r -> map("userId", r.get("userId"), "firebaseToken", need(r, "firebaseToken")));
        PATHS.put("game_message/open_times", r -> map("SEND_ID", need(r, "SEND_ID"), "times", openTimes.merge(r.get("SEND_ID"), 1, Integer::sum)));
        PATHS.put("webview_op/pull", r -> map("ops", List.of()));
        PATHS.put("river_sdk/execute", r -> {
            String action = need(r, "action"), id = field(r.get("params"), "config_id");
            if (action.equals("clear_red_point")) {
                if (id.isEmpty()) throw new Fail("config_id is required");
                redCleared.add(id);
                return map("config_id", id, "HAS_RED_POINT", "0");
            }
            if (!action.equals("get_sdk_param")) return map("action", action, "game_id", r.get("game_id"));
            List<Object> list = new ArrayList<>();
            String[][] menu = {{"1", "Support", "support", "webview", r.url("support", "platform/support.html")},
                    {"2", "Account", "user_center", "webview", r.url("passport", "platform/passport.html")},
                    {"3", "Terms", "user_policy", "browser", r.url("passport", "center/servicePrivicy/service")},
                    {"4", "Bind award", "bind_award", "webview", r.url("support", "platform/bind_award.html")}};
            for (String[] m : menu) {
                boolean red = "14".contains(m[0]) && !redCleared.contains(m[0]);
                list.add(map("FUNCTION_CONFIG_ID", m[0], "FUNCTION_NAME", m[1], "FUNCTION_TYPE", m[2], "FUNCTION_OPEN", m[3],
                        "FORWARD_LINK", m[4], "HAS_RED_POINT", red ? "1" : "0"));
            }
            return map("sdk_state", settings.get("sdkState"), "sdk_url", r.url("support", "platform/support.html"),
                    "sdk_bg_url", r.url("abres", "static/float_bg.png"), "function_lists", list);
        });
        PATHS.put("common/time", r -> {
            checkShareSign(r);
            return map("timestamp", System.currentTimeMillis() / 1000);
        });
        PATHS.put("ingame/get_share_content", r -> {
            byte[] pic = r.files.get("pic");
            if (pic == null || pic.length == 0) throw new Fail("pic is required");
            checkShareSign(r);
            String token = md5(r.get("gameId") + r.get("roleId") + need(r, "timestamp") + md5(pic) + (++shareSeq));
            shares.put(token, false);
            files.put("share/" + token + ".jpg", pic);
            return map("TOKEN", token, "TITLE", r.get("roleName") + "'s achievement", "LINK", r.url("fbapps", "share/" + token + ".html"),
                    "THUMB", r.url("fbapps", "share/" + token + ".jpg"), "DESCRIPTION", r.get("roleName") + " reached " + r.get("achievementId"));
        });
        PATHS.put("ingame/get_share_reward", r -> {
            checkShareSign(r);
            String token = need(r, "token");
            if (!shares.containsKey(token)) throw new Fail("invalid share token");
            if (shares.put(token, true)) throw new Fail("reward already received");
            return new Object[]{"reward sent", map("token", token, "postId", r.get("postId"), "roleId", r.get("roleId"))};
        });
        PATHS.put("ps.gif", r -> map());
        PATHS.put("static/resource_list", r -> {
            List<Object> res = new ArrayList<>();
            for (String f : new String[]{"static/sdk.css", "static/v2/sdk.css", "static/sdk.js", "static/float_bg.png"}) {
                res.add(map("url", r.url("abres", f), "hash", md5(files.get(f))));
            }
            return map("version", 3, "html", List.of(r.url("support", "platform/support.html"), r.url("passport", "platform/passport.html")),
                    "resources", res);
        });
    }

    /** The same key always gives the same user id. */
    static Account account(String key, String type) throws Exception {
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account();
            a.userId = String.valueOf(Long.parseLong(md5(key).substring(0, 8), 16) % 90000000 + 10000000);
            a.type = type;
            accounts.put(key, a);
            accounts.put("uid:" + a.userId, a);
        }
        return a;
    }

    static Account current(Req r) throws Fail {
        Account a = accounts.get("uid:" + r.get("userId", "uid"));
        if (a == null) a = accounts.get("token:" + r.get("token", "loginToken"));
        if (a == null) throw new Fail("user is not logged in");
        return a;
    }

    /** The third-party user id; a bare token (a cached platform session) resolves to the id once sent with it. */
    static String thirdId(Req r) throws Fail {
        String id = r.get("thirdId", "LOGIN_USERID", "openId", "platformUserId"), token = r.get("accessToken", "LOGIN_TOKEN");
        if (id.isEmpty()) return tokenIds.getOrDefault(token, need(r, "accessToken", "LOGIN_TOKEN"));
        if (!token.isEmpty()) tokenIds.put(token, id);
        return id;
    }

    static String thirdName(Req r) { return r.get("thirdName", "LOGIN_USERNAME", "name", "userName"); }

    /** A new login token per login; login/dirLogin accepts any token given before. */
    static Map<String, Object> login(Req r, Account a) throws Exception {
        if (!r.get("device").isEmpty()) a.device = r.get("device");
        String token = md5(a.userId + System.nanoTime());
        accounts.put("token:" + token, a);
        Map<String, Object> m = accountData(r, a);
        m.put("token", token);
        return m;
    }

    static Map<String, Object> accountData(Req r, Account a) throws Exception {
        String ts = r.get("timeStamp", "timestamp");
        if (ts.isEmpty()) ts = String.valueOf(System.currentTimeMillis() / 1000);
        return map("userId", a.userId, "loginAccount", a.type + "_" + a.userId, "userType", a.type, "timeStamp", ts,
                "sign", md5(a.userId + ts + r.get("gameCode")), "device", a.device, "gameCode", r.get("gameCode"),
                "IS_BIND_GP", bound(a, "google"), "IS_BIND_FB", bound(a, "facebook"), "IS_BIND_TW", bound(a, "twitter"),
                "GP_NAME", a.bound.getOrDefault("google", ""), "FB_NAME", a.bound.getOrDefault("facebook", ""),
                "TW_NAME", a.bound.getOrDefault("twitter", ""));
    }

    static String bound(Account a, String pf) { return a.bound.containsKey(pf) ? "1" : "0"; }

    static String need(Req r, String... names) throws Fail {
        String v = r.get(names);
        if (v.isEmpty()) throw new Fail(names[0] + " is required");
        return v;
    }

    /** Share requests are signed with the game's share key: md5 of every field but sign and postId, as key=value by name, then the key. */
    static void checkShareSign(Req r) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("postId")) s.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(s + "YOUR_SECRET_KEY").equals(need(r, "sign"))) throw new Fail("sign error");
    }

    /** A string or number field of a JSON text (also inside an escaped JSON string), found by name. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\\\\?\"" + name + "\\\\?\"\\s*:\\s*\\\\?\"?([^\",}\\\\]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    static int num(String s) {
        s = s.replaceAll("\\D.*", "");
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o instanceof Number) return o.toString();
        if (o instanceof Map || o instanceof List) {
            boolean isMap = o instanceof Map;
            StringJoiner j = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
            if (isMap) for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
            else for (Object v : (List<?>) o) j.add(json(v));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c == '"' || c == '\\' ? "\\" : "").append(c);
        }
        return sb.append('"').toString();
    }

    static byte[] answer(int result, String msg, Object data) { return json(map("result", result, "msg", msg, "data", data)).getBytes(UTF_8); }

    static String md5(Object in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(in instanceof byte[] ? (byte[]) in : in.toString().getBytes(UTF_8))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static void parseForm(String s, Map<String, String> into) throws Exception {
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to r.p, file parts (those with a filename) to r.files. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) r.files.put(name.group(1), value);
            else r.p.put(name.group(1), new String(value, UTF_8));
        }
    }

    static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Req r = new Req();
        try {
            r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            r.dom = r.host.substring(r.host.indexOf('.') + 1);
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, UTF_8), r.p);
            synchronized (Server.class) {
                int[] f = failures.get(r.path);
                Handler h = PATHS.get(r.path);
                if (f != null && f[1]-- > 0) {
                    if (f[0] < 0) throw new IllegalStateException("forced HTTP 500");
                    out = answer(f[0], "stand-in failure for " + r.path, map());
                } else if (r.path.equals("standin/fail")) {
                    failures.put(need(r, "path"), new int[]{Integer.parseInt(r.p.getOrDefault("result", "0")), Integer.parseInt(r.p.getOrDefault("count", "1"))});
                    out = answer(1, "ok", map("path", r.get("path")));
                } else if (r.path.equals("standin/set")) {
                    settings.putAll(r.p);
                    out = answer(1, "ok", settings);
                } else if (h != null) {
                    try {
                        Object res = h.handle(r);
                        boolean withMsg = res instanceof Object[];
                        out = answer(1, withMsg ? (String) ((Object[]) res)[0] : "ok", withMsg ? ((Object[]) res)[1] : res);
                    } catch (Fail e) {
                        out = answer(0, e.getMessage(), map());
                    }
                } else if (files.containsKey(r.path)) {
                    out = files.get(r.path);
                    type = r.path.endsWith(".css") ? "text/css" : r.path.endsWith(".js") ? "application/javascript"
                            : r.path.endsWith(".png") ? "image/png" : "image/jpeg";
                } else if (r.path.matches(".*\\.html|(center|platform)/.*")) {
                    type = "text/html; charset=utf-8";
                    out = ("<html><head><link rel=stylesheet href=" + r.url("abres", "static/sdk.css") + "><script src=" + r.url("abres", "static/sdk.js")
                            + "></script></head><body><h1>" + r.host + "/" + r.path + "</h1></body></html>").getBytes(UTF_8);
                } else {
                    status = 404;
                    out = answer(0, "no such path: " + r.path, map());
                }
            }
        } catch (Exception e) {
            status = 500;
            out = answer(0, String.valueOf(e), map());
        }
        log.println(new Date() + " " + r.method + " " + r.host + "/" + r.path + " " + r.p + " " + r.files.keySet() + " -> " + status + " "
                + (type.startsWith("application/json") ? new String(out, UTF_8) : out.length + " bytes " + type));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        String ready = System.getProperty("standin.ready");
        try {
            if (System.getProperty("standin.log") != null) log = new PrintStream(new FileOutputStream(System.getProperty("standin.log"), true), true, "UTF-8");
            files.put("static/sdk.css", "body{margin:0;font-family:sans-serif}".getBytes(UTF_8));
            files.put("static/v2/sdk.css", "body{margin:8px}".getBytes(UTF_8)); // same name, another directory
            files.put("static/sdk.js", "window.riversdk={ready:true};".getBytes(UTF_8));
            files.put("static/float_bg.png", Base64.getDecoder().decode( // 16x16 green
                    "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAHUlEQVR4XmPQqzUiCTFgCuFHoxqIQaMaiEG01wAAet7dAf7bqCEAAAAASUVORK5CYII="));

            char[] pass = System.getProperty("standin.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            InetSocketAddress addr = new InetSocketAddress(System.getProperty("standin.bind", "127.0.0.1"), 443);
            HttpsServer server = null;
            // Retries for 10 s in case a previous run's server is still releasing the port.
            for (long end = System.currentTimeMillis() + 10000; server == null; Thread.sleep(server == null ? 250 : 0)) {
                try {
                    server = HttpsServer.create(addr, 50);
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) throw e;
                }
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", Server::serve);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
            log.println(new Date() + " stand-in listening on " + addr);
            // Exits with the process that started it, and after standin.maxSeconds at the latest.
            ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
            long max = Long.getLong("standin.maxSeconds", 0);
            if (max > 0) Executors.newSingleThreadScheduledExecutor().schedule(() -> System.exit(0), max, TimeUnit.SECONDS);
            if (ready != null) {
                Path tmp = Paths.get(ready + ".tmp");
                Files.write(tmp, String.valueOf(ProcessHandle.current().pid()).getBytes(UTF_8));
                Files.move(tmp, Paths.get(ready), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            e.printStackTrace(log);
            if (ready != null) Files.write(Paths.get(ready + ".failed"), String.valueOf(e).getBytes(UTF_8));
            System.exit(1);
        }
    }
}
