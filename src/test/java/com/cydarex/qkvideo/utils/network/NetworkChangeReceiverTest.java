/*
 * Tests that UserHistoryActivity shows its network error text while the device is offline and
 * hides it once any connection returns. networkBecomes sets the shadow ConnectivityManager's
 * active network, with null meaning offline, sends CONNECTIVITY_ACTION, and idles the main looper
 * so the receiver and the screen have updated before each assertion.
 */
package com.cydarex.qkvideo.utils.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.ui.user.UserHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class NetworkChangeReceiverTest {

    /** What the device does when its connection changes: the new active network, then the broadcast. */
    private static void networkBecomes(Integer type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type leaves no active network; any other type gets a connected, available
        // NetworkInfo with subtype 0.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aScreenShowsTheNetworkErrorWhileTheDeviceIsOffline() {
        ActivityController<UserHistoryActivity> history = Robolectric.buildActivity(UserHistoryActivity.class).setup();
        android.view.View root = history.get().getWindow().getDecorView();
        // Starts online so that the first offline step is a real change.
        networkBecomes(ConnectivityManager.TYPE_WIFI);

        networkBecomes(null);
        assertNotNull(TestHost.findText(root, "网络连接失败，请检查网络设置"));

        networkBecomes(ConnectivityManager.TYPE_MOBILE);
        assertNull(TestHost.findText(root, "网络连接失败，请检查网络设置"));

        networkBecomes(null);
        // Going offline and back to wifi must clear the message again, just as mobile data did.
        networkBecomes(ConnectivityManager.TYPE_WIFI);
        assertNull(TestHost.findText(root, "网络连接失败，请检查网络设置"));
        history.pause().stop().destroy();
    }
}
