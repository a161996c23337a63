// Stand-in for the app's REST backend: a small working server on 127.0.0.1 that answers the
// Retrofit services of the app (UserServices, BaseContentServices, DrarorenB2cServices,
// SyncServices, InAppServices), the carrier portal's header enrichment, and serves the files it
// hands out. Its data is stubs/server/data (on the test classpath under backend/); what users do
// is kept in memory. Tests start it with new BackendServer().start() and point the app at it with
// the system properties app.endpoint (getEndpoint()) and app.portal (getPortalUrl()).
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class BackendServer {

    /** Path of the REST services under the server root, as in the app's endpoint setting. */
    public static final String API_PATH = "/apps/v3/";
    /** Path where the carrier portal's header enrichment is also answered (the app asks at "/"). */
    public static final String PORTAL_PATH = "/portal/";

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .disableHtmlEscaping()
            .create();
    private final Path explicitDataDir;
    private final Object lock = new Object();

    private HttpServer http;
    private ExecutorService executor;
    private FileSystem jarFileSystem;
    private String rootUrl;
    private Catalog catalog;

    // ---- state (guarded by lock)
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private int nextAccountId = 1000;
    /** Device id to its DRM password, kept for good so files stay readable on that device. */
    private final Map<String, String> drmPasswords = new HashMap<>();
    private final Map<String, String> publicKeys = new HashMap<>();
    /** User token to the device it last registered a key or synced from. */
    private final Map<String, String> deviceOfToken = new HashMap<>();
    private String lastDevice;
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, byte[]> certificates = new HashMap<>();
    private final Map<String, String> issuedPins = new HashMap<>();
    private final Map<String, String> externalSubscriptions = new HashMap<>();
    private final Map<String, String> resetPasswords = new HashMap<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, byte[]> staticFiles = new HashMap<>();
    private final Map<Integer, Long> taskExpirations = new HashMap<>();
    private final Map<Integer, Long> contentSizes = new HashMap<>();
    private boolean acceptPlayReceipts;
    private String portalMsisdn;
    private long termsVersion;
    private long privacyVersion;

    private static final class Ticket {
        final int contentId;
        final String password;
        byte[] bytes;

        Ticket(int contentId, String password) {
            this.contentId = contentId;
            this.password = password;
        }
    }

    /** A server whose data is found on the classpath under backend/ (or in the folder named by the system property backend.data). */
    public BackendServer() {
        this(null);
    }

    /** A server whose data is the given folder (catalog.json, files/, pages/). */
    public BackendServer(Path dataDir) {
        this.explicitDataDir = dataDir;
    }

    // =================================================================== start / stop

    /**
     * Starts listening on 127.0.0.1 on a free port; returns the base URL of the REST services
     * (what the app takes as its endpoint), e.g. http://127.0.0.1:PORT/apps/v3/.
     */
    public String start() throws IOException {
        return start(0);
    }

    /** As start(), on the given port (0: a free one). */
    public synchronized String start(int port) throws IOException {
        if (http != null) {
            return getEndpoint();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        rootUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        catalog = new Catalog(findDataDir(), rootUrl);
        loadState();
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return getEndpoint();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (jarFileSystem != null) {
            try {
                jarFileSystem.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
            jarFileSystem = null;
        }
    }

    /** Base URL of the REST services: the value for the system property app.endpoint. */
    public String getEndpoint() {
        return rootUrl + API_PATH;
    }

    /** URL of the carrier portal: the value for the system property app.portal. */
    public String getPortalUrl() {
        return rootUrl + PORTAL_PATH;
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String getRootUrl() {
        return rootUrl;
    }

    /** Sets app.endpoint and app.portal to this server (start it first). */
    public void pointAppHere() {
        System.setProperty("app.endpoint", getEndpoint());
        System.setProperty("app.portal", getPortalUrl());
    }

    private Path findDataDir() throws IOException {
        if (explicitDataDir != null) return explicitDataDir;
        String prop = System.getProperty("backend.data");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        URL url = BackendServer.class.getClassLoader().getResource("backend/catalog.json");
        if (url != null) {
            try {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        jarFileSystem = FileSystems.newFileSystem(uri, Collections.emptyMap());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        jarFileSystem = null;
                    }
                }
                return Paths.get(uri).getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        Path local = Paths.get("stubs", "server", "data");
        if (Files.isRegularFile(local.resolve("catalog.json"))) return local;
        throw new IOException("No backend data: neither backend/catalog.json on the classpath nor stubs/server/data");
    }

    private void loadState() {
        JsonObject flavour = catalog.flavour;
        termsVersion = flavour.get("termsOfUseCurrentVersion").getAsLong();
        privacyVersion = flavour.get("privacyPolicyCurrentVersion").getAsLong();
        portalMsisdn = Catalog.str(catalog.root.getAsJsonObject("carrier"), "portalMsisdn");
        long now = System.currentTimeMillis();
        for (JsonElement e : catalog.root.getAsJsonArray("accounts")) {
            JsonObject spec = e.getAsJsonObject();
            Account a = newAccount();
            a.name = Catalog.str(spec, "name");
            a.email = Catalog.str(spec, "email");
            a.password = Catalog.str(spec, "password");
            a.document = Catalog.str(spec, "document");
            a.msisdn = Catalog.str(spec, "msisdn");
            a.ddd = Catalog.str(spec, "ddd");
            JsonObject plan = spec.getAsJsonObject("plan");
            String type = Catalog.str(plan, "type");
            if ("subscription".equals(type)) {
                JsonObject item = catalog.inAppItems.get(Catalog.str(plan, "code"));
                setSubscription(a, Catalog.str(plan, "store"), Catalog.str(plan, "code"), item, now);
            } else if ("voucher".equals(type)) {
                setVoucher(a, Catalog.integer(plan, "days", 30), now);
            }
            for (int taskId : Catalog.ints(spec, "library")) {
                a.library.put(taskId, now);
            }
            a.acceptedTermsVersion = termsVersion;
            a.acceptedPrivacyVersion = privacyVersion;
        }
    }

    // =================================================================== test hooks

    /** From now on a Google Play receipt is accepted as paid (true) or refused as unpaid (false, the default). */
    public void acceptPlayReceipts(boolean accept) {
        synchronized (lock) {
            acceptPlayReceipts = accept;
        }
    }

    /** The PIN last issued (and not yet used) for the phone number, as the carrier would send it by SMS; null if none. */
    public String getIssuedPin(String msisdn) {
        synchronized (lock) {
            return issuedPins.get(pinKey(msisdn));
        }
    }

    /** The temporary password the last reset of this login (e-mail, document or phone number) set; null if none. */
    public String getResetPassword(String login) {
        synchronized (lock) {
            Account a = findByLogin(login);
            return a == null ? null : resetPasswords.get(a.token);
        }
    }

    /** What the carrier portal answers as the connection's phone number; null: it does not recognise it. */
    public void setPortalMsisdn(String msisdn) {
        synchronized (lock) {
            portalMsisdn = msisdn;
        }
    }

    /** Gives the task a deadline (millis) after which its contents may no longer be opened. */
    public void setTaskExpiration(int taskId, long millis) {
        synchronized (lock) {
            taskExpirations.put(taskId, millis);
        }
    }

    /** Raises the current version of the terms of use, so every user must accept them again. */
    public void setTermsOfUseVersion(long version) {
        synchronized (lock) {
            termsVersion = version;
        }
    }

    /** Makes the flavor's login method with this action (EMAIL, DOCUMENT, MSISDN, ...) ask for sign-up, or not. */
    public void setSignUpRequired(String action, boolean required) {
        synchronized (lock) {
            JsonObject m = loginMethod(action);
            if (m != null) m.addProperty("needSignUp", required);
        }
    }

    private boolean signUpRequired(String action) {
        JsonObject m = loginMethod(action);
        return m != null && Catalog.bool(m, "needSignUp");
    }

    /** The flavor's login method with this action (the data has one per action); null if none. */
    private JsonObject loginMethod(String action) {
        for (JsonElement m : catalog.flavour.getAsJsonArray("authenticationMethods")) {
            if (action.equalsIgnoreCase(Catalog.str(m.getAsJsonObject(), "action"))) return m.getAsJsonObject();
        }
        return null;
    }

    /** The bodies of the contact messages received, each with the sender's token under "_token". */
    public List<JsonObject> getContactMessages() {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : contactMessages) out.add(o.deepCopy());
            return out;
        }
    }

    /** The push token registered for the user token; null if none. */
    public String getPushToken(String userToken) {
        synchronized (lock) {
            Account a = accountsByToken.get(userToken);
            return a == null ? null : a.pushToken;
        }
    }

    /** Whether the user marked the push message as read. */
    public boolean isPushRead(String userToken, String pushId) {
        synchronized (lock) {
            Account a = accountsByToken.get(userToken);
            return a != null && a.pushRead.contains(pushId);
        }
    }

    /** The token of the account with this e-mail, document or phone number; null if none. */
    public String getToken(String login) {
        synchronized (lock) {
            Account a = findByLogin(login);
            return a == null ? null : a.token;
        }
    }

    /** Plan of the user: freemium, subscription or voucher; null for an unknown token. */
    public String getPlanType(String userToken) {
        synchronized (lock) {
            Account a = accountsByToken.get(userToken);
            return a == null ? null : a.planType;
        }
    }

    /** Task ids in the user's library, in the order they were added. */
    public List<Integer> getLibrary(String userToken) {
        synchronized (lock) {
            Account a = accountsByToken.get(userToken);
            return a == null ? Collections.emptyList() : new ArrayList<>(a.library.keySet());
        }
    }

    /** Task ids the user marked as favourite. */
    public List<Integer> getFavorites(String userToken) {
        synchronized (lock) {
            Account a = accountsByToken.get(userToken);
            return a == null ? Collections.emptyList() : new ArrayList<>(a.favorites.keySet());
        }
    }

    /** The progress (0-100) the app last synced for the user's content; -1 if never. */
    public int getProgress(String userToken, int contentId) {
        synchronized (lock) {
            Account a = accountsByToken.get(userToken);
            return a == null || !a.progress.containsKey(contentId) ? -1 : a.progress.get(contentId).progress;
        }
    }

    /** The DRM password handed to the device (clear text), null if it registered no key. */
    public String getDrmPassword(String deviceId) {
        synchronized (lock) {
            return drmPasswords.get(deviceId);
        }
    }

    /** "METHOD path?query" of every request received, in order. */
    public List<String> getRequests() {
        synchronized (lock) {
            return new ArrayList<>(requests);
        }
    }

    /** Runs the server until the process is stopped: java backend.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("app.endpoint=" + server.getEndpoint());
        System.out.println("app.portal=" + server.getPortalUrl());
        Thread.currentThread().join();
    }

    // =================================================================== HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;

        Req(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        JsonObject json() {
            if (body == null || body.trim().isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String rawPath = uri.getRawPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if ("application/x-www-form-urlencoded".equalsIgnoreCase(firstHeader(ex, "Content-Type"))) {
                query.putAll(parseQuery(body));
            }
            Req req = new Req(ex.getRequestMethod(), rawPath, query, body);
            synchronized (lock) {
                requests.add(ex.getRequestMethod() + " " + rawPath + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            }
            try {
                reply = route(req);
            } catch (Failure f) {
                reply = error(f.status, f.code, f.getMessage());
            } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
                reply = error(400, "Request.INVALID", "Invalid request: " + e.getMessage());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Transaction.SERVER_ERROR", String.valueOf(e));
        }
        send(ex, reply);
    }

    private static String firstHeader(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        if (v == null) return null;
        int semi = v.indexOf(';');
        return (semi >= 0 ? v.substring(0, semi) : v).trim();
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] body = reply.body;
        int status = reply.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=") && !reply.type.startsWith("application/json")) {
            String[] parts = range.substring(6).split("-", 2);
            try {
                int from = Integer.parseInt(parts[0].trim());
                int to = parts.length > 1 && !parts[1].trim().isEmpty() ? Math.min(Integer.parseInt(parts[1].trim()), body.length - 1) : body.length - 1;
                if (from <= to && from < body.length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                    body = Arrays.copyOfRange(body, from, to + 1);
                    status = 206;
                }
            } catch (NumberFormatException ignored) {
                // a range we cannot read: the whole file
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (!reply.type.startsWith("application/json")) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return o;
    }

    /** The error form the app reads (BaseResponsePayload): result false, a message and the error code. */
    private Reply error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("message", message);
        o.addProperty("error", code);
        Reply r = json(o);
        return new Reply(status, r.type, r.body);
    }

    private static Reply html(int status, String page) {
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Percent-decoding of one path segment ('+' stays a plus). */
    private static String decodeSegment(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // =================================================================== routing

    private Reply route(Req req) throws IOException {
        String path = req.path;
        if (path.startsWith(API_PATH)) {
            List<String> segs = new ArrayList<>();
            for (String s : path.substring(API_PATH.length()).split("/")) {
                if (!s.isEmpty()) segs.add(decodeSegment(s));
            }
            if (segs.size() < 4) throw new Failure(404, "Request.NOT_FOUND", "No service at " + path);
            synchronized (lock) {
                return api(req, segs.subList(3, segs.size()));
            }
        }
        if (path.equals("/") || path.equals(PORTAL_PATH) || path.equals("/portal")) {
            return portal(req);
        }
        if (path.startsWith("/files/")) {
            synchronized (lock) {
                return file(req, path.substring("/files/".length()).split("/"));
            }
        }
        if (path.startsWith("/certificates/")) {
            synchronized (lock) {
                byte[] pdf = certificates.get(path.substring("/certificates/".length()).replace(".pdf", ""));
                if (pdf == null) throw new Failure(404, "Certificate.NOT_FOUND", "No such certificate");
                return new Reply(200, "application/pdf", pdf);
            }
        }
        if (path.startsWith("/pages/")) {
            String name = decodeSegment(path.substring("/pages/".length()));
            Path p = catalog.dataDir.resolve("pages").resolve(name).normalize();
            if (!p.startsWith(catalog.dataDir.resolve("pages")) || !Files.isRegularFile(p)) {
                return html(404, "<html><body><h1>404</h1></body></html>");
            }
            return new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(p));
        }
        if (path.startsWith("/external/")) {
            synchronized (lock) {
                return externalLogin(req, path.substring("/external/".length()));
            }
        }
        if (path.startsWith("/carrier/")) {
            synchronized (lock) {
                return carrierPage(req, path.substring("/carrier/".length()));
            }
        }
        return html(404, "<html><body><h1>404</h1></body></html>");
    }

    /** r: the path after {app}/{device}/{lang}. */
    private Reply api(Req req, List<String> r) {
        String m = req.method;
        int n = r.size();
        String s0 = r.get(0);
        boolean post = "POST".equals(m);
        boolean get = "GET".equals(m);

        if (s0.equals("users")) {
            if (n == 2 && post && r.get(1).equals("register")) return register(req.json());
            if (n == 3 && post && r.get(1).equals("register") && r.get(2).equals("check")) return check(req.json());
            if (n == 2 && post && r.get(1).equals("login")) return login(req.json());
            if (n == 2 && post && r.get(1).equals("resetpassword")) return resetPassword(req.json());
            if (n == 2 && post && r.get(1).equals("facebook")) throw new Failure(404, "User.NOT_FOUND", "Nenhuma conta ligada a este Facebook.");
            if (n == 2 && get && r.get(1).equals("new")) return newUser(req.query);
            if (n == 3 && post && r.get(1).equals("publickey") && r.get(2).equals("set")) return setPublicKey(req.json());
            if (n == 3 && post && r.get(1).equals("pushtoken") && r.get(2).equals("set")) return setPushToken(req.json());
            if (n >= 3) {
                String token = r.get(1);
                String rest = String.join("/", r.subList(2, n));
                if (post && rest.equals("password/change")) return changePassword(token, req.json());
                if (post && rest.equals("document/restore")) return documentRestore(token, req.json());
                if (post && rest.equals("profile")) return profile(token, req.json());
                if (post && rest.equals("profile/change")) return changeProfile(token, req.json());
                if (post && rest.equals("sync")) return sync(token, req.json());
                if (post && rest.equals("contact/send")) return contact(token, req.json());
                if (get && n == 5 && r.get(2).equals("content") && r.get(4).equals("download")) return downloadUrl(token, Integer.parseInt(r.get(3)));
                if (get && n == 5 && r.get(2).equals("push") && r.get(4).equals("markasread")) return markAsRead(token, r.get(3));
            }
        }
        if (s0.equals("voucher") && n == 3 && post && r.get(2).equals("redeem")) return redeem(r.get(1), req.json());
        if (s0.equals("inapp")) {
            String rest = String.join("/", r.subList(1, n));
            if (post && rest.equals("mobileoperator/check")) return carrierCheck(req.json());
            if (post && rest.equals("mobileoperator/external")) return carrierExternal(req.json());
            if (n >= 3) {
                String token = r.get(1);
                String op = String.join("/", r.subList(2, n));
                if (post && op.equals("store/subscribe")) return playSubscribe(token, req.json());
                if (post && op.equals("mobileoperator/restore/pincode")) return restorePin(token, req.json());
                if (post && op.equals("mobileoperator/restore")) return restore(token, req.json());
                if (post && op.equals("mobileoperator/subscribe/pincode")) return subscribePin(token, req.json());
                if (post && op.equals("mobileoperator/subscribe")) return carrierSubscribe(token, req.json());
                if (post && op.equals("subscription/cancel")) return cancel(token, req.json());
            }
        }
        // {token}/contents/...
        if (n >= 3 && r.get(1).equals("contents")) {
            String token = s0;
            if (post && n == 4 && r.get(2).equals("featured") && r.get(3).equals("filter")) return byFeatured(token, req.json());
            if (get && n == 4 && r.get(2).equals("filter")) return byFilter(token, r.get(3));
            if (post && n == 3 && r.get(2).equals("search")) return search(token, req.json());
            if (get && n == 4 && r.get(3).equals("details")) return details(token, Integer.parseInt(r.get(2)));
            if (get && n == 4 && r.get(3).equals("certificate")) return certificate(token, Integer.parseInt(r.get(2)));
            if (get && n == 3) {
                return byCategory(token, Integer.parseInt(r.get(2)),
                        Integer.parseInt(req.query.getOrDefault("page", "0")), Integer.parseInt(req.query.getOrDefault("sort", "0")));
            }
        }
        throw new Failure(404, "Request.NOT_FOUND", "No service for " + m + " " + String.join("/", r));
    }

    // =================================================================== accounts

    private Account newAccount() {
        Account a = new Account(nextAccountId++, "tk" + Media.randomHex(16));
        accounts.add(a);
        accountsByToken.put(a.token, a);
        return a;
    }

    private Account account(String token) {
        Account a = accountsByToken.get(token);
        if (a == null) throw new Failure(401, "User.NOT_FOUND", "Usuário não encontrado.");
        return a;
    }

    private static String digits(String s) {
        return s == null ? null : s.replaceAll("\\D", "");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private Account findByEmail(String email) {
        if (empty(email)) return null;
        for (Account a : accounts) if (email.trim().equalsIgnoreCase(a.email)) return a;
        return null;
    }

    private Account findByDocument(String document) {
        String d = digits(document);
        if (empty(d)) return null;
        for (Account a : accounts) if (d.equals(a.document)) return a;
        return null;
    }

    private Account findByMsisdn(String msisdn) {
        String d = digits(msisdn);
        if (empty(d)) return null;
        for (Account a : accounts) {
            if (a.msisdn != null && (d.equals(a.msisdn) || ("55" + d).equals(a.msisdn) || d.equals("55" + a.msisdn))) return a;
        }
        return null;
    }

    private Account findByLogin(String login) {
        if (empty(login)) return null;
        Account a = findByEmail(login);
        if (a == null && !login.contains("@")) a = findByDocument(login);
        if (a == null && !login.contains("@")) a = findByMsisdn(login);
        return a;
    }

    private JsonObject tokenReply(Account a) {
        JsonObject o = ok();
        o.addProperty("token", a.token);
        o.addProperty("id", a.id);
        return o;
    }

    private void setSubscription(Account a, String store, String code, JsonObject item, long now) {
        a.planType = "subscription";
        a.planStore = store;
        a.planCode = code;
        a.planSince = now;
        int renew = item == null ? 30 : Catalog.integer(item, "renew_period", 30);
        a.planExpiration = now + renew * DAY;
    }

    private void setVoucher(Account a, int days, long now) {
        a.planType = "voucher";
        a.planStore = null;
        a.planCode = null;
        a.planSince = now;
        a.planExpiration = now + days * DAY;
    }

    private void setFreemium(Account a) {
        a.planType = "freemium";
        a.planStore = null;
        a.planCode = null;
        a.planSince = 0;
        a.planExpiration = 0;
    }

    // users/new
    private Reply newUser(Map<String, String> query) {
        String msisdn = digits(query.get("msisdn"));
        if (!empty(msisdn)) {
            Account known = findByMsisdn(msisdn);
            if (known != null) return json(tokenReply(known));
        }
        Account a = newAccount();
        a.msisdn = empty(msisdn) ? null : msisdn;
        a.acceptedTermsVersion = 0;
        return json(tokenReply(a));
    }

    // users/register
    private Reply register(JsonObject p) {
        String email = Catalog.str(p, "email");
        String document = digits(Catalog.str(p, "document"));
        String msisdn = digits(Catalog.str(p, "msisdn"));
        String password = Catalog.str(p, "password");
        if (!empty(email) && !EMAIL.matcher(email.trim()).matches()) throw new Failure(400, "User.InvalidEmail", "E-mail inválido.");
        if (empty(email) && empty(document) && empty(msisdn)) throw new Failure(400, "User.InvalidEmail", "Informe um e-mail.");
        if (empty(password)) throw new Failure(400, "User.WRONG_PASSWORD", "Informe uma senha.");
        if (!empty(msisdn) && msisdn.length() < 10) throw new Failure(400, "User.Invalid.phone", "Telefone inválido.");
        // The token names the account that signs up (the device user, or one the app found by its
        // document or line) while it has no password; otherwise a new account is made.
        Account target = accountsByToken.get(Catalog.str(p, "token"));
        if (target != null && target.password != null) target = null;
        Account byEmail = findByEmail(email);
        if (byEmail != null && byEmail != target) throw new Failure(409, "User.ALREADY_EXISTS", "Já existe uma conta com este e-mail.");
        Account byDocument = findByDocument(document);
        if (byDocument != null && byDocument != target) throw new Failure(409, "User.DOCUMENT_ALREADY_USED", "Este documento já está em uso.");
        Account byMsisdn = findByMsisdn(msisdn);
        if (byMsisdn != null && byMsisdn != target) throw new Failure(409, "Msisdn.ALREADY_EXISTS", "Este telefone já está em uso.");
        Account a = target != null ? target : newAccount();
        a.name = Catalog.str(p, "name");
        a.email = empty(email) ? null : email.trim();
        a.document = empty(document) ? a.document : document;
        a.msisdn = empty(msisdn) ? a.msisdn : msisdn;
        a.ddd = a.msisdn != null && a.msisdn.length() >= 12 ? a.msisdn.substring(2, 4) : null;
        a.password = password;
        return json(tokenReply(a));
    }

    // users/register/check
    private Reply check(JsonObject p) {
        boolean exists = findByEmail(Catalog.str(p, "email")) != null
                || findByDocument(Catalog.str(p, "document")) != null
                || findByMsisdn(Catalog.str(p, "msisdn")) != null;
        JsonObject o = ok();
        o.addProperty("action", exists ? "LOGIN" : "REGISTER");
        return json(o);
    }

    // users/login
    private Reply login(JsonObject p) {
        Account a = findByLogin(Catalog.str(p, "login"));
        if (a == null || a.password == null) throw new Failure(404, "User.NOT_FOUND", "Usuário não encontrado.");
        if (!a.password.equals(Catalog.str(p, "password"))) throw new Failure(401, "User.WRONG_PASSWORD", "Senha incorreta.");
        return json(tokenReply(a));
    }

    // users/resetpassword
    private Reply resetPassword(JsonObject p) {
        Account a = findByLogin(Catalog.str(p, "login"));
        if (a == null || (a.email == null && a.password == null)) throw new Failure(404, "User.NOT_FOUND", "Usuário não encontrado.");
        String temporary = Media.randomHex(4);
        a.password = temporary;
        a.changePassword = true;
        resetPasswords.put(a.token, temporary);
        JsonObject o = ok();
        o.addProperty("message", "Enviamos uma nova senha para o seu e-mail.");
        return json(o);
    }

    // users/{token}/password/change
    private Reply changePassword(String token, JsonObject p) {
        Account a = account(token);
        String old = Catalog.str(p, "oldPassword");
        String neu = Catalog.str(p, "newPassword");
        if (a.password == null || !a.password.equals(old)) throw new Failure(401, "User.WRONG_PASSWORD", "Senha atual incorreta.");
        if (empty(neu)) throw new Failure(400, "User.WRONG_PASSWORD", "Informe a nova senha.");
        if (neu.equals(old)) throw new Failure(409, "Password.ALREADY_USED", "A nova senha deve ser diferente da atual.");
        a.password = neu;
        a.changePassword = false;
        resetPasswords.remove(a.token);
        return json(ok());
    }

    // users/{token}/document/restore
    private Reply documentRestore(String token, JsonObject p) {
        Account self = account(token);
        Account a = findByDocument(Catalog.str(p, "document"));
        // Where the document login asks for sign-up, the device user takes an unknown document and then signs up.
        if (a == null && signUpRequired("DOCUMENT") && !self.isRegistered() && !empty(digits(Catalog.str(p, "document")))) {
            self.document = digits(Catalog.str(p, "document"));
            a = self;
        }
        if (a == null) throw new Failure(404, "User.DOCUMENT_NOT_FOUND", "Documento não encontrado.");
        return json(tokenReply(a));
    }

    // users/{token}/profile
    private Reply profile(String token, JsonObject p) {
        Account self = account(token);
        Account a;
        if (!empty(Catalog.str(p, "msisdn"))) {
            a = findByMsisdn(Catalog.str(p, "msisdn"));
        } else if (!empty(Catalog.str(p, "document"))) {
            a = findByDocument(Catalog.str(p, "document"));
        } else {
            a = self;
        }
        if (a == null && !empty(Catalog.str(p, "msisdn"))) throw new Failure(404, "User.NOT_FOUND", "Usuário não encontrado.");
        // An unknown document is no error: the answer has no user, and the app goes on to sign-up.
        JsonObject o = ok();
        if (a != null) o.add("user", simpleUser(a, token));
        return json(o);
    }

    // users/{token}/profile/change
    private Reply changeProfile(String token, JsonObject p) {
        Account a = account(token);
        String name = Catalog.str(p, "name");
        if (empty(name)) throw new Failure(400, "User.INVALID_NAME", "Informe o nome.");
        a.name = name.trim();
        return json(ok());
    }

    /** Name, phone (with its area code, without the country code), e-mail and document go out encrypted to the public key of the asking token's device, as the app decrypts them. */
    private JsonObject simpleUser(Account a, String token) {
        JsonObject u = new JsonObject();
        u.add("name", sealed(token, a.name));
        u.add("login", Catalog.nullable(a.login()));
        u.addProperty("profileImage", "");
        u.add("ddd", Catalog.nullable(a.ddd));
        u.add("msisdn", sealed(token, pinKey(a.msisdn)));
        u.add("email", sealed(token, a.email));
        u.addProperty("firstAccess", a.firstAccess);
        u.addProperty("changePassword", a.changePassword);
        u.add("document", sealed(token, a.document));
        return u;
    }

    private JsonElement sealed(String token, String value) {
        String key = publicKeys.get(deviceOfToken.getOrDefault(token, lastDevice));
        if (value == null || key == null) return Catalog.nullable(value);
        try {
            return new JsonPrimitive(Media.rsaEncrypt(Media.readPublicKey(key), value));
        } catch (GeneralSecurityException e) {
            throw new Failure(400, "PublicKey.NOT_FOUND", "Chave pública inválida.");
        }
    }

    // =================================================================== device key, push

    // users/publickey/set
    private Reply setPublicKey(JsonObject p) {
        String token = Catalog.str(p, "token");
        String deviceId = Catalog.str(p, "deviceId");
        String key = Catalog.str(p, "publicKey");
        account(token);
        if (empty(deviceId) || empty(key)) throw new Failure(400, "PublicKey.NOT_FOUND", "Chave pública ausente.");
        PublicKey publicKey;
        try {
            publicKey = Media.readPublicKey(key);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure(400, "PublicKey.NOT_FOUND", "Chave pública inválida.");
        }
        String password = drmPasswords.computeIfAbsent(deviceId, d -> Media.newDrmPassword());
        publicKeys.put(deviceId, key);
        deviceOfToken.put(token, deviceId);
        lastDevice = deviceId;
        String encrypted;
        try {
            encrypted = Media.rsaEncrypt(publicKey, password);
        } catch (GeneralSecurityException e) {
            throw new Failure(400, "PublicKey.NOT_FOUND", "Chave pública inválida.");
        }
        JsonObject o = ok();
        o.addProperty("password", encrypted);
        return json(o);
    }

    // users/pushtoken/set
    private Reply setPushToken(JsonObject p) {
        Account a = account(Catalog.str(p, "token"));
        a.pushToken = Catalog.str(p, "pushToken");
        return json(ok());
    }

    // users/{token}/push/{pushId}/markasread
    private Reply markAsRead(String token, String pushId) {
        account(token).pushRead.add(pushId);
        return json(ok());
    }

    // users/{token}/contact/send
    private Reply contact(String token, JsonObject p) {
        account(token);
        boolean any = false;
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getValue().getAsString().trim().isEmpty()) any = true;
        }
        if (!any) throw new Failure(400, "UNABLE_TO_SEND_MESSAGE", "Mensagem vazia.");
        JsonObject copy = p.deepCopy();
        copy.addProperty("_token", token);
        contactMessages.add(copy);
        return json(ok());
    }

    // =================================================================== sync

    private Reply sync(String token, JsonObject p) {
        Account a = account(token);
        long now = System.currentTimeMillis();
        String device = Catalog.str(p, "device");
        if (!empty(device)) {
            deviceOfToken.put(token, device);
            lastDevice = device;
        }
        if (p.has("progress") && p.get("progress").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("progress")) {
                applyProgress(a, e.getAsJsonObject(), now);
            }
        }
        for (int id : Catalog.ints(p, "addedContent")) {
            JsonObject task = catalog.taskOfTaskOrContent(id);
            if (task != null && (catalog.allowed(a, task, now) || catalog.hasTrial(task))) {
                a.library.putIfAbsent(task.get("id").getAsInt(), now);
            }
        }
        for (int id : Catalog.ints(p, "deletedContent")) {
            JsonObject task = catalog.taskOfTaskOrContent(id);
            if (task != null) a.library.remove(task.get("id").getAsInt());
        }
        if (p.has("addedFavorite") && p.get("addedFavorite").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("addedFavorite")) {
                JsonObject f = e.getAsJsonObject();
                int id = Catalog.integer(f, "id", 0);
                String action = Catalog.str(f, "action");
                if (isList(action) ? listOf(id) != null : catalog.tasks.containsKey(id)) a.favorites.put(id, action);
            }
        }
        if (p.has("deletedFavorite") && p.get("deletedFavorite").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("deletedFavorite")) {
                a.favorites.remove(Catalog.integer(e.getAsJsonObject(), "id", 0));
            }
        }
        if (Catalog.bool(p, "acceptedTermsOfUse")) a.acceptedTermsVersion = termsVersion;
        if (Catalog.bool(p, "acceptedPrivacyPolicy")) a.acceptedPrivacyVersion = privacyVersion;

        JsonObject context = new JsonObject();
        context.add("flavour", flavourJson(a));
        context.add("user", userJson(a, now));
        context.add("sections", catalog.sectionsJson());
        context.add("userContents", userContents(a, now));
        context.add("categories", catalog.categoriesJson());
        context.add("featured", catalog.featuredRows());
        context.add("inAppPurchaseCodes", catalog.inAppJson());
        context.add("brands", catalog.brandsJson());
        context.add("favorites", favoritesJson(a));
        a.firstAccess = false;

        JsonObject o = ok();
        o.addProperty("lastUpdate", now);
        o.add("context", context);
        return json(o);
    }

    private void applyProgress(Account a, JsonObject p, long now) {
        int id = Catalog.integer(p, "content", 0);
        if (!catalog.contents.containsKey(id)) return;
        Account.Progress pr = a.progressOf(id);
        if (p.has("progress") && !p.get("progress").isJsonNull()) pr.progress = Math.max(0, Math.min(100, p.get("progress").getAsInt()));
        if (p.has("checkpoint") && !p.get("checkpoint").isJsonNull()) pr.checkpoint = p.get("checkpoint").getAsInt();
        if (p.has("spineIndex") && !p.get("spineIndex").isJsonNull()) pr.spineIndex = p.get("spineIndex").getAsInt();
        if (p.has("spineProgress") && !p.get("spineProgress").isJsonNull()) pr.spineProgress = p.get("spineProgress").getAsFloat();
        String lastUpdate = Catalog.str(p, "lastUpdate");
        pr.lastUpdate = lastUpdate != null ? lastUpdate : Catalog.iso(now);
        if (p.has("attempts") && p.get("attempts").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("attempts")) {
                JsonObject at = e.getAsJsonObject();
                String date = Catalog.str(at, "attemptDate");
                boolean known = false;
                for (JsonObject old : pr.attempts) {
                    if (date != null && date.equals(Catalog.str(old, "attemptDate"))) known = true;
                }
                if (!known) {
                    JsonObject kept = new JsonObject();
                    kept.add("attemptDate", Catalog.nullable(date));
                    kept.addProperty("score", Catalog.integer(at, "score", 0));
                    pr.attempts.add(kept);
                }
            }
        }
        if (pr.progress >= 100 && pr.finish == null) pr.finish = Catalog.iso(now);
    }

    private JsonObject flavourJson(Account a) {
        JsonObject f = catalog.flavour.deepCopy();
        f.addProperty("termsOfUseCurrentVersion", termsVersion);
        f.addProperty("privacyPolicyCurrentVersion", privacyVersion);
        f.addProperty("acceptedTermsOfUse", a.acceptedTermsVersion >= termsVersion);
        f.addProperty("acceptedPrivacyPolicy", a.acceptedPrivacyVersion >= privacyVersion);
        return f;
    }

    private JsonObject userJson(Account a, long now) {
        JsonObject u = simpleUser(a, a.token);
        JsonObject gamification = new JsonObject();
        int points = points(a);
        gamification.addProperty("points", points);
        JsonObject ranking = new JsonObject();
        int position = 1;
        for (Account other : accounts) {
            if (other != a && points(other) > points) position++;
        }
        ranking.addProperty("position", position);
        gamification.add("rankingPosition", ranking);
        gamification.add("badges", new JsonArray());
        u.add("gamification", gamification);
        u.add("accessPlan", planJson(a, now));
        return u;
    }

    /** 10 points per finished content. */
    private int points(Account a) {
        int points = 0;
        for (Account.Progress p : a.progress.values()) {
            if (p.progress >= 100) points += 10;
        }
        return points;
    }

    private JsonObject planJson(Account a, long now) {
        JsonObject plan = new JsonObject();
        String type = a.hasPaidAccess(now) ? a.planType : "freemium";
        plan.addProperty("type", type);
        if ("freemium".equals(type)) {
            plan.addProperty("displayname", "Gratuito");
            plan.addProperty("description", "Acesso aos conteúdos gratuitos.");
            return plan;
        }
        JsonObject details = new JsonObject();
        details.addProperty("id", a.id);
        details.addProperty("status", 1);
        details.addProperty("media", 0);
        details.addProperty("signin", Catalog.iso(a.planSince));
        details.addProperty("lastrenew", Catalog.iso(a.planSince));
        details.addProperty("expiration", Catalog.iso(a.planExpiration));
        details.addProperty("promotional", false);
        if ("voucher".equals(type)) {
            plan.addProperty("displayname", "Voucher");
            plan.addProperty("description", "Acesso liberado por voucher.");
            details.addProperty("displayname", "Voucher");
            details.addProperty("cancellable", false);
        } else {
            JsonObject item = catalog.inAppItems.get(a.planCode);
            String name = item == null ? "Assinatura" : Catalog.str(item, "name");
            boolean google = "google".equals(a.planStore);
            plan.addProperty("displayname", name);
            plan.addProperty("description", item == null ? "" : Catalog.str(item, "desc"));
            details.addProperty("appstore", a.planStore);
            details.addProperty("paymentoperator", google ? "Google Play"
                    : Catalog.str(catalog.root.getAsJsonObject("carrier"), "paymentOperator"));
            details.addProperty("cancellable", !google);
            details.addProperty("displayname", name);
            details.addProperty("cancellationInstructions", google
                    ? "Cancele pela Google Play, em Assinaturas." : "Cancele aqui no aplicativo, em Ajustes.");
            details.addProperty("price", item == null ? 0 : item.get("price").getAsDouble());
            details.addProperty("renew_period", item == null ? 30 : Catalog.integer(item, "renew_period", 30));
        }
        plan.add("details", details);
        return plan;
    }

    private JsonArray userContents(Account a, long now) {
        JsonArray out = new JsonArray();
        int order = 1;
        for (Map.Entry<Integer, Long> entry : a.library.entrySet()) {
            JsonObject task = catalog.tasks.get(entry.getKey());
            if (task != null) out.add(taskJson(a, task, entry.getValue(), order++, now));
        }
        return out;
    }

    private JsonObject taskJson(Account a, JsonObject task, long added, int order, long now) {
        int id = task.get("id").getAsInt();
        JsonArray children = new JsonArray();
        int sum = 0;
        int count = 0;
        int childOrder = 1;
        String lastUpdate = null;
        for (JsonElement e : task.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject child = contentJson(a, task, c, childOrder++);
            children.add(child);
            sum += child.get("progress").getAsInt();
            count++;
            String lu = Catalog.str(child, "lastUpdate");
            if (lu != null && (lastUpdate == null || lu.compareTo(lastUpdate) > 0)) lastUpdate = lu;
        }
        boolean done = finished(a, task);
        int progress = count == 0 ? 0 : sum / count;
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("type", "TASK");
        t.addProperty("name", Catalog.str(task, "name"));
        t.addProperty("description", Catalog.str(task, "description"));
        t.addProperty("image", "");
        t.add("sections", task.get("sections"));
        t.addProperty("progress", done ? 100 : progress);
        t.add("contents", children);
        t.addProperty("status", done ? 3 : progress > 0 ? 2 : 1);
        t.addProperty("order", order);
        t.addProperty("assigndate", Catalog.iso(added));
        t.addProperty("creation", Catalog.str(task, "creation"));
        t.addProperty("idTaskReference", id);
        t.addProperty("mandatory", true);
        t.add("categories", task.get("categories"));
        t.add("required", new JsonArray());
        t.addProperty("consumablePortion", catalog.allowed(a, task, now) ? 100 : 0);
        t.addProperty("consumablePortionType", "");
        t.addProperty("checkpoint", 0);
        t.addProperty("lastUpdate", lastUpdate != null ? lastUpdate : Catalog.iso(added));
        t.addProperty("brand", Catalog.integer(task, "brand", 0));
        if (taskExpirations.containsKey(id)) t.addProperty("expiration", Catalog.iso(taskExpirations.get(id)));
        if (done) t.addProperty("finish", finishDate(a, task));
        return t;
    }

    private JsonObject contentJson(Account a, JsonObject task, JsonObject c, int order) {
        int id = c.get("id").getAsInt();
        Account.Progress pr = a.progress.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", Catalog.str(c, "type"));
        o.addProperty("name", Catalog.str(c, "name"));
        o.addProperty("description", Catalog.str(task, "description"));
        o.addProperty("image", "");
        o.add("sections", task.get("sections"));
        o.addProperty("progress", pr == null ? 0 : pr.progress);
        o.addProperty("order", order);
        o.addProperty("file", rootUrl + "/files/" + id + "/" + Catalog.str(c, "file"));
        o.addProperty("slideTime", Catalog.integer(c, "slideTime", 0));
        o.addProperty("maxAttempts", Catalog.integer(c, "maxAttempts", 0));
        if (c.has("minScore")) o.add("minScore", c.get("minScore"));
        JsonArray attempts = new JsonArray();
        if (pr != null) pr.attempts.forEach(attempts::add);
        o.add("attempts", attempts);
        o.add("required", new JsonArray());
        o.addProperty("idTaskReference", task.get("id").getAsInt());
        o.addProperty("mandatory", Catalog.bool(c, "mandatory"));
        o.add("categories", task.get("categories"));
        o.addProperty("consumablePortion", catalog.portion(a, task, c, System.currentTimeMillis()));
        o.addProperty("consumablePortionType", "");
        o.addProperty("spineIndex", pr == null ? 0 : pr.spineIndex);
        o.addProperty("spineProgress", pr == null ? 0 : Math.round(pr.spineProgress));
        o.addProperty("checkpoint", pr == null ? 0 : pr.checkpoint);
        if (pr != null && pr.lastUpdate != null) o.addProperty("lastUpdate", pr.lastUpdate);
        if (pr != null && pr.finish != null) o.addProperty("finish", pr.finish);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("length", String.valueOf(contentSize(c)));
        o.add("metadata", metadata);
        JsonObject gamification = new JsonObject();
        JsonArray contentPoints = new JsonArray();
        JsonObject cp = new JsonObject();
        cp.addProperty("typeId", 3);
        cp.addProperty("parameter", 100);
        cp.addProperty("points", 10);
        cp.addProperty("typeDesc", "CONCLUSION");
        contentPoints.add(cp);
        gamification.add("contentPoints", contentPoints);
        JsonArray userPoints = new JsonArray();
        if (pr != null && pr.progress >= 100) {
            JsonObject up = new JsonObject();
            up.addProperty("typeId", 3);
            up.addProperty("points", 10);
            up.addProperty("typeDesc", "CONCLUSION");
            userPoints.add(up);
        }
        gamification.add("userPoints", userPoints);
        o.add("gamification", gamification);
        return o;
    }

    /** Every mandatory content at 100%, and each evaluation with a minimum score passed. */
    private boolean finished(Account a, JsonObject task) {
        for (JsonElement e : task.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            if (!Catalog.bool(c, "mandatory")) continue;
            Account.Progress pr = a.progress.get(c.get("id").getAsInt());
            if (pr == null || pr.progress < 100) return false;
            if (c.has("minScore") && pr.bestScore() < Catalog.integer(c.getAsJsonObject("minScore"), "score", 0)) return false;
        }
        return true;
    }

    private String finishDate(Account a, JsonObject task) {
        String last = null;
        for (JsonElement e : task.getAsJsonArray("contents")) {
            Account.Progress pr = a.progress.get(e.getAsJsonObject().get("id").getAsInt());
            if (pr != null && pr.finish != null && (last == null || pr.finish.compareTo(last) > 0)) last = pr.finish;
        }
        return last != null ? last : Catalog.iso(System.currentTimeMillis());
    }

    /** A favourite list screen (MAGAZINE_LIST, NEWSPAPER_LIST, ...) names a brand or a category, not a task. */
    private static boolean isList(String action) {
        return action != null && action.endsWith("_LIST");
    }

    private JsonObject listOf(int id) {
        return catalog.brands.containsKey(id) ? catalog.brands.get(id) : catalog.categories.get(id);
    }

    private JsonArray favoritesJson(Account a) {
        JsonArray out = new JsonArray();
        int order = 1;
        for (Map.Entry<Integer, String> f : a.favorites.entrySet()) {
            if (isList(f.getValue())) {
                JsonObject list = listOf(f.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("type", "LIST");
                o.addProperty("title", Catalog.str(list, "name"));
                o.addProperty("subTitle", Catalog.str(list, "description"));
                o.addProperty("status", 0);
                o.addProperty("image", "");
                o.addProperty("order", order++);
                o.addProperty("action", f.getValue());
                o.addProperty("parameters", String.valueOf(f.getKey()));
                out.add(o);
                continue;
            }
            JsonObject task = catalog.tasks.get(f.getKey());
            if (task == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("type", "TASK");
            o.addProperty("title", Catalog.str(task, "name"));
            o.add("subTitle", Catalog.nullable(catalog.brandName(task)));
            o.addProperty("status", 0);
            o.addProperty("image", "");
            o.addProperty("order", order++);
            o.addProperty("action", f.getValue() != null ? f.getValue() : catalog.taskItem(task).get("action").getAsString());
            o.addProperty("parameters", String.valueOf(f.getKey()));
            out.add(o);
        }
        return out;
    }

    // =================================================================== contents

    private Reply byCategory(String token, int id, int page, int sort) {
        account(token);
        if (!catalog.categories.containsKey(id) && !catalog.brands.containsKey(id)) {
            throw new Failure(404, "Category.CONTENT_NOT_FOUND", "Categoria não encontrada.");
        }
        List<JsonObject> list = catalog.tasksOfCategoryOrBrand(id);
        Catalog.sort(list, sort);
        // Pages count from 1 (CategoriesDetailsListFragment); 0 asks for the whole list (ShopListFragment).
        return json(catalog.taskPage(list, page > 0 ? page - 1 : null));
    }

    private Reply byFilter(String token, String rule) {
        account(token);
        return json(catalog.taskPage(catalog.filter(rule), null));
    }

    private Reply byFeatured(String token, JsonObject p) {
        account(token);
        String action = Catalog.str(p, "action");
        List<JsonObject> items = catalog.featuredRowItems(action);
        if (items == null) {
            items = new ArrayList<>();
            if ("EPUB_LIST".equals(action) || "AUDIO_LIST".equals(action)) {
                for (JsonObject t : catalog.filter("type=" + action.substring(0, action.indexOf('_')))) items.add(catalog.taskItem(t));
            } else if (action != null && action.endsWith("BRANDS_LIST")) {
                for (JsonObject b : catalog.brands.values()) items.add(catalog.brandItem(b));
            } else if ("CONTENT_CATEGORIES_LIST".equals(action) || "MAGAZINE_CATEGORIES_LIST".equals(action)) {
                for (JsonElement c : catalog.root.getAsJsonArray("categories")) items.add(catalog.categoryItem(c.getAsJsonObject()));
            }
        }
        return json(Catalog.itemsPayload(items, true));
    }

    private Reply search(String token, JsonObject p) {
        account(token);
        return json(catalog.taskPage(catalog.search(Catalog.str(p, "query")), null));
    }

    private Reply details(String token, int id) {
        Account a = account(token);
        JsonObject task = catalog.tasks.get(id);
        if (task == null) throw new Failure(404, "Content.NOT_FOUND", "Conteúdo não encontrado.");
        long size = catalog.taskSize(task, this::contentSize);
        return json(catalog.details(a, task, size, System.currentTimeMillis()));
    }

    // users/{token}/content/{contentId}/download
    private Reply downloadUrl(String token, int contentId) {
        Account a = account(token);
        JsonObject c = catalog.contents.get(contentId);
        if (c == null) throw new Failure(404, "Content.NOT_FOUND", "Conteúdo não encontrado.");
        JsonObject task = catalog.taskOfContent.get(contentId);
        if (catalog.portion(a, task, c, System.currentTimeMillis()) == 0) {
            throw new Failure(403, "Subscription.STATUS_INACTIVE", "Este conteúdo é exclusivo para assinantes.");
        }
        String password = null;
        if (encrypted(c)) {
            String device = deviceOfToken.getOrDefault(token, lastDevice);
            password = device == null ? null : drmPasswords.get(device);
            if (password == null) throw new Failure(403, "PublicKey.NOT_FOUND", "Dispositivo sem chave registrada.");
        }
        String ticket = Media.randomHex(12);
        tickets.put(ticket, new Ticket(contentId, password));
        JsonObject o = ok();
        o.addProperty("contentId", contentId);
        o.addProperty("url", rootUrl + "/files/" + contentId + "/" + Catalog.str(c, "file") + "?ticket=" + ticket);
        return json(o);
    }

    private static boolean encrypted(JsonObject c) {
        String type = Catalog.str(c, "type");
        return "EPUB".equals(type) || "HTML".equals(type) || "PPT".equals(type);
    }

    // /files/{contentId}/{name}?ticket=
    private Reply file(Req req, String[] parts) throws IOException {
        Ticket t = tickets.get(req.query.get("ticket"));
        if (parts.length < 2 || t == null || !String.valueOf(t.contentId).equals(parts[0])) {
            throw new Failure(403, "Download.INVALID_TICKET", "Link de download inválido.");
        }
        if (t.bytes == null) t.bytes = build(catalog.contents.get(t.contentId), t.password);
        return new Reply(200, mimeOf(Catalog.str(catalog.contents.get(t.contentId), "file")), t.bytes);
    }

    private static String mimeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".epub")) return "application/epub+zip";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    /** The file of a content: the data file, a generated tone, or a zip (spine/html files encrypted with the password). */
    private byte[] build(JsonObject c, String password) throws IOException {
        String type = Catalog.str(c, "type");
        Path files = catalog.dataDir.resolve("files");
        switch (type) {
            case "AUDIO":
            case "VIDEO":
                return staticFiles.computeIfAbsent("tone:" + c.get("id"), k -> Media.toneWav(Catalog.integer(c, "tone", 440), Catalog.integer(c, "seconds", 1)));
            case "EPUB":
                return Media.zipFolder(files.resolve(Catalog.str(c, "source")),
                        n -> n.endsWith(".xhtml") || n.endsWith(".html") || n.endsWith(".htm"), password);
            case "HTML":
            case "PPT":
                return Media.zipFolder(files.resolve(Catalog.str(c, "source")), n -> n.endsWith(".html"), password);
            case "EVALUATION":
            case "POLL": {
                Path json = files.resolve(Catalog.str(c, "source"));
                return Media.zipOne(json.getFileName().toString(), Files.readAllBytes(json));
            }
            default:
                return Files.readAllBytes(files.resolve(Catalog.str(c, "file")));
        }
    }

    /** Size in bytes of a content's file (encryption adds at most 32 bytes per file, left out). */
    private long contentSize(JsonObject c) {
        return contentSizes.computeIfAbsent(c.get("id").getAsInt(), id -> {
            try {
                return (long) build(c, null).length;
            } catch (IOException e) {
                return 0L;
            }
        });
    }

    // {token}/contents/{taskReferenceId}/certificate
    private Reply certificate(String token, int taskId) {
        Account a = account(token);
        JsonObject task = catalog.tasks.get(taskId);
        if (task == null || !Catalog.bool(task, "certificate") || !a.library.containsKey(taskId)) {
            throw new Failure(404, "CertificateGeneration.CONTENT_NOT_FOUND", "Curso não encontrado na sua biblioteca.");
        }
        if (!finished(a, task)) {
            throw new Failure(409, "CertificateGeneration.CONTENT_NOT_FINISHED", "Conclua o curso para gerar o certificado.");
        }
        String finish = finishDate(a, task);
        // The code that the finish screen shows (ContentTask.getCertificateHash): the user's token, the task reference
        // and the task's content id, which is the same number here.
        String hash = digest("MD5", token + ":" + taskId + ":" + taskId).toUpperCase();
        String userName = a.name != null ? a.name : "Aluno";
        String courseLoad = Catalog.str(task, "courseLoad");
        String shownDate = finish.substring(8, 10) + "/" + finish.substring(5, 7) + "/" + finish.substring(0, 4);
        certificates.put(hash, Media.textPdf(Arrays.asList(
                "Certificado de conclusão",
                "Certificamos que " + userName + " concluiu o curso",
                Catalog.str(task, "name") + ".",
                "Carga horária: " + courseLoad + ". Concluído em " + shownDate + ".",
                "Código de verificação: " + hash)));
        JsonObject o = ok();
        o.addProperty("courseName", Catalog.str(task, "name"));
        o.addProperty("userName", userName);
        o.addProperty("conclusionDate", finish);
        o.addProperty("courseLoad", courseLoad);
        o.addProperty("conclusionHash", hash);
        o.addProperty("downloadLink", rootUrl + "/certificates/" + hash + ".pdf");
        return json(o);
    }

    private static String sha256(String s) {
        return digest("SHA-256", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            return Media.hex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // voucher/{token}/redeem
    private Reply redeem(String token, JsonObject p) {
        Account a = account(token);
        JsonObject v = activeVoucher(Catalog.str(p, "voucher"));
        if (!Catalog.bool(v, "reusable")) v.addProperty("active", false);
        setVoucher(a, Catalog.integer(v, "days", 30), System.currentTimeMillis());
        JsonObject o = ok();
        o.addProperty("action", "GoAhead");
        o.addProperty("actionParams", "");
        return json(o);
    }

    /** The catalog's voucher with this code (trimmed, any case), refused when there is none or it is no longer active. */
    private JsonObject activeVoucher(String code) {
        JsonObject v = code == null ? null : catalog.vouchers.get(code.trim().toUpperCase(Locale.ROOT));
        if (v == null) throw new Failure(404, "Voucher.INVALID", "Voucher inválido.");
        if (!Catalog.bool(v, "active")) throw new Failure(409, "Voucher.INACTIVE", "Este voucher não está mais ativo.");
        return v;
    }

    // =================================================================== in-app and carrier billing

    private Reply playSubscribe(String token, JsonObject p) {
        Account a = account(token);
        if (!acceptPlayReceipts) {
            throw new Failure(402, "Subscription.INVALID_RECEIPT", "Pagamento não confirmado pela Google Play.");
        }
        String productId = Catalog.str(p, "productId");
        JsonObject item = productId == null ? null : catalog.inAppItems.get(productId);
        if (item == null || !"google".equals(Catalog.str(item, "store"))) {
            throw new Failure(400, "InAppPurchaseCode.INVALID_CODE", "Produto desconhecido.");
        }
        setSubscription(a, "google", productId, item, System.currentTimeMillis());
        JsonObject o = ok();
        o.addProperty("token", a.token);
        return json(o);
    }

    // inapp/mobileoperator/check
    private Reply carrierCheck(JsonObject p) {
        Account a = findByMsisdn(Catalog.str(p, "msisdn"));
        long now = System.currentTimeMillis();
        String status = "NOTFOUND";
        if (a != null && a.hasPaidAccess(now)) status = "voucher".equals(a.planType) ? "VOUCHER" : "SUBSCRIBED";
        JsonObject o = ok();
        o.addProperty("status", status);
        return json(o);
    }

    /** The phone number without its country code 55, so "5511..." and "11..." share one PIN. */
    private static String pinKey(String msisdn) {
        String d = digits(msisdn);
        return d != null && d.length() >= 12 && d.startsWith("55") ? d.substring(2) : d;
    }

    private String issuePin(String msisdn) {
        String pin = Media.randomDigits(4);
        issuedPins.put(pinKey(msisdn), pin);
        return pin;
    }

    private void usePin(String msisdn, String pin) {
        String issued = issuedPins.get(pinKey(msisdn));
        if (issued == null || pin == null || !issued.equals(pin.trim())) {
            throw new Failure(401, "AppStore.INVALID_PIN_CODE", "Código inválido.");
        }
        issuedPins.remove(pinKey(msisdn));
    }

    private static String validMsisdn(JsonObject p) {
        String msisdn = digits(Catalog.str(p, "msisdn"));
        if (empty(msisdn) || msisdn.length() < 10) throw new Failure(400, "User.Invalid.phone", "Telefone inválido.");
        return msisdn;
    }

    /** For the restore requests: the account with paid access of the line in p (after the token is checked). */
    private Account paidLine(String token, JsonObject p) {
        account(token);
        Account a = findByMsisdn(validMsisdn(p));
        if (a == null || !a.hasPaidAccess(System.currentTimeMillis())) {
            throw new Failure(404, "Subscription.DOES_NOT_EXISTS", "Não há assinatura para este telefone.");
        }
        return a;
    }

    // inapp/{token}/mobileoperator/restore/pincode
    private Reply restorePin(String token, JsonObject p) {
        Account a = paidLine(token, p);
        JsonObject o = ok();
        // A line with voucher access signs in with its voucher code (checked on restore): no SMS.
        if (!"voucher".equals(a.planType)) o.addProperty("pinCode", sha256(issuePin(validMsisdn(p))));
        return json(o);
    }

    // inapp/{token}/mobileoperator/restore
    private Reply restore(String token, JsonObject p) {
        Account a = paidLine(token, p);
        if ("voucher".equals(a.planType)) {
            activeVoucher(Catalog.str(p, "pinCode"));
        } else {
            usePin(validMsisdn(p), Catalog.str(p, "pinCode"));
        }
        JsonObject o = ok();
        o.addProperty("token", a.token);
        return json(o);
    }

    private JsonObject carrierItem(String code, int method) {
        JsonObject item = code == null ? null : catalog.inAppItems.get(code);
        if (item == null || !"mobileoperator".equals(Catalog.str(item, "store")) || Catalog.integer(item, "method", 0) != method) {
            throw new Failure(400, "InAppPurchaseCode.INVALID_CODE", "Plano desconhecido.");
        }
        return item;
    }

    // inapp/{token}/mobileoperator/subscribe/pincode
    private Reply subscribePin(String token, JsonObject p) {
        account(token);
        carrierItem(Catalog.str(p, "code"), 0);
        String msisdn = validMsisdn(p);
        JsonObject o = ok();
        o.addProperty("pinCode", sha256(issuePin(msisdn)));
        return json(o);
    }

    // inapp/{token}/mobileoperator/subscribe
    private Reply carrierSubscribe(String token, JsonObject p) {
        Account self = account(token);
        String code = Catalog.str(p, "code");
        JsonObject item = carrierItem(code, 0);
        String msisdn = validMsisdn(p);
        usePin(msisdn, Catalog.str(p, "pinCode"));
        Account a = subscribeMsisdn(self, msisdn, code, item);
        JsonObject o = ok();
        o.addProperty("token", a.token);
        return json(o);
    }

    /** The account of the phone number (or the caller's, which gets the number) now subscribed. */
    private Account subscribeMsisdn(Account self, String msisdn, String code, JsonObject item) {
        Account a = findByMsisdn(msisdn);
        if (a == null) {
            a = self != null ? self : newAccount();
            a.msisdn = msisdn;
            a.ddd = msisdn.length() >= 12 ? msisdn.substring(2, 4) : null;
        }
        setSubscription(a, "mobileoperator", code, item, System.currentTimeMillis());
        return a;
    }

    // inapp/mobileoperator/external
    private Reply carrierExternal(JsonObject p) {
        String code = Catalog.str(p, "code");
        carrierItem(code, 1);
        String msisdn = validMsisdn(p);
        String ticket = Media.randomHex(10);
        externalSubscriptions.put(ticket, code + "|" + msisdn);
        JsonObject o = ok();
        o.addProperty("url", rootUrl + "/carrier/external?ticket=" + ticket);
        return json(o);
    }

    // inapp/{token}/subscription/cancel
    private Reply cancel(String token, JsonObject p) {
        Account a = account(token);
        String code = Catalog.str(p, "code");
        if (!"subscription".equals(a.planType) || !a.hasPaidAccess(System.currentTimeMillis())
                || (code != null && !code.equals(a.planCode) && findByMsisdn(code) != a)) { // the app names the plan or the line
            throw new Failure(404, "Subscription.DOES_NOT_EXISTS", "Não há assinatura para cancelar.");
        }
        setFreemium(a);
        return json(ok());
    }

    // /carrier/external?ticket=, /carrier/external/confirm (form post) and /carrier/external/done?status=&token=
    private Reply carrierPage(Req req, String rest) {
        if (rest.equals("external/done")) {
            return html(200, page("Assinatura confirmada", "<p>Pronto! Volte ao aplicativo.</p>"));
        }
        String ticket = req.query.get("ticket");
        String spec = ticket == null ? null : externalSubscriptions.get(ticket);
        if (spec == null) return html(404, page("Operadora", "<p>Link expirado.</p>"));
        String code = spec.substring(0, spec.indexOf('|'));
        String msisdn = spec.substring(spec.indexOf('|') + 1);
        JsonObject item = catalog.inAppItems.get(code);
        if (rest.equals("external")) {
            return html(200, page("Confirmar assinatura",
                    "<p>" + esc(Catalog.str(item, "name")) + " para o telefone " + esc(msisdn) + ": R$ "
                            + String.format(Locale.ROOT, "%.2f", item.get("price").getAsDouble()).replace('.', ',') + " a cada "
                            + Catalog.integer(item, "renew_period", 7) + " dias.</p>"
                            + "<form method=\"post\" action=\"" + rootUrl + "/carrier/external/confirm\">"
                            + "<input type=\"hidden\" name=\"ticket\" value=\"" + esc(ticket) + "\">"
                            + "<button id=\"confirm\" type=\"submit\">Confirmar</button></form>"));
        }
        if (rest.equals("external/confirm")) {
            externalSubscriptions.remove(ticket);
            Account a = subscribeMsisdn(null, msisdn, code, item);
            Reply r = new Reply(302, "text/html; charset=utf-8", new byte[0]);
            r.headers.put("Location", rootUrl + "/carrier/external/done?status=SUBSCRIBED&token=" + a.token);
            return r;
        }
        return html(404, page("Operadora", "<p>Página não encontrada.</p>"));
    }

    // =================================================================== carrier portal, external login

    private Reply portal(Req req) {
        if (!req.query.containsKey("msisdnRequest")) {
            return html(200, page("Portal da operadora", "<p>Portal da operadora.</p>"));
        }
        String msisdn;
        synchronized (lock) {
            msisdn = portalMsisdn;
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", msisdn != null);
        o.add("msisdn", Catalog.nullable(msisdn));
        return json(o);
    }

    /**
     * /external/login: a sign-in page that, on success, redirects to
     * /external/validacao-login?token=... (what LoginByExternalUrlFragment watches for).
     */
    private Reply externalLogin(Req req, String rest) {
        if (rest.equals("login") && "POST".equals(req.method)) {
            Account a = findByLogin(req.query.get("login"));
            if (a == null || a.password == null || !a.password.equals(req.query.get("password"))) {
                return html(200, loginPage(req.query.getOrDefault("state", ""), "Login ou senha incorretos."));
            }
            Reply r = new Reply(302, "text/html; charset=utf-8", new byte[0]);
            r.headers.put("Location", rootUrl + "/external/validacao-login?token=" + a.token);
            return r;
        }
        if (rest.equals("login")) {
            return html(200, loginPage(req.query.getOrDefault("state", ""), null));
        }
        if (rest.equals("validacao-login")) {
            return html(200, page("Portal da empresa", "<p>Login confirmado.</p>"));
        }
        return html(404, page("Portal da empresa", "<p>Página não encontrada.</p>"));
    }

    private String loginPage(String state, String error) {
        return page("Portal da empresa",
                (error == null ? "" : "<p id=\"error\">" + esc(error) + "</p>")
                        + "<form method=\"post\" action=\"" + rootUrl + "/external/login\">"
                        + "<input type=\"hidden\" name=\"state\" value=\"" + esc(state) + "\">"
                        + "<label>Login <input id=\"login\" name=\"login\" type=\"text\"></label>"
                        + "<label>Senha <input id=\"password\" name=\"password\" type=\"password\"></label>"
                        + "<button id=\"submit\" type=\"submit\">Entrar</button></form>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
