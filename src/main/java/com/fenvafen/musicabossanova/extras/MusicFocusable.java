/*
 * Callbacks for losing audio focus, with a duck flag, and for regaining it.
 */
package com.fenvafen.musicabossanova.extras;

public interface MusicFocusable {


    void onLostAudioFocus(boolean canDuck);


    void onGainedAudioFocus();
}
