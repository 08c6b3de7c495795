/*
 * Stand-in for the IoT cloud, which cannot be had here: an HTTPS router in front of the services
 * that the SDK's managers call (zc-account, zc-device, zc-timer-task, zc-bind, zc-pm25) and a
 * WebSocket push gateway. It keeps everything in memory and computes each answer from what earlier
 * requests told it; the "device" of the cloud answers a device message with the message it was
 * sent. It listens on 127.0.0.1 only. The router's certificate is self-signed for 127.0.0.1, made
 * by the JDK's keytool at each start and written as a PEM file whose path the start prints.
 *
 * Run: java standin.Cloud <http-port> [gateway-port, 9001] [pm25-series.json]
 * Its own requests (not the SDK's): POST /standin/{report|rewatch|online|join} with a JSON body.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Cloud {
    public static final int NOT_FOUND = 3001, BAD_PASSWORD = 3002, EXISTS = 3003, BAD_CODE = 3004,
            NOT_ALLOWED = 3005, NOT_SIGNED_IN = 3006, BAD_ARGUMENT = 3007, UNKNOWN_NAME = 3008;

    static class Err extends Exception {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its fields, its body (octet-stream), the signed-in user (0 for none). */
    static class Req {
        Map<String, Object> f = new HashMap<>();
        byte[] body;
        long uid;
        String subDomain;
        Map<String, Object> out = new LinkedHashMap<>();
        byte[] replyBody;

        String s(String key) throws Err {
            Object v = f.get(key);
            if (v == null) {
                throw new Err(BAD_ARGUMENT, "missing " + key);
            }
            return v.toString();
        }

        String opt(String key) {
            Object v = f.get(key);
            return v == null ? null : v.toString();
        }

        long l(String key) throws Err {
            Object v = f.get(key);
            try {
                return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                throw new Err(BAD_ARGUMENT, "bad " + key);
            }
        }

        long user() throws Err {
            if (uid <= 0) {
                throw new Err(NOT_SIGNED_IN, "not signed in");
            }
            return uid;
        }
    }

    interface Handler {
        void handle(Req r) throws Err;
    }

    static class User {
        long id;
        String email, phone, password, nickName, token, refreshToken, avatar;
        Map<String, Object> profile = new LinkedHashMap<>();
        Map<String, String> openIds = new LinkedHashMap<>();
    }

    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, Handler> handlers = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final java.util.Set<String> online = new java.util.HashSet<>();
    private final Devices devices;
    private final Binding binding;
    private long nextId = 1;
    private HttpsServer http;
    private Certificate certificate;
    private Path certificateFile;
    private Gateway gateway;

    public Cloud(PrintStream log) {
        this.log = log;
        account();
        devices = new Devices(this);
        devices.register(handlers);
        binding = new Binding(this);
        binding.register(handlers);
        handlers.put("standin/online", r -> {
            if (Boolean.parseBoolean(r.s("online"))) {
                online.add(r.s("physicalDeviceId"));
            } else {
                online.remove(r.s("physicalDeviceId"));
            }
        });
    }

    boolean online(String physicalDeviceId) {
        return online.contains(physicalDeviceId);
    }

    /** A device that the user reaches through a group or a binding. */
    Map<String, Object> device(long uid, long deviceId) throws Err {
        try {
            return devices.reachable(uid, deviceId);
        } catch (Err e) {
            return binding.reachable(uid, deviceId);
        }
    }

    synchronized long id() {
        return nextId++;
    }

    String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return sb.toString();
    }

    void on(String service, String name, Handler h) {
        handlers.put(service + "/" + name, h);
    }

    // ---- start and stop ----

    public void start(int port, int gatewayPort, String pm25File) throws Exception {
        if (pm25File != null) {
            new Weather(Files.readAllBytes(Paths.get(pm25File))).register(handlers);
        }
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http.createContext("/", this::exchange);
        http.start();
        gateway = new Gateway(gatewayPort);
        gateway.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The router's self-signed certificate, which a client trusts to reach it. */
    public Certificate certificate() {
        return certificate;
    }

    /** A new key and certificate for 127.0.0.1, made by keytool in a temporary folder. */
    private SSLContext tls() throws Exception {
        Path dir = Files.createTempDirectory("cloud-standin");
        String store = dir.resolve("router.p12").toString();
        String password = Long.toHexString(random.nextLong());
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        certificateFile = dir.resolve("router.pem");
        keytool(keytool, "-genkeypair", "-alias", "router", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-keystore", store, "-storetype", "PKCS12",
                "-storepass", password, "-keypass", password);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "router", "-keystore", store, "-storepass", password,
                "-file", certificateFile.toString());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(store))) {
            keys.load(in, password.toCharArray());
        }
        certificate = keys.getCertificate("router");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        // the router asks for no client certificate; trusting its own keeps a client's default trust unmade here
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static void keytool(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }

    public void stop() throws Exception {
        http.stop(0);
        gateway.stop();
    }

    public static void main(String[] args) throws Exception {
        Cloud cloud = new Cloud(System.out);
        cloud.start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 9001, args.length > 2 ? args[2] : null);
        System.out.println("cloud stand-in on 127.0.0.1:" + cloud.port() + ", certificate " + cloud.certificateFile);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) {
        Req r = new Req();
        boolean stream = false;
        try {
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.length == 2 && path[0].equals("standin")) {
                own(path[1], body.length == 0 ? new HashMap<String, Object>() : (Map<String, Object>) plain(JsonParser.parseString(new String(body, StandardCharsets.UTF_8))));
                reply(ex, "X-Zc-Ack", "application/x-zc-object", "{}".getBytes(), null);
                return;
            }
            Handler h = path.length == 3 ? handlers.get(path[0] + "/" + path[2]) : null;
            if (h == null) {
                throw new Err(UNKNOWN_NAME, "unknown name " + ex.getRequestURI().getPath());
            }
            if ("application/octet-stream".equals(type)) {
                stream = true;
                r.body = body;
                String query = ex.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    r.f.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            } else if (body.length > 0) {
                r.f = (Map<String, Object>) plain(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)));
            }
            r.subDomain = ex.getRequestHeaders().getFirst("X-Zc-Sub-Domain");
            r.uid = signedIn(ex, path[2]);
            synchronized (this) {
                h.handle(r);
            }
            Map<String, String> attrs = new HashMap<>();
            if (r.replyBody != null) {
                attrs.put("code", String.valueOf(r.out.get("code")));
                reply(ex, "X-Zc-Ack", "application/octet-stream", r.replyBody, attrs);
            } else {
                reply(ex, "X-Zc-Ack", "application/x-zc-object", gson.toJson(r.out).getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (Err e) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("errorCode", e.code);
            err.put("error", e.getMessage());
            try {
                reply(ex, "X-Zc-Err", "application/x-zc-object", gson.toJson(err).getBytes(StandardCharsets.UTF_8), null);
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace(log);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void reply(HttpExchange ex, String name, String type, byte[] body, Map<String, String> attrs) throws Exception {
        ex.getResponseHeaders().set("X-Zc-Msg-Name", name);
        ex.getResponseHeaders().set("Content-Type", type);
        if (attrs != null) {
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                ex.getResponseHeaders().set("X-Zc-Msg-Attr_" + a.getKey(), a.getValue());
            }
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** JSON to plain maps, lists, strings, booleans, Long and Double. */
    static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                m.put(en.getKey(), plain(en.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(plain(x)));
            return l;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) ? (Object) p.getAsLong() : (Object) d;
        }
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
    }

    // ---- signatures ----

    static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user whose token (or refresh token, for the refresh calls) signed the request, else 0. */
    private synchronized long signedIn(HttpExchange ex, String name) throws Err {
        String uid = ex.getRequestHeaders().getFirst("X-Zc-User-Id");
        String signature = ex.getRequestHeaders().getFirst("X-Zc-User-Signature");
        if (uid == null || signature == null || Long.parseLong(uid) <= 0) {
            return 0;
        }
        User u = users.get(Long.parseLong(uid));
        boolean refresh = name.equals("updateAccessToken") || name.equals("forceUpdateRefreshToken");
        String key = u == null ? null : refresh ? u.refreshToken : u.token;
        String text = ex.getRequestHeaders().getFirst("X-Zc-Timeout") + ex.getRequestHeaders().getFirst("X-Zc-Timestamp")
                + ex.getRequestHeaders().getFirst("X-Zc-Nonce") + uid;
        if (key == null || !sign(key, text).equals(signature)) {
            throw new Err(NOT_SIGNED_IN, "invalid signature");
        }
        return u.id;
    }

    // ---- zc-account ----

    User byAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.email) || account.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private void checkCode(String account, String code) throws Err {
        if (account == null || code == null || !code.equals(codes.get(account))) {
            throw new Err(BAD_CODE, "wrong verify code");
        }
        codes.remove(account);
    }

    private void signIn(Req r, User u) {
        u.token = token();
        u.refreshToken = token();
        r.out.put("userId", u.id);
        r.out.put("token", u.token);
        r.out.put("refreshToken", u.refreshToken);
        r.out.put("nickName", u.nickName);
    }

    private User newUser(String email, String phone, String password, String nickName) {
        User u = new User();
        u.id = id();
        u.email = email;
        u.phone = phone;
        u.password = password;
        u.nickName = nickName;
        users.put(u.id, u);
        return u;
    }

    User user(long id) throws Err {
        User u = users.get(id);
        if (u == null) {
            throw new Err(NOT_FOUND, "no user " + id);
        }
        return u;
    }

    private void account() {
        String a = "zc-account";
        on(a, "sendVerifyCode", r -> {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(r.s("account"), code);
            log.println("verify code for " + r.s("account") + ": " + code);
        });
        on(a, "checkVerifyCode", r -> r.out.put("valid", r.s("verifyCode").equals(codes.get(r.s("account")))));
        on(a, "checkExist", r -> r.out.put("exist", byAccount(r.s("account")) != null));
        on(a, "register", r -> {
            String account = r.opt("email") != null && !r.opt("email").isEmpty() ? r.opt("email") : r.s("phone");
            if (byAccount(account) != null) {
                throw new Err(EXISTS, "account exists");
            }
            checkCode(account, r.s("verifyCode"));
            signIn(r, newUser(r.opt("email"), r.opt("phone"), r.s("password"), r.opt("nickName")));
        });
        on(a, "login", r -> {
            User u = byAccount(r.s("account"));
            if (u == null || !r.s("password").equals(u.password)) {
                throw new Err(BAD_PASSWORD, "wrong account or password");
            }
            signIn(r, u);
        });
        on(a, "loginWithVerifyCode", r -> {
            User u = byAccount(r.s("phone"));
            if (u == null) {
                throw new Err(NOT_FOUND, "no such account");
            }
            checkCode(r.s("phone"), r.s("verifyCode"));
            signIn(r, u);
        });
        on(a, "loginWithOpenId", r -> {
            User found = null;
            for (User u : users.values()) {
                if (r.s("openId").equals(u.openIds.get(r.s("provider")))) {
                    found = u;
                }
            }
            if (found == null) {
                found = newUser(null, null, null, r.s("provider") + "_" + r.s("openId"));
                found.openIds.put(r.s("provider"), r.s("openId"));
            }
            signIn(r, found);
        });
        on(a, "bindWithOpenId", r -> {
            for (User u : users.values()) {
                if (u.id != r.user() && r.s("openId").equals(u.openIds.get(r.s("provider")))) {
                    throw new Err(EXISTS, "open id bound to another user");
                }
            }
            user(r.user()).openIds.put(r.s("provider"), r.s("openId"));
        });
        on(a, "bindWithAccount", r -> {
            if (r.opt("openId") != null) {
                User u = byAccount(r.s("account"));
                if (u == null || !r.s("password").equals(u.password)) {
                    throw new Err(BAD_PASSWORD, "wrong account or password");
                }
                u.openIds.put("other", r.s("openId"));
                return;
            }
            User u = user(r.user());
            String account = r.opt("email") != null && !r.opt("email").isEmpty() ? r.opt("email") : r.s("phone");
            if (byAccount(account) != null) {
                throw new Err(EXISTS, "account exists");
            }
            checkCode(account, r.s("verifyCode"));
            u.email = r.opt("email") != null ? r.opt("email") : u.email;
            u.phone = r.opt("phone") != null ? r.opt("phone") : u.phone;
            u.password = r.s("password");
            u.nickName = r.opt("nickName") != null ? r.opt("nickName") : u.nickName;
        });
        on(a, "listAllOpenIds", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> e : user(r.user()).openIds.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("provider", e.getKey());
                m.put("openId", e.getValue());
                list.add(m);
            }
            r.out.put("openIds", list);
        });
        on(a, "changePhone", r -> {
            User u = checkPassword(r);
            checkCode(r.s("phone"), r.s("verifyCode"));
            u.phone = r.s("phone");
        });
        on(a, "changeEmail", r -> {
            User u = checkPassword(r);
            checkCode(r.s("email"), r.s("verifyCode"));
            u.email = r.s("email");
        });
        on(a, "changeNickName", r -> user(r.user()).nickName = r.s("nickName"));
        on(a, "changePassword", r -> {
            User u = user(r.user());
            if (!r.s("old").equals(u.password)) {
                throw new Err(BAD_PASSWORD, "wrong password");
            }
            u.password = r.s("new");
            signIn(r, u);
        });
        on(a, "resetPassword", r -> {
            User u = byAccount(r.s("account"));
            if (u == null) {
                throw new Err(NOT_FOUND, "no such account");
            }
            checkCode(r.s("account"), r.s("verifyCode"));
            u.password = r.s("password");
            signIn(r, u);
        });
        on(a, "setUserProfile", r -> user(r.user()).profile.putAll((Map<String, Object>) r.f.get("userProfile")));
        on(a, "getUserProfile", r -> r.out.put("userProfile", user(r.user()).profile));
        on(a, "setAvatar", r -> {
            User u = user(r.user());
            // Only a hash of the uploaded bytes goes into this URL and the image itself is not
            // kept, so a request for the URL finds no handler here, whereas the real service
            // stores the picture and serves it at the address it returns.
            u.avatar = "https://127.0.0.1:" + port() + "/avatar/" + u.id + "/" + Integer.toHexString(java.util.Arrays.hashCode(r.body));
            r.out.put("url", u.avatar);
        });
        on(a, "getPublicProfiles", r -> {
            r.user();
            List<Object> list = new ArrayList<>();
            for (Object id : (List<Object>) r.f.get("userIds")) {
                User u = user(((Number) id).longValue());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", u.id);
                m.put("nickName", u.nickName);
                m.put("avatar", u.avatar);
                list.add(m);
            }
            r.out.put("profiles", list);
        });
        on(a, "updateAccessToken", r -> {
            User u = user(r.user());
            u.token = token();
            r.out.put("token", u.token);
        });
        on(a, "forceUpdateRefreshToken", r -> signIn(r, user(r.user())));
    }

    private User checkPassword(Req r) throws Err {
        User u = user(r.user());
        if (!r.s("password").equals(u.password)) {
            throw new Err(BAD_PASSWORD, "wrong password");
        }
        return u;
    }

    // ---- the stand-in's own requests ----

    private synchronized void own(String name, Map<String, Object> body) throws Err {
        switch (name) {
            case "report":
                gateway.report(body);
                break;
            case "rewatch":
                gateway.rewatch();
                break;
            default:
                Handler h = handlers.get("standin/" + name);
                if (h == null) {
                    throw new Err(UNKNOWN_NAME, "unknown name " + name);
                }
                Req r = new Req();
                r.f = body;
                h.handle(r);
        }
    }

    // ---- the push gateway ----

    class Gateway extends WebSocketServer {
        /** per connection: its user (0 before login) and its watches (class name and primary key). */
        private final Map<WebSocket, Long> logins = new HashMap<>();
        private final Map<WebSocket, List<Map<String, Object>>> watches = new HashMap<>();

        Gateway(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (Cloud.this) {
                logins.remove(conn);
                watches.remove(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            frame(conn, message);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            frame(conn, new String(bytes, StandardCharsets.UTF_8));
        }

        private void frame(WebSocket conn, String text) {
            synchronized (Cloud.this) {
                Map<String, Object> req = (Map<String, Object>) plain(JsonParser.parseString(text));
                Map<String, Object> header = (Map<String, Object>) req.get("header");
                Map<String, Object> payload = (Map<String, Object>) req.get("payload");
                String name = String.valueOf(header.get("name"));
                Map<String, Object> ack = new LinkedHashMap<>();
                ack.put("name", name);
                ack.put("seqId", header.get("seqId"));
                ack.put("errCode", 0);
                ack.put("errMsg", "");
                long uid = verify((Map<String, Object>) req.get("verifySign"));
                if (uid == 0) {
                    ack.put("errCode", NOT_SIGNED_IN);
                    ack.put("errMsg", "invalid sign");
                } else if (name.equals("loginWithSign")) {
                    logins.put(conn, uid);
                } else if (!Long.valueOf(uid).equals(logins.get(conn))) {
                    ack.put("errCode", NOT_SIGNED_IN);
                    ack.put("errMsg", "login first");
                } else if (name.equals("watch")) {
                    watches.computeIfAbsent(conn, c -> new ArrayList<>()).add(payload);
                } else if (name.equals("unwatch")) {
                    List<Map<String, Object>> list = watches.getOrDefault(conn, new ArrayList<>());
                    list.removeIf(w -> w.get("className").equals(payload.get("className"))
                            && w.get("primaryKey").equals(payload.get("primaryKey")));
                } else {
                    ack.put("errCode", UNKNOWN_NAME);
                    ack.put("errMsg", "unknown name " + name);
                }
                conn.send(gson.toJson(ack));
            }
        }

        private long verify(Map<String, Object> sign) {
            if (sign == null || !(sign.get("userId") instanceof Number)) {
                return 0;
            }
            User u = users.get(((Number) sign.get("userId")).longValue());
            String text = "" + sign.get("timeout") + sign.get("timestamp") + sign.get("nonce") + sign.get("userId");
            return u != null && u.token != null && sign(u.token, text).equals(sign.get("sign")) ? u.id : 0;
        }

        /** A device's write: {className, primaryKey, opType, data}, to each connection that watches it. */
        void report(Map<String, Object> report) {
            Map<String, Object> frame = new LinkedHashMap<>();
            frame.put("name", "data");
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("className", report.get("className"));
            payload.put("opType", report.get("opType"));
            payload.put("data", report.get("data"));
            frame.put("payload", payload);
            for (Map.Entry<WebSocket, List<Map<String, Object>>> e : watches.entrySet()) {
                for (Map<String, Object> w : e.getValue()) {
                    if (w.get("className").equals(report.get("className")) && w.get("primaryKey").equals(report.get("primaryKey"))) {
                        e.getKey().send(gson.toJson(frame));
                        break;
                    }
                }
            }
        }

        /** Drops every watch and asks each connection to watch again. */
        void rewatch() {
            watches.clear();
            for (WebSocket conn : logins.keySet()) {
                conn.send("{\"name\":\"rewatch\",\"seqId\":0,\"errCode\":0}");
            }
        }
    }
}
