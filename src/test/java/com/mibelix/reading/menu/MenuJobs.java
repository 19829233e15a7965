package com.mibelix.reading.menu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.model.LoginModel;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Shared by the menu tests: the text of the last toast (a plain one or one showing a view), and a
 * request to the server as the signed-in user, for what other screens of the app would have done.
 */
final class MenuJobs {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private MenuJobs() {
    }

    /** Posts the fields (name, value, ...) with the user's token; returns the answer's text. */
    static String post(LoginModel login, String path, String... fields) throws IOException {
        return upload(login, Jobs.server().baseUrl() + path, null, fields);
    }

    /** The same as a multipart form, with a file when one is given. */
    static String upload(LoginModel login, String url, byte[] file, String... fields) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("br_uid", String.valueOf(login.getData().getUid()))
                .addFormDataPart("br_access_token", login.getData().getAccessToken());
        for (int i = 0; i < fields.length; i += 2) {
            form.addFormDataPart(fields[i], fields[i + 1]);
        }
        if (file != null) form.addFormDataPart("file", "file", RequestBody.create(null, file));
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        }
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : text(toast.getView());
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) return text;
            }
        }
        return null;
    }
}
