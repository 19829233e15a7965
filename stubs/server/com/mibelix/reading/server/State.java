// Part of the replacement for the app's backend (http/Api.java), for tests and local runs: the
// server's whole state, in memory. The seed (grades, books, questions, ads, products, ...) is read
// from data.json; users, kids, tokens, devices, behaviours, answers, works, uploads and orders are
// made by the requests. Nothing here marks an order paid or a user VIP: Order.paid and User.vip
// are plain fields that only code outside the server can set.
package com.mibelix.reading.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class State {

    public static class User {
        public final int id;
        public final String phone;
        public final String globalRoming;
        public final long created = System.currentTimeMillis();
        /** Set by nothing in the server. */
        public volatile boolean vip;
        public final List<Kid> kids = new ArrayList<>();
        /** token -> expiry (ms) */
        public final Map<String, Long> accessTokens = new HashMap<>();
        public final Map<String, Long> refreshTokens = new HashMap<>();
        public String refreshToken = "";
        /** Books unlocked by sharing. */
        public final Set<Integer> unlockedBooks = new HashSet<>();
        /** Activities the user closed or clicked. */
        public final Set<String> seenActivities = new HashSet<>();

        User(int id, String phone, String globalRoming) {
            this.id = id;
            this.phone = phone;
            this.globalRoming = globalRoming;
        }
    }

    public static class Kid {
        public final int id;
        public final int uid;
        public String nickName;
        public int sex;
        public String birthday;
        /** The level the welcome test gave, 0 before it. */
        public int grade;

        Kid(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    public static class Device {
        public final int id;
        public final int uid;
        public String deviceId;
        public String deviceToken;
        public String deviceModel;
        public String deviceName;
        public String deviceType;

        Device(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    /** One add_behavior report. */
    public static class Behavior {
        public final int id;
        public final int uid;
        public final int kid;
        public int bookId;
        public int type;
        public int page = -1;
        public String score;
        public String pronAccuracy;
        public String pronFluency;
        public String pronCompletion;
        public String beginTime;
        public String endTime;
        public final long created = System.currentTimeMillis();

        Behavior(int id, int uid, int kid) {
            this.id = id;
            this.uid = uid;
            this.kid = kid;
        }
    }

    /** A kid's recording (type 1, one file per page) or video (type 2) of a book. */
    public static class Work {
        public final int id;
        public final int uid;
        public final int kid;
        public final int bookId;
        public final int type;
        /** 0 not public, 1 public. */
        public int status;
        public long time = System.currentTimeMillis();
        /** page -> stored file name (recordings) */
        public final TreeMap<Integer, String> pages = new TreeMap<>();
        /** stored file name (video) */
        public String video;
        public int questionId;

        Work(int id, int uid, int kid, int bookId, int type) {
            this.id = id;
            this.uid = uid;
            this.kid = kid;
            this.bookId = bookId;
            this.type = type;
        }
    }

    /** A video upload handed out by upload_question_video. */
    public static class VideoUpload {
        public final String videoId;
        public final String auth;
        public final int uid;
        public final int kid;
        public final int questionId;
        public final int bookId;
        public final long fileSize;
        /** The stored file, once the upload arrived. */
        public String file;

        VideoUpload(String videoId, String auth, int uid, int kid, int questionId, int bookId, long fileSize) {
            this.videoId = videoId;
            this.auth = auth;
            this.uid = uid;
            this.kid = kid;
            this.questionId = questionId;
            this.bookId = bookId;
            this.fileSize = fileSize;
        }
    }

    public static class Order {
        public final int id;
        public final int uid;
        public final int kid;
        public final int productId;
        public final int payType;
        public final String payChannel;
        public final long created = System.currentTimeMillis();
        /** Set by nothing in the server. */
        public volatile boolean paid;
        /** When it was paid (ms); 0 counts from its creation. */
        public volatile long paidAt;

        Order(int id, int uid, int kid, int productId, int payType, String payChannel) {
            this.id = id;
            this.uid = uid;
            this.kid = kid;
            this.productId = productId;
            this.payType = payType;
            this.payChannel = payChannel;
        }
    }

    public static class Feedback {
        public final int uid;
        public final int kid;
        public final String msg;
        public final long time = System.currentTimeMillis();

        Feedback(int uid, int kid, String msg) {
            this.uid = uid;
            this.kid = kid;
            this.msg = msg;
        }
    }

    public static class Blob {
        public final String contentType;
        public final byte[] bytes;

        Blob(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** data.json, with {res} replaced. */
    public final JsonObject data;
    public final Map<Integer, JsonObject> books = new LinkedHashMap<>();

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Kid> kids = new LinkedHashMap<>();
    public final Map<Integer, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, Behavior> behaviors = new LinkedHashMap<>();
    /** kid:book:question -> wrong_times */
    public final Map<String, Integer> answers = new LinkedHashMap<>();
    public final Map<Integer, Work> works = new LinkedHashMap<>();
    public final Map<String, VideoUpload> videoUploads = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Everything served under /files/: book zips, recordings, videos. */
    public final Map<String, Blob> files = new HashMap<>();
    /** phone -> {code, expiry} */
    public final Map<String, String[]> smsCodes = new HashMap<>();

    private int nextId = 1;

    State(File dataFile, String resBase) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{res}", resBase)).getAsJsonObject();
        for (JsonElement book : data.getAsJsonArray("books")) {
            books.put(book.getAsJsonObject().get("id").getAsInt(), book.getAsJsonObject());
        }
    }

    int nextId() {
        return nextId++;
    }

    User user(String phone, String globalRoming) {
        for (User user : users.values()) {
            if (user.phone.equals(phone) && user.globalRoming.equals(globalRoming)) return user;
        }
        User user = new User(1000 + nextId(), phone, globalRoming);
        users.put(user.id, user);
        return user;
    }

    Kid newKid(User user) {
        Kid kid = new Kid(nextId(), user.id);
        kids.put(kid.id, kid);
        user.kids.add(kid);
        return kid;
    }

    JsonArray array(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    JsonObject grade(int level) {
        for (JsonElement grade : array("grades")) {
            if (grade.getAsJsonObject().get("level").getAsInt() == level) return grade.getAsJsonObject();
        }
        return null;
    }

    JsonObject product(int id) {
        for (JsonElement product : array("products")) {
            if (product.getAsJsonObject().get("id").getAsInt() == id) return product.getAsJsonObject();
        }
        return null;
    }

    /** The book whose questions hold this id, or null. */
    JsonObject bookOfQuestion(int questionId) {
        for (JsonObject book : books.values()) {
            for (JsonElement question : questions(book)) {
                if (question.getAsJsonObject().get("id").getAsInt() == questionId) return book;
            }
        }
        return null;
    }

    static JsonArray questions(JsonObject book) {
        return book.has("questions") ? book.getAsJsonArray("questions") : new JsonArray();
    }

    static boolean isVipBook(JsonObject book) {
        return book.get("price").getAsDouble() > 0;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Whether the kid has a behaviour of this type for the book. */
    boolean hasBehavior(int kid, int bookId, int type) {
        for (Behavior behavior : behaviors.values()) {
            if (behavior.kid == kid && behavior.bookId == bookId && behavior.type == type) return true;
        }
        return false;
    }

    Work work(int kid, int bookId, int type) {
        for (Work work : works.values()) {
            if (work.kid == kid && work.bookId == bookId && work.type == type) return work;
        }
        return null;
    }

    /** A paid recurring (pay_type 1) order of the user. */
    boolean hasSubscription(User user) {
        for (Order order : orders.values()) {
            if (order.uid == user.id && order.payType == 1 && order.paid) return true;
        }
        return false;
    }
}
