/*
 * Runs the main activity under Robolectric against a local MockWebServer to check how the top-song
 * list is fetched, shown, cached and played. Each test starts from AppStart.reset() and a server
 * bound to loopback on a free port, and open() points the app at that server so the list request
 * lands on it. Tests that launch with cached songs check that no request is made. The error test
 * reuses the same server after shutting it down to reach the connection-failure path.
 */
package com.fenvafen.musicabossanova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.services.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentTopSongListTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        // Port 0 lets the system pick a free port, which open() reads back with getPort(), so the
        // server must be started before any open().
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ActivityMain open() {
        // The base URL ends in a slash, so the list request arrives with the path /top.json, as
        // the first test checks.
        return AppStart.launch("http://127.0.0.1:" + server.getPort() + "/").get();
    }

    @Test
    public void firstOpenFetchesShowsAndCachesTheTopSongs() throws Exception {
        // The answer is queued before open() because the list is requested as the activity
        // launches.
        server.enqueue(new MockResponse().setBody(AppStart.sampleTopSongs()));
        ActivityMain activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is checked before idleUntil lets the fetch complete, so it is still the one
        // shown while loading.
        assertTrue(dialog instanceof ProgressDialog);

        assertTrue(AppStart.idleUntil(() -> AppStart.rows(activity).size() == 3));
        assertEquals(Arrays.asList("Garota de Ipanema - Tom Jobim", "Chega de Saudade - João Gilberto", "Desafinado - Stan Getz"),
                AppStart.rows(activity));
        assertFalse(dialog.isShowing());
        assertEquals(1, server.getRequestCount());
        assertEquals("/top.json", server.takeRequest().getPath());
        // The fetched list is also saved under the LIST_OTHERS_1 preference, not only shown.
        assertTrue(Config.getPreference().getString("LIST_OTHERS_1").contains("Desafinado"));
    }

    @Test
    public void nextOpenShowsTheCachedSongsWithoutARequest() throws Exception {
        ActivityMain activity = AppStart.launchWithCachedSongs().get();
        AppStart.idleUntil(() -> AppStart.rows(activity).size() == 3);

        assertEquals("Desafinado - Stan Getz", AppStart.rows(activity).get(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Zero requests shows that the three rows came from the cache alone.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anErrorAnswerOrADownServerShowsNoRowsAndDismissesTheDialog() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        ActivityMain answered = open();
        assertTrue(AppStart.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, AppStart.rows(answered).size());
        // A 500 answer leaves an empty string in the cache rather than the error body.
        assertEquals("", Config.getPreference().getString("LIST_OTHERS_1"));

        // With the server down, the next launch cannot connect at all, which is the case that
        // shows the error_list_top toast instead of only an empty list.
        server.shutdown();
        ActivityMain failed = open();
        String error = failed.getString(R.string.error_list_top);
        assertTrue(AppStart.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AppStart.rows(failed).size());
    }

    @Test
    public void playButtonPlaysFromTheFirstSongAndARowFromItself() throws Exception {
        ActivityMain activity = AppStart.launchWithCachedSongs().get();
        AppStart.idleUntil(() -> AppStart.rows(activity).size() == 3);

        activity.findViewById(R.id.ib_top_song_play).performClick();
        // After each click the service is started explicitly before its playing state or
        // notification is read.
        AppStart.startService();
        assertTrue(AppStart.idleUntil(PlayerService::isPlaying));
        assertEquals("Garota de Ipanema - Tom Jobim", AppStart.notificationTitle());

        ((RecyclerView) activity.findViewById(R.id.rv_top_song_list)).getChildAt(2).performClick();
        AppStart.startService();
        // Tapping the third row makes index 2 the current position, so a row plays from itself
        // rather than from the first song.
        assertEquals(2, Config.getCurrentPosition());
        assertEquals("Desafinado - Stan Getz", AppStart.notificationTitle());
    }
}
