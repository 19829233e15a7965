package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.menu.ParentsValidationActivity;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.widget.ShareDialog;
import com.mibelix.reading.widget.ShareUnlockDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The share dialogs as the book cover opens them for a VIP book not yet bought: the share-unlock
 * dialog (with the shares left), its buy choice, and its share choice, which needs WeChat and then opens
 * the share dialog (whose share, a stand-in, shares nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShareUnlockTest {

    @Test
    public void shareUnlockDialog() throws Exception {
        Jobs.signIn("13900001351", "小星");
        BookCoverActivity activity = Robolectric.buildActivity(BookCoverActivity.class,
                new Intent().putExtra("book_id", "102")).setup().get();
        View unlock = activity.findViewById(R.id.ll_share_unlock);
        Jobs.waitFor(() -> unlock.getVisibility() == View.VISIBLE);
        String shares = ((TextView) activity.findViewById(R.id.tv_share_info)).getText().toString();
        assertTrue(shares, shares.matches("分享解锁\\(剩\\d+次\\)"));

        // without WeChat: a toast says so, the dialog closes
        Dialog dialog = open(activity, unlock);
        assertEquals(shares, ((TextView) dialog.findViewById(R.id.tv_share_count)).getText().toString());
        dialog.findViewById(R.id.iv_share).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("您没有安装微信客户端,请下载安装后重试",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toastview)).getText().toString());

        // buy instead: the parents' check first, for this book
        open(activity, unlock).findViewById(R.id.iv_buy_vip).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParentsValidationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("JUMPTO", 0));
        assertEquals("102", Constants.TOBUY_VIP_BOOKID);

        // with WeChat: the share dialog
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        open(activity, unlock).findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        assertTrue(share.isShowing());
        share.findViewById(R.id.v_share_friend).performClick();
        assertFalse(share.isShowing());
    }

    private static Dialog open(BookCoverActivity activity, View unlock) {
        unlock.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareUnlockDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
