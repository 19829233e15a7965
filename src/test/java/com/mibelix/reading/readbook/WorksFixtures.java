/*
 * Test helpers that create server state over HTTP. They read a book's details and pack them as the
 * bundle a reading screen is opened with, record pages, upload a question video in three steps,
 * and publish a kid's works. Every API call goes through post, which puts the signed-in kid's
 * session fields ahead of the request's own fields. Most answers then go through json, which turns
 * any code other than 1 into an exception carrying the raw body. Order matters: a recording needs
 * its behavior id, and publish finds works only after they exist.
 */
package com.mibelix.reading.readbook;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.BookLevelModel;
import com.mibelix.reading.model.LoginModel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * For the works tests, through the server's own paths: a book's extras as the level map hands them on
 * (BOOKINFO from book/book_options), and a kid's works made the way the reading screens make them
 * (a page recording: add_behavior type 4 then upload_audio; a video: upload_question_video, the upload,
 * upload_video_success).
 */
final class WorksFixtures {

    /**
     * A single shared client serves every call, since OkHttp clients are meant to be reused for
     * their connection pool.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private WorksFixtures() {
    }

    static Bundle extras(LoginModel login, int bookId, int levelType) throws IOException {
        // The book_options answer is parsed straight into the app's model, without the code check
        // that json applies.
        BookBean book = new Gson().fromJson(post(login, "book/book_options", new FormBody.Builder()
                .add("book_id", String.valueOf(bookId)).build()), BookLevelModel.class).getData().getBook();
        Bundle bundle = new Bundle();
        bundle.putString("book_id", String.valueOf(bookId));
        bundle.putSerializable("BOOKINFO", book);
        bundle.putInt("LEVEL_TYPE", levelType);
        // Levels 1 to 5 are always offered, whatever levelType is passed.
        bundle.putIntegerArrayList("LEVEL_TYPE_LIST", new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5)));
        return bundle;
    }

    /** A one-second recording of each page from 0 to pages - 1; the kid's audio work of the book. */
    static void recording(LoginModel login, int bookId, int pages) throws IOException {
        for (int page = 0; page < pages; page++) {
            // Each page first gets a type-4 behavior record. The record's returned data.id then
            // ties the uploaded audio to that page.
            JsonObject behavior = json(post(login, "behavior/add_behavior", new FormBody.Builder().add("type", "4")
                    .add("book_id", String.valueOf(bookId)).add("page", String.valueOf(page)).add("score", "0").build()));
            post(login, "behavior/upload_audio", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("behavior_id", behavior.getAsJsonObject("data").get("id").getAsString())
                    .addFormDataPart("file", "page.wav", RequestBody.create(MediaType.parse("audio/wav"), wav())).build());
        }
    }

    /** The video answer to a question; the kid's video work of its book. */
    static void video(LoginModel login, int questionId, byte[] video) throws IOException {
        // Step one asks the server for an upload slot sized by the video's byte count. Its data
        // carries uploadAddress, uploadAuth and videoId.
        JsonObject data = json(post(login, "behavior/upload_question_video", new FormBody.Builder()
                .add("question_id", String.valueOf(questionId)).add("video_type", "mp4")
                .add("file_size", String.valueOf(video.length)).build())).getAsJsonObject("data");
        // Step two sends an auth field and then the file, as the VOD upload stub does. It posts
        // directly rather than through post, because the upload address is an absolute URL and
        // takes no session fields. The response is closed unread.
        HTTP.newCall(new Request.Builder().url(data.get("uploadAddress").getAsString()).post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("auth", data.get("uploadAuth").getAsString())
                .addFormDataPart("file", "video.mp4", RequestBody.create(MediaType.parse("video/mp4"), video)).build())
                .build()).execute().close();
        // Step three reports the upload to the question, using the videoId from step one.
        post(login, "behavior/upload_video_success", new FormBody.Builder().add("question_id", String.valueOf(questionId))
                .add("video_id", data.get("videoId").getAsString()).build());
    }

    /** Makes the kid's works of the book public, as the works screen's toggle does. */
    static void publish(LoginModel login, int bookId) throws IOException {
        // works_detail returns the kid's audio and/or video work for the book. A kind with no work
        // is absent from data and is skipped below.
        JsonObject data = json(post(login, "works/works_detail", new FormBody.Builder()
                .add("book_id", String.valueOf(bookId)).build())).getAsJsonObject("data");
        for (String kind : new String[]{"audio", "video"}) {
            if (data.has(kind)) {
                // Each existing work is switched to state 1 on its own, by its id.
                post(login, "works/change_status", new FormBody.Builder().add("state", "1")
                        .add("work_id", data.getAsJsonObject(kind).get("id").getAsString()).build());
            }
        }
    }

    private static JsonObject json(String body) {
        JsonObject json = new Gson().fromJson(body, JsonObject.class);
        // Any answer whose code is not 1 throws with the full body, so a failed setup step stops
        // the test at its cause.
        if (json.get("code").getAsInt() != 1) throw new IllegalStateException(body);
        return json;
    }

    /** Posts with the session's fields added (to a form, or as the first parts of a multipart body). */
    private static String post(LoginModel login, String path, RequestBody body) throws IOException {
        LoginModel.DataBean user = login.getData();
        // The session fields come from the login answer: the uid, the access token and the kid's
        // id.
        String[][] session = {{"br_uid", String.valueOf(user.getUid())}, {"br_access_token", user.getAccessToken()},
                {"br_kid", String.valueOf(user.getKid().getId())}};
        RequestBody signed;
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            FormBody.Builder builder = new FormBody.Builder();
            // Session fields go first, then the caller's fields in their original order. A name
            // given by both is sent twice.
            for (String[] field : session) builder.add(field[0], field[1]);
            for (int i = 0; i < form.size(); i++) builder.add(form.name(i), form.value(i));
            signed = builder.build();
        } else {
            MultipartBody multipart = (MultipartBody) body;
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] field : session) builder.addFormDataPart(field[0], field[1]);
            // Parts are reused as they are, keeping their own headers and bodies.
            for (MultipartBody.Part part : multipart.parts()) builder.addPart(part);
            signed = builder.build();
        }
        Request request = new Request.Builder().url(Jobs.server().baseUrl() + path).post(signed).build();
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            // The body text is returned whatever the HTTP status, and callers judge it through
            // json.
            return response.body().string();
        }
    }

    /** One second of silence, 8 kHz mono 16-bit. */
    private static byte[] wav() {
        int samples = 8000;
        // 44 header bytes plus 8000 two-byte samples make 16044 bytes. A fresh ByteBuffer is
        // zero-filled, so every sample is silence.
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after this field: 36 + 16000 = 16036.
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        // The fmt chunk is 16 bytes long, with format 1 (PCM) and one channel.
        buffer.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        // Sample rate 8000, byte rate 8000 × 1 channel × 2 bytes = 16000, block align 2, and 16
        // bits per sample.
        buffer.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return buffer.array();
    }
}
