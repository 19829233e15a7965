package com.mibelix.reading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.ideal.library.utils.MD5Utils;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.ApiServer;
import com.mibelix.reading.utils.SPUserUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Shared by the job tests: the backend replacement, waiting for the app's network work, a signed-in user, a finger, a display. */
public final class Jobs {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private Jobs() {
    }

    public static ApiServer server() {
        return TestMyApplication.server;
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers arrive from OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }

    /** Lets the time pass, drawing the screen at each frame as a display does (which drives a pager's scrolling). */
    public static void idle(View screen, long millis) {
        DisplayMetrics display = screen.getResources().getDisplayMetrics();   // the screen may not be laid out yet
        Canvas canvas = new Canvas(Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - t)));
            screen.draw(canvas);
        }
    }

    /** A finger from the middle of one view to the middle of another, through their window. */
    public static void drag(View from, View to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        float x1 = a[0] + from.getWidth() / 2f, y1 = a[1] + from.getHeight() / 2f;
        float x2 = b[0] + to.getWidth() / 2f, y2 = b[1] + to.getHeight() / 2f;
        View root = from.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Signs a user in the way LoginActivity leaves it (SMS code, login, the LoginModel stored in
     * SPUserUtils); with a kid name, the kid is created first, as the profile screens do.
     */
    public static LoginModel signIn(String phone, String kidName) throws IOException {
        LoginModel model = login(phone);
        if (kidName != null) {
            post("user/create_sub_user", new FormBody.Builder()
                    .add("br_uid", String.valueOf(model.getData().getUid())).add("br_access_token", model.getData().getAccessToken())
                    .add("name", kidName).add("sex", "1").add("brithday", "2018-06-01"));
            model = login(phone);
        }
        SPUserUtils config = SPUserUtils.sharedInstance();
        config.setUserInfoModel(model);
        config.setLogin(true);
        config.savePreferences();
        return model;
    }

    private static LoginModel login(String phone) throws IOException {
        post("user/send_phone_code", new FormBody.Builder().add("phone", phone)
                .add("sign", MD5Utils.encode("bamboo" + phone + "reading86phone")).add("global_roming", "86"));
        String body = post("user/login", new FormBody.Builder().add("username", phone)
                .add("password", server().lastCode(phone)).add("type", "1").add("global_roming", "86"));
        return new Gson().fromJson(body, LoginModel.class);
    }

    private static String post(String path, FormBody.Builder form) throws IOException {
        Request request = new Request.Builder().url(server().baseUrl() + path).post(form.build()).build();
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
