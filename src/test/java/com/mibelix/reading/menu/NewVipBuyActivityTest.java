/*
 * Drives the VIP purchase screen through its plans, book rows, purchases and back routing. open()
 * starts the screen with a JUMPFROM extra and waits for three plan rows and one book row. buy()
 * selects a plan, taps buy and confirms in the dialog. Each test then checks the user's orders on
 * the server, the toasts, the next started activity and the PayResultEvents gathered by a
 * PayResults subscriber, which the @After method unregisters. installWeChat() lets the screen pass
 * its install check and send orders; without it no order reaches the server.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.eventbus.PayResultEvent;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.readbook.ReadingLevelActivity;
import com.mibelix.reading.server.State;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewVipBuyActivityTest {

    /** Counts the PayResultEvents the screen posts for the book screens. */
    public static class PayResults {
        /**
         * Only the size is asserted; each event that reaches on() adds one entry.
         */
        final List<PayResultEvent> events = new ArrayList<>();

        @Subscribe
        public void on(PayResultEvent event) {
            events.add(event);
        }
    }

    /**
     * One subscriber per test instance. Only some tests register it, so unregister() checks before
     * removing it.
     */
    private final PayResults payResults = new PayResults();

    @After
    public void unregister() {
        // EventBus.getDefault() is process-wide, so a subscriber left registered would keep
        // collecting events after this test ends.
        if (EventBus.getDefault().isRegistered(payResults)) EventBus.getDefault().unregister(payResults);
    }

    /**
     * jumpFrom tells the screen where the purchase began and decides where back leads: 4 leads to
     * ReadingLevelActivity and 1 to BookCoverActivity.
     */
    private static ActivityController<NewVipBuyActivity> open(int jumpFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewVipBuyActivity.class).putExtra("JUMPFROM", jumpFrom);
        ActivityController<NewVipBuyActivity> controller = Robolectric.buildActivity(NewVipBuyActivity.class, intent).setup();
        RecyclerView plans = controller.get().findViewById(R.id.recycle_vip);
        RecyclerView books = controller.get().findViewById(R.id.recycleview_1);
        // Waiting for three plans and one book means that every later
        // findViewHolderForAdapterPosition or getChildAt finds a bound row.
        Jobs.waitFor(() -> plans.getChildCount() == 3 && books.getChildCount() == 1);
        return controller;
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The plan at position, then buy and confirm. */
    private static void buy(NewVipBuyActivity activity, int plan) {
        RecyclerView plans = activity.findViewById(R.id.recycle_vip);
        plans.findViewHolderForAdapterPosition(plan).itemView.performClick();
        activity.findViewById(R.id.tv_buy).performClick();
        // The buy button must have opened this confirmation; tapping ok must close it before the
        // purchase continues.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_ok).performClick();
        assertFalse(confirm.isShowing());
    }

    /**
     * Copies the user's orders under the state lock; the Order objects themselves are still the
     * ones the server holds.
     */
    private static List<State.Order> orders(int uid) {
        State state = Jobs.server().state;
        synchronized (state) {
            List<State.Order> orders = new ArrayList<>();
            for (State.Order order : state.orders.values()) {
                if (order.uid == uid) orders.add(order);
            }
            return orders;
        }
    }

    /** WeChat as a package on this device; the served SDK still finds no WeChat to pay with. */
    private static void installWeChat() {
        // Any signature is enough for the shadow package manager to list the package.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void plansBookRowsTabsAndBackRouting() throws Exception {
        Jobs.signIn("13900001801", "小鹿");
        EventBus.getDefault().register(payResults);
        ActivityController<NewVipBuyActivity> controller = open(4);
        NewVipBuyActivity activity = controller.get();
        assertEquals("开通会员, 全部绘本随心读", text(activity.getWindow().getDecorView(), R.id.tv_vip_level));
        assertEquals("小鹿", text(activity.getWindow().getDecorView(), R.id.tv_name));

        // row 1 holds the level-1 VIP books, its tabs switch it to levels 2 and 3; tab 12 has none
        RecyclerView row = activity.findViewById(R.id.recycleview_1);
        assertEquals("月亮船", text(row.getChildAt(0), R.id.title));
        // Tab 2 loads the level-2 books asynchronously; idling the main looper lets the new row
        // bind before its title is read.
        activity.findViewById(R.id.tv_tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下雨了", text(row.getChildAt(0), R.id.title));
        // Tab 12 has no books, so the screen shows the toast instead of changing the row.
        activity.findViewById(R.id.tv_tab_12).performClick();
        assertEquals("新内容不断更新，快成为会员吧！", MenuJobs.toast());
        // The row still shows the level-2 book from tab 2, so the tap opens ReadingLevelActivity
        // with book id 202.
        row.getChildAt(0).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadingLevelActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("202", book.getStringExtra("book_id"));
        activity.findViewById(R.id.tv_protocol).performClick();
        // The protocol link opens a page whose webUrl is Constants.USER_RULE.
        assertEquals(Constants.USER_RULE, shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));

        // back returns to where the purchase began, telling the book screens to look again
        activity.findViewById(R.id.iv_back).performClick();
        // With JUMPFROM 4, back starts ReadingLevelActivity and finishes this screen.
        assertEquals(ReadingLevelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The back press posted exactly one PayResultEvent so the book screens reload.
        assertEquals(1, payResults.events.size());
        NewVipBuyActivity fromBook = open(1).get();
        // The back key routes like the back icon, here to BookCoverActivity for JUMPFROM 1.
        fromBook.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(BookCoverActivity.class.getName(), shadowOf(fromBook).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromBook.isFinishing());
    }

    @Test
    public void withoutWeChatNothingIsOrdered() throws Exception {
        LoginModel login = Jobs.signIn("13900001802", "小熊");
        NewVipBuyActivity activity = open(0).get();
        // Plan 2 is the one-off plan. With no WeChat package, the screen refuses before sending
        // anything.
        buy(activity, 2);
        assertEquals("您没有安装微信客户端,请下载安装后重试", MenuJobs.toast());
        // The ad image takes the same path and shows the same refusal.
        activity.findViewById(R.id.iv_ad).performClick();
        assertEquals("您没有安装微信客户端,请下载安装后重试", MenuJobs.toast());
        // Neither tap reached the server.
        assertEquals(0, orders(login.getData().getUid()).size());
    }

    @Test
    public void oneOffOrderStaysUnpaidUntilPaid() throws Exception {
        LoginModel login = Jobs.signIn("13900001803", "小象");
        int uid = login.getData().getUid();
        installWeChat();
        EventBus.getDefault().register(payResults);
        ActivityController<NewVipBuyActivity> controller = open(1);
        NewVipBuyActivity activity = controller.get();
        // With WeChat installed, plan 2 produces one order for product 3 with payType 2.
        buy(activity, 2);
        // the order is made, and the screen has its answer (the loading dialog closes as WeChat is asked)
        Jobs.waitFor(() -> orders(uid).size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        State.Order order = orders(uid).get(0);
        assertEquals(3, order.productId);
        assertEquals(2, order.payType);

        // back from WeChat (which is absent): the order is still unpaid, the screen offers to ask again
        controller.pause().resume();
        // A dialog with ll_btn is the pending-payment prompt, which is different from the loading
        // dialog.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_btn) != null);
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(pending.isShowing());
        // An unpaid order leaves the user's vip flag false.
        assertFalse(Jobs.server().state.users.get(uid).vip);
        assertFalse(activity.isFinishing());

        // paid by the test alone: asked again, the screen reports it and goes back to the book
        synchronized (Jobs.server().state) {
            // Set under the state lock so that the next query finds the order paid.
            Jobs.server().state.orders.get(order.id).paid = true;
        }
        pending.findViewById(R.id.tv_ok).performClick();
        // Advances the main looper's clock by two seconds, so any task the screen posted with a
        // delay inside that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Jobs.waitFor(activity::isFinishing);
        assertEquals("支付成功,请开始阅读吧!", MenuJobs.toast());
        // The paid order posts one event, and the screen goes back to the book it came from
        // (JUMPFROM 1).
        assertEquals(1, payResults.events.size());
        assertEquals(BookCoverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recurringSignUpAndWeChatsAnswers() throws Exception {
        LoginModel login = Jobs.signIn("13900001804", "小鱼");
        int uid = login.getData().getUid();
        installWeChat();
        NewVipBuyActivity activity = open(0).get();
        // Plan 0 is the monthly plan; its order has payType 1.
        buy(activity, 0);
        Jobs.waitFor(() -> orders(uid).size() == 1);
        assertEquals(1, orders(uid).get(0).payType);

        // WeChat's answer for a payment: cancelled keeps the screen, paid closes it
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancelled = new PayResp();
        // A user cancel only shows a toast; the purchase screen stays open.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        assertEquals("支付已取消", MenuJobs.toast());
        assertFalse(activity.isFinishing());
        // A new PayResp has errCode 0, the success code, so the purchase screen closes.
        entry.onResp(new PayResp());
        assertEquals("支付成功", MenuJobs.toast());
        assertTrue(activity.isFinishing());

        // with a paid monthly plan (set by the test), a second one is refused before any order
        synchronized (Jobs.server().state) {
            // A paid monthly order now exists for this user.
            Jobs.server().state.orders.get(orders(uid).get(0).id).paid = true;
        }
        NewVipBuyActivity again = open(0).get();
        buy(again, 0);
        // The refusal comes before any order; the count stays at one.
        assertEquals("已经存在连续包月订单,请勿重复购买。", MenuJobs.toast());
        assertEquals(1, orders(uid).size());
    }
}
