/*
 * ShopServer: a small working replacement of the app's shop API server, for running and testing
 * the app here (the real server can't be had). It serves everything under one root, the app's
 * Constant.ServerInfo.IP: the API at /Api/<Controller>/<action> (form POSTs, answers
 * {"code":200,"msg":"…","result":…}) and the files its data names (seller images, the notice
 * page, the update apk) from the folder of seed.json. State lives in memory, starting from
 * seed.json; SMS codes are printed on System.out (the SMS gateway stand-in) and readable through
 * lastCode(phone). Run alone: java -cp <classes>:<gson.jar> shopserver.ShopServer [port]
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One instance holds the whole shop state: the seed lists, the flat goods list, and the orders,
 * codes and collections made while it runs. Every record is a JsonObject whose values are read as
 * strings through s(). API requests run inside synchronized (this) in handle, and the public Java
 * methods are synchronized on the same instance, so state changes from tests and from HTTP
 * requests run one at a time. Each endpoint method validates its parameters first and throws
 * Refused; handle turns that into the JSON answer.
 */
public class ShopServer {

    /** Page size of every paged list (shops, orders, comments). */
    public static final int PAGE_SIZE = 10;
    /** Comments shown inline on the shop detail screen. */
    static final int DETAIL_COMMENTS = 3;

