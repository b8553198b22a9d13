/*
 * Holds app-wide constants and the static state the player shares across components: the current
 * song queue and position, service flags, device metrics and the current artist. The queue and
 * position are kept in memory, but they are read back from a TinyDB preference store when the
 * memory copy is missing, and getPreference creates that store once from the application context.
 * getCurrentPosition goes through getCurrentData, so reading the position can load the queue as
 * well. The remaining members are fixed preference keys, broadcast action names and server path
 * fragments.
 */
package com.fenvafen.musicabossanova.extras;

import android.content.Context;
import android.content.Intent;

import com.fenvafen.musicabossanova.MainApplication;
import com.fenvafen.musicabossanova.Pojo.Artist;
import com.fenvafen.musicabossanova.Pojo.Song;

import java.util.ArrayList;

public class Config {

    public static final int timeToLoadInterstitial = 2000;
    /**
     * NotificationHandler reads the current song from this queue. Null or empty counts as not
     * loaded, so getCurrentData fills it from preferences.
     */
    public static ArrayList<Song> mCurrentData = new ArrayList<>();
    /**
     * -1 means the index has not been read from preferences yet; getCurrentPosition then replaces
     * it with the saved value.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";
    /**
     * getCurrentData loads the queue from this preference key, and getCurrentPosition loads the
     * index from the next one.
     */
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    public static final String PLAYER_CURRENT_MILLISECONDS = "player_current_time";

    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";
    public static final String PLAYER_LIST = "player_list";
    public static final String PLAYER_CURRENT_INDEX = "player_current_index";

    public static final String CDN_DOMAIN = "http://cdn.musicapp.example/artists/";

    /**
     * NotificationHandler puts these actions on the broadcast intents of the notification's close,
     * pause, play, previous and next buttons. Those intents differ only by action, so each string
     * must stay unique.
     */
    public static final String NOTIFICATION_CLOSE = "com.fenvafen.musicabossanova.notification.CLOSE";
    public static final String NOTIFICATION_PAUSE = "com.fenvafen.musicabossanova.notification.PAUSE";
    public static final String NOTIFICATION_PLAY = "com.fenvafen.musicabossanova.notification.PLAY";
    public static final String NOTIFICATION_PREVIOUS = "com.fenvafen.musicabossanova.notification.PREVIOUS";
    public static final String NOTIFICATION_NEXT = "com.fenvafen.musicabossanova.notification.NEXT";

    public static final String PLAYER_SERVICE_UPDATE = "com.fenvafen.musicabossanova.UPDATE_PLAYER";
    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = "com.fenvafen.musicabossanova.action.UPDATE_PLAY_PAUSE";
    public static final String PLAYER_SERVICE_REFRESH_REPRO = "com.fenvafen.musicabossanova.action.UPDATE_REPRO";
    public static final String PLAYER_SERVICE_FINISH = "com.fenvafen.musicabossanova.END_PLAYER";

    public static final String BASE_PACKAGE_NAME = "com.fenvafen.musicabossanova.";
    public static final String PLAYER_BASE_SERVICE = "com.fenvafen.musicabossanova.";

    /**
     * Extra key that NotificationHandler sets to true on the ActivityMain intent fired when the
     * notification body is tapped.
     */
    public static String SHOWBIGPLAYER = "showbigplayer";

    public static boolean playerServiceStarted = false;

    public static boolean playerShufleActive = false;
    public static String CURRENT_FRAGMENT;

    public static Intent serviceIntent;

    public static int deviceWidth;
    public static int deviceHeight;
    public static int deviceDensityDpi;

    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";

    public static final int MinWidthDevice = 480;

    /**
     * NotificationHandler.create resets this to 2 each time it builds a new notification.
     */
    public static int imageToLoad = 2;

    public static Artist CURRENT_ARTIST;

    private static TinyDB Preference;
    /**
     * Creates the TinyDB store on the first call and returns the same instance afterwards.
     * MainApplication.getAppContext() must already return a context by then, because the store is
     * built from it.
     */
    public static TinyDB getPreference(){
        if(Preference == null){
            Context context = MainApplication.getAppContext();
            Preference = new TinyDB(context);
        }
        return Preference;
    }

    public static ArrayList<Song> getCurrentData(){
        // An empty list is treated like null, so after a process restart the first call loads the
        // saved queue. If the saved list is empty too, every later call loads it again.
        if(mCurrentData == null || mCurrentData.size() <= 0){
            mCurrentData = getPreference().getListObject(PLAYER_CURRENT_DATA,Song.class);
        }
        return mCurrentData;
    }

    /**
     * Returns the saved index on first use, then keeps it inside the queue: an index past the end
     * becomes 0.
     */
    public static int getCurrentPosition(){
        if(mCurrentPosition < 0){
            mCurrentPosition = getPreference().getInt(PLAYER_CURRENT_POSITION,0);
        }
        // Example: a saved index of 5 with a queue of 3 songs fails 5 < 3 and resets to 0. With an
        // empty queue, 0 >= 0 still gives 0, so a caller that indexes the list with it throws
        // IndexOutOfBoundsException.
        if (mCurrentPosition >= getCurrentData().size()){
            mCurrentPosition = 0;
        }
        return mCurrentPosition;
    }

    /*****************************************************************************************************************
     * Constantes
     * ***************************************************************************************************************/

    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN";
    public static final int intervalAdOwnMin = 240;
    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";
    public static final int intervalAdOwnMinWhenExit = 240;


    public static final String SERVER = "musicapp.example";
    public static final String BASENAME = "topbossanova";
    public static final String BASE_URL = "http://api.musicapp.example/";
    /**
     * Path fragments that begin with a slash and carry no host, for appending to a base address.
     */
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String TOP_GENRES_URL = "/genres.json";
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String TOP_ARTISTS = "/artists-top.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";
    public static final String ALBUMS_URL = "/albums.json";

    public static final String ARTISTS_DETAIL_URL  = "/artist-songs.json";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String ARTIST_URL = "/artist.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
    public static final String SONG_DETAIL_URL = "/song-detail.json";
    public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";
    public static final String FULL_SEARCH = "/full-search.json";

    public static final String CacheName = "topbossanova.com_CacheMN";
    public static final int cacheMinDurationList = 360;
    public static final String CacheExpireList = "topbossanova.com_CacheExpire_List";

    public static final int cacheDurationInterstitial = 13;
    public static final String CacheExpireInterstitial = "topbossanova.com_CacheExpire";
    public static boolean ShowInterstitial = false;
    public static boolean GetExpireList = false;


    /**
     * Built from SERVER when the class loads, so changing SERVER changes this value too.
     */
    public static final String DOMAIN = "http://www." + Config.SERVER;


    /**
     * A complete address built from BASE_URL, whereas UPGRADE_URL below is a bare path fragment
     * like the ones above.
     */
    public static final String CACHE_VERSION = BASE_URL + "vcache.admin";
    public static final String UPGRADE_URL = "/upgrade.admin";
    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String GENRE_LIST = "GENRE_LIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static final String MORE_APP_LIST = "MORE_APP_LIST";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";
    public static final String LIST_OTHERS_1 = "LIST_OTHERS_1";
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";

    public static boolean availableOwnAds = true;
    public static final String ADVERTISING_LIST_OWN = "topbossanova.com.ADVERTISING_LIST_OWN." + "http://api.topbossanova.com/vcache.admin";


    public static final String ARTIST = "ARTIST";
    public static final String ALBUM = "ALBUM";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String SEARCH = "SEARCH";
    public static final String HOME = "HOME";
    public static final String GENRE = "GENRE";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String OTHER = "OTHER";

}
