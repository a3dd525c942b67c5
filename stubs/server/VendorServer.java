// Stand-in for the vendor's HTTP server (JDK only): accounts, tokens, bound earphones, codes and content, in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the paths the app calls below its root URL. Start it on its own with
 * {@code java stubs/server/VendorServer.java 8765}, or from a test with {@code new VendorServer().start(0)}.
 * Data files are read from {@code stubs/server/data} (system property {@code vendor.server.data});
 * "{base}" in them becomes the URL the client used to reach this server.
 * JSON answers are {"code":200,"msg":..,"data":..} on success and {"code":N,"msg":..} otherwise.
 */
public class VendorServer {
    private static final String TOKEN_KEY = "qcy_earphone_usertoken_";
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private final File dataDir;
    private HttpServer http;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    // all state below is guarded by "this"
    private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Map<String, Map<String, Object>>> bound = new HashMap<>();
    private final Map<String, Code> mailCodes = new HashMap<>();
    private final Map<String, Code> smsCodes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private int nextUserId = 10001;

    public VendorServer() {
        this(new File(System.getProperty("vendor.server.data", "stubs/server/data")));
    }

    public VendorServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int bound = new VendorServer().start(port);
        String base = "http://127.0.0.1:" + bound + "/";
        System.out.println("Vendor server at " + base);
        System.out.println("App settings: -Dvendor.server.url=" + base + " -Dvendor.sms.url=" + base + "sms/issued");
    }

    /** Binds to the loopback address (port 0 picks a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    // ---------------------------------------------------------------- plumbing

    private static class Code {
        final String code;
        final long until;

        Code(String code) {
            this.code = code;
            this.until = System.currentTimeMillis() + CODE_LIFETIME;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static class Req {
        String method;
        String path;
        String base;
        HttpExchange ex;
        Map<String, String> params = new HashMap<>();
        Map<String, Object> json;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        Object j(String name) {
            return json == null ? null : json.get(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("json")) {
                Object o = text.trim().isEmpty() ? null : new Json(text).value();
                if (o instanceof Map) {
                    r.json = asMap(o);
                }
            } else if (type.contains("form") && !r.path.equals("bugly")) { // the crash reporter's upload is no form
                parseForm(text, r.params);
            }
            reply = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
        ex.close();
    }

    private Reply route(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("files/") || path.startsWith("img/")) {
            return file(path);
        }
        if (path.startsWith("anim/")) {
            return animation(r, path.substring(5));
        }
        switch (path) {
            case "user/register": return register(r);
            case "user/login": return login(r);
            case "user/logout": return logout(r);
            case "user/getUserInfo": return userInfo(r);
            case "user/modifyUserInfo": return modifyUser(r);
            case "user/resetPassword": return resetByPhone(r);
            case "user/resetPasswordBymail": return resetByMail(r);
            case "user/unsubscribe": return unsubscribe(r);
            case "mm/sendmail": return sendMail(r);
            case "mm/codeverify": return verifyMail(r);
            case "sms/issued": return smsIssued(r);
            case "sms/smsverify": return verifySms(r);
            case "devicebind/earphone": return bindEarphone(r);
            case "devicebind/earphoneDel": return unbindEarphone(r);
            case "device/step_dev": return ok(data(r, "earphones.json"));
            case "device/func": return earphoneFunctions(r);
            case "prompt/list": return prompts(r);
            case "video/list": return ok(data(r, "videos.json"));
            case "video/videodetails": return videoDetails(r);
            case "video/page": return contentPage(r, "videos.json", "description");
            case "news/msg": return ok(data(r, "news.json"));
            case "news/page": return contentPage(r, "news.json", "content");
            case "faq/faqlist": return ok(data(r, "faq.json"));
            case "site": return html(200, "Earbuds", "News, videos and help for your earbuds.");
            case "shop": return html(200, "Shop", "Earbuds, cases and ear tips.");
            case "ota/ota_qcy_dev2": return firmware(r);
            case "help/settingexplain": return settingHelp(r);
            // The upload body is read in handle and then dropped. Nothing is stored, and the reply
            // is an empty 200, unlike a real crash-reporting service, which keeps the report.
            case "bugly": return new Reply(200, "application/octet-stream", new byte[0]);
            default: return new Reply(404, "application/json; charset=utf-8",
                    Json.write(result(404, "no such path: " + path, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- accounts

    private synchronized Reply register(Req r) {
        if (r.json == null) {
            return fail(400, "a JSON body is required");
        }
        String account = str(r.j("account"));
        String password = str(r.j("password"));
        if (account.isEmpty() || password.isEmpty()) {
            return fail(40001, "account and password are required");
        }
        if (findUser(account) != null) {
            return fail(40002, "account already exists");
        }
        // own accounts need a checked e-mail or phone; third-party sign-ins carry a unionId
        if (str(r.j("unionId")).isEmpty()) {
            String email = str(r.j("email")).toLowerCase(Locale.ROOT);
            String phone = str(r.j("phone"));
            boolean ok = !email.isEmpty() ? verified.remove("mail:" + email)
                    : !phone.isEmpty() && verified.remove("phone:" + phone);
            if (!ok) {
                return fail(40003, "e-mail or phone number not verified");
            }
        }
        Map<String, Object> user = new LinkedHashMap<>(r.json);
        int id = nextUserId++;
        user.put("userId", id);
        users.put(id, user);
        System.out.println("[account] registered " + account + " as user " + id);
        return ok(publicUser(user));
    }

    private synchronized Reply login(Req r) {
        Map<String, Object> user = findUser(r.p("account"));
        if (user == null || !str(user.get("password")).equals(r.p("password"))) {
            return fail(403, "wrong account or password");
        }
        int id = num(user.get("userId"));
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), id);
        Map<String, Object> access = new LinkedHashMap<>();
        access.put(TOKEN_KEY + id, token.toString());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", publicUser(user));
        data.put("AccessToken", access);
        return ok(data);
    }

    private synchronized Reply logout(Req r) {
        Map<String, Object> user = authorized(r);
        if (user == null) {
            return denied();
        }
        tokens.remove(r.header("AccessToken"));
        return ok(null);
    }

    private synchronized Reply userInfo(Req r) {
        Map<String, Object> user = authorized(r);
        return user == null ? denied() : ok(publicUser(user));
    }

    private synchronized Reply modifyUser(Req r) {
        Map<String, Object> user = authorized(r);
        if (user == null) {
            return denied();
        }
        if (r.json == null) {
            return fail(400, "a JSON body is required");
        }
        for (Map.Entry<String, Object> e : r.json.entrySet()) {
            String key = e.getKey();
            if (e.getValue() != null && !key.equals("userId") && !key.equals("account") && !key.equals("password")) {
                user.put(key, e.getValue());
            }
        }
        return ok(publicUser(user));
    }

    private synchronized Reply resetByPhone(Req r) {
        String phone = zone(r.p("zone")) + r.p("phone");
        if (!takeCode(smsCodes, phone, r.p("smsCode"))) {
            return fail(1, "wrong or expired verification code");
        }
        return setPassword(findUser(phone), r.p("password"));
    }

    private synchronized Reply resetByMail(Req r) {
        String email = r.p("email_to").toLowerCase(Locale.ROOT);
        if (!takeCode(mailCodes, email, r.p("mailCode"))) {
            return fail(1, "wrong or expired verification code");
        }
        return setPassword(findUser(email), r.p("password"));
    }

    private Reply setPassword(Map<String, Object> user, String password) {
        if (user == null) {
            return fail(40005, "account does not exist");
        }
        if (password.isEmpty()) {
            return fail(40001, "password is required");
        }
        user.put("password", password);
        return ok(null);
    }

    private synchronized Reply unsubscribe(Req r) {
        Map<String, Object> user = authorized(r);
        if (user == null) {
            return denied();
        }
        if (!str(user.get("account")).equals(r.p("account"))) {
            return fail(40005, "account does not match the signed-in user");
        }
        Integer id = num(user.get("userId"));
        users.remove(id);
        bound.remove(id);
        tokens.values().removeIf(id::equals);
        System.out.println("[account] deleted user " + id);
        return ok(null);
    }

    // ---------------------------------------------------------------- codes

    private synchronized Reply sendMail(Req r) {
        String email = r.p("email_to").toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(40006, "invalid e-mail address");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        mailCodes.put(email, new Code(code));
        // The code is only printed to this server's standard output and no mail is sent. To pass
        // mm/codeverify, a client has to take the code from the console.
        System.out.println("[mail] to " + email + ": your verification code is " + code);
        return ok(null);
    }

    private synchronized Reply verifyMail(Req r) {
        String email = r.p("email_to").toLowerCase(Locale.ROOT);
        if (!takeCode(mailCodes, email, r.p("verCode"))) {
            return fail(1, "wrong or expired verification code");
        }
        verified.add("mail:" + email);
        return ok(null);
    }

    /** Called by the SMS service stand-in when it has sent a code: form fields phone, zone, code. */
    private synchronized Reply smsIssued(Req r) {
        String phone = zone(r.p("zone")) + r.p("phone");
        if (r.p("phone").isEmpty() || r.p("code").isEmpty()) {
            return fail(400, "phone and code are required");
        }
        smsCodes.put(phone, new Code(r.p("code")));
        System.out.println("[sms] to +" + phone + ": code " + r.p("code"));
        return ok(null);
    }

    private synchronized Reply verifySms(Req r) {
        String phone = zone(r.p("zone")) + r.p("phone");
        if (!takeCode(smsCodes, phone, r.p("smsCode"))) {
            return fail(1, "wrong or expired verification code");
        }
        verified.add("phone:" + phone);
        return ok(null);
    }

    private boolean takeCode(Map<String, Code> codes, String key, String given) {
        Code c = codes.get(key);
        if (c == null || c.until < System.currentTimeMillis() || !c.code.equals(given)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    // ---------------------------------------------------------------- bound earphones

    private synchronized Reply bindEarphone(Req r) {
        Map<String, Object> user = authorized(r);
        if (user == null) {
            return denied();
        }
        String bleMac = r.json == null ? "" : str(r.j("bleMac")).toUpperCase(Locale.ROOT);
        if (bleMac.isEmpty()) {
            return fail(400, "bleMac is required");
        }
        Integer id = num(user.get("userId"));
        Map<String, Object> earphone = new LinkedHashMap<>(r.json);
        earphone.put("userId", id);
        earphone.put("account", user.get("account"));
        bound.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(bleMac, earphone);
        return ok(earphone);
    }

    private synchronized Reply unbindEarphone(Req r) {
        Map<String, Object> user = authorized(r);
        if (user == null) {
            return denied();
        }
        Map<String, Map<String, Object>> mine = bound.get(num(user.get("userId")));
        if (mine == null || mine.remove(r.p("ble_mac").toUpperCase(Locale.ROOT)) == null) {
            return fail(40007, "earphone is not bound to this account");
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- earphone data and content

    private Reply earphoneFunctions(Req r) throws IOException {
        Map<String, Object> earphone = catalogEntry(r, num(r.p("vendorId")), num(r.p("flageId")));
        if (earphone == null) {
            return fail(404, "unknown earphone");
        }
        String name = str(earphone.get("controlFile"));
        if (!new File(dataDir, "func/" + name + ".json").isFile()) {
            return fail(404, "no function file for " + earphone.get("title"));
        }
        return ok(data(r, "func/" + name + ".json"));
    }

    /** The catalog entry with this vendor id; one with the same flag id wins. */
    private Map<String, Object> catalogEntry(Req r, int vendorId, int flageId) throws IOException {
        Map<String, Object> found = null;
        for (Object o : asList(asMap(data(r, "earphones.json")).get("earphones"))) {
            Map<String, Object> e = asMap(o);
            if (num(e.get("vendorID")) == vendorId && (found == null || num(e.get("flageID")) == flageId)) {
                found = e;
            }
        }
        return found;
    }

    private Reply prompts(Req r) throws IOException {
        int vendorId = num(r.p("vendorId"));
        List<Object> list = new ArrayList<>();
        for (Object o : asList(data(r, "prompts.json"))) {
            Map<String, Object> p = asMap(o);
            List<Object> vendors = asList(p.remove("vendorIds"));
            if (vendors.isEmpty() || vendors.stream().anyMatch(v -> num(v) == vendorId)) {
                list.add(p);
            }
        }
        return ok(list);
    }

    private Reply videoDetails(Req r) throws IOException {
        Map<String, Object> video = byId(data(r, "videos.json"), r.p("videosId"));
        return video == null ? fail(404, "no such video") : ok(video);
    }

    private Reply contentPage(Req r, String file, String textKey) throws IOException {
        Map<String, Object> item = byId(data(r, file), r.p("id"));
        if (item == null) {
            return html(404, "Not found", "This page does not exist.");
        }
        return html(200, str(item.get("title")), str(item.get(textKey)));
    }

    private Map<String, Object> byId(Object list, String id) {
        for (Object o : asList(list)) {
            if (String.valueOf(num(asMap(o).get("id"))).equals(id)) {
                return asMap(o);
            }
        }
        return null;
    }

    /** Newest firmware for the vendor id, and whether it is newer than the given version. */
    private Reply firmware(Req r) throws IOException {
        int vendorId = num(r.p("vendorId"));
        for (Object o : asList(data(r, "firmware.json"))) {
            Map<String, Object> f = asMap(o);
            if (asList(f.get("vendorIds")).stream().anyMatch(v -> num(v) == vendorId)) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("lastVersion", f.get("lastVersion"));
                d.put("describe", f.get("describe"));
                d.put("firmwareUrl", r.base + "files/" + f.get("file"));
                d.put("hasNewVersion", newer(str(f.get("lastVersion")), r.p("firmwareVersion")));
                return ok(d);
            }
        }
        return fail(404, "no firmware for this earphone");
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private Reply settingHelp(Req r) throws IOException {
        Map<String, Object> help = asMap(data(r, "help.json"));
        Object text = help.get(r.p("manufacturer").toLowerCase(Locale.ROOT));
        String body = str(text != null ? text : help.get("default"));
        return html(200, "Background settings", body.replace("{sdk}", r.p("syssdk")));
    }

    /**
     * The animation archive for one earphone: frames name/name00000.webp up to the last index of
     * the catalog entry's "animation" (start,loopEnd,last), each a copy of img/frame.webp.
     */
    private Reply animation(Req r, String file) throws IOException {
        String name = file.replaceAll("\\.zip$", "").toLowerCase(Locale.ROOT);
        Map<String, Object> entry = null;
        for (Object o : asList(asMap(data(r, "earphones.json")).get("earphones"))) {
            if (str(asMap(o).get("animifile")).equalsIgnoreCase(name)) {
                entry = asMap(o);
            }
        }
        if (entry == null) {
            return fail(404, "no animation " + name);
        }
        String[] parts = str(entry.get("animation")).split(",");
        int last = num(parts[parts.length - 1].trim());
        byte[] frame = Files.readAllBytes(new File(dataDir, "img/frame.webp").toPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i <= last; i++) {
                zip.putNextEntry(new ZipEntry(String.format(Locale.ROOT, "%s/%s%05d.webp", name, name, i)));
                zip.write(frame);
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private Reply file(String path) throws IOException {
        File f = new File(dataDir, path);
        if (path.contains("..") || !f.isFile()) {
            return fail(404, "no such file: " + path);
        }
        String type = "application/octet-stream";
        String[][] types = {{".png", "image/png"}, {".webp", "image/webp"}, {".mp3", "audio/mpeg"},
                {".mp4", "video/mp4"}, {".zip", "application/zip"}};
        for (String[] t : types) {
            if (path.endsWith(t[0])) {
                type = t[1];
            }
        }
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /** A data file, parsed, with "{base}" replaced by this server's address as the client sees it. */
    private Object data(Req r, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new Json(text.replace("{base}", r.base)).value();
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> findUser(String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (Map<String, Object> u : users.values()) {
            if (account.equals(u.get("account")) || account.equalsIgnoreCase(str(u.get("email")))
                    || account.equals(u.get("phone"))) {
                return u;
            }
        }
        return null;
    }

    /** The user named by the userId header, if the AccessToken header is one of its tokens. */
    private Map<String, Object> authorized(Req r) {
        Integer id = tokens.get(r.header("AccessToken"));
        if (id == null || !String.valueOf(id).equals(r.header("userId"))) {
            return null;
        }
        if (!r.p("userId").isEmpty() && !r.p("userId").equals(r.header("userId"))) {
            return null;
        }
        return users.get(id);
    }

    private static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }

    private static String zone(String zone) {
        return zone.startsWith("+") ? zone.substring(1) : zone;
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Reply ok(Object data) {
        return json(result(200, "success", data));
    }

    private static Reply fail(int code, String msg) {
        return json(result(code, msg, null));
    }

    private static Reply denied() {
        return fail(401, "not signed in or token invalid");
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String title, String text) {
        String t = escape(title);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + t + "</title></head><body><h3>" + t + "</h3><p>"
                + escape(text).replace("\n", "<br>") + "</p></body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o).trim();
    }

    private static int num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return (int) Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    /** Minimal JSON reader and writer: objects become LinkedHashMaps, arrays ArrayLists, integers Longs. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) {
                    return m;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    m.put(key, value());
                    skip();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) {
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            expect('"');
            return b.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + what);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(first ? "" : ",");
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) o).size(); k++) {
                    b.append(k == 0 ? "" : ",");
                    write(((List<?>) o).get(k), b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