    /**
     * Keys copied into each shop row by getSellerList and search; a key a shop lacks goes out as
     * "".
     */
    static final String[] SHOP_LIST_FIELDS = {"id", "sellername", "sellertype", "sellcount",
            "commentcount", "score", "schoolname", "paytype", "startprice", "postprice",
            "receivestarttime", "receiveovertime", "phone", "state", "sellerimg"};
    /**
     * Keys sent for each ticket line when getGoodsList is asked about a ticket shop (sellertype
     * "2").
     */
    static final String[] TICKET_FIELDS = {"id", "title", "ticketcost", "count", "startdate",
            "starttime", "upcar", "downcar"};
    /**
     * Only these keys of a comment go out; its id, shopid and orderid stay on the server.
     */
    static final String[] COMMENT_FIELDS = {"userphone", "commenttime", "content", "score"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Source of the six-digit SMS codes made in sendCode.
     */
    private final SecureRandom random = new SecureRandom();
    /** Folder the files are served from (seed.json's folder); null when read from the class path. */
    private final Path fileRoot;
    /**
     * The seed's "app" object; checkVersion reads latestversion, apkpath and info from it, and
     * setLatestVersion rewrites latestversion.
     */
    private final JsonObject app;
    /**
     * Lists parsed from the seed and changed in place (users.add, addresses.remove and so on),
     * which is why list() builds a mutable ArrayList.
     */
    private final List<JsonObject> schools, shops, categories, tickets, users, addresses, comments;
    /**
     * goods is filled by the constructor from the categories; orders starts empty and grows only
     * through placed().
     */
    private final List<JsonObject> goods = new ArrayList<>(), orders = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /**
     * LinkedHashSet keeps the order in which shops were collected, and collectionList answers in
     * that order.
     */
    private final Map<String, Set<String>> collections = new HashMap<>(); // uid -> shop ids
    /**
     * codes holds codes still waiting to be used and loses each one when useCode accepts it;
     * lastCodes keeps the newest code per phone for lastCode(). A new code for a phone replaces
     * the older one in both maps.
     */
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    /**
     * Shared counter for every kind of new record, so the first newId() is "1001" and ids of
     * users, addresses, orders and comments never repeat among themselves.
     */
    private int lastId = 1000;
    /**
     * Null before start and after stop; getPort and getBaseUrl dereference it, so they need a
     * started server.
     */
    private HttpServer http;

    /** A refused request: answered with this code (300 wrong login, 400 bad request, 404 no such API) and message. */
    static class Refused extends RuntimeException {
        /**
         * Thrown from anywhere in an endpoint and caught in handle. Only code 404 also changes the
         * HTTP status; 300 and 400 go out with HTTP 200 and the code in the JSON body.
         */
        private static final long serialVersionUID = 1L;
        final int code;
        Refused(int code, String msg) { super(msg); this.code = code; }
    }

    /**
     * The seed is read once: from the file findSeed names, or else from seed.json on the class
     * path next to this class. Any read failure becomes an IllegalStateException, so a server
     * object never exists without its data.
     */
    public ShopServer() {
        String text;
        Path seed = findSeed();
        try {
            if (seed != null) {
                text = Files.readString(seed, UTF_8);
            } else {
                // getResourceAsStream with a relative name looks in this class's package folder,
                // shopserver/seed.json.
                try (InputStream in = ShopServer.class.getResourceAsStream("seed.json")) {
                    if (in == null) throw new IllegalStateException("shopserver: seed.json not found"
                            + " (set -Dshopserver.seed or run from the project folder)");
                    text = new String(in.readAllBytes(), UTF_8);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("shopserver: cannot read seed.json", e);
        }
        // When the seed came from the class path there is no folder, so serveFile then also reads
        // files from the class path.
        fileRoot = seed == null ? null : seed.toAbsolutePath().getParent();
        // The seed must be a JSON object; each list key below may be missing and then gives an
        // empty list.
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        app = root.getAsJsonObject("app");
        schools = list(root, "schools");
        shops = list(root, "shops");
        categories = list(root, "categories");
        tickets = list(root, "tickets");
        users = list(root, "users");
        addresses = list(root, "addresses");
        comments = list(root, "comments");
        // Each category's goods array is taken out of the category object, so category records no
        // longer carry goods, and every item is tagged with cateid and shopid. Later lookups
        // (cateGoods, buyGoods) then filter the flat goods list. Each seed category must have a
        // goods array, or remove returns null and the constructor fails.
        for (JsonObject cate : categories) {               // flatten goods, remembering their place
            for (JsonElement g : cate.remove("goods").getAsJsonArray()) {
                JsonObject item = g.getAsJsonObject();
                item.addProperty("cateid", s(cate, "id"));
                item.addProperty("shopid", s(cate, "shopid"));
                goods.add(item);
            }
        }
    }

    /**
     * The system property wins and must name an existing file, otherwise construction stops with
     * an error. Without it, stubs/shopserver/seed.json is tried relative to the working directory;
     * null means the class path.
     */
    private static Path findSeed() {
        String prop = System.getProperty("shopserver.seed");
        if (prop != null) {
            Path p = Paths.get(prop);
            if (!Files.isRegularFile(p)) throw new IllegalStateException("shopserver.seed: no file " + p);
            return p;
        }
        Path def = Paths.get("stubs", "shopserver", "seed.json");
        return Files.isRegularFile(def) ? def : null;
    }

    // ---- Java API for tests and runs ----

    /** Starts on 127.0.0.1 at the given port (0 = a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        // Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context at "/" receives every path; handle sends /Api/ paths to the API and all
        // others to serveFile.
        http.createContext("/", this::handle);
        http.start();
        // Reading the port back from the bound address gives the real port when 0 asked for a free
        // one.
        return getPort();
    }

    public synchronized int getPort() { return http.getAddress().getPort(); }

    /** The app's Constant.ServerInfo.IP for this server: http://127.0.0.1:PORT/ */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    /**
     * Stops without waiting for open exchanges; calling it again, or before start, does nothing
     * because of the null check.
     */
    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The last SMS code made for this phone (null if none). */
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    /**
     * Moves an order forward as the shop would: 1 (placed) → 2 (accepted, delivering) → 3 (done).
     * The order is named by its id (orderid) or by the order number the app shows. Returns the new
     * state.
     */
    public synchronized int advanceOrder(String orderIdOrNumber) {
        // The first order whose id or ordernum equals the argument is used. Since ordernum is the
        // eight-digit date followed by the id, id "1005" and its ordernum both name the same
        // order.
        JsonObject o = orders.stream().filter(x -> s(x, "id").equals(orderIdOrNumber)
                || s(x, "ordernum").equals(orderIdOrNumber)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no order " + orderIdOrNumber));
        // State "1" becomes "2" directly; state "2" goes through complete(), which also adds one
        // to the shop's sellcount. States "3" (done) and "4" (cancelled) cannot move and throw.
        String state = s(o, "state");
        if (state.equals("1")) o.addProperty("state", "2");
        else if (state.equals("2")) complete(o);
        else throw new IllegalStateException("order " + orderIdOrNumber + " is in state " + state);
        return Integer.parseInt(s(o, "state"));
    }

    /** Sets the latest app version checkVersion compares against (e.g. "v1.0"). */
    public synchronized void setLatestVersion(String version) { app.addProperty("latestversion", version); }

    /**
     * An optional first argument is the port, parsed as an int; without one the server takes 8080.
     */
    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ShopServer running at http://127.0.0.1:" + port + "/  (API: http://127.0.0.1:"
                + port + "/Api/, notice: http://127.0.0.1:" + port + "/notice.html)");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // The prefix test ignores case, so /api/user/login and /Api/User/Login both reach the
            // API.
            if (path.regionMatches(true, 0, "/Api/", 0, 5)) {
                // Parameters, including the request body, are read before taking the lock, so a
                // slow upload does not hold up other requests.
                Map<String, String> p = params(ex);
                // The route is the path after "/Api/", without trailing slashes and lower-cased:
                // "/Api/User/Login/" becomes "user/login", the key api() switches on.
                String route = path.substring(5).replaceAll("/+$", "").toLowerCase(Locale.ROOT);
                JsonObject answer;
                int status = 200;
                // Same monitor as the synchronized public methods, so an endpoint sees and leaves
                // the shared lists in one consistent step.
                synchronized (this) {
                    try {
                        answer = api(route, p);
                    } catch (Refused r) {
                        answer = envelope(r.code, r.getMessage(), null);
                        if (r.code == 404) status = 404;
                    }
                }
                send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
            } else {
                serveFile(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(UTF_8));
        } finally {
            // Closing in finally ends the exchange on every path, including after a failure.
            ex.close();
        }
    }

    /**
     * The query string and the form body are joined with "&" and split into pairs; since the body
     * comes second and put overwrites, a key in both keeps the body's value ("?page=1" with body
     * "page=2" gives page 2). A part with no "=" maps to "". URLDecoder also turns "+" into a
     * space.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return p;
    }

    /**
     * Empty paths, any path containing "..", and .java files get 404. With a folder root, the
     * normalized path must still lie under fileRoot and be a regular file; without one, the name
     * is looked up on the class path relative to the shopserver package.
     */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path.replaceFirst("^/+", "");
        byte[] body = null;
        if (!rel.isEmpty() && !rel.contains("..") && !rel.endsWith(".java")) {
            if (fileRoot != null) {
                Path f = fileRoot.resolve(rel).normalize();
                if (f.startsWith(fileRoot) && Files.isRegularFile(f)) body = Files.readAllBytes(f);
            } else {
                try (InputStream in = ShopServer.class.getResourceAsStream(rel)) {
                    if (in != null) body = in.readAllBytes();
                }
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
            return;
        }
        // Content type chosen by file suffix; unknown suffixes go out as application/octet-stream.
        String type = rel.endsWith(".html") ? "text/html; charset=utf-8"
                : rel.endsWith(".png") ? "image/png"
                : rel.endsWith(".json") ? "application/json; charset=utf-8"
                : rel.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange a length of -1 means no body, while 0 would mean chunked, so an empty
        // body is announced as -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Builds {"code","msg","result"}; with a null result the key is left out entirely, which is
     * how the no-result answers (ok(msg, null)) look. Lists of JsonObject and plain strings both
     * become JSON through toJsonTree.
     */
    private JsonObject envelope(int code, String msg, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (result != null) o.add("result", gson.toJsonTree(result));
        return o;
    }

    private JsonObject ok(String msg, Object result) { return envelope(200, msg, result); }

    // ---- API dispatch: one method per endpoint ----

    private JsonObject api(String route, Map<String, String> p) {
        // Routes are lower-case, matching the lower-cased route from handle. getcode2 and getcode3
        // share one check (phone must be registered); unknown routes give code 404 and HTTP 404.
        switch (route) {
            case "index/schoollist": return ok("获取成功", schools);
            case "index/checkversion": return checkVersion(p);
            case "check/getcode": return sendCode(p, false);
            case "check/getcode2":
            case "check/getcode3": return sendCode(p, true);
            case "user/register": return register(p);
            case "user/login": return login(p);
            case "user/loginbyvalidcode": return loginByValidcode(p);
            case "user/resetpass": return resetPass(p);
            case "user/editpass": return editPass(p);
            case "user/edituser": return editUser(p);
            // The result is the balance as its stored two-decimal string.
            case "user/getbalance": return ok("获取成功", s(userByPhone(p), "balance"));
            case "user/feedback": return feedback(p);
            case "user/getaddress": return getAddress(p);
            case "user/setaddress": return setAddress(p);
            case "user/deleteaddress": return deleteAddress(p);
            case "user/collection": return collection(p);
            case "user/nocollection": return noCollection(p);
            case "user/collectionlist": return collectionList(p);
            case "seller/getsellerlist": return getSellerList(p);
            case "seller/getsellerbyid": return getSellerById(p);
            case "seller/search": return search(p);
            case "order/getgoodslist": return getGoodsList(p);
            case "order/getgoodslistbycateid": return getGoodsListByCateid(p);
            case "order/buygoods": return buyGoods(p);
            case "order/buyticket": return buyTicket(p);
            case "order/getuserorder": return getUserOrder(p);
            case "order/getorderdetail": return getOrderDetail(p);
            case "order/cancelorder": return cancelOrder(p);
            case "order/ensureorder": return ensureOrder(p);
            case "comment/docomment": return doComment(p);
            case "comment/getcommentbyid": return getCommentById(p);
            default: throw new Refused(404, "没有这个接口: " + route);
        }
    }

    // -- Index --

    private JsonObject checkVersion(Map<String, String> p) {
        // A version equal to or newer than latestversion gets code 200 with no result. An older
        // one gets code 500 (inside an HTTP 200) with apkpath and info. Example: "v1.0" against
        // "1.2" compares 1 with 1, then 0 with 2, gives -1, so the update answer is sent.
        String version = req(p, "version");
        if (compareVersions(version, s(app, "latestversion")) >= 0) return ok("已是最新版本", null);
        JsonObject r = new JsonObject();
        r.addProperty("apkpath", s(app, "apkpath"));
        r.addProperty("info", s(app, "info"));
        return envelope(500, "发现新版本 " + s(app, "latestversion"), r);
    }

    private static int compareVersions(String a, String b) {
        // A leading v or V is dropped and the parts are compared as integers left to right, a
        // missing part counting as 0, so "1.0" equals "1" and "1.10" is newer than "1.9". A part
        // that is not a number gives a 400 answer.
        String[] x = a.trim().replaceFirst("^[vV]", "").split("\\."), y = b.replaceFirst("^[vV]", "").split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
                if (d != 0) return d;
            }
            return 0;
        } catch (NumberFormatException e) {
            throw new Refused(400, "版本号格式不正确: " + a);
        }
    }

    // -- Check: SMS codes --

    /** getCode (register: the phone must be new), getCode2 / getCode3 (reset, login: it must exist). */
    private JsonObject sendCode(Map<String, String> p, boolean mustExist) {
        // phone() checks the format first; the existence check then decides between the register
        // case and the reset/login case before any code is made.
        String phone = phone(p);
        boolean exists = find(users, "phone", phone) != null;
        if (!mustExist && exists) throw bad("该手机号已注册");
        if (mustExist && !exists) throw bad("该手机号未注册");
        // Zero-padded to six digits: 4211 becomes "004211".
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[shopserver SMS] to " + phone + ": 验证码 " + code);
        return ok("验证码已发送", null);
    }

    /** Checks and uses up the code sent to this phone. */
    private void useCode(String phone, Map<String, String> p) {
        // A missing code is a 400 from req; with no pending code for the phone, get gives null and
        // the comparison fails. After a match the code is removed, so each code works once.
        if (!req(p, "code").equals(codes.get(phone))) throw bad("验证码错误");
        codes.remove(phone);
    }

    // -- User --

    private JsonObject register(Map<String, String> p) {
        // All parameter checks and the duplicate-phone check run before useCode, so a refused
        // request leaves the code usable. The password is stored as given and the balance starts
        // at "0.00".
        String phone = phone(p), shortnum = req(p, "shortnum"), password = password(p, "password");
        if (find(users, "phone", phone) != null) throw bad("该手机号已注册");
        useCode(phone, p);
        JsonObject u = new JsonObject();
        u.addProperty("id", newId());
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("shortnum", shortnum);
        u.addProperty("balance", "0.00");
        users.add(u);
        return ok("注册成功", null);
    }

    private JsonObject login(Map<String, String> p) {
        String phone = phone(p), password = req(p, "password");
        JsonObject u = find(users, "phone", phone);
        // Unknown phone and wrong password get the same code 300 answer; the password is not
        // length-checked here.
        if (u == null || !s(u, "password").equals(password)) throw new Refused(300, "账号或者密码出错");
        return ok("登录成功", pick(u, "id", "phone", "shortnum", "balance"));
    }

    private JsonObject loginByValidcode(Map<String, String> p) {
        // The phone must belong to a user before the code is checked and used up.
        JsonObject u = userByPhone(p);
        useCode(s(u, "phone"), p);
        return ok("登录成功", pick(u, "id", "phone", "shortnum", "balance"));
    }

    private JsonObject resetPass(Map<String, String> p) {
        // The new password pair is validated before the code is consumed, so a mismatch leaves the
        // code valid for another try.
        JsonObject u = userByPhone(p);
        String pass = newPassword(p);
        useCode(s(u, "phone"), p);
        u.addProperty("password", pass);
        return ok("密码重置成功", null);
    }

    private JsonObject editPass(Map<String, String> p) {
        JsonObject u = userByPhone(p);
        String pass = newPassword(p);
        // The new password pair is checked before the old password, and nothing changes unless
        // both pass.
        if (!s(u, "password").equals(req(p, "oldpass"))) throw bad("旧密码错误");
        u.addProperty("password", pass);
        return ok("密码修改成功", null);
    }

    private JsonObject editUser(Map<String, String> p) {
        // Only shortnum can be changed, looked up by user id rather than phone.
        JsonObject u = userById(req(p, "id"));
        u.addProperty("shortnum", req(p, "shortnum").trim());
        return ok("修改成功", null);
    }

    private JsonObject feedback(Map<String, String> p) {
        // Feedback is kept in memory only, with the sender's phone and the current minute.
        JsonObject u = userByPhone(p);
        JsonObject f = new JsonObject();
        f.addProperty("phone", s(u, "phone"));
        f.addProperty("content", req(p, "content"));
        f.addProperty("time", now());
        feedbacks.add(f);
        return ok("提交成功，感谢您的反馈", null);
    }

    private JsonObject getAddress(Map<String, String> p) {
        // userById rejects an unknown uid with 400; each address goes out as id and position only.
        String uid = s(userById(req(p, "uid")), "id");
        return ok("获取成功", pickAll(filter(addresses, a -> s(a, "uid").equals(uid)), "id", "position"));
    }

    private JsonObject setAddress(Map<String, String> p) {
        String uid = s(userById(req(p, "uid")), "id");
        JsonObject a = new JsonObject();
        a.addProperty("id", newId());
        a.addProperty("uid", uid);
        a.addProperty("position", req(p, "position").trim());
        addresses.add(a);
        // The result is the new address id as a string.
        return ok("添加成功", s(a, "id"));
    }

    private JsonObject deleteAddress(Map<String, String> p) {
        String uid = s(userById(req(p, "uid")), "id");
        JsonObject a = find(addresses, "id", req(p, "aid"));
        // An address of another user gets the same answer as a missing one.
        if (a == null || !s(a, "uid").equals(uid)) throw bad("地址不存在");
        addresses.remove(a);
        return ok("删除成功", null);
    }

    private JsonObject collection(Map<String, String> p) {
        String uid = s(userById(req(p, "uid")), "id"), sid = s(shop(req(p, "sid")), "id");
        // The user's set is created on first use; Set.add returns false for a shop already there,
        // which becomes a 400.
        if (!collections.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(sid)) throw bad("已经收藏过该商家");
        return ok("收藏成功", null);
    }

    private JsonObject noCollection(Map<String, String> p) {
        // Unlike collection, the sid is not looked up among shops, only among this user's
        // collected ids.
        String uid = s(userById(req(p, "uid")), "id"), sid = req(p, "sid");
        if (!collections.getOrDefault(uid, Set.of()).contains(sid)) throw bad("没有收藏该商家");
        // get cannot be null here because the contains check above passed only for an existing
        // set.
        collections.get(uid).remove(sid);
        return ok("已取消收藏", null);
    }

    private JsonObject collectionList(Map<String, String> p) {
        String uid = s(userById(req(p, "uid")), "id");
        List<JsonObject> r = new ArrayList<>();
        // Rows follow collection order; the shop's phone goes out under the key contact.
        for (String sid : collections.getOrDefault(uid, Set.of())) {
            JsonObject shop = shop(sid), c = pick(shop, "id", "sellername", "sellertype", "state", "paytype", "sellerimg",
                    "startprice", "postprice");
            c.addProperty("contact", s(shop, "phone"));
            r.add(c);
        }
        return ok("获取成功", r);
    }

    // -- Seller --

    private JsonObject getSellerList(Map<String, String> p) {
        // Defaults: sort by score, sellertype "0" means every type, state "10" means every state.
        // schoolname and page are required.
        String school = req(p, "schoolname");
        String sort = p.getOrDefault("sorttype", "score"), type = p.getOrDefault("sellertype", "0"),
                state = p.getOrDefault("state", "10");
        if (!Arrays.asList("score", "sellcount", "commentcount").contains(sort)) throw bad("排序方式不正确: " + sort);
        int page = page(p);
        List<JsonObject> r = filter(shops, x -> s(x, "schoolname").equals(school)
                && (type.equals("0") || s(x, "sellertype").equals(type))
                && (state.equals("10") || s(x, "state").equals(state)));
        // Highest value first, parsed as a double (scores "4.8" before "4.5"), and equal values in
        // ascending numeric id order, so paging is stable between requests.
        r.sort(Comparator.comparingDouble((JsonObject x) -> -Double.parseDouble(s(x, sort)))
                .thenComparingInt(x -> Integer.parseInt(s(x, "id"))));
        // The page is cut before fields are picked, so only up to PAGE_SIZE rows are copied.
        return ok("获取成功", pickAll(page(r, page), SHOP_LIST_FIELDS));
    }

    private JsonObject getSellerById(Map<String, String> p) {
        JsonObject shop = shop(req(p, "id"));
        // uid is optional and only decides iscollection, "1" when that user has collected this
        // shop.
        String uid = p.getOrDefault("uid", "");
        JsonObject r = new JsonObject();
        // A deep copy, so the answer never shares the stored shop object.
        r.add("sellerresult", shop.deepCopy());
        r.addProperty("iscollection", collections.getOrDefault(uid, Set.of()).contains(s(shop, "id")) ? "1" : "0");
        List<JsonObject> latest = shopComments(s(shop, "id"));
        // The newest DETAIL_COMMENTS comments, or fewer when the shop has fewer.
        r.add("commentResult", gson.toJsonTree(pickAll(latest.subList(0, Math.min(DETAIL_COMMENTS, latest.size())), COMMENT_FIELDS)));
        return ok("获取成功", r);
    }

    private JsonObject search(Map<String, String> p) {
        // Case-insensitive substring match on the shop name within the school, not paged. req
        // rejects a blank name, so the trimmed name is never empty.
        String school = req(p, "schoolname"), name = req(p, "shopname").trim().toLowerCase(Locale.ROOT);
        return ok("获取成功", pickAll(filter(shops, x -> s(x, "schoolname").equals(school)
                && s(x, "sellername").toLowerCase(Locale.ROOT).contains(name)), SHOP_LIST_FIELDS));
    }

    // -- Order: goods and tickets --

    private JsonObject getGoodsList(Map<String, String> p) {
        JsonObject shop = shop(req(p, "sellerid"));
        // sellertype is optional and defaults to the shop's own type; a different value gives 400.
        String type = p.getOrDefault("sellertype", s(shop, "sellertype"));
        if (!type.equals(s(shop, "sellertype"))) throw bad("商家类型不符");
        // Ticket shops answer with their ticket lines as a plain list instead of categories.
        if (type.equals("2")) {
            return ok("获取成功", pickAll(filter(tickets, t -> s(t, "shopid").equals(s(shop, "id"))), TICKET_FIELDS));
        }
        List<JsonObject> cates = filter(categories, c -> s(c, "shopid").equals(s(shop, "id")));
        // A shop without categories gets code 200 with a message and no result.
        if (cates.isEmpty()) return ok("该商店没有商品", null);
        JsonObject r = new JsonObject();
        r.add("cate", gson.toJsonTree(pickAll(cates, "id", "catename")));
        // Only the first category's goods are sent; the others are fetched by
        // getGoodsListByCateid.
        r.add("content", gson.toJsonTree(cateGoods(s(cates.get(0), "id"))));
        return ok("获取成功", r);
    }

    private JsonObject getGoodsListByCateid(Map<String, String> p) {
        // The category is found by id alone, without checking which shop it belongs to.
        JsonObject cate = find(categories, "id", req(p, "cateid"));
        if (cate == null) throw bad("没有该类型商品");
        return ok("获取成功", cateGoods(s(cate, "id")));
    }

    private List<JsonObject> cateGoods(String cateid) {
        // Goods of one category with their id, name and price.
        return pickAll(filter(goods, g -> s(g, "cateid").equals(cateid)), "id", "goodsname", "goodsprice");
    }

    private JsonObject buyGoods(Map<String, String> p) {
        // Every check here and in newOrder runs before newOrder changes the balance, so a refused
        // purchase leaves the stored data untouched.
        JsonObject user = userByPhone(p), shop = openShop(p, "1");
        String contact = req(p, "contact"), address = req(p, "address").trim();
        // goods and counts are parallel comma lists matched by position; a repeated id becomes a
        // separate item line.
        String[] ids = req(p, "goods").split(","), counts = req(p, "counts").split(",");
        if (ids.length != counts.length) throw bad("商品和数量不对应");
        JsonArray items = new JsonArray();
        BigDecimal subtotal = BigDecimal.ZERO;
        for (int i = 0; i < ids.length; i++) {
            JsonObject g = find(goods, "id", ids[i].trim());
            if (g == null || !s(g, "shopid").equals(s(shop, "id"))) throw bad("商品不存在: " + ids[i]);
            int n = count(counts[i]);
            JsonObject item = pick(g, "goodsname", "goodsprice");
            item.addProperty("count", String.valueOf(n));
            items.add(item);
            // Exact decimal arithmetic: 2 × "3.50" plus 1 × "5" gives a subtotal of 12.00.
            subtotal = subtotal.add(money(s(g, "goodsprice")).multiply(BigDecimal.valueOf(n)));
        }
        // The minimum order (startprice) is checked on the subtotal before postage; with the
        // subtotal 12.00, startprice 10 passes and postprice 2 makes the total 14.00.
        if (subtotal.compareTo(money(s(shop, "startprice"))) < 0) throw bad("未达到起送价 ¥" + s(shop, "startprice"));
        BigDecimal total = subtotal.add(money(s(shop, "postprice")));
        JsonObject o = newOrder(user, shop, p, contact, total);
        o.addProperty("tid", "0");
        o.addProperty("address", address);
        o.addProperty("postprice", s(shop, "postprice"));
        o.add("items", items);
        return placed(o);
    }

    private JsonObject buyTicket(Map<String, String> p) {
        JsonObject user = userByPhone(p), shop = openShop(p, "2");
        JsonObject line = find(tickets, "id", req(p, "tid"));
        if (line == null || !s(line, "shopid").equals(s(shop, "id"))) throw bad("车票线路不存在");
        String contact = req(p, "contact"), up = req(p, "upcar"), down = req(p, "downcar");
        // The count must be at least 1 and not more than the line's remaining stock.
        int n = count(req(p, "count")), stock = Integer.parseInt(s(line, "count"));
        if (n > stock) throw bad("车票只剩下" + stock + "张");
        // The boarding and leaving points must each be one entry of the line's comma-separated
        // lists, matched exactly.
        if (!Arrays.asList(s(line, "upcar").split(",")).contains(up)) throw bad("上车地点不正确: " + up);
        if (!Arrays.asList(s(line, "downcar").split(",")).contains(down)) throw bad("下车地点不正确: " + down);
        // Total is ticketcost times count, e.g. "15" × 2 = 30.
        JsonObject o = newOrder(user, shop, p, contact, money(s(line, "ticketcost")).multiply(BigDecimal.valueOf(n)));
        // Stock drops only after newOrder succeeds; cancelOrder adds it back.
        line.addProperty("count", String.valueOf(stock - n));
        o.addProperty("tid", s(line, "id"));
        // The line's details are copied into the order so getOrderDetail can answer from the order
        // alone.
        for (String k : new String[] {"title", "ticketcost", "startdate", "starttime"}) o.addProperty(k, s(line, k));
        o.addProperty("count", String.valueOf(n));
        o.addProperty("upcar", up);
        o.addProperty("downcar", down);
        return placed(o);
    }

    /** The shop named by shopid, of this type and open now. */
    private JsonObject openShop(Map<String, String> p, String type) {
        // State "1" means open; any other state gives the resting-shop answer.
        JsonObject shop = shop(req(p, "shopid"));
        if (!s(shop, "sellertype").equals(type)) throw bad("商家类型不符");
        if (!s(shop, "state").equals("1")) throw bad("商家正在休息呢");
        return shop;
    }

    /**
     * A new order in state 1 with its payment settled: pay type 1 (online) uses up to usebalance of
     * the user's balance, the rest having been paid online; pay type 2 is cash on delivery.
     */
    private JsonObject newOrder(JsonObject user, JsonObject shop, Map<String, String> p, String contact, BigDecimal total) {
        // The pay type must be one of the shop's comma-separated paytype values.
        String paytype = req(p, "paytype");
        if (!Arrays.asList(s(shop, "paytype").split(",")).contains(paytype)) throw bad("该商家不支持这种支付方式");
        BigDecimal use = BigDecimal.ZERO, balance = money(s(user, "balance"));
        if (paytype.equals("1")) {
            // usebalance defaults to 0, must lie between 0 and the balance, and is then capped at
            // the total: balance 20, usebalance 15, total 12 uses 12 and leaves "8.00".
            use = money(p.getOrDefault("usebalance", "0"));
            if (use.signum() < 0 || use.compareTo(balance) > 0) throw bad("余额不足");
            use = use.min(total);
        }
        // For cash on delivery use stays zero, so the balance is only rewritten in two-decimal
        // form.
        user.addProperty("balance", fmt(balance.subtract(use)));
        String id = newId();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        // The order number is today's date as eight digits followed by the order id.
        o.addProperty("ordernum", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + id);
        o.addProperty("uid", s(user, "id"));
        o.addProperty("shopid", s(shop, "id"));
        o.addProperty("sellertype", s(shop, "sellertype"));
        o.addProperty("state", "1");
        o.addProperty("iscomment", "0");
        o.addProperty("paytype", paytype);
        o.addProperty("price", fmt(total));
        o.addProperty("usebalance", fmt(use));
        o.addProperty("contact", contact);
        o.addProperty("note", p.getOrDefault("note", ""));
        o.addProperty("ordertime", now());
        return o;
    }

    /** Keeps the new order; result = its orderid and tid (the ticket line for ticket orders, "0" for goods). */
    private JsonObject placed(JsonObject o) {
        orders.add(o);
        JsonObject r = new JsonObject();
        r.addProperty("orderid", s(o, "id"));
        r.addProperty("tid", s(o, "tid"));
        return ok("下单成功", r);
    }

    /**
     * The user is found by phone; state "0" means every state. Orders are listed newest id first
     * and paged, each joined with its shop's name and image.
     */
    private JsonObject getUserOrder(Map<String, String> p) {
        String uid = s(userByPhone(p), "id"), state = p.getOrDefault("state", "0");
        int page = page(p);
        List<JsonObject> mine = filter(orders, o -> s(o, "uid").equals(uid) && (state.equals("0") || s(o, "state").equals(state)));
        mine.sort(Comparator.comparingInt((JsonObject o) -> -Integer.parseInt(s(o, "id"))));
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : page(mine, page)) {
            JsonObject row = pick(o, "id", "tid", "shopid", "sellertype", "state", "iscomment", "price", "ordertime");
            JsonObject shop = find(shops, "id", s(o, "shopid"));
            row.addProperty("sellername", s(shop, "sellername"));
            row.addProperty("sellerimg", s(shop, "sellerimg"));
            r.add(row);
        }
        return ok("获取成功", r);
    }

