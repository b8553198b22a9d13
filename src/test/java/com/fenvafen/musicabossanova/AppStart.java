/*
 * Gathers the steps that Robolectric leaves to the host, so that the tests and the manual run
 * share them. A launch points RestClient at a chosen address through a system property; a service
 * start replays the recorded startService; a looper loop waits on a condition; small readers turn
 * rows, the panel and the notification into text. The statics that a real restart clears are reset
 * by reflection. The start test brings up a local server on a free port and always stops it in
 * finally.
 */
package com.fenvafen.musicabossanova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.extras.NotificationHandler;
import com.fenvafen.musicabossanova.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The start: the app as a phone runs it, with Robolectric as its host. It serves the folder of JSON
 * files named by -Dapi.folder (stubs/api by default) with python3 -m http.server on this machine and
 * points the app at it, lets any stream URL play on Robolectric's media player stand-in, launches
 * ActivityMain as the launcher does and prints the screen; then it taps play, creates the service
 * that the activity starts, as Android would, and prints the panel and the notification. Outside the
 * default test run: the README gives the command. The tests do the host's part through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is read and then released for the
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // inheritIO mixes the server's log into the test's output.
        Process server = new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1",
                "--directory", System.getProperty("api.folder", "stubs/api"), String.valueOf(port)).inheritIO().start();
        try {
            // The server process starts asynchronously, so the launch waits until it accepts
            // connections.
            waitForServer(port);
            ActivityMain activity = launch("http://127.0.0.1:" + port + "/").get();
            // Rows appear only after the response is parsed and posted to the main looper;
            // idleUntil gives up after five seconds.
            idleUntil(() -> rows(activity).size() > 0);
            System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            for (String row : rows(activity)) System.out.println("  " + row);
            // With no rows, the latest toast, if any, is printed and play is never tapped.
            if (rows(activity).isEmpty()) {
                System.out.println("No songs: " + ShadowToast.getTextOfLatestToast());
                return;
            }

            activity.findViewById(R.id.ib_top_song_play).performClick();
            // Robolectric only records the activity's startService, so the service is created
            // here.
            startService();
            idleUntil(PlayerService::isPlaying);
            System.out.println("Player panel: " + panel(activity));
            System.out.println("Notification: " + notificationTitle());
        } finally {
            // Runs even when a step throws, so the server never outlives the run.
            server.destroy();
        }
    }

    private static void waitForServer(int port) throws InterruptedException {
        // 100 tries 50 ms apart: it returns after about five seconds whether or not the server
        // came up.
        for (int tries = 0; tries < 100; tries++) {
            // A connection that opens means the server is listening; it is closed at once.
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Points the app at the API on apiUrl and launches ActivityMain as the launcher does.
     */
    static ActivityController<ActivityMain> launch(String apiUrl) {
        // RestClient reads this property each time it builds the API, so it must be set before the
        // launch.
        System.setProperty("api.base.url", apiUrl);
        // Every data source gets a 180000 ms duration and no preparation delay, so prepare
        // succeeds for any URL.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // setup runs create, start, resume and makes the activity visible, so the refresh receiver
        // is registered when this returns.
        return Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /**
     * Launches with the sample top songs already cached, as on a later open: no request is made.
     */
    static ActivityController<ActivityMain> launchWithCachedSongs() throws java.io.IOException {
        // The file's raw JSON text is stored under Config.LIST_OTHERS_1, so it must be in the form
        // the API serves.
        Config.getPreference().putString(Config.LIST_OTHERS_1, sampleTopSongs());
        return launch("http://localhost:9/");
    }

    static String sampleTopSongs() throws java.io.IOException {
        // The relative path resolves against the working directory, which must therefore be the
        // module folder.
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/api/top.json")), "UTF-8");
    }

    /**
     * What Android does with the activity's startService: creates PlayerService once, then hands it
     * each start.
     */
    static PlayerService startService() {
        // Consumes the next recorded start intent, so each call pairs with one startService by the
        // activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (PlayerService.mPlayerService == null) {
            // create runs PlayerService.onCreate, which sets mPlayerService; later starts reuse
            // that instance, as Android does.
            Robolectric.buildService(PlayerService.class, intent).create();
        }
        // Called by hand for every start, since create alone never delivers a start command.
        PlayerService.mPlayerService.onStartCommand(intent, 0, 1);
        return PlayerService.mPlayerService;
    }

    /**
     * Runs the main looper until done holds, for five seconds at most.
     */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // idle runs everything due on the main looper, including delivered broadcasts and
            // posted callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // The short sleep gives work on other threads, such as network responses, time to post
            // to the looper.
            Thread.sleep(5);
        }
    }

    /**
     * The title of the player's notification, or null when none is posted.
     */
    static String notificationTitle() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(NotificationHandler.NOTIFICATION_ID);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Each shown row of the top songs screen as "song - artist".
     */
    static ArrayList<String> rows(ActivityMain activity) {
        RecyclerView list = activity.findViewById(R.id.rv_top_song_list);
        ArrayList<String> rows = new ArrayList<>();
        // Only rows that the RecyclerView has laid out are read, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.item_song_name) + " - " + text(row, R.id.item_song_artist));
        }
        return rows;
    }

    /**
     * The player panel as "song - artist [its button's word]".
     */
    static String panel(ActivityMain activity) {
        return text(activity, R.id.player_song) + " - " + text(activity, R.id.player_artist)
                + " [" + text(activity, R.id.player_play_pause) + "]";
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(ActivityMain activity, int id) {
        // Searches the whole window, so a view inside any fragment is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Clears what a process restart clears: the static state of Config, NotificationHandler and
     * PlayerService. Robolectric keeps statics from one test to the next.
     */
    static void reset() throws ReflectiveOperationException {
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
        Config.playerServiceStarted = false;
        // Drops only the cached preference holder; the values stored in SharedPreferences remain,
        // as across a real restart.
        setStatic(Config.class, "Preference", null);
        // The names must match NotificationHandler's declared fields; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        for (String name : new String[]{"mNotification", "mNotificationBuilder", "mNotificationManager", "mSmallRemoteViews", "mBigRemoteViews"}) {
            setStatic(NotificationHandler.class, name, null);
        }
        PlayerService.mPlayerService = null;
        PlayerService.pausedByUser = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // setAccessible allows private fields to be written; passing null as the target to set
        // works only for static fields.
        field.setAccessible(true);
        field.set(null, value);
    }
}
