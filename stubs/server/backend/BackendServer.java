// Stand-in for the app's backend (which cannot be had): a small working server for tests and local runs.
// Serves the JSON api (POST /api/huzhu/v1/index.do), the version check and the h5 pages, with in-memory state.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String API_PATH = "/api/huzhu/v1/index.do";
    private static final String VERSION_PATH = "/api/checkVersionNew.do";
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String HTML_TYPE = "text/html; charset=UTF-8";
    private static final Pattern PHONE = Pattern.compile("\\d{11}");
    private static final Pattern PAGE = Pattern.compile("/h5/([A-Za-z0-9_-]+)\\.html");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"?)([^\";]+)\\1");
    private static final Pattern CD_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern CD_FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final long APK_SIZE = 10485760L;
    private static final Pattern CLIENT_VERSION = Pattern.compile("huzhu-android/(\\S+)");

    // ---- in-memory state (guarded by this) ----

    private static class Account {
        String id, phone, nickName, headImg, identityName, identityNo, wechatId;
        boolean identity;
        int planCount;
        double totalBalance, totalRewardBalance;
    }

    /** A session belongs to an account (phone) or only remembers a pending WeChat id. */
    private static class Session {
        String phone, pendingWechat;
    }

    private static class Part {
        String name, filename;
        byte[] data;
    }

    /** A failure of one api: becomes the "error" object of the reply. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code, type, seconds;
        ApiError(int code, int type, int seconds, String message) {
            super(message);
            this.code = code;
            this.type = type;
            this.seconds = seconds;
        }
    }

    /** What one POST carries besides the json: its session and its image parts. */
    private static class Call {
        String token;        // current session token (may change while the apis run)
        String newCookie;    // token to send with Set-Cookie, if a session was opened
        List<Part> images = new ArrayList<Part>();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();   // by phone
    private final Map<String, String> wechatBindings = new HashMap<String, String>(); // wechat id -> phone
    private final Map<String, Session> sessions = new HashMap<String, Session>();     // by token
    private final Map<String, String> codes = new HashMap<String, String>();          // phone -> last code
    private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    private final SecureRandom random = new SecureRandom();
    private int nextAccountId = 100001;

    private int versionCode = 1;
    private String versionName = "1.0.0";
    private boolean forced = false;
    private String versionDesc = "修复已知问题&nbsp;<br/>提升稳定性";

    private final JSONArray products;
    private final JSONArray banners;
    private final HttpServer server;
    private final ExecutorService executor;

    public BackendServer(int port) {
        JSONObject data = JSON.parseObject(resource("/backend/data.json"), Feature.OrderedField);
        if (data == null) throw new IllegalStateException("missing resource /backend/data.json");
        products = data.getJSONArray("products");
        banners = data.getJSONArray("banners");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    // ---- test hooks ----

    /** The last code issued for the phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** A copy of the account with that phone, or null. */
    public synchronized JSONObject account(String phone) {
        Account a = accounts.get(phone);
        if (a == null) return null;
        JSONObject o = accountJson(a);
        o.put("plan_count", a.planCount);
        o.put("total_balance", a.totalBalance);
        o.put("total_reward_balance", a.totalRewardBalance);
        o.put("wechat_id", a.wechatId);
        return o;
    }

    /** Copies of the stored feedbacks: id, opinion, contact, picture, image_size. */
    public synchronized List<JSONObject> feedbacks() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject f : feedbacks) list.add(f.clone());
        return list;
    }

    public synchronized void setLatestVersion(int versionCode, String versionName, boolean forced, String desc) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.forced = forced;
        this.versionDesc = desc;
    }

    /** Gives an account (created if needed) plan count and balances. */
    public synchronized void setBalances(String phone, int planCount, double total, double reward) {
        Account a = accountFor(phone);
        a.planCount = planCount;
        a.totalBalance = total;
        a.totalRewardBalance = reward;
    }

    // ---- http ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (API_PATH.equals(path)) {
                if (!"POST".equalsIgnoreCase(method)) {
                    send(ex, 405, "text/plain; charset=UTF-8", "仅支持 POST");
                } else {
                    handleApi(ex);
                }
            } else if (VERSION_PATH.equals(path)) {
                send(ex, 200, JSON_TYPE, toJson(checkVersion(ex)));
            } else {
                Matcher m = PAGE.matcher(path);
                String page = m.matches() ? resource("/backend/pages/" + m.group(1) + ".html") : null;
                if (page != null && "GET".equalsIgnoreCase(method)) {
                    send(ex, 200, HTML_TYPE, page);
                } else {
                    send(ex, 404, "text/plain; charset=UTF-8", "未找到");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=UTF-8", "服务器错误");
            } catch (Throwable ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Call call = new Call();
        call.token = sessionToken(ex.getRequestHeaders().get("Cookie"));
        String json;
        Matcher bm = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/") && bm.find()) {
            json = "";
            for (Part p : parseMultipart(body, bm.group(2))) {
                if ("request".equals(p.name) && p.filename == null) {
                    int end = p.data.length;
                    while (end > 0 && (p.data[end - 1] == '\r' || p.data[end - 1] == '\n')) end--;
                    json = new String(p.data, 0, end, StandardCharsets.UTF_8);
                } else if (p.filename != null) {
                    call.images.add(p);
                }
            }
        } else {
            json = new String(body, StandardCharsets.UTF_8);
        }
        // while the latest version is forced, an app that names an older one gets code 109
        String agent = ex.getRequestHeaders().getFirst("User-Agent");
        Matcher vm = agent == null ? null : CLIENT_VERSION.matcher(agent);
        JSONObject reply = vm != null && vm.find() && outdated(vm.group(1))
                ? failure(null, new ApiError(109, 2, 0, "请升级到最新版本")) : runApis(json, call);
        if (call.newCookie != null) ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + call.newCookie + "; Path=/");
        send(ex, 200, JSON_TYPE, toJson(reply));
    }

    private JSONObject checkVersion(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = getHost();
        JSONObject app = new JSONObject(true);
        synchronized (this) {
            app.put("versionCode", versionCode);
            app.put("versionName", versionName);
            app.put("apkSize", APK_SIZE);
            app.put("url", "http://" + host + "/download/app.apk");
            app.put("forced", forced ? 1 : 0);
            app.put("desc", versionDesc);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("app", app);
        reply.put("patch", null);
        return reply;
    }

    private synchronized boolean outdated(String clientVersion) {
        return forced && !versionName.equals(clientVersion);
    }

    // ---- apis ----

    private synchronized JSONObject runApis(String json, Call call) {
        JSONObject request;
        try {
            request = json.trim().isEmpty() ? new JSONObject() : JSON.parseObject(json, Feature.OrderedField);
        } catch (RuntimeException e) {
            return failure(null, new ApiError(400, 2, 0, "请求格式错误"));
        }
        if (request == null) request = new JSONObject();
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        for (Map.Entry<String, Object> e : request.entrySet()) {
            String api = e.getKey();
            JSONObject args = e.getValue() instanceof JSONObject ? (JSONObject) e.getValue() : new JSONObject();
            try {
                reply.put(api, callApi(api, args, call));
            } catch (ApiError err) {
                return failure(api, err);
            }
        }
        return reply;
    }

    private Object callApi(String api, JSONObject args, Call call) {
        if ("send_secret_code".equals(api)) {
            String phone = args.getString("phone");
            if (phone == null || !PHONE.matcher(phone).matches()) throw new ApiError(201, 1, 3, "手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return new JSONObject();
        }
        if ("user_login".equals(api)) {
            Account a = checkCodeAndLogin(args, call);
            return accountJson(a);
        }
        if ("create_account".equals(api)) {
            Session old = call.token == null ? null : sessions.get(call.token);
            String pending = old == null ? null : old.pendingWechat;
            Account a = checkCodeAndLogin(args, call);
            if (pending != null) {
                a.wechatId = pending;
                wechatBindings.put(pending, a.phone);
            }
            return accountJson(a);
        }
        if ("third_party_login".equals(api)) {
            String accessToken = args.getString("access_token");
            String wechatId = args.getString("third_party_id");
            if (isEmpty(accessToken) || isEmpty(wechatId)) throw new ApiError(203, 2, 0, "授权失败");
            String phone = wechatBindings.get(wechatId);
            Session s = openSession(call);
            if (phone != null) {
                s.phone = phone;
                JSONObject o = accountJson(accounts.get(phone));
                o.put("account_bound", true);
                return o;
            }
            s.pendingWechat = wechatId;
            JSONObject o = new JSONObject(true);
            o.put("account_bound", false);
            return o;
        }
        if ("product_list".equals(api)) return products;
        if ("banners".equals(api)) return banners;
        boolean known = "user_info".equals(api) || "identity_authentication".equals(api)
                || "send_feedback".equals(api) || "user_logout".equals(api);
        if (!known) throw new ApiError(404, 2, 0, "未知接口");

        // the rest need a logged-in session
        Session s = call.token == null ? null : sessions.get(call.token);
        Account a = s == null || s.phone == null ? null : accounts.get(s.phone);
        if (a == null) throw new ApiError(208, 2, 0, "请先登录");
        if ("user_info".equals(api)) {
            JSONObject o = new JSONObject(true);
            o.put("total_balance", a.totalBalance);
            o.put("total_reward_balance", a.totalRewardBalance);
            o.put("plan_count", a.planCount);
            return o;
        }
        if ("identity_authentication".equals(api)) {
            String name = args.getString("identity_name");
            String no = args.getString("identity_no");
            if (isEmpty(name) || isEmpty(no)) throw new ApiError(204, 2, 0, "请填写姓名和身份证号");
            a.identityName = name;
            a.identityNo = no;
            a.identity = true;
            return accountJson(a);
        }
        if ("send_feedback".equals(api)) {
            String opinion = args.getString("opinion");
            if (isEmpty(opinion)) throw new ApiError(205, 2, 0, "请填写反馈内容");
            String picture = args.getString("picture");
            Part image = call.images.isEmpty() ? null : call.images.get(0);
            for (Part p : call.images) {
                if (p.filename.equals(picture)) {
                    image = p;
                    break;
                }
            }
            JSONObject f = new JSONObject(true);
            f.put("id", feedbacks.size() + 1);
            f.put("phone", a.phone);
            f.put("opinion", opinion);
            f.put("contact", args.getString("contact"));
            f.put("picture", picture);
            f.put("image_size", image == null ? 0 : image.data.length);
            f.put("image", image == null ? null : image.data);
            feedbacks.add(f);
            return feedbacks.size();
        }
        // user_logout
        sessions.remove(call.token);
        call.token = null;
        return new JSONObject();
    }

    private Account checkCodeAndLogin(JSONObject args, Call call) {
        String phone = args.getString("phone");
        String code = args.getString("secret_code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) throw new ApiError(202, 1, 3, "验证码错误");
        codes.remove(phone);
        Account a = accountFor(phone);
        openSession(call).phone = phone;
        return a;
    }

    private Account accountFor(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account();
            a.id = String.valueOf(nextAccountId++);
            a.phone = phone;
            accounts.put(phone, a);
        }
        return a;
    }

    /** Replaces the call's session (if any) by a new empty one and arranges its cookie. */
    private Session openSession(Call call) {
        if (call.token != null) sessions.remove(call.token);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x & 0xff));
        Session s = new Session();
        sessions.put(token.toString(), s);
        call.token = token.toString();
        call.newCookie = call.token;
        return s;
    }

    private static JSONObject accountJson(Account a) {
        JSONObject o = new JSONObject(true);
        o.put("id", a.id);
        o.put("phone", a.phone);
        o.put("nick_name", a.nickName);
        o.put("head_img", a.headImg);
        o.put("identity", a.identity);
        o.put("identity_name", a.identityName);
        o.put("identity_no", a.identityNo);
        return o;
    }

    private static JSONObject failure(String api, ApiError err) {
        JSONObject error = new JSONObject(true);
        error.put("code", err.code);
        error.put("message", err.getMessage());
        error.put("type", err.type);
        error.put("seconds", err.seconds);
        error.put("confirm", null);
        error.put("cancel", null);
        error.put("url", null);
        JSONObject reply = new JSONObject(true);
        reply.put("success", false);
        reply.put("api_name", api);
        reply.put("error", error);
        return reply;
    }

    // ---- helpers ----

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String toJson(Object o) {
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static String sessionToken(List<String> cookieHeaders) {
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders) {
            for (String c : header.split(";")) {
                String t = c.trim();
                if (t.startsWith("SESSION=") && t.length() > 8) return t.substring(8);
            }
        }
        return null;
    }

    /** Splits a multipart/form-data body byte-exactly; part data excludes the CRLF before the next boundary. */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = {'\r', '\n', '\r', '\n'};
        List<Part> parts = new ArrayList<Part>();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) return parts;
        pos += delim.length;
        while (pos + 1 < body.length) {
            if (body[pos] == '-' && body[pos + 1] == '-') break;                  // closing delimiter
            while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) pos++;
            if (pos + 1 >= body.length || body[pos] != '\r' || body[pos + 1] != '\n') break;
            pos += 2;
            int dataStart;
            String headers;
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') { // no headers
                headers = "";
                dataStart = pos + 2;
            } else {
                int h = indexOf(body, headEnd, pos);
                if (h < 0) break;
                headers = new String(body, pos, h - pos, StandardCharsets.UTF_8);
                dataStart = h + 4;
            }
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) break;
            Part p = new Part();
            p.data = Arrays.copyOfRange(body, dataStart, dataEnd);
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                Matcher m = CD_NAME.matcher(line.substring(line.indexOf(':') + 1));
                if (m.find()) p.name = m.group(1);
                m = CD_FILENAME.matcher(line);
                if (m.find()) p.filename = m.group(1);
            }
            parts.add(p);
            pos = dataEnd + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String resource(String name) {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in == null) return null;
        try {
            try {
                return new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        int port = 8080;
        int code = 1;
        String name = "1.0.0";
        boolean forced = false;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) port = Integer.parseInt(args[++i]);
            else if ("--version-code".equals(args[i]) && i + 1 < args.length) code = Integer.parseInt(args[++i]);
            else if ("--version-name".equals(args[i]) && i + 1 < args.length) name = args[++i];
            else if ("--forced".equals(args[i])) forced = true;
            else throw new IllegalArgumentException("unknown option: " + args[i]);
        }
        BackendServer s = new BackendServer(port);
        s.setLatestVersion(code, name, forced, s.versionDesc);
        s.start();
        System.out.println("Backend listening on " + s.getHost());
    }
}