    private JsonObject getOrderDetail(Map<String, String> p) {
        // Ticket orders answer with the ticket fields at the top level; goods orders answer with
        // goodsdetail, orderdetail and postprice.
        JsonObject o = order(req(p, "id"));
        if (s(o, "sellertype").equals("2")) {
            JsonObject r = pick(o, "title", "ticketcost", "count", "startdate", "starttime", "upcar", "downcar",
                    "state", "paytype", "contact", "ordertime", "ordernum");
            // For ticket orders the id sent is the ticket line's id (tid), and
            // startposition/endposition repeat upcar/downcar.
            r.addProperty("id", s(o, "tid"));
            r.addProperty("startposition", s(o, "upcar"));
            r.addProperty("endposition", s(o, "downcar"));
            return ok("获取成功", r);
        }
        JsonObject r = new JsonObject();
        // Deep copy, so the answer does not share the stored item array.
        r.add("goodsdetail", o.get("items").deepCopy());
        r.add("orderdetail", pick(o, "state", "paytype", "ordertime", "contact", "address", "ordernum"));
        r.addProperty("postprice", s(o, "postprice"));
        return ok("获取成功", r);
    }

    /** Cancels an order not yet accepted (state 1 → 4); an online-paid total goes back to the balance. */
    private JsonObject cancelOrder(Map<String, String> p) {
        // Only the owner can cancel, and only in state 1.
        JsonObject user = userByPhone(p), o = ownOrder(user, p);
        if (!s(o, "state").equals("1")) throw bad("商家已接单或订单已结束，不能取消");
        o.addProperty("state", "4");
        // For online pay, the order's price is added to the user's balance.
        if (s(o, "paytype").equals("1")) {
            user.addProperty("balance", fmt(money(s(user, "balance")).add(money(s(o, "price")))));
        }
        if (s(o, "sellertype").equals("2")) {
            JsonObject line = find(tickets, "id", s(o, "tid"));
            // A cancelled ticket order returns its tickets to the line's stock.
            line.addProperty("count", String.valueOf(Integer.parseInt(s(line, "count")) + Integer.parseInt(s(o, "count"))));
        }
        // The result is the user's balance after the cancel.
        return ok("订单已取消", s(user, "balance"));
    }

