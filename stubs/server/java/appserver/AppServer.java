// Stand-in for the app's own server (stubs/server, not the real one): a small working replacement
// on the JDK's HTTP server. It answers the app's JSON API, the OSS PutObject/GET the upload SDK
// sends, and serves placeholder images, the agreement pages and server-side conversion results.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

public class AppServer {
    public static final int DEFAULT_PORT = 18473;
    static final long SLOT_TTL_MS = 60 * 60 * 1000;

    /** A failed call: answered as {"code": code, "message": message, "data": null}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    interface Api { Object call(JSONObject body, HttpExchange ex) throws Exception; }

    private final JSONObject data;
    private final String base;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Path work;
    final Accounts accounts = new Accounts();
    private final Converters converters = new Converters(this);
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Long> stsTokens = new ConcurrentHashMap<>();
    private final Map<String, Path> objects = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private AppServer(int port) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/data.json")) {
            if (in == null) throw new IOException("appserver/data.json is not on the class path");
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
        work = Files.createTempDirectory("appserver");
        for (Path dir : List.of(work, Files.createDirectories(work.resolve("objects")), Files.createDirectories(work.resolve("results"))))
            dir.toFile().deleteOnExit(); // also cleaned when a test's JVM ends without stop()
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        routes();
    }

    public static AppServer start(int port) {
        try {
            AppServer s = new AppServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(work)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AppServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in app server listening on " + s.base);
        Thread.currentThread().join();
    }

    // Hooks for tests running it in-process.
    public String codeFor(String mobile) { return accounts.codeFor(mobile); }

    public JSONObject data() { return data; }

    public List<JSONObject> feedback() {
        synchronized (accounts.feedback) {
            return new ArrayList<>(accounts.feedback);
        }
    }

    String image(String name) { return base + "/images/" + name + ".png"; }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String token(HttpExchange ex) { return ex.getRequestHeaders().getFirst("token"); }

    private void routes() {
        routes.put("/app/version", (b, ex) -> {
            JSONObject android = data.getJSONObject("app").getJSONObject("android").clone();
            String url = android.getString("url");
            if (url != null && url.startsWith("/")) android.put("url", base + url);
            return obj("android", android);
        });
        routes.put("/index/config", (b, ex) -> {
            JSONArray banners = new JSONArray();
            for (Object name : data.getJSONArray("banners")) banners.add(obj("image", image((String) name)));
            return obj("banners", banners);
        });
        routes.put("/convert/getTags", (b, ex) -> converters.tags());
        routes.put("/convert/getConverter", (b, ex) -> converters.describe(b.getString("id")));
        routes.put("/convert/getIcons", (b, ex) -> {
            JSONObject icons = data.getJSONObject("icons"), urls = new JSONObject(true);
            for (Object ext : icons.getJSONArray("types")) urls.put((String) ext, image("icon_" + ext));
            urls.put("file", image("icon_file"));
            return obj("extensions", icons.getJSONObject("aliases"), "icons", urls);
        });
        routes.put("/convert/check", (b, ex) -> {
            JSONObject c = converters.find(b.getString("id"));
            Accounts.Account a = accounts.admit(token(ex), Converters.isVip(c), false);
            return obj("id", b.getString("id"), "identity", a.identity());
        });
        routes.put("/convert/convert", this::convert);
        routes.put("/index/oss", (b, ex) -> {
            String ext = b.getString("extension") == null ? "" : b.getString("extension").toLowerCase();
            if (!ext.matches("[a-z0-9]{1,8}")) throw new ApiError(400, "文件格式不正确");
            JSONObject oss = data.getJSONObject("oss");
            String sts = Accounts.randomHex(32);
            stsTokens.put(sts, System.currentTimeMillis());
            String path = oss.getString("prefix") + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + "/" + Accounts.randomHex(8) + "." + ext;
            return obj("accessKeyId", oss.getString("accessKeyId"), "accessKeySecret", oss.getString("accessKeySecret"),
                    "stsToken", sts, "endpoint", base, "bucket", oss.getString("bucket"), "path", path);
        });
        routes.put("/member/user/sendCode", (b, ex) -> {
            accounts.sendCode(b.getString("mobile"));
            return null;
        });
        routes.put("/member/user/loginByCode",
                (b, ex) -> obj("access_token", accounts.login(b.getString("mobile"), b.getString("code"))));
        routes.put("/member/user/who", (b, ex) -> {
            Accounts.Account a = accounts.byToken(token(ex));
            return obj("identity", a == null ? null : a.identity());
        });
        routes.put("/member/user/agreement",
                (b, ex) -> obj("user", base + "/pages/user.html", "privacy", base + "/pages/privacy.html"));
        routes.put("/member/user/goods/options", (b, ex) -> {
            String type = b.getString("type");
            JSONObject desc = data.getJSONObject("desc").getJSONObject(type == null ? "" : type);
            if (desc == null) throw new ApiError(400, "商品类型不存在");
            JSONArray types = new JSONArray(), payments = new JSONArray();
            for (Object o : data.getJSONArray("goods")) {
                JSONObject g = (JSONObject) o;
                if (type.equals(g.getString("type")))
                    types.add(obj("id", g.getIntValue("id"), "label", g.getString("label"),
                            "price", g.getString("price"), "market_price", g.getString("market_price")));
            }
            for (Object o : data.getJSONArray("payments")) {
                JSONObject p = (JSONObject) o;
                payments.add(obj("label", p.getString("label"), "icon", image(p.getString("icon")), "value", p.getString("value")));
            }
            return obj("types", types, "payments", payments,
                    "desc", obj("text", desc.getString("text"), "image", image(desc.getString("image"))));
        });
        routes.put("/member/user/goods/order/create", this::createOrder);
        routes.put("/index/feeback", (b, ex) -> {
            accounts.addFeedback(accounts.byToken(token(ex)), ex.getRequestHeaders().getFirst("uuid"),
                    b.getString("content"), b.getString("contact"));
            return null;
        });
    }

    private Object convert(JSONObject b, HttpExchange ex) throws Exception {
        JSONObject c = converters.find(b.getString("id"));
        accounts.admit(token(ex), Converters.isVip(c), false);
        JSONObject file = b.getJSONObject("file") == null ? new JSONObject() : b.getJSONObject("file");
        JSONArray params = b.getJSONArray("params");
        if (!Converters.atServer(c)) {
            String src = file.getString("src_path"), outPath = file.getString("out_path");
            if (src == null || !src.startsWith("/") || src.matches(".*\\s.*")) throw new ApiError(400, "源文件路径无效");
            if (outPath == null || !outPath.startsWith("/") || outPath.matches(".*\\s.*")) throw new ApiError(400, "输出目录无效");
            outPath = outPath.replaceAll("/+$", "");
            Converters.Plan plan = converters.build(c, params,
                    src, outPath + "/" + Converters.baseName(src) + "_" + System.currentTimeMillis());
            accounts.admit(token(ex), Converters.isVip(c), true);
            return obj("response", obj("client", obj("command", String.join(" ", plan.args()), "out_file", plan.out())));
        }
        Path src = storedObject(file.getString("src_url"));
        if (src == null) throw new ApiError(400, "请先上传文件");
        Converters.Plan plan = converters.build(c, params, src.toString(), work.resolve("results").resolve(Accounts.randomHex(12)).toString());
        Accounts.Account a = accounts.admit(token(ex), Converters.isVip(c), true);
        new File(plan.out()).deleteOnExit();
        try {
            Converters.run(plan);
        } catch (Exception e) {
            accounts.refund(a);
            throw e;
        }
        return obj("response", obj("url", base + "/result/" + Path.of(plan.out()).getFileName()));
    }

    /** Maps an uploaded object's URL (path-style /bucket/key, or a key on a bucket host) back to its file. */
    private Path storedObject(String url) {
        if (url == null || url.isBlank()) return null;
        String path;
        try {
            path = URI.create(url.trim()).getPath();
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (path == null) return null;
        path = path.replaceFirst("^/+", "");
        Path p = objects.get(path);
        return p != null ? p : objects.get(data.getJSONObject("oss").getString("bucket") + "/" + path);
    }

    private Object createOrder(JSONObject b, HttpExchange ex) throws Exception {
        Accounts.Account a = accounts.byToken(token(ex));
        if (a == null) throw new ApiError(401, "请先登录");
        JSONObject goods = null;
        for (Object o : data.getJSONArray("goods"))
            if (((JSONObject) o).getString("id").equals(String.valueOf(b.get("id")).trim())) goods = (JSONObject) o;
        if (goods == null) throw new ApiError(400, "商品不存在");
        String type = b.getString("payment_type");
        if (!"alipay".equals(type) && !"wechat".equals(type)) throw new ApiError(400, "不支持的支付方式");
        JSONObject order = accounts.addOrder(a, goods, type), pay = data.getJSONObject("pay").getJSONObject(type);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        TreeMap<String, String> f = new TreeMap<>();
        if (type.equals("alipay")) {
            f.put("app_id", pay.getString("app_id"));
            f.put("biz_content", JSON.toJSONString(obj("out_trade_no", order.getString("order_no"),
                    "total_amount", goods.getString("price"), "subject", goods.getString("label"), "product_code", "QUICK_MSECURITY_PAY")));
            f.put("charset", "utf-8");
            f.put("method", "alipay.trade.app.pay");
            f.put("sign_type", "MD5");
            f.put("timestamp", now);
            f.put("version", "1.0");
            StringBuilder encoded = new StringBuilder();
            f.forEach((k, v) -> encoded.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'));
            encoded.append("sign=").append(sign(f, pay.getString("key")));
            return obj("type", type, "data", encoded.toString(), "order_no", order.getString("order_no"));
        }
        f.put("appid", pay.getString("appid"));
        f.put("noncestr", Accounts.randomHex(16));
        f.put("package", "Sign=WXPay");
        f.put("partnerid", pay.getString("partnerid"));
        f.put("prepayid", "wx" + now.replaceAll("\\D", "") + Accounts.randomHex(8));
        f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JSONObject wx = new JSONObject(true);
        wx.putAll(f);
        wx.put("sign", sign(f, pay.getString("key")));
        return obj("type", type, "data", wx, "order_no", order.getString("order_no"));
    }

    /** The stand-in payment signature: MD5 (upper-case hex) of "k=v&..." over the sorted fields, then "&key=secret". */
    private static String sign(TreeMap<String, String> fields, String key) throws Exception {
        StringBuilder plain = new StringBuilder();
        fields.forEach((k, v) -> plain.append(k).append('=').append(v).append('&'));
        return md5Hex(plain.append("key=").append(key).toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] part = path.split("/", 3);
            String dir = part.length == 3 ? part[1] : "", name = part.length == 3 ? part[2] : "";
            String stem = name.replaceFirst("\\.\\w+$", "");
            Path result = work.resolve("results").resolve(name.matches("[0-9a-f]+\\.\\w+") ? name : "-");
            if (routes.containsKey(path)) {
                api(ex, routes.get(path));
            } else if (dir.equals(data.getJSONObject("oss").getString("bucket")) && !name.isEmpty()) {
                oss(ex, path.substring(1));
            } else if (dir.equals("images") && name.matches("[\\w-]{1,64}\\.png")) {
                send(ex, 200, "image/png", png(stem));
            } else if (dir.equals("pages") && name.endsWith(".html") && data.getJSONObject("pages").containsKey(stem)) {
                send(ex, 200, "text/html; charset=utf-8", page(stem));
            } else if (dir.equals("result") && Files.isRegularFile(result)) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(result));
            } else {
                sendJson(ex, 404, obj("code", 404, "message", "接口不存在：" + path, "data", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) sendJson(ex, 500, obj("code", 500, "message", "服务器错误", "data", null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Api api) throws IOException {
        JSONObject reply;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject body;
            try {
                body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            } catch (Exception e) {
                throw new ApiError(400, "请求格式错误");
            }
            reply = obj("code", 200, "message", "success", "data", api.call(body == null ? new JSONObject() : body, ex));
        } catch (ApiError e) {
            reply = obj("code", e.code, "message", e.getMessage(), "data", null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = obj("code", 500, "message", "服务器错误：" + e.getMessage(), "data", null);
        }
        sendJson(ex, 200, reply);
    }

    /** PutObject, path-style /bucket/key, only with an stsToken this server issued. */
    private void oss(HttpExchange ex, String key) throws Exception {
        String method = ex.getRequestMethod(), requestId = Accounts.randomHex(12);
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        if (method.equals("PUT")) {
            String sts = ex.getRequestHeaders().getFirst("x-oss-security-token");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Long issued = sts == null ? null : stsTokens.get(sts);
            // The stub only checks two things: that it issued this stsToken itself and that the
            // token is under an hour old (SLOT_TTL_MS). Real OSS checks the token against its own
            // STS service and that service's expiry instead.
            if (issued == null || System.currentTimeMillis() - issued > SLOT_TTL_MS) {
                ossError(ex, 403, "InvalidSecurityToken", "The security token you provided is invalid.", requestId);
            } else if (auth == null || !auth.startsWith("OSS " + data.getJSONObject("oss").getString("accessKeyId") + ":")) {
                ossError(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", requestId);
            } else {
                byte[] bytes = ex.getRequestBody().readAllBytes();
                String ext = Converters.extension(key);
                Path file = work.resolve("objects").resolve(Accounts.randomHex(12) + (ext.isEmpty() ? "" : "." + ext));
                Files.write(file, bytes);
                file.toFile().deleteOnExit();
                objects.put(key, file);
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(bytes) + "\"");
                ex.sendResponseHeaders(200, -1);
            }
        } else {
            // Every method except PUT is answered 405 here, so an uploaded object cannot be read
            // back, checked with HEAD or deleted through this stub. Real OSS serves GET, HEAD and
            // DELETE on objects.
            ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
        }
    }

    private static void ossError(HttpExchange ex, int status, String code, String message, String requestId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[] bytes) throws Exception {
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    /** A solid-colour placeholder PNG, one colour per name; banners are wide, the rest square. */
    private byte[] png(String name) {
        return images.computeIfAbsent(name, n -> {
            boolean banner = n.startsWith("banner");
            BufferedImage img = new BufferedImage(banner ? 750 : 96, banner ? 300 : 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private byte[] page(String name) {
        JSONObject p = data.getJSONObject("pages").getJSONObject(name);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(p.getString("title"))
                + "</title></head>\n<body><h2>" + esc(p.getString("title")) + "</h2>\n");
        for (Object line : p.getJSONArray("body")) html.append("<p>").append(esc(String.valueOf(line))).append("</p>\n");
        return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject reply) throws IOException {
        byte[] body = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json;charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
