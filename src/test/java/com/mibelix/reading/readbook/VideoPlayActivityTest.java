/*
 * Runs VideoPlayActivity under Robolectric on a landscape screen, using a video work made through
 * the test server's own upload path. The first test checks that the upload comes back byte for
 * byte. It then checks that the activity hands the address to its VideoView and starts it, that
 * the cover stays until the prepared callback, and that an error callback shows a toast. The
 * second test opens the activity with no video address at all.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A work's video played from the address it is given, its cover shown until the video is ready. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VideoPlayActivityTest {

    @Test
    public void playsTheWorksVideo() throws Exception {
        LoginModel login = Jobs.signIn("13900001341", "小月");
        byte[] bytes = "小月's video".getBytes(StandardCharsets.UTF_8);
        WorksFixtures.video(login, 1023, bytes);
        // If the server holds no work for this kid, url stays null and the test stops at the
        // request below, before any activity is built.
        String url = null;
        for (State.Work work : Jobs.server().state.works.values()) {
            // The file address is the API base with its v1/ segment swapped for files/, joined to
            // the work's stored video path. If the uid has several works, the last one iterated
            // wins.
            if (work.uid == login.getData().getUid()) url = Jobs.server().baseUrl().replace("v1/", "files/") + work.video;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(bytes, response.body().bytes());
        }

        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()
                .putExtra("VIDEO_URL", url).putExtra("VIDEO_COVER_URL", url.replace("files/", "res/") + ".png")).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View cover = activity.findViewById(R.id.iv_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Robolectric prepares no media on its own, so the test calls the listener the activity
        // registered, with a null player, to mark the video as ready.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, cover.getVisibility());
        video.getOnErrorListener().onError(null, 1, 0);
        // Idling the main looper runs anything the error handler posted before the latest toast's
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
    }

    /** Opened without a video address: only the cover shows. */
    @Test
    public void noVideo() {
        // The intent carries an empty cover address and no VIDEO_URL extra, so the VideoView is
        // expected to have no URI set at all.
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("VIDEO_COVER_URL", "")).setup().get();
        assertNull(shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cover).getVisibility());
    }
}
