package com.mibelix.reading.readbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.widget.LoadMyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The video expression: the question, the camera (front first) and the microphone asked for, a recording,
 * its preview, the upload through the VOD stand-in to the server, then the complete screen. The camera and
 * the recorder are Robolectric's; what the camera records is the test's VIDEO. The screen's own clock
 * (the recording's length) is the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = ExpressionActivityTest.Recorder.class,
        instrumentedPackages = "com.mibelix.reading.readbook.ExpressionActivity")
public class ExpressionActivityTest {

    static final byte[] VIDEO = "the test's stand-in for the camera's mp4".getBytes(StandardCharsets.UTF_8);

    /** The recorder: when it stops, the test's video is what the camera recorded. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        static boolean lost;

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            if (lost) return;
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(VIDEO);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ExpressionActivity activity;

    @Before
    public void device() {
        Recorder.lost = false;
        int id = 0;
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id++, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                    CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }

    private LoginModel start(String phone, int bookId) throws IOException {
        LoginModel login = Jobs.signIn(phone, "小红");
        Intent intent = new Intent().putExtras(WorksFixtures.extras(login, bookId, 4));
        activity = Robolectric.buildActivity(ExpressionActivity.class, intent).setup().get();
        idle(10);
        return login;
    }

    @Test
    public void recordsAndSubmits() throws Exception {
        LoginModel login = start("13900001311", 101);
        BookBean book = (BookBean) activity.getIntent().getSerializableExtra("BOOKINFO");
        // the video question, its introduction then its audio
        assertEquals(book.getQuestions().get(2).getText(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        Uri intro = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.video_introduce);
        assertEquals(DataSource.toDataSource(activity, intro), shadowOf(PlayUtil.player).getDataSource());
        idle(1100);
        assertEquals(DataSource.toDataSource(book.getQuestions().get(2).getAudio()), shadowOf(PlayUtil.player).getDataSource());
        // sized to the screen's shape, the preview box leaves room for the question and the record button
        assertTrue(activity.findViewById(R.id.v_content).getWidth() > 0);
        assertOnScreen(R.id.iv_record);

        // the camera is asked for, then previews (the front one)
        answer("拍照权限申请", Manifest.permission.CAMERA);
        SurfaceView preview = activity.findViewById(R.id.surfaceView);
        assertEquals(View.VISIBLE, preview.getVisibility());
        surfaceCreated(preview);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // the microphone is asked for at the first recording
        activity.findViewById(R.id.iv_record).performClick();
        answer("录音权限申请", Manifest.permission.RECORD_AUDIO);
        View stop = activity.findViewById(R.id.cv_percent);
        assertEquals(View.VISIBLE, stop.getVisibility());

        // stopped after 1 s: too short, it goes on
        idle(1000);
        stop.performClick();
        assertEquals("录制时间太短啦", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, stop.getVisibility());
        idle(1500);
        stop.performClick();
        // the front camera's clip goes through the video editor, then plays in a loop
        Jobs.waitFor(() -> activity.findViewById(R.id.surfaceView_play).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_video_option).getVisibility());
        assertOnScreen(R.id.iv_retry);
        assertOnScreen(R.id.iv_finish);
        File[] clips = new File(activity.getExternalCacheDir().getParentFile(), "video").listFiles();
        assertEquals(2, clips.length);
        for (File clip : clips) {
            assertArrayEquals(VIDEO, Files.readAllBytes(clip.toPath()));
        }

        // submit: upload parameters, the upload, its report, then the complete screen
        activity.findViewById(R.id.iv_finish).performClick();
        Jobs.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("expression", next.getStringExtra("FROM_PAGE"));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        State state = Jobs.server().state;
        State.Work work = null;
        for (State.Work each : state.works.values()) {
            if (each.uid == login.getData().getUid() && each.type == 2) work = each;
        }
        assertEquals(1013, work.questionId);
        assertArrayEquals(VIDEO, state.files.get(work.video).bytes);
    }

    /**
     * The back camera's clip is used as it is; the camera does not switch while recording; a recording
     * stops by itself at 30 s; a book without a video question is refused by the server, and the loading
     * dialog goes with the refusal; its speaker plays nothing; a front camera's clip the editor cannot
     * turn is played as recorded.
     */
    @Test
    public void limitsAndRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        start("13900001312", 201);
        surfaceCreated(activity.findViewById(R.id.surfaceView));
        activity.findViewById(R.id.iv_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.iv_record).performClick();
        activity.findViewById(R.id.iv_switch_camera).performClick();
        idle(10);
        assertEquals("正在录制中，无法切换摄像头...", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        idle(29000);
        assertEquals(View.GONE, activity.findViewById(R.id.v_video_option).getVisibility());
        idle(1100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_video_option).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceView_play).getVisibility());
        assertEquals(1, new File(activity.getExternalCacheDir().getParentFile(), "video").listFiles().length);

        activity.findViewById(R.id.iv_finish).performClick();
        Jobs.waitFor(() -> "题目不存在".equals(ShadowToast.getTextOfLatestToast()));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadMyDialog);
        assertFalse(loading.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.v_laba).performClick();

        activity.findViewById(R.id.iv_retry).performClick();
        activity.findViewById(R.id.iv_switch_camera).performClick();
        activity.findViewById(R.id.iv_record).performClick();
        idle(2500);
        Recorder.lost = true;   // the camera wrote no clip, so the editor has nothing to turn
        activity.findViewById(R.id.cv_percent).performClick();
        Jobs.waitFor(() -> activity.findViewById(R.id.surfaceView_play).getVisibility() == View.VISIBLE);
    }

    /** The permission dialog's "去授权", then the system's permission screen answers: granted. */
    private void answer(String title, String permission) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{permission}, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        idle(10);
    }

    private void assertOnScreen(int id) {
        View view = activity.findViewById(id);
        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= screen.getWidth());
        assertTrue(view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= screen.getHeight());
    }

    /** The display gives the preview its surface. */
    private static void surfaceCreated(SurfaceView view) {
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