    /** Confirms receipt of an order being delivered (state 2 → 3). */
    private JsonObject ensureOrder(Map<String, String> p) {
        JsonObject o = ownOrder(userByPhone(p), p);
        // State 1 and states 3 or 4 give different messages; only state 2 can be confirmed.
        if (!s(o, "state").equals("2")) {
            throw bad(s(o, "state").equals("1") ? "商家还未接单，不能确认收货" : "订单已结束");
        }
        complete(o);
        return ok("已确认收货", null);
    }

    /**
     * Shared by ensureOrder and advanceOrder: marks the order done and counts one more sale for
     * its shop.
     */
    private void complete(JsonObject o) {
        o.addProperty("state", "3");
        JsonObject shop = find(shops, "id", s(o, "shopid"));
        shop.addProperty("sellcount", String.valueOf(Integer.parseInt(s(shop, "sellcount")) + 1));
    }

    // -- Comment --

    private JsonObject doComment(Map<String, String> p) {
        // The content is trimmed, and text of only spaces is refused.
        String content = req(p, "content").trim();
        if (content.isEmpty()) throw bad("评价不能为空");
        JsonObject user = userById(req(p, "userid")), o = order(req(p, "orderid"));
        if (!s(o, "uid").equals(s(user, "id"))) throw bad("这不是你的订单");
        // shopid is optional; when given it must match the order's shop.
        if (p.containsKey("shopid") && !p.get("shopid").equals(s(o, "shopid"))) throw bad("商家与订单不符");
        // Only a finished order (state 3) can be rated, and only once, guarded by iscomment.
        if (!s(o, "state").equals("3")) throw bad("订单完成后才能评价");
        if (s(o, "iscomment").equals("1")) throw bad("该订单已经评价过了");
        int score;
        try {
            score = Integer.parseInt(req(p, "score"));
        } catch (NumberFormatException e) {
            // A score that is not a whole number becomes -1 so the range check below refuses it.
            score = -1;
        }
        if (score < 0 || score > 5) throw bad("评分必须在0-5之间");
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("shopid", s(o, "shopid"));
        c.addProperty("orderid", s(o, "id"));
        c.addProperty("userphone", s(user, "phone"));
        c.addProperty("commenttime", now());
        c.addProperty("content", content);
        c.addProperty("score", String.valueOf(score));
        comments.add(c);
        o.addProperty("iscomment", "1");
        JsonObject shop = find(shops, "id", s(o, "shopid"));
        int n = Integer.parseInt(s(shop, "commentcount"));
        // Running average with the new score: a shop at "4.5" from 2 comments rated 3 gives (9 +
        // 3) / 3 = 4.0, stored as "4.0" after rounding half up to one decimal.
        double avg = (Double.parseDouble(s(shop, "score")) * n + score) / (n + 1);
        shop.addProperty("commentcount", String.valueOf(n + 1));
        shop.addProperty("score", BigDecimal.valueOf(avg).setScale(1, RoundingMode.HALF_UP).toPlainString());
        return ok("评价成功", null);
    }

