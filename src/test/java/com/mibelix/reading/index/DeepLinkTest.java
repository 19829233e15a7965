package com.mibelix.reading.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.MyApplication;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.menu.MyOrderActivity;
import com.mibelix.reading.menu.NewVipBuyActivity;
import com.mibelix.reading.menu.ParentCenterActivity;
import com.mibelix.reading.menu.UserInfoActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.StartAdModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.closeAll();
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        Screens.agreed();
        // Row layout: link type, action (null leaves the query out), expected screen, extra key to
        // check (null skips it), expected value. With nobody signed in, type 4 leads to
        // LoginActivity, and the page to return to is recorded as checked after the loop.
        Object[][] table = {
                {"1", "101", BookCoverActivity.class, "book_id", "101"},
                {"2", "3", GradeListActivity.class, "bean", 3},
                {"3", "http://h5/a", WebPageActivity.class, "webUrl", "http://h5/a"},
                {"4", null, LoginActivity.class, null, null},
                {"5", null, WebPageActivity.class, "webUrl", Constants.READ_REPORT},
                {"7", null, MyBookrackActivity.class, null, null},
                {"8", null, ParentCenterActivity.class, null, null},
                {"9", null, UserInfoActivity.class, null, null},
                {"10", null, MyOrderActivity.class, null, null},
                {"11", null, MainActivity.class, null, null},
                {"12", null, MainActivity.class, null, null},
        };
        for (Object[] row : table) {
            Intent next = Screens.started(link(row[0] + (row[1] == null ? "" : "?" + row[1])));
            assertEquals((String) row[0], ((Class<?>) row[2]).getName(), next.getComponent().getClassName());
            if (row[3] != null) {
                assertEquals(row[4], next.getExtras().get((String) row[3]));
            }
        }
        assertEquals("vipbuy", AppUtils.getLoginGoPage());
        assertNull(Screens.started(link("2")));   // a grade list link without its level opens nothing

        // Type 6 starts nothing; a toast is shown instead.
        assertNull(Screens.started(link("6?pages/a")));
        assertEquals("您没有安装微信客户端,请下载安装后重试", Screens.toast());

        // Once a user is signed in, the same type 4 link skips login and opens the VIP purchase
        // screen.
        Jobs.signIn("13700420031", null);
        assertEquals(NewVipBuyActivity.class.getName(), Screens.started(link("4")).getComponent().getClassName());
    }

    @Test
    public void theStartAdIsDispatchedOnce() {
        Screens.agreed();
        // The ad is stored before the home opens: type 1 with a book id as its action, so the home
        // must open that book's cover.
        MyApplication.getContext().setStartAdData(new Gson().fromJson("{\"type\":1,\"action\":\"102\"}", StartAdModel.DataBean.class));
        MainActivity home = screens.open(MainActivity.class, null);
        Intent cover = Screens.started(home);
        assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("102", cover.getStringExtra("book_id"));
        // Dispatching clears the stored ad, so the next home opened does not open the book a
        // second time.
        assertNull(MyApplication.getContext().getStartAdData());
    }

    private MainActivity link(String typeAndAction) {
        return screens.open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mibelixreading://" + typeAndAction)));
    }
}
