/*
 * Drives ActivityMain under Robolectric with three sample top songs already cached. It checks the
 * toolbar and reported screen, the panel's play and pause, the saved queue, the refresh broadcasts
 * and both ways a notification tap comes in. Every test starts from AppStart.reset and
 * launchWithCachedSongs. Tests that need sound call play, which taps the top play button, creates
 * the service by hand and waits until the player is playing.
 */
package com.fenvafen.musicabossanova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.extras.NotificationHandler;
import com.fenvafen.musicabossanova.receiver.NotificationButtonsReceiver;
import com.fenvafen.musicabossanova.services.PlayerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps statics from one test to the next, so they are cleared before each
        // launch.
        AppStart.reset();
        controller = AppStart.launchWithCachedSongs();
        activity = controller.get();
        // Waits until the three cached rows are laid out, since tests tap them.
        AppStart.idleUntil(() -> AppStart.rows(activity).size() == 3);
    }

    private void play() throws Exception {
        // Plays the list from its first song, which the panel checks below as Garota de Ipanema.
        activity.findViewById(R.id.ib_top_song_play).performClick();
        // Robolectric only records the activity's startService, so the service is created here.
        AppStart.startService();
        assertTrue(AppStart.idleUntil(PlayerService::isPlaying));
    }

    @Test
    public void launchShowsTheTopSongsScreenAndReportsIt() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Top Songs", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        // setBackgroundColor leaves a ColorDrawable, so its colour can be compared directly.
        assertEquals(ContextCompat.getColor(activity, R.color.toolbar_default), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertFalse(toolbar.getMenu().findItem(R.id.action_favorite).isVisible());
        ArrayList<String> screens = FirebaseAnalytics.getInstance(activity).screens;
        // Only the most recently reported screen is checked.
        assertEquals("TOP_SONG_LIST", screens.get(screens.size() - 1));
        // No song has been chosen yet, so showPlayer has never made the panel visible.
        assertEquals(View.GONE, activity.findViewById(R.id.player_panel).getVisibility());

        // The toolbar's navigation icon is an ImageButton child; clicking it calls onBackPressed,
        // which finishes the only activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playShowsThePanelPlaysAndSavesTheQueue() throws Exception {
        play();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_panel).getVisibility());
        assertEquals("Garota de Ipanema - Tom Jobim [Pause]", AppStart.panel(activity));

        ((RecyclerView) activity.findViewById(R.id.rv_top_song_list)).getChildAt(2).performClick();
        // reset drops the in-memory queue and the cached preference holder, so the asserts below
        // read what setSmallPlayer saved, as after a restart.
        AppStart.reset();
        // The third row was tapped: position 2 of 3 songs, named Desafinado.
        assertEquals(3, Config.getCurrentData().size());
        assertEquals(2, Config.getCurrentPosition());
        assertEquals("Desafinado", Config.getCurrentData().get(2).getSong());
    }

    @Test
    public void thePanelButtonPausesAndResumes() throws Exception {
        play();
        View button = activity.findViewById(R.id.player_play_pause);
        button.performClick();
        assertFalse(PlayerService.isPlaying());
        // A pause from the panel counts as the user's, so a regained focus would not resume it.
        assertTrue(PlayerService.pausedByUser);
        assertEquals("Garota de Ipanema - Tom Jobim [Play]", AppStart.panel(activity));

        button.performClick();
        // Resumes at once: the player is still prepared, so playSong starts it without a new
        // prepare.
        assertTrue(PlayerService.isPlaying());
        assertEquals("Garota de Ipanema - Tom Jobim [Pause]", AppStart.panel(activity));
    }

    @Test
    public void refreshBroadcastsUpdateThePanelWhileVisible() throws Exception {
        play();
        NotificationButtonsReceiver receiver = new NotificationButtonsReceiver();
        // The receiver is called directly; the refresh it leads to reaches the panel because the
        // activity is resumed.
        receiver.onReceive(activity, new Intent(Config.NOTIFICATION_PAUSE));
        // Broadcasts arrive through the main looper, so the test idles until the button's word
        // changes.
        AppStart.idleUntil(() -> AppStart.panel(activity).endsWith("[Play]"));
        assertEquals("Garota de Ipanema - Tom Jobim [Play]", AppStart.panel(activity));

        receiver.onReceive(activity, new Intent(Config.NOTIFICATION_NEXT));
        AppStart.idleUntil(() -> AppStart.panel(activity).endsWith("[Pause]"));
        // Next moved from the first song to the second; the panel says Pause once the new stream
        // has started.
        assertEquals("Chega de Saudade - João Gilberto [Pause]", AppStart.panel(activity));
    }

    @Test
    public void theNotificationsTapShowsThePanelWithTheCurrentSong() throws Exception {
        play();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID);
        // The content intent saved in the posted notification is what a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        assertTrue(tap.getBooleanExtra(Config.SHOWBIGPLAYER, false));
        // With the first activity destroyed, the tap has to create a new one and go through
        // onCreate.
        controller.pause().stop().destroy();

        // Config still holds the queue in memory, so showPlayer finds the current song.
        ActivityMain created = Robolectric.buildActivity(ActivityMain.class, tap).setup().get();
        assertEquals(View.VISIBLE, created.findViewById(R.id.player_panel).getVisibility());
        assertEquals("Garota de Ipanema", AppStart.text(created, R.id.player_song));

        ActivityController<ActivityMain> running = AppStart.launch("http://localhost:9/");
        // A second launch without the extra: the panel starts hidden even though a song is queued.
        assertEquals(View.GONE, running.get().findViewById(R.id.player_panel).getVisibility());
        // newIntent reaches onNewIntent of the running activity, the other path a tap can take.
        running.newIntent(tap);
        assertEquals(View.VISIBLE, running.get().findViewById(R.id.player_panel).getVisibility());
        assertEquals("Garota de Ipanema", AppStart.text(running.get(), R.id.player_song));
    }
}