    private JsonObject getCommentById(Map<String, String> p) {
        // The shop's comments, newest first, one page of PAGE_SIZE at a time; page is required.
        JsonObject shop = shop(req(p, "sid"));
        return ok("获取成功", pickAll(page(shopComments(s(shop, "id")), page(p)), COMMENT_FIELDS));
    }

    /** A shop's comments, newest first. */
    private List<JsonObject> shopComments(String sid) {
        List<JsonObject> r = filter(comments, c -> s(c, "shopid").equals(sid));
        // commenttime strings in yyyy-MM-dd HH:mm sort in time order; ties compare numeric ids.
        // reversed() turns the whole chain around, so the newest minute comes first and within a
        // minute the larger id comes first.
        r.sort(Comparator.comparing((JsonObject c) -> s(c, "commenttime"))
                .thenComparingInt(c -> Integer.parseInt(s(c, "id"))).reversed()); // same minute: later id first
        return r;
    }

    // ---- lookups and checks (each throws a 400 answer when the request doesn't hold) ----

    private static Refused bad(String msg) { return new Refused(400, msg); }

    /**
     * Missing or blank values give 400; the value comes back untrimmed, and callers trim where
     * they need to.
     */
    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isBlank()) throw bad("缺少参数: " + key);
        return v;
    }

    private static String phone(Map<String, String> p) {
        String phone = req(p, "phone").trim();
        // Exactly eleven ASCII digits after trimming; Java's \d without flags matches only 0-9.
        if (!phone.matches("\\d{11}")) throw bad("手机号码格式不正确，必须是11位数字");
        return phone;
    }

    private static String password(Map<String, String> p, String key) {
        String pw = req(p, key);
        // Length 6 to 15 inclusive, counted as given, spaces included.
        if (pw.length() < 6 || pw.length() > 15) throw bad("密码必须在6-15位");
        return pw;
    }

    /** pass and repass: the same, 6-15 characters. */
    private static String newPassword(Map<String, String> p) {
        // pass is length-checked first, then repass must equal it exactly.
        String pass = password(p, "pass");
        if (!pass.equals(req(p, "repass"))) throw bad("两次输入密码不一致");
        return pass;
    }

    private static int page(Map<String, String> p) {
        try {
            // A page must be a whole number of at least 1; anything else gives one 400 answer.
            int page = Integer.parseInt(req(p, "page").trim());
            if (page >= 1) return page;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw bad("页码不正确");
    }

    private static <T> List<T> page(List<T> all, int page) {
        // Page 1 covers items 0-9 and page 2 items 10-19; a page past the end gives an empty list.
        int from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static int count(String text) {
        try {
            // Counts must be whole numbers of at least 1; "0", "-2" and "x" all give 400.
            int n = Integer.parseInt(text.trim());
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw bad("数量不正确: " + text);
    }

    private static BigDecimal money(String text) {
        try {
            // Seed prices and balances also pass through here, so a bad seed value answers 400
            // like bad input.
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw bad("金额不正确: " + text);
        }
    }

    /**
     * Two decimals, half up: 12.345 gives "12.35" and 8 gives "8.00".
     */
    private static String fmt(BigDecimal money) { return money.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /**
     * Local time to the minute; shopComments depends on this format sorting in time order.
     */
    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

    private JsonObject userByPhone(Map<String, String> p) {
        // The phone format is checked before the lookup, so a malformed phone gets the format
        // message.
        JsonObject u = find(users, "phone", phone(p));
        if (u == null) throw bad("该手机号未注册");
        return u;
    }

    private JsonObject userById(String id) {
        // Lookup by id, used where the app sends a user id rather than a phone.
        JsonObject u = find(users, "id", id);
        if (u == null) throw bad("用户不存在，请重新登录");
        return u;
    }

    private JsonObject shop(String id) {
        JsonObject shop = find(shops, "id", id);
        if (shop == null) throw bad("商家不存在");
        return shop;
    }

    private JsonObject order(String id) {
        // Orders live only in memory, so ids from an earlier run are unknown.
        JsonObject o = find(orders, "id", id);
        if (o == null) throw bad("订单不存在");
        return o;
    }

    private JsonObject ownOrder(JsonObject user, Map<String, String> p) {
        // The order id comes from the parameter "id" and must belong to the given user.
        JsonObject o = order(req(p, "id"));
        if (!s(o, "uid").equals(s(user, "id"))) throw bad("这不是你的订单");
        return o;
    }

    // ---- JSON helpers: records are JsonObjects whose values are strings ----

    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> r = new ArrayList<>();
        // A missing key gives an empty but still mutable list.
        if (root.has(key)) for (JsonElement e : root.getAsJsonArray(key)) r.add(e.getAsJsonObject());
        return r;
    }

    static String s(JsonObject o, String key) {
        // A null object, a missing key or JSON null all read as "", so lookups on absent fields
        // compare against "" instead of failing.
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(List<JsonObject> l, String key, String value) {
        // Linear scan returning the first match, or null when none.
        return l.stream().filter(o -> s(o, key).equals(value)).findFirst().orElse(null);
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> keep) {
        // Always a new ArrayList, so callers can sort the result without reordering the stored
        // list.
        return l.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        // Copies the named keys as strings, "" where a key is absent.
        for (String k : keys) r.addProperty(k, s(o, k));
        return r;
    }

    private static List<JsonObject> pickAll(List<JsonObject> l, String... keys) {
        // Picks the same keys from each record, keeping list order.
        return l.stream().map(o -> pick(o, keys)).collect(Collectors.toList());
    }

    /** Ids of new records (users, addresses, orders, comments): 1001 up, never reused. */
    private String newId() { return String.valueOf(++lastId); }
}
