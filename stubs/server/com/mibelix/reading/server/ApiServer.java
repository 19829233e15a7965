// The replacement for the app's backend (http/Api.java), for tests and local runs: a small HTTP
// server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that answers the paths of Api.java with
// the {"code","msg","data"} envelope the app's models read (1 ok; 2 pending / the alternate state;
// 3 login missing or expired; 6 no permission; 0 any other failure, with msg), from the state in
// State (seeded from stubs/server/data.json). It also serves the app's web pages (/v1/web/, plain:
// a title each), its own placeholder media (/res/),
// the stored files (/files/: book zips, recordings, videos), the video upload address
// (/vod/upload) and a work's share page (/share).
//
// Tests: ApiServer server = ApiServer.start(0); System.setProperty("api.host", server.baseUrl());
// the SMS code sent to a phone: server.lastCode(phone); the state: server.state.
// By hand: java ... com.mibelix.reading.server.ApiServer [port] [data.json]
package com.mibelix.reading.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final long DAY = 24L * 3600 * 1000;
    private static final long ACCESS_TTL = 7 * DAY;
    private static final long REFRESH_TTL = 30 * DAY;
    private static final long SMS_TTL = 10 * 60 * 1000;
    private static final int BOOK_PAGE_SIZE = 6;
    private static final int WORK_PAGE_SIZE = 9;
    private static final String PARTNER_ID = "1000000001";
    /** The app's web pages (utils/Constants), under /v1/web/: name -> title. */
    private static final Map<String, String> WEB_PAGES = new HashMap<>();

    static {
        WEB_PAGES.put("ruler_user", "用户服务协议");
        WEB_PAGES.put("ruler_privacy", "隐私政策");
        WEB_PAGES.put("personal_info_list", "个人信息收集清单");
        WEB_PAGES.put("third_party_share_list", "第三方信息共享清单");
        WEB_PAGES.put("permission_list", "权限申请清单");
        WEB_PAGES.put("read_report", "阅读报告");
    }

    /** Everything the server knows; tests may read it and set Order.paid / User.vip. */
    public final State state;
    private final HttpServer http;
    private final ExecutorService executor;
    private final String root;
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String signKey = hex(16);

    private interface Handler {
        Map<String, Object> handle(Req r) throws IOException;
    }

    /** A failed request: the envelope gets this code and msg. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** A request's fields: query, form or multipart text fields, and multipart files. */
    private static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String p(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        int i(String key) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** The logged-in user of a request and the kid it acts for (null before one was created). */
    private static class Session {
        final State.User user;
        final State.Kid kid;

        Session(State.User user, State.Kid kid) {
            this.user = user;
            this.kid = kid;
        }
    }

    /** Starts a server on port (0 = any free port) with stubs/server/data.json, or the file named by "server.data". */
    public static ApiServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("server.data", "stubs/server/data.json")));
    }

    public static ApiServer start(int port, File dataFile) throws IOException {
        return new ApiServer(port, dataFile);
    }

    private ApiServer(int port, File dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            state = new State(dataFile, root + "res/");
            for (JsonObject book : state.books.values()) {
                int id = book.get("id").getAsInt();
                Map<String, byte[]> entries = new LinkedHashMap<>();
                int n = 1;
                for (JsonElement page : book.getAsJsonArray("pages")) {
                    entries.putAll(Media.pageFiles(id, n++, State.str(page.getAsJsonObject(), "text")));
                }
                state.files.put("book_" + id + ".zip", new State.Blob("application/zip", Media.bookZip(id, entries)));
            }
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        routes();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        System.out.println("API server at " + baseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for "api.host": http://127.0.0.1:PORT/v1/ */
    public String baseUrl() {
        return root + "v1/";
    }

    /** The last SMS code made for the phone (unused or not), or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            String[] code = state.smsCodes.get(phone);
            return code == null ? null : code[0];
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Set -Dapi.host=" + server.baseUrl() + " ; Ctrl-C stops.");
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            Req r = parse(ex);
            if (path.startsWith("/v1/web/") && WEB_PAGES.containsKey(path.substring(8))) {
                send(ex, 200, "text/html; charset=utf-8", bytes(webPage(WEB_PAGES.get(path.substring(8)))));
            } else if (path.startsWith("/v1/")) {
                api(ex, path.substring(4), r);
            } else if (path.startsWith("/res/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", Media.png(path.substring(5), 96, 96));
            } else if (path.startsWith("/res/") && path.endsWith(".wav")) {
                send(ex, 200, "audio/wav", Media.wav(1000));
            } else if (path.startsWith("/files/")) {
                State.Blob blob;
                synchronized (state) {
                    blob = state.files.get(path.substring(7));
                }
                if (blob == null) send(ex, 404, "text/plain", bytes("not found"));
                else send(ex, 200, blob.contentType, blob.bytes);
            } else if (path.equals("/vod/upload") && ex.getRequestMethod().equals("POST")) {
                vodUpload(ex, r);
            } else if (path.equals("/share")) {
                send(ex, 200, "text/html; charset=utf-8", bytes(sharePage(r)));
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route, Req r) throws IOException {
        Handler handler = routes.get(route);
        if (handler == null) {
            send(ex, 404, "application/json; charset=utf-8", bytes(gson.toJson(env(0, "no such path: " + route, null))));
            return;
        }
        Map<String, Object> body;
        synchronized (state) {
            try {
                body = handler.handle(r);
            } catch (Fail fail) {
                body = env(fail.code, fail.getMessage(), null);
            }
        }
        System.out.println("[api] " + route + " -> " + body.get("code") + " " + body.get("msg"));
        send(ex, 200, "application/json; charset=utf-8", bytes(gson.toJson(body)));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (boundary.find()) parseMultipart(body, boundary.group(1), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            Matcher name = PART_NAME.matcher(headers);
            Matcher filename = PART_FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) r.files.put(name.group(1), new Upload(filename.group(1), content));
                else r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> env(int code, String msg, Object data) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", code);
        env.put("msg", msg);
        if (data != null) env.put("data", data);
        return env;
    }

    private static Map<String, Object> ok(Object data) {
        return env(1, "操作成功", data);
    }

    /** A JSON object from key, value, key, value ...; null values are left out. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> obj = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return obj;
    }

    private String res(String name) {
        return root + "res/" + name;
    }

    private String fileUrl(String name) {
        return name == null ? null : root + "files/" + name;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String date(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private Session auth(Req r, boolean required) {
        if (r.p("br_uid").isEmpty() && r.p("br_access_token").isEmpty()) {
            if (required) throw new Fail(3, "请先登录");
            return null;
        }
        State.User user = state.users.get(r.i("br_uid"));
        Long expiry = user == null ? null : user.accessTokens.get(r.p("br_access_token"));
        if (expiry == null || expiry < System.currentTimeMillis()) throw new Fail(3, "登录已失效, 请重新登录");
        State.Kid kid = null;
        if (r.i("br_kid") != 0) {
            kid = state.kids.get(r.i("br_kid"));
            if (kid == null || kid.uid != user.id) throw new Fail(0, "孩子信息不存在");
        } else if (!user.kids.isEmpty()) {
            kid = user.kids.get(0);
        }
        return new Session(user, kid);
    }

    private static State.Kid kid(Session s) {
        if (s.kid == null) throw new Fail(0, "请先填写孩子信息");
        return s.kid;
    }

    private JsonObject book(int id) {
        JsonObject book = state.books.get(id);
        if (book == null) throw new Fail(0, "绘本不存在");
        return book;
    }

    private boolean canRead(JsonObject book, Session s) {
        return !State.isVipBook(book) || s != null && (s.user.vip || s.user.unlockedBooks.contains(book.get("id").getAsInt()));
    }

    private Map<String, Object> bookBean(JsonObject b) {
        int id = b.get("id").getAsInt();
        Set<Integer> vocabulary = new HashSet<>();
        for (JsonElement page : b.getAsJsonArray("pages")) {
            String text = State.str(page.getAsJsonObject(), "text");
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) vocabulary.add(codePoint);
                i += Character.charCount(codePoint);
            }
        }
        return obj("id", String.valueOf(id), "title", b.get("title"), "img", res("cover_" + id + ".png"),
                "price", b.get("price"), "isNew", b.get("isNew"), "auther", b.get("auther"), "level", b.get("level"),
                "minAge", b.get("minAge"), "maxAge", b.get("maxAge"), "expectedExpendedMinutes", b.get("expectedExpendedMinutes"),
                "vocabularyAmount", vocabulary.size(), "shortDescription", b.get("shortDescription"),
                "titleAudio", res("title_" + id + ".wav"), "audio", res("intro_" + id + ".wav"), "questions", State.questions(b));
    }

    private Map<String, Object> kidBean(State.Kid kid) {
        return kid == null ? null : obj("id", kid.id, "nickName", kid.nickName, "sex", kid.sex, "birthday", kid.birthday,
                "avatar", res("avatar_" + kid.id + ".png"));
    }

    private Map<String, Object> loginData(State.User user, String accessToken) {
        return obj("uid", user.id, "username", user.phone, "phone", user.phone, "global_roming", user.globalRoming,
                "member_expired", "", "is_vip", user.vip ? 1 : 0, "kid", kidBean(user.kids.isEmpty() ? null : user.kids.get(0)),
                "register_platform", 4, "register_type", "phone", "access_token", accessToken, "refresh_token", user.refreshToken);
    }

    private String newAccessToken(State.User user) {
        String token = hex(16);
        user.accessTokens.put(token, System.currentTimeMillis() + ACCESS_TTL);
        return token;
    }

    private Map<String, Object> bookPage(List<JsonObject> books, int page, JsonObject grade) {
        int pages = Math.max(1, (books.size() + BOOK_PAGE_SIZE - 1) / BOOK_PAGE_SIZE);
        List<Object> beans = new ArrayList<>();
        for (int i = (Math.max(page, 1) - 1) * BOOK_PAGE_SIZE; i < books.size() && beans.size() < BOOK_PAGE_SIZE; i++) {
            beans.add(bookBean(books.get(i)));
        }
        return obj("homeSlogan", grade == null ? null : grade.get("slogan"), "page", String.valueOf(Math.max(page, 1)),
                "totalPages", pages, "book", beans);
    }

    /** The status, its text and colour as the works screens show them. */
    private static Object[] status(int status) {
        return status == 1 ? new Object[]{"1", "公开", "#FF8934"} : new Object[]{"0", "未公开", "#444444"};
    }

    private int duration(State.Work work) {
        int seconds = 0;
        for (String file : work.pages.values()) {
            State.Blob blob = state.files.get(file);
            if (blob != null) seconds += Media.wavSeconds(blob.bytes);
        }
        return seconds;
    }

    private List<Object> audios(State.Work work) {
        List<Object> audios = new ArrayList<>();
        for (String file : work.pages.values()) {
            audios.add(obj("url", fileUrl(file)));
        }
        return audios;
    }

    private static int age(String birthday) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
            return Math.max(age, 0);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Whether a book's level (its type) is done by the kid, so the next one opens. */
    private boolean levelDone(State.Kid kid, JsonObject book, int type) {
        int bookId = book.get("id").getAsInt();
        switch (type) {
            case 1:
                return state.hasBehavior(kid.id, bookId, 3);
            case 2:
                return state.hasBehavior(kid.id, bookId, 5);
            case 3:
                for (JsonElement question : State.questions(book)) {
                    JsonObject q = question.getAsJsonObject();
                    int questionType = q.get("type").getAsInt();
                    if ((questionType == 1 || questionType == 2)
                            && !state.answers.containsKey(kid.id + ":" + bookId + ":" + q.get("id").getAsInt())) {
                        return false;
                    }
                }
                return true;
            case 4:
                return state.work(kid.id, bookId, 2) != null;
            default:
                return true;
        }
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // login and user
        routes.put("user/send_phone_code", this::sendPhoneCode);
        routes.put("user/sms_code_list", r -> ok(state.data.get("country_codes")));
        routes.put("user/login", this::login);
        routes.put("user/update_access_token", this::refreshToken);
        routes.put("user/user_info", r -> {
            Session s = auth(r, true);
            return ok(loginData(s.user, r.p("br_access_token")));
        });
        routes.put("user/create_sub_user", this::createKid);
        routes.put("user/edit_sub_user", this::editKid);
        routes.put("user/is_vip", r -> ok(obj("isVip", auth(r, true).user.vip ? 1 : 0)));
        routes.put("user/device_list", this::deviceList);
        routes.put("user/bind_device", this::bindDevice);
        routes.put("user/unbind_device", this::unbindDevice);
        routes.put("behavior/report", this::feedback);
        // books
        routes.put("grade/list_new", this::gradeList);
        routes.put("grade/next_grade", this::nextGrade);
        routes.put("book/list", this::bookList);
        routes.put("user/my_book_list", this::bookrack);
        routes.put("user/book_finish_list", this::finishList);
        routes.put("book/detail", r -> {
            auth(r, false);
            return ok(bookBean(book(r.i("book_id"))));
        });
        routes.put("book/book_options", this::bookOptions);
        routes.put("book/book_pages", this::bookPages);
        routes.put("book/is_book_unlock", this::isUnlock);
        routes.put("book/unlock_book", this::unlock);
        routes.put("book/vip_book_list", this::vipBooks);
        routes.put("app/android_pinyin", r -> ok(obj("pinyins", state.data.get("pinyins"))));
        // reading
        routes.put("behavior/add_behavior", this::addBehavior);
        routes.put("behavior/upload_audio", this::uploadAudio);
        routes.put("behavior/book_answer", this::bookAnswer);
        routes.put("behavior/upload_question_video", this::uploadQuestionVideo);
        routes.put("behavior/upload_video_success", this::uploadVideoSuccess);
        routes.put("evaluate/question_list", r -> {
            auth(r, false);
            return ok(obj("list", state.data.get("test_questions")));
        });
        routes.put("evaluate/get_grade", this::testGrade);
        // works
        routes.put("works/user_work_list", this::kidWorks);
        routes.put("works/works_detail", this::workDetail);
        routes.put("works/work_share", this::workShare);
        routes.put("works/user_work_del", this::deleteWork);
        routes.put("works/change_status", this::changeWorkStatus);
        routes.put("works/works_list", this::workWall);
        // ads
        routes.put("default/start", r -> ok(state.data.get("start_ad")));
        routes.put("activity/home", r -> {
            auth(r, false);
            return ok(state.data.get("home_ad"));
        });
        routes.put("activity/user_center", r -> {
            auth(r, false);
            return ok(state.data.get("user_center_ad"));
        });
        routes.put("activity/activity_position", this::activity);
        routes.put("activity/activity_behavior", this::activityBehavior);
        // billing
        routes.put("wechat/subscribe_list", this::vipList);
        routes.put("wechat/pay_list", this::payList);
        routes.put("wechat/subscribe", this::subscribe);
        routes.put("pay/wechat_pay", this::wechatPay);
        routes.put("wechat/pay_result", this::payResult);
        routes.put("pay/order_list", this::orderList);
    }

    // ------------------------------------------------------------------ login and user

    private Map<String, Object> sendPhoneCode(Req r) {
        String phone = r.p("phone");
        String roming = r.p("global_roming").isEmpty() ? "86" : r.p("global_roming");
        if (phone.isEmpty()) throw new Fail(0, "手机号不能为空");
        if (!r.p("sign").equals(Media.md5("bamboo" + phone + "reading" + r.p("global_roming") + "phone"))) {
            throw new Fail(0, "签名错误");
        }
        if (roming.equals("86") && !phone.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号");
        // No SMS is sent here. The six-digit code (100000 to 999999) is only printed and kept in
        // state.smsCodes for ten minutes, where lastCode and login read it; a real backend would
        // text it to the phone.
        String code = String.valueOf(100000 + random.nextInt(900000));
        state.smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_TTL)});
        System.out.println("SMS code for " + phone + ": " + code);
        return env(1, "发送成功", null);
    }

    private Map<String, Object> login(Req r) {
        String phone = r.p("username");
        String[] code = state.smsCodes.get(phone);
        if (r.i("type") != 1) throw new Fail(0, "不支持的登录方式");
        if (code == null || !code[0].equals(r.p("password")) || Long.parseLong(code[1]) < System.currentTimeMillis()) {
            throw new Fail(0, "验证码错误");
        }
        state.smsCodes.remove(phone);
        State.User user = state.user(phone, r.p("global_roming").isEmpty() ? "86" : r.p("global_roming"));
        String accessToken = newAccessToken(user);
        user.refreshToken = hex(16);
        user.refreshTokens.put(user.refreshToken, System.currentTimeMillis() + REFRESH_TTL);
        return ok(loginData(user, accessToken));
    }

    private Map<String, Object> refreshToken(Req r) {
        State.User user = state.users.get(r.i("uid"));
        Long expiry = user == null ? null : user.refreshTokens.get(r.p("refresh_token"));
        if (expiry == null || expiry < System.currentTimeMillis() || !user.accessTokens.containsKey(r.p("access_token"))) {
            throw new Fail(3, "登录已失效, 请重新登录");
        }
        // The app keeps using the access token it has, so the old one stays valid until it expires.
        return ok(obj("access_token", newAccessToken(user), "refresh_token", r.p("refresh_token")));
    }

    private Map<String, Object> createKid(Req r) {
        Session s = auth(r, true);
        String name = r.p("name");
        if (name.isEmpty() || name.equals("null")) throw new Fail(0, "请输入孩子的名字");
        if (r.i("sex") != 1 && r.i("sex") != 2) throw new Fail(0, "请选择性别");
        String birthday = birthday(r.p("brithday"));
        State.Kid kid = state.newKid(s.user);
        kid.nickName = name;
        kid.sex = r.i("sex");
        kid.birthday = birthday;
        return ok(obj("id", kid.id, "nickName", kid.nickName, "sex", kid.sex, "birthday", kid.birthday));
    }

    private static String birthday(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            Date date = format.parse(text);
            if (date.getTime() > System.currentTimeMillis()) throw new Fail(0, "生日不正确");
            return format.format(date);
        } catch (ParseException e) {
            throw new Fail(0, "生日不正确");
        }
    }

    private Map<String, Object> editKid(Req r) {
        State.Kid kid = kid(auth(r, true));
        if (r.params.containsKey("name")) {
            if (r.p("name").isEmpty()) throw new Fail(0, "请输入孩子的名字");
            kid.nickName = r.p("name");
        }
        if (r.params.containsKey("sex")) {
            if (r.i("sex") != 1 && r.i("sex") != 2) throw new Fail(0, "请选择性别");
            kid.sex = r.i("sex");
        }
        if (r.params.containsKey("brithday")) kid.birthday = birthday(r.p("brithday"));
        return env(1, "修改成功", kidBean(kid));
    }

    private Map<String, Object> deviceList(Req r) {
        Session s = auth(r, true);
        List<Object> list = new ArrayList<>();
        for (State.Device device : state.devices.values()) {
            if (device.uid == s.user.id) list.add(obj("id", device.id, "deviceName", device.deviceName));
        }
        return ok(list);
    }

    private Map<String, Object> bindDevice(Req r) {
        Session s = auth(r, true);
        if (r.p("device_id").isEmpty()) throw new Fail(0, "设备id不能为空");
        State.Device device = null;
        for (State.Device each : state.devices.values()) {
            if (each.uid == s.user.id && each.deviceId.equals(r.p("device_id"))) device = each;
        }
        if (device == null) {
            device = new State.Device(state.nextId(), s.user.id);
            state.devices.put(device.id, device);
        }
        device.deviceId = r.p("device_id");
        device.deviceToken = r.p("device_token");
        device.deviceModel = r.p("device_model");
        device.deviceName = r.p("device_name");
        device.deviceType = r.p("device_type");
        return env(1, "绑定成功", obj("id", device.id));
    }

    private Map<String, Object> unbindDevice(Req r) {
        Session s = auth(r, true);
        State.Device device = state.devices.get(r.i("id"));
        if (device == null || device.uid != s.user.id) throw new Fail(0, "设备不存在");
        state.devices.remove(device.id);
        return env(1, "", null);
    }

    private Map<String, Object> feedback(Req r) {
        Session s = auth(r, true);
        if (r.p("msg").isEmpty()) throw new Fail(0, "反馈内容不能为空");
        state.feedbacks.add(new State.Feedback(s.user.id, s.kid == null ? 0 : s.kid.id, r.p("msg")));
        return env(1, "提交成功", null);
    }

    // ------------------------------------------------------------------ books

    private Map<String, Object> gradeList(Req r) {
        Session s = auth(r, false);
        List<Object> list = new ArrayList<>();
        for (JsonElement element : state.array("grades")) {
            JsonObject grade = element.getAsJsonObject();
            boolean open = !(grade.has("vip") && grade.get("vip").getAsBoolean()) || s != null && s.user.vip;
            // The grade screen takes state 3 as "cannot be chosen".
            list.add(obj("level", grade.get("level"), "img_desc", grade.get("img_desc"), "state", open ? 1 : 3,
                    "unable_msg", open ? null : grade.get("unable_msg")));
        }
        return ok(list);
    }

    private Map<String, Object> nextGrade(Req r) {
        auth(r, false);
        JsonObject current = state.grade(r.i("grade"));
        JsonObject next = null;
        for (JsonElement element : state.array("grades")) {
            int level = element.getAsJsonObject().get("level").getAsInt();
            if (level > r.i("grade") && (next == null || level < next.get("level").getAsInt())) next = element.getAsJsonObject();
        }
        if (next == null) return ok(obj("has_next_grade", 0, "img_desc", state.data.get("grade_end_img")));
        return ok(obj("has_next_grade", 1, "img", current == null ? next.get("img_desc") : current.get("next_img"),
                "next_grade_level", next.get("level")));
    }

    private Map<String, Object> bookList(Req r) {
        auth(r, false);
        JsonObject grade = state.grade(r.i("br_level"));
        if (grade == null) grade = state.array("grades").get(0).getAsJsonObject();
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : state.books.values()) {
            if (book.get("level").getAsInt() == grade.get("level").getAsInt()) books.add(book);
        }
        return ok(bookPage(books, r.i("page"), grade));
    }

    /** The books the kid has opened, the last one first. */
    private Map<String, Object> bookrack(Req r) {
        State.Kid kid = auth(r, true).kid;
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        List<State.Behavior> behaviors = new ArrayList<>(state.behaviors.values());
        Collections.reverse(behaviors);
        for (State.Behavior behavior : behaviors) {
            if (kid != null && behavior.kid == kid.id && state.books.containsKey(behavior.bookId)) ids.add(behavior.bookId);
        }
        List<JsonObject> books = new ArrayList<>();
        for (int id : ids) {
            books.add(state.books.get(id));
        }
        return ok(bookPage(books, r.i("page"), null));
    }

    private Map<String, Object> finishList(Req r) {
        State.Kid kid = auth(r, true).kid;
        Set<String> listen = new LinkedHashSet<>();
        Set<String> read = new LinkedHashSet<>();
        for (State.Behavior behavior : state.behaviors.values()) {
            if (kid == null || behavior.kid != kid.id) continue;
            if (behavior.type == 3) listen.add(String.valueOf(behavior.bookId));
            if (behavior.type == 5) read.add(String.valueOf(behavior.bookId));
        }
        return ok(obj("listen", listen, "read", read));
    }

    private Map<String, Object> bookOptions(Req r) {
        Session s = auth(r, false);
        JsonObject book = book(r.i("book_id"));
        int bookId = book.get("id").getAsInt();
        Map<Integer, String> titles = new HashMap<>();
        for (JsonElement option : state.array("book_options")) {
            titles.put(option.getAsJsonObject().get("type").getAsInt(), State.str(option.getAsJsonObject(), "title"));
        }
        State.Kid kid = s == null ? null : s.kid;
        List<Object> list = new ArrayList<>();
        int previous = 0;
        for (JsonElement element : book.getAsJsonArray("options")) {
            int type = element.getAsInt();
            boolean open = previous == 0 || kid != null && (levelDone(kid, book, previous)
                    || type == 5 && (state.work(kid.id, bookId, 1) != null || state.work(kid.id, bookId, 2) != null));
            list.add(obj("type", type, "isOpen", open, "title", titles.get(type)));
            previous = type;
        }
        int works = 0;
        for (State.Work work : state.works.values()) {
            if (work.bookId == bookId && work.status == 1) works++;
        }
        return ok(obj("book", bookBean(book), "count_works", works, "list", list));
    }

    private Map<String, Object> bookPages(Req r) {
        Session s = auth(r, false);
        JsonObject book = book(r.i("book_id"));
        int id = book.get("id").getAsInt();
        if (!canRead(book, s)) return env(6, "无操作权限", null);
        List<Object> pages = new ArrayList<>();
        int n = 1;
        for (JsonElement element : book.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject();
            String prefix = "book/" + id + "/page" + n++;
            pages.add(obj("img", prefix + ".png", "audio", prefix + ".wav", "explain", prefix + "_explain.wav",
                    "lrc", prefix + ".lrc", "text", page.get("text"), "pinyin", page.get("pinyin")));
        }
        return ok(obj("id", id, "level", book.get("level"), "zipFile", fileUrl("book_" + id + ".zip"), "pages", pages));
    }

    private int unlocksLeft(State.User user) {
        return Math.max(0, state.data.get("share_unlock_count").getAsInt() - (user == null ? 0 : user.unlockedBooks.size()));
    }

    /** 1: the book can be unlocked by sharing; 2: it can be read; 6: it cannot, no unlocks are left. */
    private Map<String, Object> isUnlock(Req r) {
        Session s = auth(r, false);
        JsonObject book = book(r.i("book_id"));
        State.User user = s == null ? null : s.user;
        Map<String, Object> data = obj("count_left", unlocksLeft(user), "share_info", obj("type", 2,
                "bigImg", res("share_" + book.get("id").getAsInt() + ".png"), "title", "我在读《" + State.str(book, "title") + "》",
                "desc", "分享给好友, 免费解锁这本绘本"));
        if (canRead(book, s)) return env(2, "可以阅读", data);
        if (unlocksLeft(user) == 0) return env(6, "分享解锁次数已用完", data);
        return env(1, "分享可解锁", data);
    }

    private Map<String, Object> unlock(Req r) {
        Session s = auth(r, true);
        JsonObject book = book(r.i("book_id"));
        if (canRead(book, s)) throw new Fail(0, "这本绘本已经可以阅读");
        if (unlocksLeft(s.user) == 0) return env(6, "分享解锁次数已用完", null);
        s.user.unlockedBooks.add(book.get("id").getAsInt());
        return env(1, "解锁成功", null);
    }

    /** The VIP books, grouped by level: A1 holds level 1 ... A11 level 11. */
    private Map<String, Object> vipBooks(Req r) {
        auth(r, false);
        Map<String, Object> data = new LinkedHashMap<>();
        for (JsonObject book : state.books.values()) {
            int level = book.get("level").getAsInt();
            if (!State.isVipBook(book) || level < 1 || level > 11) continue;
            @SuppressWarnings("unchecked")
            List<Object> group = (List<Object>) data.get("A" + level);
            if (group == null) {
                group = new ArrayList<>();
                data.put("A" + level, group);
            }
            int id = book.get("id").getAsInt();
            group.add(obj("id", id, "img_new", res("cover_" + id + ".png"), "title", book.get("title"), "level", level,
                    "page_count", book.getAsJsonArray("pages").size()));
        }
        return ok(data);
    }

    // ------------------------------------------------------------------ reading

    private Map<String, Object> addBehavior(Req r) {
        Session s = auth(r, true);
        int type = r.i("type");
        if (type < 1 || type > 6) throw new Fail(0, "行为类型不正确");
        State.Behavior behavior = new State.Behavior(state.nextId(), s.user.id, s.kid == null ? 0 : s.kid.id);
        if (type != 1) {
            kid(s);
            JsonObject book = book(r.i("book_id"));
            behavior.bookId = book.get("id").getAsInt();
            if (r.params.containsKey("page")) {
                if (r.i("page") < 0 || r.i("page") >= book.getAsJsonArray("pages").size()) throw new Fail(0, "页码不正确");
                behavior.page = r.i("page");
            }
        }
        behavior.type = type;
        behavior.score = r.params.get("score");
        behavior.pronAccuracy = r.params.get("pron_accuracy");
        behavior.pronFluency = r.params.get("pron_fluency");
        behavior.pronCompletion = r.params.get("pron_completion");
        behavior.beginTime = r.params.get("begin_time");
        behavior.endTime = r.params.get("end_time");
        state.behaviors.put(behavior.id, behavior);
        return ok(obj("id", behavior.id));
    }

    /** A follow-read recording of a page (behaviour type 4): it goes into the kid's recording of the book. */
    private Map<String, Object> uploadAudio(Req r) {
        Session s = auth(r, true);
        State.Behavior behavior = state.behaviors.get(r.i("behavior_id"));
        if (behavior == null || behavior.uid != s.user.id || behavior.type != 4 || behavior.page < 0) {
            throw new Fail(0, "阅读记录不存在");
        }
        Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) throw new Fail(0, "请上传音频文件");
        boolean wav = Media.isWav(file.bytes);
        String name = "audio_" + behavior.id + "_" + hex(4) + (wav ? ".wav" : file.filename.replaceAll("^.*?(\\.\\w+)?$", "$1"));
        state.files.put(name, new State.Blob(wav ? "audio/wav" : "audio/mpeg", file.bytes));
        State.Work work = state.work(behavior.kid, behavior.bookId, 1);
        if (work == null) {
            work = new State.Work(state.nextId(), behavior.uid, behavior.kid, behavior.bookId, 1);
            state.works.put(work.id, work);
        }
        String old = work.pages.put(behavior.page, name);
        if (old != null) state.files.remove(old);
        work.time = System.currentTimeMillis();
        return env(1, "上传成功", null);
    }

    private Map<String, Object> bookAnswer(Req r) {
        State.Kid kid = kid(auth(r, true));
        JsonObject book = book(r.i("book_id"));
        JsonObject question = null;
        for (JsonElement element : State.questions(book)) {
            if (element.getAsJsonObject().get("id").getAsInt() == r.i("question_id")) question = element.getAsJsonObject();
        }
        if (question == null || question.get("type").getAsInt() != r.i("type")) throw new Fail(0, "题目不存在");
        state.answers.put(kid.id + ":" + book.get("id").getAsInt() + ":" + r.i("question_id"), Math.max(0, r.i("wrong_times")));
        return ok(null);
    }

    private Map<String, Object> uploadQuestionVideo(Req r) {
        Session s = auth(r, true);
        State.Kid kid = kid(s);
        JsonObject book = state.bookOfQuestion(r.i("question_id"));
        if (book == null) throw new Fail(0, "题目不存在");
        if (!r.p("video_type").equalsIgnoreCase("mp4")) throw new Fail(0, "视频格式不支持");
        long size;
        try {
            size = Long.parseLong(r.p("file_size"));
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (size <= 0) throw new Fail(0, "视频文件为空");
        State.VideoUpload upload = new State.VideoUpload(hex(16), hex(24), s.user.id, kid.id, r.i("question_id"),
                book.get("id").getAsInt(), size);
        state.videoUploads.put(upload.videoId, upload);
        return ok(obj("uploadAuth", upload.auth, "uploadAddress", root + "vod/upload?videoId=" + upload.videoId,
                "videoId", upload.videoId));
    }

    /** The upload address given by upload_question_video: multipart "auth" then "file". */
    private void vodUpload(HttpExchange ex, Req r) throws IOException {
        int status;
        String message;
        synchronized (state) {
            State.VideoUpload upload = state.videoUploads.get(r.p("videoId"));
            Upload file = r.files.get("file");
            if (upload == null) {
                status = 404;
                message = "no such video";
            } else if (!upload.auth.equals(r.p("auth"))) {
                status = 403;
                message = "bad auth";
            } else if (file == null || file.bytes.length == 0) {
                status = 400;
                message = "no file";
            } else {
                upload.file = "video_" + upload.videoId + ".mp4";
                state.files.put(upload.file, new State.Blob("video/mp4", file.bytes));
                status = 200;
                message = "ok";
            }
        }
        System.out.println("[vod] upload " + r.p("videoId") + " -> " + status);
        send(ex, status, "application/json", bytes(gson.toJson(obj("VideoId", r.p("videoId"), "Message", message))));
    }

    private Map<String, Object> uploadVideoSuccess(Req r) {
        Session s = auth(r, true);
        State.VideoUpload upload = state.videoUploads.get(r.p("video_id"));
        if (upload == null || upload.uid != s.user.id || upload.questionId != r.i("question_id")) {
            throw new Fail(0, "视频不存在");
        }
        if (upload.file == null) throw new Fail(0, "视频还没有上传完成");
        State.Work work = state.work(upload.kid, upload.bookId, 2);
        if (work == null) {
            work = new State.Work(state.nextId(), upload.uid, upload.kid, upload.bookId, 2);
            state.works.put(work.id, work);
        } else if (!upload.file.equals(work.video)) {
            state.files.remove(work.video);
        }
        work.video = upload.file;
        work.questionId = upload.questionId;
        work.time = System.currentTimeMillis();
        state.videoUploads.remove(upload.videoId);
        return env(1, "上传成功", null);
    }

    /** The level for a welcome test score: each question is worth 2, the share right picks the grade. */
    private Map<String, Object> testGrade(Req r) {
        Session s = auth(r, false);
        List<Integer> levels = new ArrayList<>();
        for (JsonElement grade : state.array("grades")) {
            levels.add(grade.getAsJsonObject().get("level").getAsInt());
        }
        Collections.sort(levels);
        int max = 2 * state.array("test_questions").size();
        int score = Math.max(0, Math.min(r.i("score"), max));
        int grade = levels.get(Math.min(levels.size() - 1, max == 0 ? 0 : score * levels.size() / max));
        if (s != null && s.kid != null) s.kid.grade = grade;
        return ok(obj("grade", grade));
    }

    // ------------------------------------------------------------------ works

    private State.Work ownWork(Session s, int id) {
        State.Work work = state.works.get(id);
        if (work == null || work.uid != s.user.id) throw new Fail(0, "作品不存在");
        return work;
    }

    private Map<String, Object> kidWorks(Req r) {
        State.Kid kid = auth(r, true).kid;
        int type = r.i("type");
        int status = r.params.containsKey("status") ? r.i("status") : -1;
        List<State.Work> works = new ArrayList<>();
        for (State.Work work : state.works.values()) {
            if (kid != null && work.kid == kid.id && (type == 0 || work.type == type) && (status == -1 || work.status == status)) works.add(work);
        }
        Collections.reverse(works);
        List<Object> page = new ArrayList<>();
        for (int i = (Math.max(r.i("page"), 1) - 1) * WORK_PAGE_SIZE; i < works.size() && page.size() < WORK_PAGE_SIZE; i++) {
            State.Work work = works.get(i);
            JsonObject book = state.books.get(work.bookId);
            Object[] shown = status(work.status);
            page.add(obj("id", String.valueOf(work.id), "book_id", String.valueOf(work.bookId), "type", String.valueOf(work.type),
                    "status", shown[0], "status_text", shown[1], "status_color", shown[2],
                    "img", res("cover_" + work.bookId + ".png"), "cover_url", res("video_cover_" + work.id + ".png"),
                    "zan_count", "0", "title", book.get("title"), "text", work.type == 1 ? "录音 " + work.pages.size() + " 页" : "视频表达",
                    "level", book.get("level"), "time", date(work.time, "yyyy-MM-dd HH:mm")));
        }
        return ok(obj("works", page));
    }

    private Map<String, Object> workDetail(Req r) {
        State.Kid kid = auth(r, true).kid;
        int bookId = book(r.i("book_id")).get("id").getAsInt();
        State.Work audio = kid == null ? null : state.work(kid.id, bookId, 1);
        State.Work video = kid == null ? null : state.work(kid.id, bookId, 2);
        return ok(obj("audio", audio == null ? null : obj("id", audio.id, "status", audio.status, "duration", duration(audio),
                        "kid", obj("nick_name", kid.nickName, "avatar_url", res("avatar_" + kid.id + ".png"), "sex", kid.sex),
                        "audios", audios(audio)),
                "video", video == null ? null : obj("id", video.id, "status", video.status,
                        "video", obj("url", fileUrl(video.video), "cover_url", res("video_cover_" + video.id + ".png")))));
    }

    private Map<String, Object> workShare(Req r) {
        State.Kid kid = kid(auth(r, true));
        JsonObject book = book(r.i("book_id"));
        int bookId = book.get("id").getAsInt();
        if (state.work(kid.id, bookId, 1) == null && state.work(kid.id, bookId, 2) == null) throw new Fail(0, "还没有作品");
        return ok(obj("type", 1, "img", res("cover_" + bookId + ".png"), "title", kid.nickName + "读《" + State.str(book, "title") + "》",
                "desc", "快来听听我的作品吧", "link", root + "share?kid=" + kid.id + "&book=" + bookId));
    }

    /** One of the app's web pages (utils/Constants), plain: its title. */
    private static String webPage(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1></body></html>";
    }

    private String sharePage(Req r) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>作品</title></head><body>");
        synchronized (state) {
            State.Kid kid = state.kids.get(r.i("kid"));
            JsonObject book = state.books.get(r.i("book"));
            if (kid != null && book != null) {
                html.append("<h1>").append(kid.nickName).append("读《").append(State.str(book, "title")).append("》</h1>");
                State.Work audio = state.work(kid.id, r.i("book"), 1);
                State.Work video = state.work(kid.id, r.i("book"), 2);
                if (audio != null) {
                    for (String file : audio.pages.values()) {
                        html.append("<p><audio controls src=\"").append(fileUrl(file)).append("\"></audio></p>");
                    }
                }
                if (video != null) html.append("<p><video controls src=\"").append(fileUrl(video.video)).append("\"></video></p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private Map<String, Object> deleteWork(Req r) {
        State.Work work = ownWork(auth(r, true), r.i("id"));
        state.works.remove(work.id);
        for (String file : work.pages.values()) {
            state.files.remove(file);
        }
        if (work.video != null) state.files.remove(work.video);
        return env(1, "删除成功", null);
    }

    /** state 1 makes the work public (no one reviews works here), 0 takes it back. */
    private Map<String, Object> changeWorkStatus(Req r) {
        State.Work work = ownWork(auth(r, true), r.i("work_id"));
        if (r.i("state") != 0 && r.i("state") != 1) throw new Fail(0, "状态不正确");
        work.status = r.i("state");
        return ok(null);
    }

    /** The public works of a book (or of all books), type 1 recordings, 2 videos. */
    private Map<String, Object> workWall(Req r) {
        auth(r, false);
        int type = r.i("type") == 2 ? 2 : 1;
        List<Object> list = new ArrayList<>();
        for (State.Work work : state.works.values()) {
            if (work.status != 1 || work.type != type || !r.p("book_id").isEmpty() && work.bookId != r.i("book_id")) continue;
            State.Kid kid = state.kids.get(work.kid);
            list.add(obj("kid", obj("nick_name", kid.nickName, "avatar_url", res("avatar_" + kid.id + ".png"), "sex", kid.sex,
                            "age", age(kid.birthday)),
                    "duration", type == 1 ? duration(work) : null, "audios", type == 1 ? audios(work) : null,
                    "video", type == 2 ? obj("url", fileUrl(work.video), "cover_url", res("video_cover_" + work.id + ".png")) : null));
        }
        Collections.reverse(list);
        return ok(list);
    }

    // ------------------------------------------------------------------ ads

    /** The popup of a position; state "1" (show) until the user clicked or closed it. */
    private Map<String, Object> activity(Req r) {
        Session s = auth(r, false);
        for (JsonElement element : state.array("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (activity.get("position").getAsInt() != r.i("position")) continue;
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : activity.entrySet()) {
                if (!entry.getKey().equals("position")) data.put(entry.getKey(), entry.getValue());
            }
            data.put("state", s != null && s.user.seenActivities.contains(State.str(activity, "id")) ? "0" : "1");
            return ok(data);
        }
        return ok(obj("state", "0"));
    }

    private Map<String, Object> activityBehavior(Req r) {
        Session s = auth(r, false);
        boolean known = false;
        for (JsonElement activity : state.array("activities")) {
            known |= State.str(activity.getAsJsonObject(), "id").equals(r.p("activity_id"));
        }
        if (!known) throw new Fail(0, "活动不存在");
        if (r.i("action") != 0 && r.i("action") != 1) throw new Fail(0, "行为不正确");
        if (s != null) s.user.seenActivities.add(r.p("activity_id"));
        return ok(null);
    }

    // ------------------------------------------------------------------ billing

    /** The recurring plans; code 2 when the user already has a paid one. */
    private Map<String, Object> vipList(Req r) {
        Session s = auth(r, false);
        List<Object> list = new ArrayList<>();
        for (JsonElement element : state.array("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("pay_type").getAsInt() == 1) list.add(obj("id", product.get("id"), "img", product.get("img")));
        }
        if (s != null && state.hasSubscription(s.user)) return env(2, "已经存在连续包月订单", list);
        return ok(list);
    }

    private Map<String, Object> payList(Req r) {
        Session s = auth(r, false);
        String imgKey = r.i("is_pad") == 1 ? "img_pad" : "img";
        Map<String, Object> activity = null;
        List<Object> pays = new ArrayList<>();
        for (JsonElement element : state.array("products")) {
            JsonObject product = element.getAsJsonObject();
            JsonElement img = product.has(imgKey) ? product.get(imgKey) : product.get("img");
            pays.add(obj("img", img, "pay_type", product.get("pay_type"), "id", product.get("id")));
            if (activity == null && product.has("activity") && product.get("activity").getAsBoolean()) {
                activity = obj("img", img, "sound", product.get("sound"), "pay_type", product.get("pay_type"), "id", product.get("id"));
            }
        }
        Map<String, Object> data = obj("vip_desc", state.data.get("vip_desc"), "activity_pay", activity, "pays", pays);
        if (s != null && state.hasSubscription(s.user)) return env(2, "已经存在连续包月订单", data);
        return ok(data);
    }

    private State.Order newOrder(Session s, int productId, int payType, String payChannel) {
        JsonObject product = state.product(productId);
        if (product == null) throw new Fail(0, "商品不存在");
        if (product.get("pay_type").getAsInt() != payType) throw new Fail(0, "商品不支持这种支付方式");
        State.Order order = new State.Order(state.nextId(), s.user.id, s.kid == null ? 0 : s.kid.id, productId, payType,
                payChannel);
        state.orders.put(order.id, order);
        return order;
    }

    private Map<String, Object> subscribe(Req r) {
        Session s = auth(r, true);
        if (state.hasSubscription(s.user)) throw new Fail(0, "已经存在连续包月订单");
        State.Order order = newOrder(s, r.i("id"), 1, r.p("pay_channel"));
        return ok(obj("orderId", String.valueOf(order.id), "preEntrustwebId", "pe" + hex(12)));
    }

    /** A one-off order, with the fields WeChat's PayReq takes, signed with this server's key. */
    private Map<String, Object> wechatPay(Req r) {
        Session s = auth(r, true);
        State.Order order = newOrder(s, r.i("product_id"), 2, r.p("pay_channel"));
        // prepayid is random hex rather than an id returned by WeChat's order API, so the WeChat
        // app cannot complete a payment with these fields; the sign uses signKey, a random key
        // made when this server starts.
        Map<String, Object> data = obj("noncestr", hex(8), "package", "Sign=WXPay", "partnerid", PARTNER_ID,
                "prepayid", "wx" + hex(14), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        data.put("sign", Media.md5(signed.append("key=").append(signKey).toString()).toUpperCase());
        data.put("order_id", order.id);
        return ok(data);
    }

    private Map<String, Object> payResult(Req r) {
        Session s = auth(r, true);
        State.Order order = state.orders.get(r.i("order_id"));
        if (order == null || order.uid != s.user.id) throw new Fail(0, "订单不存在");
        // None of these handlers sets order.paid, so an order stays at code 2 (pending) until a
        // test sets it through state. A real backend learns of the payment from WeChat.
        return order.paid ? env(1, "支付成功", null) : env(2, "待支付", null);
    }

    private Map<String, Object> orderList(Req r) {
        Session s = auth(r, true);
        List<Object> list = new ArrayList<>();
        for (State.Order order : state.orders.values()) {
            if (order.uid != s.user.id) continue;
            JsonObject product = state.product(order.productId);
            int days = product.get("vip_days").getAsInt();
            long paidAt = order.paidAt == 0 ? order.created : order.paidAt;
            int left = (int) Math.max(0, days - (System.currentTimeMillis() - paidAt) / DAY);
            String prefix = date(order.created, "yyyyMMdd");
            list.add(0, obj("id", String.valueOf(order.id), "order_num", prefix + order.id, "order_num_prefix", prefix,
                    "order_num_short", String.valueOf(order.id), "gmt_paid", order.paid ? date(paidAt, "yyyy-MM-dd HH:mm:ss") : "",
                    "pay_type", String.valueOf(order.payType), "status", order.paid ? "1" : "0",
                    "amount", State.str(product, "amount"), "amount_old", State.str(product, "amount_old"),
                    "expires_date", order.paid ? date(paidAt + days * DAY, "yyyy-MM-dd") : "",
                    "vip_days", String.valueOf(days), "vip_days_left", order.paid ? String.valueOf(left) : "",
                    "vip_left_day", order.paid ? "剩余" + left + "天" : "", "product_id", String.valueOf(order.productId),
                    "add_date", date(order.created, "yyyy-MM-dd HH:mm:ss"), "state_desc", order.paid ? "已支付" : "待支付",
                    "img", State.str(product, "img"), "title", State.str(product, "title")));
        }
        return ok(list);
    }
}
