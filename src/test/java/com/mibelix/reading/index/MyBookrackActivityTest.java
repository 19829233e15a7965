/*
 * Robolectric tests of the bookrack screen against the test server. The first test reports two
 * books through `Screens.report`, checks that the list shows them most recent first, and checks
 * that a row opens that book's cover. The second test opens the screen offline, expects a network
 * toast and a refresh view, then reconnects and refreshes until the empty-shelf text appears.
 */
package com.mibelix.reading.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.MainAdapterLeft;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.readbook.BookCoverActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBookrackActivityTest {

    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.closeAll();
    }

    @Test
    public void booksReadLastFirstAndABookOpensItsCover() throws Exception {
        LoginModel user = Jobs.signIn("13700420021", "果果");
        // Book 201 is listened to (type 3) and book 101 read (type 5), in that order, so 101 is
        // expected first.
        Screens.report(user, "201", 3);
        Screens.report(user, "101", 5);
        MyBookrackActivity rack = screens.open(MyBookrackActivity.class, null);
        RecyclerView list = rack.findViewById(R.id.recycle_bookrack);
        MainAdapterLeft books = (MainAdapterLeft) list.getAdapter();
        // The list loads asynchronously, so the test polls until both books have arrived.
        Jobs.waitFor(() -> books.getData().size() == 2);
        assertEquals("101", books.getData().get(0).getId());
        assertEquals("201", books.getData().get(1).getId());
        // Layout has to run before a view holder exists for position 1.
        Screens.frames();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent cover = Screens.started(rack);
        assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("201", cover.getStringExtra("book_id"));

        rack.findViewById(R.id.iv_back).performClick();
        assertTrue(rack.isFinishing());
    }

    @Test
    public void noBooksShowsTheEmptyShelfAndOfflineARetry() throws Exception {
        Jobs.signIn("13700420022", "圆圆");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyBookrackActivity rack = screens.open(MyBookrackActivity.class, null);
        Jobs.waitFor(() -> {
            // Frames run inside each poll so that posted UI work, such as inflating the refresh
            // view, can happen.
            Screens.frames();
            return rack.findViewById(R.id.refresh) != null;
        });
        assertEquals("请检查网络", Screens.toast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Refresh is clicked only after the network is restored, so the second load reaches the
        // server and finds no books for this user.
        rack.findViewById(R.id.refresh).performClick();
        RecyclerView list = rack.findViewById(R.id.recycle_bookrack);
        Jobs.waitFor(() -> {
            Screens.frames();
            return "书架上还没有书".equals(Screens.text(list));
        });
    }
}
