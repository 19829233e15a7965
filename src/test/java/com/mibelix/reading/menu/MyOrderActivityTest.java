/*
 * Checks that the order screen lists only the signed-in user's orders. An order is placed for
 * another user, then an unpaid one-off order and a monthly subscription for this user. The
 * subscription's id is read from the server's answer and marked paid directly in the server state.
 * The screen must show exactly two rows: the subscription at position 0 with its paid state and
 * remaining days, and the unpaid one-off at position 1 with its two prices.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrdersTheServerHoldsForTheUser() throws Exception {
        // Placed by a different user; the list below must still hold only two rows, so this order
        // must be left out.
        MenuJobs.post(Jobs.signIn("13900002001", "小松"), "pay/wechat_pay", "product_id", "2", "pay_channel", "test");
        LoginModel login = Jobs.signIn("13900002002", "小柏");
        // a one-off order left unpaid and a monthly plan, paid (by the test alone)
        MenuJobs.post(login, "pay/wechat_pay", "product_id", "3", "pay_channel", "test", "channel", "2");
        String monthly = MenuJobs.post(login, "wechat/subscribe", "id", "1", "pay_channel", "test");
        // data.orderId from the subscribe answer is the key into state.orders, and the row's
        // order-number text must end with it.
        int paid = JsonParser.parseString(monthly).getAsJsonObject().getAsJsonObject("data").get("orderId").getAsInt();
        // The server thread shares this map, so the flag is set under the state's lock.
        synchronized (Jobs.server().state) {
            Jobs.server().state.orders.get(paid).paid = true;
        }

        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_myorder);
        Jobs.waitFor(() -> list.getChildCount() == 2);
        assertEquals("连续包月", text(list, 0, R.id.tv_vipname));
        assertEquals("已支付", text(list, 0, R.id.tv_state));
        assertEquals("剩余31天", text(list, 0, R.id.tv_date));
        assertTrue(text(list, 0, R.id.tv_ordernum_time).endsWith(String.valueOf(paid)));
        assertEquals("季度会员", text(list, 1, R.id.tv_vipname));
        assertEquals("待支付", text(list, 1, R.id.tv_state));
        // Current and original price of product 3, formatted with two decimals.
        assertEquals("¥58.00", text(list, 1, R.id.tv_now_price));
        assertEquals("¥90.00", text(list, 1, R.id.tv_old_price));

        // The back icon finishes the screen without starting another.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
