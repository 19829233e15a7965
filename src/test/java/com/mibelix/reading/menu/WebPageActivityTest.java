package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    private static WebPageActivity open(String url, String orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class).putExtra("webUrl", url);
        if (orientation != null) intent.putExtra("screenOrientation", orientation);
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    private static String loaded(WebPageActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.jswebview)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePageWithTheLoginTokenInTheOrientationAsked() throws Exception {
        WebPageActivity guest = open(Constants.PRIVACY_RULE, null);
        assertEquals(Constants.PRIVACY_RULE, loaded(guest));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, guest.getRequestedOrientation());

        LoginModel login = Jobs.signIn("13900001601", "小雨");
        String token = login.getData().getUid() + "_" + login.getData().getKid().getId() + "_" + login.getData().getAccessToken();
        WebPageActivity report = open(Constants.READ_REPORT, "horizontal");
        assertEquals(Constants.READ_REPORT + "?br_token=" + token, loaded(report));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, report.getRequestedOrientation());
        assertEquals("http://127.0.0.1/a?x=1&br_token=" + token, loaded(open("http://127.0.0.1/a?x=1", "vertical")));

        // the server has the page
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(loaded(report)).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("<h1>阅读报告</h1>"));
        }
        report.findViewById(R.id.iv_back).performClick();
        assertTrue(report.isFinishing());
    }
}
