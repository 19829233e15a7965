/*
 * Exercises the device-management screen against the test server. Two devices are first bound for
 * the signed-in user through MenuJobs.post, and the activity is built; the test then waits until
 * its list shows both rows. Tapping delete on the first row unbinds that device, and the test
 * polls the server state until the user has one device left. While the test holds the state's
 * lock, it taps delete on a row left over from the old list and checks that the second device
 * survives. The shared State is only read under its own monitor.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicesManangeActivityTest {

    /**
     * Reads the device name of the row bound at an adapter position. That row must already be laid
     * out, so callers wait on the child count first; otherwise findViewHolderForAdapterPosition
     * returns null.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_devices_name))
                .getText().toString();
    }

    @Test
    public void listsTheDevicesAndUnbindsOne() throws Exception {
        LoginModel login = Jobs.signIn("13900001501", "小军");
        // the devices the app bound from the home screen
        for (String device : new String[]{"pad", "phone"}) {
            MenuJobs.post(login, "user/bind_device", "device_id", "zr" + device, "device_token", "t" + device,
                    "device_model", device, "device_name", "Mibelix " + device, "device_type", "2");
        }

        // setup() runs create, start and resume, so the screen has already sent its device request
        // when the list is looked up.
        DevicesManangeActivity activity = Robolectric.buildActivity(DevicesManangeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_devices);
        Jobs.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Mibelix pad", name(list, 0));
        assertEquals("Mibelix phone", name(list, 1));

        // Taken before any delete, so this view still belongs to the second row of the list as
        // first shown, not to the list after its reload.
        View phone = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_del);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_del).performClick();
        State state = Jobs.server().state;
        // Polls at most 500 times at 10 ms, about five seconds. If the count never reaches 1, the
        // loop just ends and the final assertion reports it.
        for (int i = 0; i < 500 && devices(state, login) != 1; i++) {
            Thread.sleep(10);   // unbound on the server; its answer waits for the main looper
        }
        synchronized (state) {   // the server holds the reload that follows the unbind
            Jobs.waitFor(() -> "解绑成功".equals(MenuJobs.toast()));
            phone.performClick();   // a row of the old list, tapped meanwhile: nothing happens
        }
        Jobs.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Mibelix phone", name(list, 0));
        // One device left on the server shows that the tap on the stale row unbound nothing.
        assertEquals(1, devices(state, login));
    }

    /**
     * Counts the server's devices whose uid matches this user. It runs under the state's lock so
     * the server cannot change the map during the stream.
     */
    private static long devices(State state, LoginModel login) {
        synchronized (state) {
            return state.devices.values().stream().filter(d -> d.uid == login.getData().getUid()).count();
        }
    }
}
