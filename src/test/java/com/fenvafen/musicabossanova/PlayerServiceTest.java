/*
 * Drives PlayerService under Robolectric through the notification it posts, the receiver behind
 * its buttons, a shutdown broadcast and audio-focus changes. setUp launches with three cached
 * songs, presses the play button and keeps the started service, so every test begins with the
 * first song loading. Notifications are read from the service's last foreground notification and
 * inflated with RemoteViews.apply to check their text and which controls are visible. press()
 * sends an action straight to NotificationButtonsReceiver and waits for playback, and player()
 * reaches the private MediaPlayer by reflection to inspect its state and volume.
 */
package com.fenvafen.musicabossanova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.receiver.NotificationButtonsReceiver;
import com.fenvafen.musicabossanova.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        ActivityMain activity = AppStart.launchWithCachedSongs().get();
        AppStart.idleUntil(() -> AppStart.rows(activity).size() == 3);
        activity.findViewById(R.id.ib_top_song_play).performClick();
        // The returned service is kept for the shadowOf calls that read its foreground
        // notification and for player().
        service = AppStart.startService();
    }

    private View shown(RemoteViews views) {
        // Applying into a fresh FrameLayout inflates the remote layout as the system would, so
        // text and visibility set by the service can be read from ordinary views.
        return views.apply(context, new FrameLayout(context));
    }

    private boolean visible(View notification, int id) {
        return notification.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts the bytes the RemoteViews takes when parcelled; each change recorded on a RemoteViews
     * adds to that size, which the buttons test uses to see that layouts are not reused from song
     * to song.
     */
    private int parcelSize(RemoteViews views) {
        Parcel parcel = Parcel.obtain();
        views.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    private void press(String action) throws Exception {
        new NotificationButtonsReceiver().onReceive(context, new Intent(action));
        // Waiting for isPlaying lets the new song finish preparing before the caller reads its
        // title or position.
        AppStart.idleUntil(PlayerService::isPlaying);
    }

    @Test
    public void playShowsTheSongLoadingThenPlaying() throws Exception {
        // Read before any idling, this is the notification posted while the first song is still
        // preparing, so the loading view shows and pause is hidden.
        Notification loading = shadowOf(service).getLastForegroundNotification();
        View big = shown(loading.bigContentView);
        assertEquals("Garota de Ipanema", ((TextView) big.findViewById(R.id.not_song)).getText().toString());
        assertEquals("Tom Jobim", ((TextView) big.findViewById(R.id.not_artist)).getText().toString());
        assertEquals("Getz/Gilberto", ((TextView) big.findViewById(R.id.not_album)).getText().toString());
        assertTrue(visible(big, R.id.not_loading_song));
        assertFalse(visible(big, R.id.not_pause));

        assertTrue(AppStart.idleUntil(PlayerService::isPlaying));
        Notification playing = shadowOf(service).getLastForegroundNotification();
        // Both the small and the big layout must switch to the pause button once the song plays.
        for (RemoteViews views : new RemoteViews[]{playing.contentView, playing.bigContentView}) {
            View shown = shown(views);
            assertTrue(visible(shown, R.id.not_pause));
            assertFalse(visible(shown, R.id.not_play));
            assertFalse(visible(shown, R.id.not_loading_song));
        }

        // After moving to the second song the album view is hidden, unlike for the first song.
        press(Config.NOTIFICATION_NEXT);
        assertFalse(visible(shown(shadowOf(service).getLastForegroundNotification().bigContentView), R.id.not_album));
    }

    @Test
    public void theNotificationButtonsDriveThePlayer() throws Exception {
        AppStart.idleUntil(PlayerService::isPlaying);
        // Size of the small layout for the first playing song, compared again after going forward
        // and back.
        int firstSize = parcelSize(shadowOf(service).getLastForegroundNotification().contentView);
        // Pause is sent without press(), because press() waits for playback, which pausing stops.
        new NotificationButtonsReceiver().onReceive(context, new Intent(Config.NOTIFICATION_PAUSE));
        assertFalse(PlayerService.isPlaying());
        assertTrue(visible(shown(shadowOf(service).getLastForegroundNotification().contentView), R.id.not_play));
        press(Config.NOTIFICATION_PLAY);
        assertTrue(PlayerService.isPlaying());

        press(Config.NOTIFICATION_NEXT);
        assertEquals("Chega de Saudade - João Gilberto", AppStart.notificationTitle());
        // The new position is also stored in preferences under PLAYER_CURRENT_POSITION.
        assertEquals(1, Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, -1));
        press(Config.NOTIFICATION_PREVIOUS);
        assertEquals("Garota de Ipanema - Tom Jobim", AppStart.notificationTitle());
        // Each song gets fresh layouts, so the notification doesn't grow with every song played.
        assertEquals(firstSize, parcelSize(shadowOf(service).getLastForegroundNotification().contentView));
        // Previous on the first song stays on it rather than wrapping to the last.
        press(Config.NOTIFICATION_PREVIOUS);
        assertEquals("Garota de Ipanema - Tom Jobim", AppStart.notificationTitle());
        // From the first of three songs, three nexts pass the last one and wrap back to index 0.
        press(Config.NOTIFICATION_NEXT);
        press(Config.NOTIFICATION_NEXT);
        press(Config.NOTIFICATION_NEXT);
        assertEquals("Garota de Ipanema - Tom Jobim", AppStart.notificationTitle());
        assertEquals(0, Config.getCurrentPosition());

        // The small layout's previous button sends its own broadcast, as a tap on it would.
        press(Config.NOTIFICATION_NEXT);
        shown(shadowOf(service).getLastForegroundNotification().contentView).findViewById(R.id.not_prev).performClick();
        // Waits until the song at index 0 is playing again before its title is read.
        AppStart.idleUntil(() -> Config.getCurrentPosition() == 0 && PlayerService.isPlaying());
        assertEquals("Garota de Ipanema - Tom Jobim", AppStart.notificationTitle());

        new NotificationButtonsReceiver().onReceive(context, new Intent(Config.NOTIFICATION_CLOSE));
        assertFalse(PlayerService.isPlaying());
        // Close stops playback and removes the notification, so no title is left.
        assertNull(AppStart.notificationTitle());
    }

    @Test
    public void aShutdownReleasesThePlayer() throws Exception {
        AppStart.idleUntil(PlayerService::isPlaying);
        MediaPlayer player = player();
        // Sent as a system broadcast rather than handed to a receiver, so whatever the service
        // registers for shutdown must respond to it.
        context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppStart.idleUntil(() -> !PlayerService.isPlaying());

        assertFalse(PlayerService.isPlaying());
        // END is the shadow MediaPlayer's state after release(), so the player was released and
        // the service then stopped itself.
        assertEquals("END", shadowOf(player).getState().name());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void audioFocusPausesDucksAndResumesUnlessTheUserPaused() throws Exception {
        AppStart.idleUntil(PlayerService::isPlaying);
        // The listener is taken from the last focus request the service made through AudioManager,
        // so these calls reach it as the system's would.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(context.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;

        // A transient loss pauses and the following gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(PlayerService.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(PlayerService.isPlaying());

        // A loss that allows ducking keeps playing at a left volume below 1, and the gain restores
        // exactly 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(PlayerService.isPlaying());
        assertTrue(shadowOf(player()).getLeftVolume() < 1f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);

        // After a user pause, losing and then regaining focus must not restart playback.
        new NotificationButtonsReceiver().onReceive(context, new Intent(Config.NOTIFICATION_PAUSE));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(PlayerService.isPlaying());
    }

    private MediaPlayer player() throws ReflectiveOperationException {
        // The name mMediaPlayer must match the service's private field; renaming that field breaks
        // these tests with NoSuchFieldException.
        Field field = PlayerService.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }
}
