package com.jaltano.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's HTTP game backend (api/log/pay/shop hosts of Constant.URL_*): a small HTTP server on
 * 127.0.0.1 (free port) for tests and the example. Answers {"code":1,"msg":..,"data":..} from the request, the
 * app settings of backend.json ({@link #settings}, changeable per case) and a small in-memory state. It also
 * serves placeholder media (/media/*.png, *.apk, anything else = video), the pay page (/pay/<order_sn>), the
 * shop login page (/static/mail/index.html, issues a token) and plain pages (/static/*). Orders stay unpaid
 * until {@link #markPaid}.
 */
public class BackendStub {

    // ---------- settings (backend.json) ----------
    public static class Settings { public Map<String, App> apps = new LinkedHashMap<>(); }

    public static class App {
        public String secret;
        public Init init;
        public Map<String, List<AdSource>> ads = new LinkedHashMap<>();  // adpos_id -> ad sources
        public Map<String, Share> share = new LinkedHashMap<>();         // type ("2" WeChat, "3" QQ) -> info
        public Products products;                                        // /v1/get-currency
    }

    public static class Init {
        public String adcsj_appid, adgdt_appid, adfb_appid, adgg_appid, qqshare_appid, qqshare_appkey,
                wxshare_appid, wxshare_appkey, fb_share_link, con_mode;
        public Update update;
        public RealName real_name;
    }

    public static class Update { public String state, link, update_type, msg; }

    public static class RealName { public int state, is_realname, adult; }

    public static class AdSource {
        public int type, adunion_id, price_attribute, sort;
        public String adunion_adid;
        public AdInfo bn_adinfo;
    }

    public static class AdInfo {
        public String video_url, cover, app_icon, app_title, app_copywriting, jump_type, jump_url, package_name,
                screen_pattern;
    }

    public static class Share { public String title, describe, img_url, jump_url; }

    public static class Products {
        @SerializedName("default") public Currency byDefault;
        public List<Product> list = new ArrayList<>();
    }

    public static class Currency { public String currency, symbol; public List<Product> list = new ArrayList<>(); }

    public static class Product { public String cp_pid, ga_pid, price; }

    /** One unified-order; paid only through {@link #markPaid}. */
    public static class Order {
        public String orderSn, appId, uid, commodityId, cpTradeSn, money;
        public boolean paid, acked;
        public Map<String, String> request;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String BASE = "{base}"; // in backend.json: replaced by this server's http://127.0.0.1:port

    /** The app settings; a test may change them, or reset them with {@code settings = loadSettings()}. */
    public volatile Settings settings;
    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> saved = new HashMap<>();
    private final Map<String, Integer> verified = new HashMap<>();  // app_id|uid -> adult
    private final Set<String> shopTokens = new HashSet<>();
    private final List<String> golds = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private int seq;
    private byte[] png, apk, video;

    public BackendStub() { this(loadSettings()); }

    public BackendStub(Settings settings) { this.settings = settings; }

    /** Reads backend.json from the classpath (the test resource root stubs/server-data). */
    public static Settings loadSettings() {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend.json")) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Settings.class);
        } catch (IOException e) {
            throw new IllegalStateException("backend.json", e);
        }
    }

    public BackendStub start() throws IOException {
        png = makePng();
        apk = makeApk();
        video = makeVideo();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** http://127.0.0.1:port */
    public String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public App app(String appId) { return settings.apps.get(appId); }

    // ---------- what a test calls ----------

    /** Billing: the test's own payment of an order. Returns false for an unknown order. */
    public synchronized boolean markPaid(String orderSn) {
        Order o = orders.get(orderSn);
        if (o != null) o.paid = true;
        return o != null;
    }

    public synchronized Order order(String orderSn) { return orders.get(orderSn); }

    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }

    /** Logs in a shop user, as the login page does; returns the qdactuser-token. */
    public synchronized String shopLogin() {
        String token = UUID.randomUUID().toString().replace("-", "");
        shopTokens.add(token);
        return token;
    }

    /** The money amounts credited by accepted /v1/act-user/gold calls, in order. */
    public synchronized List<String> golds() { return new ArrayList<>(golds); }

    /** Game data stored by /v1/date-persistence for (app_id, eapp_id or uid), or null. */
    public synchronized String savedData(String appId, String eappIdOrUid) { return saved.get(appId + "|" + eappIdOrUid); }

    /** The decoded params of every request to path (e.g. "/v1/unified-order"), in order. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> l = received.get(path);
        if (l == null) return new ArrayList<>();
        synchronized (l) { return new ArrayList<>(l); }
    }

    /** Events uploaded to /v1/log/common. */
    public List<Map<String, String>> events() { return received("/v1/log/common"); }

    // ---------- HTTP ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path);
                return;
            }
            if (path.startsWith("/pay/")) {
                send(ex, 200, "text/html", page("支付", "<p>订单 " + path.substring(5) + "</p><a href=\"f23ed13e://pclose\">关闭</a>"));
                return;
            }
            if (path.equals("/static/mail/index.html")) {
                String token = shopLogin();
                send(ex, 200, "text/html", page("登录", "<script>location.href='f23ed13e://login/" + token + "';</script>"));
                return;
            }
            if (path.startsWith("/static/")) {
                send(ex, 200, "text/html", page("示例", "<p>" + path + "</p>"));
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), false, p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true, p);
            List<Map<String, String>> log = received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()));
            log.add(p);
            Object[] r = api(path, p, ex.getRequestHeaders().getFirst("qdactuser-token"));
            if (r == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", r[0]);
            env.put("msg", r[1]);
            env.put("data", r[2]);
            String json = GSON.toJson(env).replace(BASE, base());
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Object[] api(String path, Map<String, String> p, String token) throws Exception {
        App app = settings.apps.get(p.get("app_id"));
        if (app == null) return fail(0, "app_id error");
        if (path.equals("/v1/act-user/gold")) return gold(app, p, token);
        if (!sign(p, app.secret).equals(p.get("sign"))) return fail(0, "sign error");
        String appId = p.get("app_id"), uid = p.get("uid");
        switch (path) {
            case "/v1/initial": {
                JsonObject data = GSON.toJsonTree(app.init).getAsJsonObject();
                data.addProperty("time", aes(app.secret, now(), true));
                Integer adult = verified.get(appId + "|" + uid);
                if (adult != null && data.has("real_name")) {
                    data.getAsJsonObject("real_name").addProperty("is_realname", 1);
                    data.getAsJsonObject("real_name").addProperty("adult", adult);
                }
                return ok(data);
            }
            case "/v1/service-time":
                return ok(Collections.singletonMap("service_time", aes(app.secret, now(), true)));
            case "/v1/ads/obtain-v2": {
                List<AdSource> list = app.ads.get(p.get("adpos_id"));
                if (list == null || list.isEmpty()) return fail(0, "no ad for adpos_id " + p.get("adpos_id"));
                JsonArray data = GSON.toJsonTree(list).getAsJsonArray();
                for (JsonElement e : data) {  // video_url travels as Base64(RC4(url, secret))
                    JsonObject info = e.getAsJsonObject().getAsJsonObject("bn_adinfo");
                    if (info != null && info.has("video_url")) {
                        String url = info.get("video_url").getAsString().replace(BASE, base());
                        info.addProperty("video_url", b64(rc4(app.secret, url.getBytes(StandardCharsets.UTF_8))));
                    }
                }
                return ok(data);
            }
            case "/v1/date-persistence": {
                String eapp = p.get("eapp_id");
                String key = appId + "|" + (eapp != null && !eapp.isEmpty() && !"null".equals(eapp) ? eapp : uid);
                if (p.containsKey("content")) {
                    saved.put(key, p.get("content"));
                    return ok(new ArrayList<>());
                }
                String content = saved.get(key);
                return content == null ? fail(0, "no data") : ok(content);
            }
            case "/v1/share/info": {
                Share s = app.share.get(p.get("type"));
                return s == null ? fail(0, "no share for type " + p.get("type")) : ok(s);
            }
            case "/v1/user/real-name-verification": {
                LocalDate birth = idCardBirth(p.get("id_card"));
                String name = p.get("name");
                if (birth == null || name == null || name.trim().isEmpty() || "null".equals(name)) {
                    return fail(0, "身份证信息错误");
                }
                int adult = Period.between(birth, LocalDate.now()).getYears() >= 18 ? 1 : 0;
                verified.put(appId + "|" + uid, adult);
                return ok(Collections.singletonMap("adult", adult));
            }
            case "/v1/unified-order": {
                String money = p.get("money"), commodity = p.get("commodity_id");
                if (commodity == null || commodity.isEmpty() || "null".equals(commodity)) return fail(2, "商品不存在");
                if (money == null || !money.matches("[1-9][0-9]{0,9}")) return fail(2, "订单金额错误");
                Order o = new Order();
                o.orderSn = "BN" + System.currentTimeMillis() + (++seq);
                o.appId = appId;
                o.uid = uid;
                o.commodityId = commodity;
                o.cpTradeSn = p.get("cp_trade_sn");
                o.money = money;
                o.request = p;
                orders.put(o.orderSn, o);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("order_sn", o.orderSn);
                data.put("apple_commodity_id", commodity);
                data.put("notify_url", p.get("notify_url"));
                data.put("explain_url", "");
                data.put("url", BASE + "/pay/" + o.orderSn);
                return ok(data);
            }
            case "/v1/push-olog-v2": {
                JsonObject info;
                try {
                    byte[] plain = rc4(app.secret, Base64.getMimeDecoder().decode(p.get("u_order_info")));
                    info = GSON.fromJson(new String(plain, StandardCharsets.UTF_8), JsonObject.class);
                } catch (RuntimeException e) {
                    return fail(0, "u_order_info error");
                }
                String who = info != null && info.has("uid") ? info.get("uid").getAsString() : null;
                List<Map<String, String>> list = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.paid && !o.acked && o.appId.equals(appId) && o.uid != null && o.uid.equals(who)) {
                        Map<String, String> m = new LinkedHashMap<>();
                        m.put("order_sn", o.orderSn);
                        m.put("commodity_id", o.commodityId);
                        m.put("cp_trade_sn", o.cpTradeSn);
                        m.put("money", o.money);
                        list.add(m);
                    }
                }
                return ok(b64(rc4(app.secret, GSON.toJson(list).getBytes(StandardCharsets.UTF_8))));
            }
            case "/v1/notify-order": {
                Order o = orders.get(p.get("order_sn"));
                if (o == null || !o.appId.equals(appId) || !String.valueOf(o.uid).equals(uid)) return fail(0, "订单不存在");
                if (!o.paid) return fail(0, "订单未支付");
                o.acked = true;
                return ok(new ArrayList<>());
            }
            case "/v1/get-currency":
                return app.products == null ? fail(0, "no products") : ok(app.products);
            case "/v1/log/common":
            case "/v1/log/ad":
                return ok(new ArrayList<>());
            default:
                return null;
        }
    }

    /** gold = URL-encoded AES(money^time^nonce); needs the token of a logged-in shop user, else code 3. */
    private Object[] gold(App app, Map<String, String> p, String token) {
        if (token == null || !shopTokens.contains(token)) return fail(3, "登录已过期，请重新登录");
        String[] parts;
        try {
            parts = aes(app.secret, URLDecoder.decode(p.get("gold"), StandardCharsets.UTF_8), false).split("\\^");
        } catch (Exception e) {
            return fail(0, "金币数据错误");
        }
        if (parts.length != 3 || !parts[0].matches("[1-9][0-9]{0,9}")) return fail(0, "金币数据错误");
        golds.add(parts[0]);
        return ok("");
    }

    private static Object[] ok(Object data) { return new Object[]{1, "success", data}; }

    private static Object[] fail(int code, String msg) { return new Object[]{code, msg, null}; }

    private static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

    /** Form body (URL-decoded) or raw query (percent-decoded; '+' kept, as OkHttp leaves it). */
    private static void parse(String s, boolean form, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            if (!form) {
                k = k.replace("+", "%2B");
                v = v.replace("+", "%2B");
            }
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8).trim(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void media(HttpExchange ex, String path) throws IOException {
        byte[] body = path.endsWith(".png") ? png : path.endsWith(".apk") ? apk : video;
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4";
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        // A suffix range such as bytes=-500 has an empty start and is served from byte 0. In HTTP
        // that form means the last 500 bytes. Any end given in the range is ignored, and the body
        // always runs to the end of the file.
        if (range != null && range.trim().startsWith("bytes=") && range.contains("-")) {
            String start = range.trim().substring(6, range.trim().indexOf('-')).trim();
            from = start.isEmpty() ? 0 : (int) Math.min(Long.parseLong(start), body.length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", from < body.length
                    ? "bytes " + from + "-" + (body.length - 1) + "/" + body.length : "bytes */" + body.length);
        }
        int n = body.length - from;
        // A start at or past the end gets a 206 with an empty body here, where HTTP answers an
        // unsatisfiable range with 416.
        ex.sendResponseHeaders(range != null ? 206 : 200, n == 0 ? -1 : n);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body, from, n);
        }
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------- id card (18 digits, ISO 7064 MOD 11-2 check) ----------

    static LocalDate idCardBirth(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return null;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------- crypto: sign, AES, RC4 (the SDK's protocol) ----------

    /** md5hex(concat over sorted keys of key^value, then + secret), every param but sign. */
    public static String sign(Map<String, String> params, String secret) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String k : new TreeSet<>(params.keySet())) {
            if (!k.equals("sign")) sb.append(k).append('^').append(params.get(k));
        }
        byte[] d = MessageDigest.getInstance("MD5").digest((sb + secret).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** AES/ECB/PKCS5Padding, key = UTF-8 bytes of the secret, Base64 text. */
    public static String aes(String secret, String text, boolean encrypt) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"));
        return encrypt ? b64(c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                : new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Plain RC4 keyed with the UTF-8 bytes of the secret. */
    public static byte[] rc4(String secret, byte[] data) {
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    public static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    // ---------- placeholder media ----------

    private static byte[] makePng() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, 0x3399ff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] makeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("placeholder apk of the backend stand-in".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** An MP4 "ftyp" box followed by a "free" box: 4 KB, the right shape, no frames. */
    private static byte[] makeVideo() {
        ByteBuffer b = ByteBuffer.allocate(4096);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(4096 - 24).put("free".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }
}
