/*
 * STAND-IN: the SDK's own backend (accounts, login, bind, codes, pay, relations, version, logs,
 * diagnose, server list, CDN and files) and the Facebook profile request, which can't be had here.
 * A small working server kept in memory, written from what the SDK sends and reads. HTTPS for the
 * API (a certificate that the build makes with keytool), plain HTTP where the SDK uses HTTP.
 */
package com.galnotra.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    /** the ports the SDK's code names: HTTPS API, plain HTTP logs, reports and files, the CDN lookup */
    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;
    public static final int CDN_PORT = 8086;

    /** login types as the SDK sends them */
    static final int TYPE_QUICK = 0;
    static final int TYPE_LILITH = 1;
    static final int TYPE_AUTO = 7;

    private static StubServer sInstance;

    /** an account of the game */
    public static final class Account {
        public final long uid;
        public volatile String token;
        final String name;
        final int type;
        volatile String pass;
        public final Map<Integer, String> bound = new ConcurrentHashMap<>();

        Account(long uid, String name, int type, String pass) {
            this.uid = uid;
            this.name = name;
            this.type = type;
            this.pass = pass;
            this.token = newToken();
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final AtomicLong nextUid = new AtomicLong(10000);
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    /** "type:player id" of quick, own and third-party logins to their account */
    private final Map<String, Account> logins = new ConcurrentHashMap<>();
    private final Map<String, String> findPassCodes = new ConcurrentHashMap<>();
    private final List<JSONObject> logUploads = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> installReports = new CopyOnWriteArrayList<>();
    private final List<String> diagnoseReports = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> purchases = new CopyOnWriteArrayList<>();
    private final Map<String, String> facebookProfiles = new ConcurrentHashMap<>();
    private final List<String> facebookActivities = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** game requests: {request type, from uid, to uid, ext, time} */
    private final List<Object[]> gameRequests = new CopyOnWriteArrayList<>();
    private final List<String> appRequestTokens = new CopyOnWriteArrayList<>();
    static final int REQUESTS_PER_PAGE = 2;
    private volatile int cdnError;
    private volatile JSONObject version = new JSONObject();
    private volatile String activationCode;
    private volatile boolean acceptPurchases = true;

    private HttpsServer https;
    private HttpServer http;
    private HttpServer cdn;

    /** Starts the server on this machine once; later calls return the running one. */
    public static synchronized StubServer start() throws Exception {
        if (sInstance == null) {
            StubServer server = new StubServer();
            server.load();
            server.listen();
            sInstance = server;
        }
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.https.stop(0);
            sInstance.http.stop(0);
            sInstance.cdn.stop(0);
            sInstance = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: https on " + HTTPS_PORT + ", http on " + HTTP_PORT);
    }

    private void listen() throws Exception {
        String keystore = System.getProperty("stub.keystore", "target/stub-server/server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new Handler(true));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/", new Handler(false));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", CDN_PORT), 0);
        cdn.createContext("/", new Handler(false));
        cdn.setExecutor(Executors.newCachedThreadPool());
        cdn.start();
    }

    // ------------------------------------------------------------------ accounts kept between runs

    /** the file that keeps the accounts when the property stub.data names one */
    private static java.io.File dataFile() {
        String path = System.getProperty("stub.data");
        return path == null ? null : new java.io.File(path);
    }

    private void load() throws IOException, JSONException {
        java.io.File file = dataFile();
        if (file == null || !file.exists()) {
            return;
        }
        JSONArray saved = new JSONArray(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < saved.length(); i++) {
            JSONObject a = saved.getJSONObject(i);
            Account account = new Account(a.getLong("uid"), a.getString("name"), a.getInt("type"), a.getString("pass"));
            account.token = a.getString("token");
            JSONObject bound = a.getJSONObject("bound");
            for (java.util.Iterator<String> it = bound.keys(); it.hasNext(); ) {
                String type = it.next();
                account.bound.put(Integer.parseInt(type), bound.getString(type));
                logins.put(type + ":" + bound.getString(type), account);
            }
            accounts.put(account.uid, account);
            logins.put(account.type + ":" + account.name, account);
            nextUid.set(Math.max(nextUid.get(), account.uid));
        }
    }

    private synchronized void save() throws IOException, JSONException {
        java.io.File file = dataFile();
        if (file == null) {
            return;
        }
        JSONArray saved = new JSONArray();
        for (Account account : accounts.values()) {
            JSONObject bound = new JSONObject();
            for (Map.Entry<Integer, String> entry : account.bound.entrySet()) {
                bound.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            saved.put(new JSONObject().put("uid", account.uid).put("name", account.name).put("type", account.type)
                    .put("pass", account.pass).put("token", account.token).put("bound", bound));
        }
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ a test's or host's own calls

    /** The find-password code that was "sent" to the account, as its owner would read it. */
    public String findPassCode(String playerId) {
        return findPassCodes.get(playerId);
    }

    /** With a code set, logins and registers must carry it (error 150 otherwise). */
    public void requireActivationCode(String code) {
        activationCode = code;
    }

    /** The answer of the version check: an upgrade to url, forced or not, noticed with msg. */
    public void setVersion(boolean forced, String msg, String url) throws JSONException {
        version = new JSONObject().put("upgrade", forced).put("notify", true).put("msg", msg).put("url", url);
    }

    /** A game request of the given type that one player sent another. */
    public void addGameRequest(String type, long fromUid, long toUid, String ext) {
        gameRequests.add(new Object[] {type, fromUid, toUid, ext, System.currentTimeMillis()});
    }

    /** The Facebook tokens that app_requests was given after Facebook logins. */
    public List<String> appRequestTokens() {
        return Collections.unmodifiableList(appRequestTokens);
    }

    /** A file that the file server serves at /files/name and the CDN lookup names. */
    public void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** With a code (1000-1003) set, the CDN lookup answers that error. */
    public void setCdnError(int code) {
        cdnError = code;
    }

    /** Whether purchases that the SDK reports are accepted as transactions. */
    public void setAcceptPurchases(boolean accept) {
        acceptPurchases = accept;
    }

    /** A Facebook user that the Graph "me" request answers for this token. */
    public void addFacebookProfile(String accessToken, String profileJson) {
        facebookProfiles.put(accessToken, profileJson);
    }

    /** Revokes the account's token, so that an auto login with it fails. */
    public void revokeToken(long uid) {
        Account account = accounts.get(uid);
        if (account != null) {
            account.token = newToken();
        }
    }

    public Account account(long uid) {
        return accounts.get(uid);
    }

    public List<JSONObject> logUploads() {
        return Collections.unmodifiableList(logUploads);
    }

    public List<Map<String, String>> installReports() {
        return Collections.unmodifiableList(installReports);
    }

    public List<String> diagnoseReports() {
        return Collections.unmodifiableList(diagnoseReports);
    }

    public List<String> facebookActivities() {
        return Collections.unmodifiableList(facebookActivities);
    }

    public List<Map<String, String>> purchases() {
        return Collections.unmodifiableList(purchases);
    }

    // ------------------------------------------------------------------ requests

    private final class Handler implements HttpHandler {
        private final boolean secure;

        Handler(boolean secure) {
            this.secure = secure;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String answer;
            try {
                if (!secure && path.equals("/log/client_log")) {
                    logUploads.add(new JSONObject(new String(gunzip(body), StandardCharsets.UTF_8)));
                    answer = "ok";
                } else if (!secure && path.equals("/log/lilith_install")) {
                    installReports.add(parseForm(exchange.getRequestURI().getRawQuery()));
                    answer = "ok";
                } else if (!secure && path.equals("/log/debug")) {
                    diagnoseReports.add(new String(gunzip(body), StandardCharsets.UTF_8));
                    answer = "success";
                } else if (!secure && path.startsWith("/files/")) {
                    serveFile(exchange, path.substring("/files/".length()));
                    return;
                } else if (!secure && path.equals("/cdn/download")) {
                    answer = cdnLookup(parseForm(new String(body, StandardCharsets.UTF_8))).toString();
                } else if (!secure && path.endsWith("/d")) {
                    // the HTTP DNS: every host the downloader asks for is this machine
                    answer = "{\"ips\":[\"127.0.0.1\"]}";
                } else if (path.equals("/serverlist.txt")) {
                    answer = "{\"server_list\":[]}";
                } else if (secure && path.matches("/v2\\.\\d+/\\d+/activities")) {
                    // the Facebook SDK's app events for the app id, as it sends them
                    facebookActivities.add(new String(body, StandardCharsets.UTF_8));
                    answer = "{\"success\":true}";
                } else if (secure && path.equals("/v2.8/me")) {
                    answer = facebookMe(parseForm(exchange.getRequestURI().getRawQuery()));
                } else if (secure) {
                    answer = api(path, parseForm(new String(body, StandardCharsets.UTF_8))).toString();
                    save();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            } catch (JSONException e) {
                answer = "{\"error\":{\"code\":100,\"message\":\"bad request\"}}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
    }

    JSONObject api(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/sdk/login":
                return login(p);
            case "/api/sdk/register":
                return register(p);
            case "/api/sdk/account/bind":
                return bind(p);
            case "/api/sdk/send_code/find_pass":
                return sendFindPassCode(p);
            case "/api/sdk/find_pass/reset":
                return resetPassword(p);
            case "/api/sdk/version": {
                JSONObject answer = new JSONObject(version.toString());
                if (activationCode != null) {
                    answer.put("is_code_necessary", true).put("code_url", "http://127.0.0.1/activation");
                }
                return answer;
            }
            case "/api/sdk/account/query_appuid": {
                Account account = logins.get(p.get("type") + ":" + p.get("id"));
                return new JSONObject().put("app_uid", account == null ? 0 : account.uid);
            }
            case "/api/sdk/account/reset_quick":
                return releaseQuick(p);
            case "/api/sdk/pay/purchase":
                return purchase(p);
            case "/api/sdk/relation/app_requests":
                appRequestTokens.add(p.get("token"));
                return new JSONObject();
            case "/api/sdk/relation/get_requests":
                return gameRequestsPage(p);
            default:
                return error(100, "no such request: " + path);
        }
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        if (activationCode != null && !activationCode.equals(p.get("activation_code"))) {
            return error(150, "activation code not correct");
        }
        int type = parseInt(p.get("type"));
        String playerId = p.get("player_id");
        String pass = p.get("pass");
        Account account;
        boolean isReg = false;
        if (type == TYPE_AUTO) {
            account = accounts.get(parseLong(playerId));
            if (account == null || !account.token.equals(pass)) {
                return error(107, "token illegal");
            }
        } else if (type == TYPE_LILITH) {
            account = logins.get(TYPE_LILITH + ":" + playerId);
            if (account == null) {
                return error(102, "user not registered");
            }
            if (!account.pass.equals(pass)) {
                return error(113, "verification failed");
            }
        } else if (playerId == null || playerId.isEmpty()) {
            return error(100, "no player id");
        } else {
            // quick (by device id) and third-party logins make the account on their first login
            String key = type + ":" + playerId;
            account = logins.get(key);
            if (account == null) {
                account = newAccount(playerId, type, pass);
                logins.put(key, account);
                if (type != TYPE_QUICK) {
                    account.bound.put(type, playerId);
                }
                isReg = true;
            }
        }
        account.token = newToken();
        return loginAnswer(account, isReg);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        if (activationCode != null && !activationCode.equals(p.get("activation_code"))) {
            return error(150, "activation code not correct");
        }
        String playerId = p.get("player_id");
        String pass = p.get("pass");
        if (playerId == null || playerId.isEmpty() || pass == null || pass.isEmpty()) {
            return error(100, "player id and pass are needed");
        }
        String key = TYPE_LILITH + ":" + playerId;
        if (logins.containsKey(key)) {
            return error(103, "user registered");
        }
        Account account = newAccount(playerId, TYPE_LILITH, pass);
        logins.put(key, account);
        return loginAnswer(account, true).put("uid", account.uid).put("access_token", account.token);
    }

    private JSONObject bind(Map<String, String> p) throws JSONException {
        Account account = authorized(p);
        if (account == null) {
            return error(107, "token illegal");
        }
        int type = parseInt(p.get("type"));
        String key = type + ":" + p.get("player_id");
        Account holder = logins.get(key);
        if (holder != null && holder != account) {
            return error(114, "already bound to another account");
        }
        logins.put(key, account);
        account.bound.put(type, p.get("player_id"));
        return new JSONObject();
    }

    private JSONObject sendFindPassCode(Map<String, String> p) throws JSONException {
        String playerId = p.get("player_id");
        if (!logins.containsKey(TYPE_LILITH + ":" + playerId)) {
            return error(101, "record not found");
        }
        if (!"1".equals(p.get("assoc_type")) || !playerId.contains("@")) {
            return error(122, "no associated address");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        findPassCodes.put(playerId, code);
        System.out.println("stand-in server: find-password code for " + playerId + " is " + code);
        return new JSONObject();
    }

    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        String playerId = p.get("player_id");
        Account account = logins.get(TYPE_LILITH + ":" + playerId);
        if (account == null) {
            return error(101, "record not found");
        }
        String code = findPassCodes.get(playerId);
        if (code == null || !code.equals(p.get("code"))) {
            return error(116, "code verification failed");
        }
        findPassCodes.remove(playerId);
        account.pass = p.get("pass");
        return new JSONObject();
    }

    private JSONObject releaseQuick(Map<String, String> p) throws JSONException {
        Account account = authorized(p);
        if (account == null) {
            return error(107, "token illegal");
        }
        if (account.type != TYPE_QUICK) {
            return error(100, "not a quick account");
        }
        logins.remove(TYPE_QUICK + ":" + account.name);
        accounts.remove(account.uid);
        return new JSONObject();
    }

    private JSONObject purchase(Map<String, String> p) throws JSONException {
        Account account = authorized(p);
        if (account == null) {
            return error(107, "token illegal");
        }
        purchases.add(p);
        JSONArray transactions = new JSONArray();
        if (acceptPurchases) {
            transactions.put(new JSONObject(p.get("sign_data")).optString("orderId"));
        }
        return new JSONObject().put("transactions", transactions);
    }

    /** One page of the requests that the player sent (to_data) and received (from_data). */
    private JSONObject gameRequestsPage(Map<String, String> p) throws JSONException {
        Account account = authorized(p);
        if (account == null) {
            return error(107, "token illegal");
        }
        int page = Math.max(1, parseInt(p.get("page")));
        JSONArray to = new JSONArray();
        JSONArray from = new JSONArray();
        int toCount = 0;
        int fromCount = 0;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        for (Object[] request : gameRequests) {
            if (!request[0].equals(p.get("req_id"))) {
                continue;
            }
            boolean sent = (long) request[1] == account.uid;
            boolean received = (long) request[2] == account.uid;
            int index = sent ? toCount++ : received ? fromCount++ : -1;
            if (index >= (page - 1) * REQUESTS_PER_PAGE && index < page * REQUESTS_PER_PAGE) {
                (sent ? to : from).put(new JSONObject().put("uid", sent ? request[2] : request[1])
                        .put("ext", request[3]).put("created_time", format.format(new java.util.Date((long) request[4]))));
            }
        }
        return new JSONObject().put("per_page", REQUESTS_PER_PAGE).put("total_to_count", toCount)
                .put("total_from_count", fromCount).put("to_data", to).put("from_data", from);
    }

    private JSONObject cdnLookup(Map<String, String> p) throws JSONException {
        if (cdnError != 0) {
            return error(cdnError, "cdn error");
        }
        byte[] content = files.get(p.get("file"));
        if (content == null) {
            return error(1002, "file not found");
        }
        return new JSONObject().put("url", "http://127.0.0.1:" + HTTP_PORT + "/files/" + p.get("file"))
                .put("md5", md5(content));
    }

    /** The whole file (200), or the bytes a Range asks for (206). */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] content = files.get(name);
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = content.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the forms bytes=from- and bytes=from-to are read; HTTP's suffix ranges and lists of
        // ranges are not.
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            from = Integer.parseInt(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1].trim()));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(content, from, to - from + 1);
        } catch (IOException e) {
            // the downloader drops the connection after reading the length
        }
    }

    public static String md5(byte[] content) {
        try {
            return hex(java.security.MessageDigest.getInstance("MD5").digest(content));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only tokens given to addFacebookProfile get a profile, returned as stored whatever fields
     * the query names; the Graph API answers any valid token with the fields it asks for.
     */
    private String facebookMe(Map<String, String> p) throws JSONException {
        String profile = facebookProfiles.get(p.get("access_token"));
        return profile != null ? profile : error(190, "invalid access token").toString();
    }

    // ------------------------------------------------------------------ helpers

    private Account newAccount(String name, int type, String pass) {
        Account account = new Account(nextUid.incrementAndGet(), name, type, pass);
        accounts.put(account.uid, account);
        return account;
    }

    private Account authorized(Map<String, String> p) {
        Account account = accounts.get(parseLong(p.get("app_uid")));
        return account != null && account.token.equals(p.get("app_token")) ? account : null;
    }

    private JSONObject loginAnswer(Account account, boolean isReg) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("app_uid", account.uid);
        answer.put("app_token", account.token);
        answer.put("is_reg", isReg);
        JSONArray bindings = new JSONArray();
        for (Integer type : account.bound.keySet()) {
            bindings.put(type);
        }
        answer.put("bindings", bindings);
        return answer;
    }

    static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        return readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
    }
}
