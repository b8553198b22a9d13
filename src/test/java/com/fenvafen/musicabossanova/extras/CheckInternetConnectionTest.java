/*
 * Checks CheckInternetConnection.isConnectingToInternet against the shadow ConnectivityManager's
 * active network, set in turn to connected, connecting, disconnected and none.
 */
package com.fenvafen.musicabossanova.extras;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CheckInternetConnectionTest {

    @Test
    public void connectedOrConnectingOnlyWhileTheActiveNetworkIs() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        CheckInternetConnection check = new CheckInternetConnection(context);

        shadowOf(connectivity).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTED));
        assertTrue(check.isConnectingToInternet());
        shadowOf(connectivity).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTING));
        assertTrue(check.isConnectingToInternet());
        shadowOf(connectivity).setActiveNetworkInfo(network(NetworkInfo.State.DISCONNECTED));
        assertFalse(check.isConnectingToInternet());
        // With no active network at all the check must give false rather than fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(check.isConnectingToInternet());
    }

    private static NetworkInfo network(NetworkInfo.State state) {
        // DetailedState has constants named like CONNECTED, CONNECTING and DISCONNECTED, so
        // valueOf maps these states; UNKNOWN has no match and would throw.
        NetworkInfo.DetailedState detailed = NetworkInfo.DetailedState.valueOf(state.name());
        // A Wi-Fi network with subtype 0, marked available, in the given state.
        return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }
}
