package com.mibelix.reading.readbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * For the reading tests: a book downloaded and unzipped by its cover as the user starts it, the
 * sounds and toasts the screens give, and the clean-up of what the screens leave in the JVM
 * (EventBus subscribers, the settings kept by SPUtils).
 */
final class Books {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Books() {
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The controller of a screen started here: it pauses and resumes the screen with its pages, as the device does. */
    static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == screen) return controller;
        }
        throw new IllegalArgumentException("not started here: " + screen);
    }

    /**
     * Lets what still plays come to its end (a page's highlight stops with its audio), destroys the
     * screens started here.
     */
    static void closeAll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    static Intent coverIntent(String bookId, int levelType) {
        return new Intent().putExtra("book_id", bookId).putExtra("LEVEL_TYPE", levelType)
                .putIntegerArrayListExtra("LEVEL_TYPE_LIST", new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5)));
    }

    /** Starts the book from its cover (signed in, permissions granted): the intent of the reader it opens. */
    static Intent open(String bookId, int levelType) {
        BookCoverActivity cover = start(BookCoverActivity.class, coverIntent(bookId, levelType));
        TextView title = cover.findViewById(R.id.tv_title);
        Jobs.waitFor(() -> title.length() > 0);
        cover.findViewById(R.id.ll_startread).performClick();
        // a book already on the device opens at once, otherwise after its download
        Jobs.waitFor(() -> shadowOf(cover).peekNextStartedActivity() != null
                || startInDownloadDialog() != null && startInDownloadDialog().getVisibility() == View.VISIBLE);
        if (shadowOf(cover).peekNextStartedActivity() == null) startInDownloadDialog().performClick();
        return shadowOf(cover).getNextStartedActivity();
    }

    /** The start button of the cover's download dialog, once shown. */
    static View startInDownloadDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View start = dialog.findViewById(R.id.ll_startread_dialog);
            if (start != null) return start;
        }
        return null;
    }

    /** From now on, every sound or audio file the app prepares (each lasting millis) is added to the list. */
    static List<DataSource> sounds(int millis) {
        List<DataSource> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(millis, 0);
        });
        return sounds;
    }

    static DataSource raw(int id) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    /** Whether a toast with this text was shown, plain or in its own view. */
    static boolean toasted(String text) {
        if (ShadowToast.showedToast(text)) return true;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            ArrayList<View> views = new ArrayList<>();
            if (toast.getView() != null) toast.getView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            if (!views.isEmpty()) return true;
        }
        return false;
    }

    /** The behaviours of this type that the server holds for the user, in order. */
    static List<State.Behavior> reported(LoginModel user, int type) {
        List<State.Behavior> found = new ArrayList<>();
        State state = Jobs.server().state;
        synchronized (state) {
            for (State.Behavior behavior : state.behaviors.values()) {
                if (behavior.uid == user.getData().getUid() && behavior.type == type) found.add(behavior);
            }
        }
        return found;
    }

    /** A behaviour reported for the signed-in kid, as the screens report it (add_behavior). */
    static void report(LoginModel user, String bookId, int type) throws IOException {
        FormBody form = new FormBody.Builder().add("br_uid", String.valueOf(user.getData().getUid()))
                .add("br_access_token", user.getData().getAccessToken()).add("book_id", bookId)
                .add("type", String.valueOf(type)).build();
        Request request = new Request.Builder().url(Jobs.server().baseUrl() + "behavior/add_behavior").post(form).build();
        new OkHttpClient().newCall(request).execute().close();
    }
}
