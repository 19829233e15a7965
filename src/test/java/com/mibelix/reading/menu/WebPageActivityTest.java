/*
 * Opens the web page screen through Screens with the address in "webUrl" and an optional
 * "screenOrientation" extra, then checks the address the WebView loaded, the orientation asked for
 * and the mixed content setting. Signed out, the address loads as given in portrait; signed in,
 * "br_token" is added after "?" or, when the address already has a query, after "&". The loaded
 * address is fetched with OkHttp to see the server serves it, and after closing, BaseActivity's
 * static registry is read by reflection to check the screen left it.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.index.Screens;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    /**
     * One Screens per test instance, so closeAll later destroys the screens open opened.
     */
    private final Screens screens = new Screens();

    private WebPageActivity open(String url, String orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class).putExtra("webUrl", url);
        // Without this extra the screen asks for portrait, as checked for the guest page.
        if (orientation != null) intent.putExtra("screenOrientation", orientation);
        return screens.open(WebPageActivity.class, intent);
    }

    private static String loaded(WebPageActivity activity) {
        // Reads the address the WebView's shadow recorded from its last load call.
        return shadowOf((WebView) activity.findViewById(R.id.jswebview)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePageWithTheLoginTokenInTheOrientationAsked() throws Exception {
        WebPageActivity guest = open(Constants.PRIVACY_RULE, null);
        assertEquals(Constants.PRIVACY_RULE, loaded(guest));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, guest.getRequestedOrientation());

        LoginModel login = Jobs.signIn("13900001601", "小雨");
        // The token joins uid, kid id and access token with underscores: uid 7, kid 9 and token
        // "abc" give "7_9_abc".
        String token = login.getData().getUid() + "_" + login.getData().getKid().getId() + "_" + login.getData().getAccessToken();
        WebPageActivity report = open(Constants.READ_REPORT, "horizontal");
        // This address has no query, so the token follows "?".
        assertEquals(Constants.READ_REPORT + "?br_token=" + token, loaded(report));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, report.getRequestedOrientation());
        // an https page gets no script or frame over plain http
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) report.findViewById(R.id.jswebview)).getSettings().getMixedContentMode());
        // An address that already has "?x=1" gets the token after "&" instead.
        assertEquals("http://127.0.0.1/a?x=1&br_token=" + token, loaded(open("http://127.0.0.1/a?x=1", "vertical")));

        // the server has the page
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(loaded(report)).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("<h1>阅读报告</h1>"));
        }
        report.findViewById(R.id.iv_back).performClick();
        assertTrue(report.isFinishing());
        // once destroyed, the screen is no longer held by the registry of open screens
        screens.closeAll();
        // allActivity is private and static, so it is reached by reflection and read with
        // get(null).
        Field registry = BaseActivity.class.getDeclaredField("allActivity");
        registry.setAccessible(true);
        assertFalse(((Collection<?>) registry.get(null)).contains(report));
    }
}
