/*
 * Hosts the top-level screen: a toolbar, a fragment container filled once with the top songs list,
 * and a player panel that mirrors the current entry of Config's queue and PlayerService's state. A
 * tap on a song reaches setSmallPlayer, which saves the queue, shows the panel and starts the
 * service. The service then sends refresh broadcasts, which mRefreshReceiver turns into a redraw.
 * The receiver and MainApplication's visibility flag are set together in onResume and cleared
 * together in onPause, because the service broadcasts only while that flag is true.
 */
package com.fenvafen.musicabossanova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvafen.musicabossanova.Pojo.Song;
import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.fragments.FragmentTopSongList;
import com.fenvafen.musicabossanova.receiver.NotificationButtonsReceiver;
import com.fenvafen.musicabossanova.services.PlayerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * The launcher: a toolbar, a container for the screens and the player panel.
 */
public class ActivityMain extends FragmentActivity {

    private Toolbar mToolbar;
    /**
     * Only showPlayer changes its visibility, and only to VISIBLE, so once shown the panel stays
     * for the life of this activity.
     */
    private View mPlayerPanel;
    private TextView mPlayerSong;
    private TextView mPlayerArtist;
    private Button mPlayerPlayPause;

    /**
     * Follows the song and its state while the activity is visible.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both refresh actions lead to the same full redraw, so a single handler serves song
            // changes and play/pause changes alike.
            showPlayer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These lookups need the layout that setContentView has just set; findViewById would
        // return null before it.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_toolbar);
        mPlayerPanel = findViewById(R.id.player_panel);
        mPlayerSong = findViewById(R.id.player_song);
        mPlayerArtist = findViewById(R.id.player_artist);
        mPlayerPlayPause = findViewById(R.id.player_play_pause);
        mPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playSong does nothing until the stream is prepared, so a tap while a song is
                // still loading has no effect.
                if (PlayerService.isPlaying()) {
                    PlayerService.pause();
                    // Marked as the user's pause so that a later regained audio focus in
                    // PlayerService does not resume it; start clears the flag again.
                    PlayerService.pausedByUser = true;
                } else {
                    PlayerService.playSong();
                }
                // Redraws at once from the service's static state instead of waiting for its
                // refresh broadcast.
                showPlayer();
            }
        });

        // Only on a first creation: after a recreate, the fragment manager restores the screen
        // that was shown, and replacing it would reset that screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentTopSongList.newInstance())
                    .commit();
        }
        // A tap on the player's notification may start the activity with SHOWBIGPLAYER set, so the
        // launch intent is checked too.
        showBigPlayer(getIntent());
    }

    /**
     * The notification's tap reaches the running activity here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the first intent, so the new one is passed in directly.
        showBigPlayer(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PlayerService.refresh reads this flag, so it is raised together with the receiver
        // registration below.
        MainApplication.setActivityVisible(true);
        IntentFilter filter = new IntentFilter(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
        filter.addAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_REPRO);
        registerReceiver(mRefreshReceiver, filter);
    }

    @Override
    protected void onPause() {
        MainApplication.setActivityVisible(false);
        // Must pair with the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mRefreshReceiver);
        super.onPause();
    }

    private void showBigPlayer(Intent intent) {
        // When the extra is absent the default is false, so an ordinary launch leaves the panel as
        // it is.
        if (intent.getBooleanExtra(Config.SHOWBIGPLAYER, false)) {
            showPlayer();
        }
    }

    /**
     * Shows the current song in the player panel, whose button says Pause while it plays and Play
     * otherwise. The panel stays hidden while there is no song.
     */
    private void showPlayer() {
        if (Config.getCurrentData().isEmpty()) return;

        // The position must lie within the list, because get throws otherwise.
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        mPlayerSong.setText(song.getSong());
        mPlayerArtist.setText(song.getArtist());
        mPlayerPlayPause.setText(PlayerService.isPlaying() ? R.string.pause : R.string.play);
        mPlayerPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Plays a copy of list from position, and saves both so that Config reads them back after a
     * restart.
     */
    public void setSmallPlayer(ArrayList<Song> list, int position) {
        Config.mCurrentData = new ArrayList<>(list);
        Config.mCurrentPosition = position;
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, Config.mCurrentData);
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, position);
        showPlayer();

        // The queue is saved before the start because PlayerService.play reads it back through
        // Config. A start on a service that is already running delivers another onStartCommand,
        // which releases the old player and plays the new position.
        Config.serviceIntent = new Intent(this, PlayerService.class);
        startService(Config.serviceIntent);
        Config.playerServiceStarted = true;
    }

    public void setNavIconBack() {
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first screen this finishes the activity, as the launch test checks.
                onBackPressed();
            }
        });
    }

    public void setBackgroundDefaultToolbar() {
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_default));
    }

    public void setTitleToolbar(String title) {
        mToolbar.setTitle(title);
    }

    /**
     * Slides the toolbar down from above into place.
     */
    public void showAnimatedToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
        // Starts one toolbar height above its place. The height must be a fixed size: MATCH_PARENT
        // (-1) or WRAP_CONTENT (-2) would give a shift of 1 or 2 px downward.
        mToolbar.setTranslationY(-mToolbar.getLayoutParams().height);
        mToolbar.animate().translationY(0);
    }

    public void showFavoriteItem(boolean show) {
        // Relies on the menu inflated in onCreate; findItem returns null for an id that the menu
        // lacks.
        mToolbar.getMenu().findItem(R.id.action_favorite).setVisible(show);
    }

    public void FireBaseSendScreen() {
        // Reports Config.CURRENT_FRAGMENT as the screen name; after launch the test expects
        // TOP_SONG_LIST.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Config.CURRENT_FRAGMENT, null);
    }
}
