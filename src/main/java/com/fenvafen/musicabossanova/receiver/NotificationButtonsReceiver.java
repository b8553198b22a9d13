/*
 * Turns taps on the player notification's buttons into static PlayerService calls by matching the
 * intent action against Config constants. After an action it sends one of two refresh broadcasts,
 * but only while MainApplication reports the activity as visible: play, pause and close ask for a
 * play/pause refresh, next and previous for a full player refresh. Actions that match no case are
 * ignored.
 */
package com.fenvafen.musicabossanova.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvafen.musicabossanova.MainApplication;
import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.extras.NotificationHandler;
import com.fenvafen.musicabossanova.services.PlayerService;

public class NotificationButtonsReceiver  extends BroadcastReceiver {


    public static final String BROADCAST_ACTION_REFRESH_REPRO = "com.fenvafen.musicabossanova.action.UPDATE_REPRO";
    public static final String BROADCAST_ACTION_REFRESH_PLAY_PAUSE = "com.fenvafen.musicabossanova.action.UPDATE_PLAY_PAUSE";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String notificationAction = intent.getAction();
        // A switch on a String throws a NullPointerException if the intent carries no action.
        switch(notificationAction){
            case Config.NOTIFICATION_PLAY:
                PlayerService.playSong();
                if(MainApplication.isActivityVisible()){
                    context.sendBroadcast(new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;

            case Config.NOTIFICATION_PAUSE:
                PlayerService.pause();
                // Marks the pause as chosen by the user in shared static state; close sets the
                // same flag, and the play case does not reset it here.
                PlayerService.pausedByUser = true;
                if(MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;

            case Config.NOTIFICATION_NEXT:
                // Notification buttons are turned off before the track switch begins; previous
                // follows the same order.
                NotificationHandler.disableButtons();
                PlayerService.next();

                if(MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_REPRO));
                }
                break;

            case Config.NOTIFICATION_CLOSE:
                PlayerService.pause();
                PlayerService.pausedByUser = true;
                // Close pauses exactly like the pause button and then removes the notification
                // itself.
                NotificationHandler.delete();
                if(MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;

            case Config.NOTIFICATION_PREVIOUS:
                NotificationHandler.disableButtons();
                PlayerService.previous();

                if(MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_REPRO));
                }
                break;
        }
    }
}
