/*
 * Drives the book cover screen against the test server through Books, which keeps the screens it
 * starts and records every sound the app prepares. The first test takes a free book not yet on the
 * device: details and sounds are checked, start finds all-files access denied, asks through a
 * dialog and the settings screen, and once access is granted the book downloads and unzips and the
 * download dialog's start opens the reader; the same book at level type 2 then goes straight to
 * read-aloud. The second test takes a VIP book: login first, then the buy tips for an unpaid user,
 * share-unlock needing WeChat, and a payment result turning the cover back to start. tearDown
 * destroys the screens and clears the static book id so nothing carries into the next test.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.eventbus.PayResultEvent;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.menu.ParentsValidationActivity;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookCoverActivityTest {

    @After
    public void tearDown() {
        // Lets playing sounds run out for four seconds, then pauses, stops and destroys every
        // screen Books started.
        Books.closeAll();
        // The VIP test sets this static; it is cleared so later tests start with no book waiting
        // to be bought.
        Constants.TOBUY_VIP_BOOKID = null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static DataSource url(String resource) {
        // Built from a Uri with the app's context, so it matches the sources recorded for sounds
        // the app prepares from that address.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(Jobs.server().baseUrl().replace("v1/", "res/") + resource));
    }

    /** The book's details and its audio; start asks for storage access, downloads and unzips the book, then opens the reader. */
    @Test
    public void downloadsTheBookThenOpensTheReader() throws Exception {
        Jobs.signIn("13913120201", "小红");
        File book = new File(PathUtils.getInternalAppDataPath(), "book/101");
        // Deleting the folder makes start take the download path.
        FileUtils.delete(book);   // not on the device yet
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With all-files access refused, start must ask the user before downloading.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Every source prepared from here on is added to the list, each reported as lasting 1000
        // ms.
        List<DataSource> sounds = Books.sounds(1000);
        BookCoverActivity cover = Books.start(BookCoverActivity.class, Books.coverIntent("101", 1));
        // A non-empty title means the book's details have arrived.
        Jobs.waitFor(() -> text(cover, R.id.tv_title).length() > 0);

        // Six fields are joined with "|" so one assertion compares all of them and a failure shows
        // them together.
        assertEquals("小猫钓鱼|作者: 林小青|1级|3~6岁|3min|11个", String.join("|", text(cover, R.id.tv_title), text(cover, R.id.tv_author),
                text(cover, R.id.tv_level), text(cover, R.id.tv_fit_age), text(cover, R.id.tv_expended_minute), text(cover, R.id.tv_vocabulary)));
        assertTrue(text(cover, R.id.tv_bookcover_des).endsWith("小猫和妈妈去河边钓鱼。"));
        // The title sound plays on opening; the intro sound only after the description is tapped.
        assertTrue(sounds.contains(url("title_101.wav")));
        cover.findViewById(R.id.tv_bookcover_des).performClick();
        assertTrue(sounds.contains(url("intro_101.wav")));
        // The share-unlock row is hidden for this free book only after the server replies, so it
        // is awaited.
        Jobs.waitFor(() -> cover.findViewById(R.id.ll_share_unlock).getVisibility() == View.GONE);
        cover.findViewById(R.id.iv_more).performClick();
        assertEquals(ReadingSettingActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

        cover.findViewById(R.id.ll_startread).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> shadowOf(cover).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(cover).getNextStartedActivityForResult().intent;
        // Access is allowed before the result arrives, so the cover finds it granted on return.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Returning RESULT_OK from the settings screen lets the cover carry on to the download.
        shadowOf(cover).receiveResult(settings, Activity.RESULT_OK, null);

        // startInDownloadDialog is null until the dialog shows, so both checks are needed.
        Jobs.waitFor(() -> Books.startInDownloadDialog() != null && Books.startInDownloadDialog().getVisibility() == View.VISIBLE);
        // The unzipped book folder holds 12 entries, among them the page lyric files.
        assertEquals(12, book.list().length);
        assertTrue(new String(Files.readAllBytes(new File(book, "page1.lrc").toPath()), StandardCharsets.UTF_8).startsWith("[00:00.00]小\n[00:00.40]猫\n"));
        // The downloaded zip stays in the download folder after unzipping.
        assertTrue(new File(PathUtils.getInternalAppFilesPath(), "download/book_101.zip").isFile());
        Books.startInDownloadDialog().performClick();
        Intent reader = shadowOf(cover).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the book's three pages as serialized data.
        assertEquals(3, ((BookModel.DataBean) reader.getSerializableExtra("bookpagesdate")).getPages().size());
        assertNotNull(reader.getSerializableExtra("BOOKINFO"));
        assertNotNull(Constants.READING_STARTTIME);
        // Opening the reader also records a start time and closes the cover.
        assertTrue(cover.isFinishing());

        // read aloud (level type 2) of a book already on the device: microphone, then the reader at once
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The book is on the device from the steps above and the microphone is granted, so level
        // type 2 starts read-aloud with no download or dialog.
        BookCoverActivity again = Books.start(BookCoverActivity.class, Books.coverIntent("101", 2));
        again.findViewById(R.id.ll_startread).performClick();
        Jobs.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ReReadActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A VIP book: login first, then for an unpaid user the buy tips instead of the pages; share-unlock needs WeChat; a payment result shows start. */
    @Test
    public void aVipBookUnpaidShowsTheBuyTips() throws Exception {
        List<DataSource> sounds = Books.sounds(1000);
        BookCoverActivity cover = Books.start(BookCoverActivity.class, Books.coverIntent("102", 1));
        // Not signed in yet, the share row already shows three unlocks left.
        Jobs.waitFor(() -> text(cover, R.id.tv_share_info).equals("分享解锁(剩3次)"));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ll_share_unlock).getVisibility());
        cover.findViewById(R.id.ll_startread).performClick();
        // Starting while signed out opens LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

        Jobs.signIn("13913120202", "小芳");
        cover.findViewById(R.id.ll_startread).performClick();
        // Signed in but unpaid, the buy tips replace start and play their own sound.
        Jobs.waitFor(() -> cover.findViewById(R.id.ll_buy_now).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cover.findViewById(R.id.ll_startread).getVisibility());
        assertTrue(sounds.contains(Books.raw(R.raw.dub_vip_bug)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_vip_dialog).performClick();
        Intent validation = shadowOf(cover).getNextStartedActivity();
        assertEquals(ParentsValidationActivity.class.getName(), validation.getComponent().getClassName());
        // The VIP dialog sends the parent check with JUMPTO 1 and keeps this book's id for the
        // purchase.
        assertEquals(1, validation.getIntExtra("JUMPTO", 0));
        assertEquals("102", Constants.TOBUY_VIP_BOOKID);

        cover.findViewById(R.id.ll_share_unlock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share).performClick();
        // No WeChat client exists on the test device, so sharing only shows this toast.
        assertTrue(Books.toasted("您没有安装微信客户端,请下载安装后重试"));

        // the payment made (by the test: nothing here pays), its result reaches the cover, which
        // refreshes its own book even when the purchase began from another book's level map
        for (com.mibelix.reading.server.State.User user : Jobs.server().state.users.values()) {
            // The user is made VIP on the server directly, since no payment happens here.
            if (user.phone.equals("13913120202")) user.vip = true;
        }
        // The title is kept to show the refresh loads this cover's book, not the one named in
        // TOBUY_VIP_BOOKID.
        String title = text(cover, R.id.tv_title);
        Constants.TOBUY_VIP_BOOKID = "101";
        // The posted event reaches the cover through its EventBus subscription.
        EventBus.getDefault().post(new PayResultEvent());
        Jobs.waitFor(() -> cover.findViewById(R.id.ll_startread).getVisibility() == View.VISIBLE);
        // After the refresh, start shows again and the buy tips and share row go.
        assertEquals(View.GONE, cover.findViewById(R.id.ll_buy_now).getVisibility());
        Jobs.waitFor(() -> cover.findViewById(R.id.ll_share_unlock).getVisibility() == View.GONE);
        assertEquals(title, text(cover, R.id.tv_title));

        // a cover opened without a book has nothing to start
        BookCoverActivity noBook = Books.start(BookCoverActivity.class, new Intent());
        // With no book_id, start opens nothing.
        noBook.findViewById(R.id.ll_startread).performClick();
        assertEquals(null, shadowOf(noBook).getNextStartedActivity());
    }
}
