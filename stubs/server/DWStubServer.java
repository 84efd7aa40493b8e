/*
 * Stand-in for the SDK's and the game's HTTP server, which can't be had here: a small working
 * replacement, JDK only, listening on 127.0.0.1. It keeps accounts, SMS codes and sessions in
 * memory, reads its settings from server.properties in its folder and serves the game's files
 * from game/<gameId>/ there, and pages of links to the images in gif/ there. Paths, checks and
 * answers: shared/SERVER.md.
 *
 * Run from the repo root: java stubs/server/DWStubServer.java [folder [port]]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DWStubServer {
    private static final String SDK = "/admin.php/index/";
    private static final String GAME_PHP = "/server/egretgame/php/";
    private static final String GAME_RES = "/server/egretgame/res/";
    private static final String GIF_LIST = SDK + "zgif/gif_list/page/";
    private static final String GIF = SDK + "zgif/gif/";
    private static final int GIFS_PER_PAGE = 4;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    /** One account: the password is kept as the hash the app sends (MD5(password + ENCRYPT_KEY)). */
    private static final class Account {
        final String name, userId;
        String passwd, phone;

        Account(String name, String passwd, String userId, String phone) {
            this.name = name; this.passwd = passwd; this.userId = userId; this.phone = phone;
        }
    }

    /** A value already written as JSON (a nested object). */
    private record Raw(String json) {}

    private final Path dir;
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    // Accounts and codes change together, so the SDK requests run under this object's lock.
    private final Map<String, Account> accounts = new HashMap<>();       // by name
    private final Map<String, String> codes = new HashMap<>();           // type|name|phone -> code
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>(); // phone -> last code
    private final Map<String, String> sessions = new ConcurrentHashMap<>();  // user id -> session id
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private HttpServer server;
    private ExecutorService executor;

    private DWStubServer(Path dir) throws IOException {
        this.dir = dir.toAbsolutePath().normalize();
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(this.dir.resolve("server.properties"), UTF_8)) {
            p.load(r);
        }
        for (String k : p.stringPropertyNames()) settings.put(k, p.getProperty(k).trim());
    }

    /** Starts the server on the folder (null: stubs/server); port <= 0 takes the settings' port. */
    public static DWStubServer start(String dir, int port) throws IOException {
        DWStubServer s = new DWStubServer(Paths.get(dir == null ? "stubs/server" : dir));
        int p = port > 0 ? port : Integer.parseInt(s.setting("port"));
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Changes a setting at run time (e.g. is_float, huodong, setting). */
    public void set(String key, String value) {
        if (value == null) settings.remove(key); else settings.put(key, value);
    }

    /** The last SMS code sent to that phone, or null. */
    public String lastCode(String phone) { return lastCodes.get(phone); }

    public static void main(String[] args) throws IOException {
        DWStubServer s = start(args.length > 0 ? args[0] : "stubs/server",
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("DWStubServer listening on http://127.0.0.1:" + s.port() + " (app_id "
                + s.setting("app_id") + ", game " + s.setting("game_id") + ", folder " + s.dir + ")");
    }

    private String setting(String key) { return settings.getOrDefault(key, ""); }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith(GIF_LIST) && path.endsWith(".html")) {
                send(ex, 200, "text/html; charset=utf-8",
                        gifList(path.substring(GIF_LIST.length(), path.length() - ".html".length())));
            } else if (path.startsWith(GIF)) {
                sendFile(ex, inside(dir.resolve("gif"), path.substring(GIF.length())));
            } else if (path.startsWith(SDK)) {
                String answer;
                synchronized (this) { answer = sdk(path.substring(SDK.length()), q); }
                if (answer == null) send(ex, 404, TEXT, "no such path");
                else send(ex, 200, JSON, answer);
            } else if (path.startsWith(GAME_PHP)) {
                game(ex, path.substring(GAME_PHP.length()), q);
            } else if (path.startsWith(GAME_RES)) {
                sendFile(ex, inside(dir.resolve("game"), path.substring(GAME_RES.length())));
            } else {
                send(ex, 404, TEXT, "no such path");
            }
        } catch (IllegalArgumentException e) {
            quietly(ex, 400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            quietly(ex, 500, "error: " + e);
        } finally {
            ex.close();
        }
    }

    private String sdk(String endpoint, Map<String, String> q) {
        return switch (endpoint) {
            case "sdkevent/get_config" -> config(q);
            case "sdkevent/event" -> event(q);
            case "sdkuser/mobLoginOrReg" -> register(q);
            case "sdkuser/login" -> login(q);
            case "sdkuser/update" -> update(q);
            case "sdksmscode/send" -> sendCode(q);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- SDK endpoints

    private String config(Map<String, String> q) {
        if (!appOk(q)) return err(-2, "unknown app_id");
        if (!signOk(q)) return err(-1, "bad sign");
        List<Object> kv = new ArrayList<>(List.of("ret", 0, "kefu", setting("kefu"), "resIp", "127.0.0.1:" + port()));
        for (String k : List.of("umKey", "gdtId", "gdtSpId", "gdtCpId", "gdtHfId", "onLineVersion", "setting", "is_float", "huodong")) {
            kv.add(k);
            kv.add(setting(k));
        }
        return json(kv.toArray());
    }

    private String event(Map<String, String> q) {
        if (!signOk(q)) return err(-1, "bad sign");
        String data = arg(q, "data");
        try {
            data = URLDecoder.decode(data, UTF_8); // the app encodes data once more before signing
        } catch (IllegalArgumentException e) {
            // keep it as sent
        }
        System.out.println("event: " + data);
        return json("ret", 0);
    }

    private String register(Map<String, String> q) {
        if (!appOk(q)) return err(-3, "unknown app_id");
        if (!signOk(q)) return err(-2, "bad sign");
        String name = arg(q, "name"), passwd = arg(q, "passwd"), code = arg(q, "code");
        if (name.isEmpty() || passwd.isEmpty()) return err(1, "name and passwd required");
        if (code.isEmpty()) {
            if (accounts.containsKey(name)) return err(-1, "name taken");
            addAccount(name, passwd, "");
            return json("ret", 0);
        }
        String key = codeKey("register", name, name); // phone registration: the name is the phone
        if (!code.equals(codes.get(key))) return err(-4, "wrong code");
        if (accounts.containsKey(name) || accounts.values().stream().anyMatch(a -> a.phone.equals(name)))
            return err(-6, "phone taken");
        codes.remove(key);
        addAccount(name, passwd, name);
        return json("ret", 0);
    }

    private String login(Map<String, String> q) {
        if (!appOk(q)) return err(-3, "unknown app_id");
        if (!signOk(q)) return err(-4, "bad sign");
        Account a = accounts.get(arg(q, "name"));
        if (a == null) return err(-1, "unknown name");
        if (!tokenOk(q, a.passwd)) return err(-2, "wrong password");
        byte[] b = new byte[16];
        random.nextBytes(b);
        String session = HexFormat.of().formatHex(b);
        sessions.put(a.userId, session);
        return json("ret", 0, "data", new Raw(json("user_id", a.userId, "session_id", session,
                "is_bindphone", a.phone.isEmpty() ? "0" : "1")));
    }

    private String update(Map<String, String> q) {
        if (!appOk(q)) return err(-2, "unknown app_id");
        if (!signOk(q)) return err(-3, "bad sign");
        Account a = accounts.get(arg(q, "name"));
        if (a == null) return err(-1, "unknown name");
        String code = arg(q, "code");
        switch (arg(q, "type")) {
            case "passwd": {
                String hash = arg(q, "data");
                if (hash.isEmpty()) return err(1, "no new password");
                if (code.isEmpty()) { // change password: the token proves the current one
                    if (!tokenOk(q, a.passwd)) return err(-7, "wrong password");
                    a.passwd = hash;
                    return json("ret", 0);
                }
                if (a.phone.isEmpty()) return err(-8, "no bound phone"); // find password by code
                String key = codeKey("find_password", a.name, a.name);
                if (!code.equals(codes.get(key))) return err(-9, "wrong code");
                codes.remove(key);
                a.passwd = hash;
                return json("ret", 0, "data", new Raw(json("user_name", a.name)));
            }
            case "bindphone": {
                if (!tokenOk(q, a.passwd)) return err(-4, "wrong token");
                if (!a.phone.isEmpty()) return err(-5, "already bound");
                String phone = arg(q, "phone"), key = codeKey("bind_phone", a.name, phone);
                if (phone.isEmpty() || !code.equals(codes.get(key))) return err(-6, "wrong code");
                codes.remove(key);
                a.phone = phone;
                return json("ret", 0);
            }
            default:
                return err(1, "unknown type");
        }
    }

    private String sendCode(Map<String, String> q) {
        if (!appOk(q)) return err(-2, "unknown app_id");
        if (!signOk(q)) return err(-1, "bad sign");
        String type = arg(q, "type"), name = arg(q, "name"), phone = arg(q, "phone"), to = phone;
        if (!List.of("register", "bind_phone", "find_password").contains(type)) return err(1, "unknown type");
        if (type.equals("find_password")) { // the code goes to the account's bound phone
            Account a = accounts.get(name);
            if (a == null || a.phone.isEmpty()) return err(-3, "no bound phone");
            to = a.phone;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(codeKey(type, name, phone), code);
        lastCodes.put(to, code);
        System.out.println("SMS to " + to + ": " + code);
        return json("ret", 0);
    }

    private void addAccount(String name, String passwd, String phone) {
        accounts.put(name, new Account(name, passwd, String.valueOf(nextUserId++), phone));
    }

    private static String codeKey(String type, String name, String phone) { return type + "|" + name + "|" + phone; }

    private boolean appOk(Map<String, String> q) { return setting("app_id").equals(q.get("app_id")); }

    /** MD5 of the values (all but sign) sorted by parameter name, joined, plus the app key. */
    private boolean signOk(Map<String, String> q) {
        StringBuilder values = new StringBuilder();
        new TreeMap<>(q).forEach((k, v) -> { if (!k.equals("sign")) values.append(v); });
        return md5(values + setting("app_key")).equalsIgnoreCase(arg(q, "sign"));
    }

    /** token = MD5(app_id + app_key + kept password hash + time). */
    private boolean tokenOk(Map<String, String> q, String passwdHash) {
        return md5(arg(q, "app_id") + setting("app_key") + passwdHash + arg(q, "time")).equalsIgnoreCase(arg(q, "token"));
    }

    // ---------------------------------------------------------------- game endpoints (type---value)

    private void game(HttpExchange ex, String script, Map<String, String> q) throws IOException {
        Path gameDir = inside(dir.resolve("game"), arg(q, "gameId"));
        switch (script) {
            case "GetVersion.php" -> {
                Path v = gameDir == null ? null : gameDir.resolve("version.json");
                if (v == null || !Files.isRegularFile(v)) send(ex, 404, TEXT, "no such game");
                else send(ex, 200, TEXT, "1---" + Files.readString(v, UTF_8).strip());
            }
            case "GetDownSize.php" -> {
                long total = 0;
                for (String name : arg(q, "file_list").split("__")) {
                    Path f = gameDir == null ? null : inside(gameDir, name);
                    if (f != null && Files.isRegularFile(f)) total += Files.size(f);
                }
                send(ex, 200, TEXT, "0---" + total);
            }
            case "LoginVerify.php" -> {
                String session = sessions.get(arg(q, "uid"));
                boolean ok = session != null && session.equals(arg(q, "session_id"));
                send(ex, 200, TEXT, "4---" + (ok ? json("code", 0, "msg", "ok") : json("code", 1, "msg", "session not valid")));
            }
            default -> send(ex, 404, TEXT, "no such path");
        }
    }

    // ---------------------------------------------------------------- gif list page (HTML)

    /** Page n (from 1) of links to the images in gif/, in name order; none past the end or when n is no number. */
    private String gifList(String n) throws IOException {
        List<String> names = new ArrayList<>();
        Path gifDir = dir.resolve("gif");
        if (Files.isDirectory(gifDir)) {
            try (var files = Files.list(gifDir)) {
                files.filter(Files::isRegularFile).map(f -> f.getFileName().toString()).sorted().forEach(names::add);
            }
        }
        int page;
        try {
            page = Integer.parseInt(n);
        } catch (NumberFormatException e) {
            page = 0; // no number, or past any page
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>gif ")
                .append(page).append("</title></head><body>\n");
        for (long i = (page - 1L) * GIFS_PER_PAGE; page >= 1 && i < names.size() && i < (long) page * GIFS_PER_PAGE; i++) {
            String href = GIF + URLEncoder.encode(names.get((int) i), UTF_8).replace("+", "%20");
            html.append("<a href=\"").append(href).append("\"><img src=\"").append(href).append("\"></a>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    /** base/rel when rel is a plain relative path inside base, else null (refuses ".."). */
    private static Path inside(Path base, String rel) {
        if (rel.isEmpty() || Arrays.asList(rel.split("[/\\\\]")).contains("..")) return null;
        Path root = base.toAbsolutePath().normalize(), p = root.resolve(rel).normalize();
        return p.startsWith(root) && !p.equals(root) ? p : null;
    }

    private static String contentType(Path f) {
        String n = f.getFileName().toString();
        return switch (n.substring(n.lastIndexOf('.') + 1)) {
            case "html" -> "text/html; charset=utf-8";
            case "json" -> JSON;
            case "js" -> "application/javascript; charset=utf-8";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            default -> "application/octet-stream";
        };
    }

    // ---------------------------------------------------------------- HTTP, JSON and MD5 helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), UTF_8));
        }
        return q;
    }

    private static String arg(Map<String, String> q, String key) { return q.getOrDefault(key, ""); }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** The file, or 404 when it is missing or outside its folder (f null). */
    private static void sendFile(HttpExchange ex, Path f) throws IOException {
        if (f == null || !Files.isRegularFile(f)) send(ex, 404, TEXT, "not found");
        else send(ex, 200, contentType(f), Files.readAllBytes(f));
    }

    private static void quietly(HttpExchange ex, int status, String message) {
        try {
            send(ex, status, TEXT, message);
        } catch (IOException | RuntimeException ignored) {
            // headers already sent or the client left
        }
    }

    private static String err(int ret, String msg) { return json("ret", ret, "msg", msg); }

    /** A JSON object from key, value pairs: numbers as numbers, Raw as is, anything else as a string. */
    static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            sb.append(i == 0 ? "" : ",").append(quote(String.valueOf(kv[i]))).append(':')
                    .append(v instanceof Number ? v.toString() : v instanceof Raw r ? r.json() : quote(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
