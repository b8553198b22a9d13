/*
 * On any broadcast it receives, tells PlayerService to release its player through the static
 * externalRelease call.
 */
package com.fenvafen.musicabossanova.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvafen.musicabossanova.services.PlayerService;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerService.externalRelease();
    }
}
