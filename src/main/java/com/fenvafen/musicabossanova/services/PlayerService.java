/*
 * Runs one MediaPlayer for the queue held in Config and reaches the outside through the single
 * instance stored in mPlayerService. Each start command, next or previous releases the old player,
 * builds a new one and prepares the current song's stream asynchronously. Once prepared, the
 * service takes audio focus and starts; on completion it moves to the next song. mPrepared guards
 * every call that needs a prepared player, and audio focus changes pause, duck or resume playback.
 */
package com.fenvafen.musicabossanova.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.fenvafen.musicabossanova.MainApplication;
import com.fenvafen.musicabossanova.Pojo.Song;
import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.extras.MusicFocusable;
import com.fenvafen.musicabossanova.extras.NotificationHandler;

import java.io.IOException;

/**
 * Plays Config.getCurrentData() from Config.getCurrentPosition(), a song after another, and keeps
 * the notification in step. The receivers and the screens reach it through its static calls, which
 * do nothing while the service is not running.
 */
public class PlayerService extends Service implements MusicFocusable {

    /**
     * Set in onCreate and cleared in onDestroy; every static control checks it for null before
     * using it.
     */
    public static PlayerService mPlayerService;
    /**
     * Set when the user pauses; a regained audio focus then leaves the song paused.
     */
    public static boolean pausedByUser = false;

    /**
     * Fraction of full volume (1f) used while another app may sound over this one.
     */
    private static final float DUCK_VOLUME = 0.2f;

    private MediaPlayer mMediaPlayer;
    /**
     * True only once mMediaPlayer has reached the prepared state; stop and start are valid only
     * from there, so release, isPlaying and playSong check it.
     */
    private boolean mPrepared = false;
    private AudioManager mAudioManager;

    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                onGainedAudioFocus();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                onLostAudioFocus(true);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                onLostAudioFocus(false);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Static so that receivers and the activity reach this instance without binding; onBind
        // returns null.
        mPlayerService = this;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        play();
        // The service is not recreated after its process is killed; only a new startService brings
        // it back.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        release();
        mPlayerService = null;
        Config.playerServiceStarted = false;
        super.onDestroy();
    }

    /**
     * The notification shows the song loading until its stream is prepared; then it plays.
     */
    private void play() {
        // Read first, so Config.getCurrentPosition() must lie within the list; an empty queue
        // throws here.
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        NotificationHandler.create();
        // Frees any earlier player so that only one stream plays; this also resets mPrepared.
        release();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The prepared listener runs on the looper of the thread that created the player.
                mPrepared = true;
                // Focus is requested only once the stream is ready, so no other app is interrupted
                // while the song loads.
                mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the last song this asks for one past the end; next relies on
                // Config.getCurrentPosition() to bring it back in range.
                next();
            }
        });
        try {
            mMediaPlayer.setDataSource(song.getMp3());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent right away so the panel shows the new song while it loads; the play/pause refresh
        // follows from start.
        refresh(Config.PLAYER_SERVICE_REFRESH_REPRO);
    }

    private void start() {
        // Any start, including one from regained focus, clears the user's pause.
        pausedByUser = false;
        mMediaPlayer.start();
        NotificationHandler.setPlay();
        refresh(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
    }

    private void release() {
        if (mMediaPlayer != null) {
            // stop is valid only on a prepared player; release alone is enough for one that never
            // got prepared.
            if (mPrepared) mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    /**
     * Tells ActivityMain, while it is visible, that the song or its state changed.
     */
    private void refresh(String action) {
        if (MainApplication.isActivityVisible()) {
            sendBroadcast(new Intent(action));
        }
    }

    /**
     * Saves the position, bounded by Config.getCurrentPosition(), and plays the song there.
     */
    private void playAt(int position) {
        // Written before play, which reads the position back through Config.getCurrentPosition().
        Config.mCurrentPosition = position;
        // Saves the value as read back, so a restart resumes at the same song.
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, Config.getCurrentPosition());
        play();
    }

    public static boolean isPlaying() {
        // Checks the instance and mPrepared first, so no call reaches a missing or unprepared
        // player.
        return mPlayerService != null && mPlayerService.mPrepared && mPlayerService.mMediaPlayer.isPlaying();
    }

    /**
     * Resumes the current song once its stream is prepared.
     */
    public static void playSong() {
        if (mPlayerService != null && mPlayerService.mPrepared) {
            // Before the stream is prepared this does nothing; onPrepared starts playback itself.
            mPlayerService.start();
        }
    }

    public static void pause() {
        // Going through isPlaying, a pause on a paused or unprepared player does nothing and sends
        // no broadcast.
        if (isPlaying()) {
            mPlayerService.mMediaPlayer.pause();
            NotificationHandler.setPause();
            mPlayerService.refresh(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
        }
    }

    /**
     * Past the last song, the first.
     */
    public static void next() {
        if (mPlayerService != null) {
            // With three songs at position 2 this asks for 3, and Config.getCurrentPosition() is
            // relied on to map it back to the first song.
            mPlayerService.playAt(Config.getCurrentPosition() + 1);
        }
    }

    /**
     * At the first song, the first again.
     */
    public static void previous() {
        if (mPlayerService != null) {
            // Clamped: from 0, max(-1, 0) gives 0 and the first song starts over.
            mPlayerService.playAt(Math.max(Config.getCurrentPosition() - 1, 0));
        }
    }

    public static void externalRelease() {
        if (mPlayerService != null) {
            // Releasing before stopSelf silences the player at once; the release in onDestroy then
            // finds mMediaPlayer null and does nothing.
            mPlayerService.release();
            mPlayerService.stopSelf();
        }
    }

    /**
     * Losing focus pauses, though not as the user's pause; where ducking is allowed, the volume is
     * lowered instead.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (!canDuck) {
            // This pause leaves pausedByUser unchanged, so onGainedAudioFocus will resume
            // playback.
            pause();
        } else if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        }
    }

    @Override
    public void onGainedAudioFocus() {
        if (mMediaPlayer != null) {
            // Full volume is restored in every case, undoing any duck.
            mMediaPlayer.setVolume(1f, 1f);
        }
        // After a pause by the user, regained focus leaves the song paused.
        if (!pausedByUser) {
            playSong();
        }
    }
}
