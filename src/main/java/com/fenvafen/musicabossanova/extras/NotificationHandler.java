/*
 * Builds and updates the single ongoing media notification for the player service, keeping it in
 * step with the current song in Config. The builder, the built Notification, the small and big
 * RemoteViews and the manager are cached in static fields, created lazily and rebuilt whenever a
 * refresh flag is passed. The layout initializers read the current song and start a Glide load
 * that pushes the cover into the posted notification. create saves a created flag in preferences
 * and puts the service in the foreground; setPause, setPlay and disableButtons then toggle button
 * visibility and repost, and delete clears the flag and removes the notification. All five public
 * methods call PlayerService.mPlayerService.
 */
package com.fenvafen.musicabossanova.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.fenvafen.musicabossanova.ActivityMain;
import com.fenvafen.musicabossanova.MainApplication;
import com.fenvafen.musicabossanova.Pojo.Song;
import com.fenvafen.musicabossanova.R;
import com.fenvafen.musicabossanova.receiver.NotificationButtonsReceiver;
import com.fenvafen.musicabossanova.services.PlayerService;

public class NotificationHandler {

    private static boolean create = false;
    /**
     * Preference key for the created flag, so the flag outlives the in-memory static fields. Its
     * name is built from BASENAME in upper case.
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." + Config.BASENAME.toUpperCase() + ".CREATE";

    /**
     * The flag is stored through Config.getPreference rather than a field, so setPause and
     * disableButtons see the state written by create, setPlay and delete.
     */
    private static void setCreate(boolean create) {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, create);
    }

    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * Passing true builds a new builder and a new Notification, which re-reads the current song
     * for the title and ticker. Each rebuilt Notification starts without FLAG_NO_CLEAR, so callers
     * OR that flag in after every rebuild.
     */
    private static Notification getNotification(boolean refresh) {
        if (mNotification == null || refresh) {
            mNotification = getNotificationBuilder(refresh).build();
        }

        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    private static NotificationCompat.Builder getNotificationBuilder(boolean refresh) {
        if (mNotificationBuilder == null || refresh) {
            mNotificationBuilder = createNotificationBuilder();
        }

        return mNotificationBuilder;
    }

    /**
     * Built once from the application context and reused by disableButtons and delete.
     */
    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        }

        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * The new layout is stored before initSmallRemoteViews runs. Nested getSmallRemoteViews()
     * calls inside it, including one reached through getNotification and createNotificationBuilder
     * while the image target is built, therefore get this layout back instead of recursing.
     */
    private static RemoteViews getSmallRemoteViews(boolean refresh) {
        if (mSmallRemoteViews == null || refresh) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }

        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    /**
     * Stored before initBigRemoteViews runs, for the same reason as the small layout. Below API 16
     * the layout is created but left without actions or song details.
     */
    private static RemoteViews getBigRemoteViews(boolean refresh) {
        if (mBigRemoteViews == null || refresh) {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }

        return mBigRemoteViews;
    }

    /**
     * Every PendingIntent here uses request code 0, but each has a different action, so they
     * remain separate intents. The initial state shows the loading indicator and hides play and
     * pause until setPlay or setPause picks one.
     */
    private static void initSmallRemoteViews() {
        getSmallRemoteViews().setOnClickPendingIntent(
                R.id.not_close,
                PendingIntent.getBroadcast(
                        MainApplication.getAppContext(),
                        0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_CLOSE),
                        0
                )
        );
        getSmallRemoteViews().setOnClickPendingIntent(
                R.id.not_play,
                PendingIntent.getBroadcast(
                        MainApplication.getAppContext(),
                        0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_PLAY),
                        0
                )
        );
        getSmallRemoteViews().setOnClickPendingIntent(
                R.id.not_pause,
                PendingIntent.getBroadcast(
                        MainApplication.getAppContext(),
                        0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_PAUSE),
                        0
                )
        );
        getSmallRemoteViews().setOnClickPendingIntent(
                R.id.not_next,
                PendingIntent.getBroadcast(
                        MainApplication.getAppContext(),
                        0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_NEXT),
                        0
                )
        );
        getSmallRemoteViews().setOnClickPendingIntent(
                R.id.not_prev,
                PendingIntent.getBroadcast(
                        MainApplication.getAppContext(),
                        0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_PREVIOUS),
                        0
                )
        );
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

        setupUIPlayer(getSmallRemoteViews());
    }

    /**
     * Wires the same five broadcast actions as the small layout. It also resets the next button
     * and its disabled twin, which disableButtons swaps only on this layout.
     */
    private static void initBigRemoteViews() {
        if (Build.VERSION.SDK_INT >= 16) {
            getBigRemoteViews().setOnClickPendingIntent(
                    R.id.not_close,
                    PendingIntent.getBroadcast(
                            MainApplication.getAppContext(),
                            0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_CLOSE),
                            0
                    )
            );
            getBigRemoteViews().setOnClickPendingIntent(
                    R.id.not_play,
                    PendingIntent.getBroadcast(
                            MainApplication.getAppContext(),
                            0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_PLAY),
                            0
                    )
            );
            getBigRemoteViews().setOnClickPendingIntent(
                    R.id.not_pause,
                    PendingIntent.getBroadcast(
                            MainApplication.getAppContext(),
                            0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_PAUSE),
                            0
                    )
            );
            getBigRemoteViews().setOnClickPendingIntent(
                    R.id.not_next,
                    PendingIntent.getBroadcast(
                            MainApplication.getAppContext(),
                            0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_NEXT),
                            0
                    )
            );
            getBigRemoteViews().setOnClickPendingIntent(
                    R.id.not_prev,
                    PendingIntent.getBroadcast(
                            MainApplication.getAppContext(),
                            0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_PREVIOUS),
                            0
                    )
            );

            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

            setupUIPlayer(getBigRemoteViews());
        }
    }

    /**
     * Fills title, album, artist and cover from the queue entry at Config.getCurrentPosition().
     * Example: with a queue of 3, position 1 shows the second song. An empty queue makes get(0)
     * throw, which setPause, setPlay and disableButtons catch but create does not.
     */
    private static void setupUIPlayer(RemoteViews remoteViews) {
        @SuppressWarnings(value = "null")
        Song model = Config.getCurrentData().get(Config.getCurrentPosition());
        remoteViews.setTextViewText(R.id.not_song, model.getSong());
        // A null or empty album hides the album row and blanks its text; otherwise the row is
        // shown with the album.
        if(model.getAlbum() != null && model.getAlbum().length() != 0){
            remoteViews.setViewVisibility(R.id.not_album, View.VISIBLE);
            remoteViews.setTextViewText(R.id.not_album, model.getAlbum());
        }else{
            remoteViews.setViewVisibility(R.id.not_album, View.GONE);
            remoteViews.setTextViewText(R.id.not_album, "");
        }

        remoteViews.setTextViewText(R.id.not_artist, model.getArtist());
        // An empty song id shows the bundled default icon; any other id loads getImage() with that
        // icon as the placeholder.
        if(!model.getId().equals(""))
            putImageRemoteView(MainApplication.getAppContext(),remoteViews,model.getImage());
        else
            putDefaultImageRemoteView(MainApplication.getAppContext(),remoteViews);
    }


    private static void putDefaultImageRemoteView(Context context, RemoteViews remoteViews) {

        try {
            // Glide's NotificationTarget sets the loaded bitmap into not_image on this layout and
            // reposts under NOTIFICATION_ID, so the cover appears once the load finishes. It holds
            // whichever Notification getNotification() returns at this moment, building one if
            // none exists yet.
            notificationTarget = new NotificationTarget(
                        context, R.id.not_image,
                        remoteViews,
                        getNotification(),
                        NOTIFICATION_ID
                );
                Glide // Load the image using Glide
                        .with(context.getApplicationContext())
                        .asBitmap()
                        .load(R.drawable.ic_music_default)
                        .into(notificationTarget);

        } catch (Exception e) {
            // Failures while setting up the load are printed and swallowed, so building the layout
            // carries on.
            e.printStackTrace();
        }

    }

    private static void putImageRemoteView(Context context, RemoteViews remoteViews, String image) {

        try {
           // The target is kept in the shared static field and replaces the one from the previous
           // call.
           notificationTarget = new NotificationTarget(
                        context, R.id.not_image,
                        remoteViews,
                        getNotification(),
                        NOTIFICATION_ID
                );
                // The placeholder shows the default icon until the remote image arrives.
                Glide
                        .with(context.getApplicationContext())
                        .asBitmap().
                        load(image)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_music_default)).into(notificationTarget);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the current song for the text fields and attaches the cached small layout. On Android
     * O and later it registers the channel first, because a builder's channel must exist before
     * the notification is posted.
     */
    private static NotificationCompat.Builder createNotificationBuilder() {
        Song model = Config.getCurrentData().get(Config.getCurrentPosition());

        Intent intent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        intent.putExtra(Config.SHOWBIGPLAYER,true);
        // SINGLE_TOP with CLEAR_TOP brings an existing ActivityMain to the front and delivers the
        // intent to it instead of stacking another copy. FLAG_UPDATE_CURRENT makes the kept
        // PendingIntent carry the latest extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "topbossanova_chanel_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("topbossanova_chanel_description");
            // A null sound keeps the channel silent, so reposting the notification on track
            // changes plays no alert.
            notificationChannel.setSound(null, null);

            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Ongoing with auto-cancel off keeps the notification on screen when it is tapped or
        // swiped, matching the FLAG_NO_CLEAR that callers add.
        return new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID)
                .setWhen(NOTIFICATION_ID)
                .setContent(getSmallRemoteViews())
                .setContentText(model.getSong() + " - " + model.getArtist())
                .setContentTitle(model.getSong() + " - " + model.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(model.getSong() + " - " + model.getArtist())
                .setContentIntent(pendingIntent);
    }

    /**
     * Shared caches: each getter fills its field on first use and replaces it when asked to
     * refresh.
     */
    public static Notification mNotification;
    public static NotificationCompat.Builder mNotificationBuilder;
    public static NotificationManagerCompat mNotificationManager;
    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;
    private static NotificationTarget notificationTarget;
    /**
     * The single notification slot. startForeground, the Glide targets, notify and cancel all use
     * this id, so every update replaces the same entry.
     */
    public static final Integer NOTIFICATION_ID = 1;
    private static int PRIORITY_HIGH = 1;
    /**
     * Used both to register the channel and to build the notification, so the two always match.
     */
    private static String CHANNEL_ID = "com.fenvafen.musicabossanova.01";

    /**
     * Unlike the other public methods, this one catches nothing, so a null
     * PlayerService.mPlayerService throws to the caller. Order matters: save the flag, build a
     * fresh notification, build both layouts afresh, attach them, then go foreground.
     */
    public static Notification create() {
        Config.imageToLoad = 2;
        // The flag is saved first, so setPause and disableButtons act on this notification even if
        // a later step here throws.
        setCreate(true);
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
        // New layouts in the loading state with the details of the current song. Reusing the cached
        // ones would pile actions and album bitmaps on them with every song.
        getNotification().contentView = getSmallRemoteViews(true);
        // The big layout is rebuilt even below API 16, but it is attached only from JELLY_BEAN
        // (API 16) on, matching initBigRemoteViews.
        getBigRemoteViews(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getNotification().bigContentView = getBigRemoteViews();
        }
        // Posts the notification and ties it to the service's foreground state under
        // NOTIFICATION_ID.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());

        return getNotification();
    }

    /**
     * Shows play and hides pause and the loading indicator on both layouts, then reposts through
     * startForeground. It does nothing until a created flag has been saved, and any exception is
     * printed.
     */
    public static void setPause() {

        try {
            if (getCreate()) {
                // Rebuilding re-reads the current song's text, while the small layout passed to
                // the builder is the cached one rather than a new one.
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                // Calling startForeground again with the same id reposts the updated notification.
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like setPause, but shows pause instead of play.
     */
    public static void setPlay() {

        try {
            // Because the flag is saved just before the check, the check passes and this goes
            // ahead even when create has not run since the last delete.
            setCreate(true);
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts both layouts into the loading state with navigation off, then leaves the foreground but
     * keeps the notification.
     */
    public static void disableButtons() {

        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;


                // On the small layout, previous and its disabled twin are both hidden and next is
                // left alone. Only the big layout swaps next and previous for their disabled
                // versions.
                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);

                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);

                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                // stopForeground(false) drops foreground status without removing the notification,
                // and notify then posts the updated notification through the manager instead of
                // through startForeground.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the notification and the service's foreground state, printing any exception.
     */
    public static void delete() {

        try {
            // The flag is cleared first, so later setPause and disableButtons calls stay idle even
            // if the service call below throws and the cancel is skipped.
            setCreate(false);
            PlayerService.mPlayerService.stopForeground(true);


            // cancel runs only when the application context exists, because getNotificationManager
            // may need it to build the manager.
            if (MainApplication.getAppContext() != null) {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
