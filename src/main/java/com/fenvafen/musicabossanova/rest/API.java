/*
 * Retrofit interface listing the app's JSON GET endpoints; RestClient.getApiService supplies the
 * implementation used by screens such as the top-songs list. Each method returns a Call that
 * callers run with enqueue or execute, and each @Query argument is appended as a query string, so
 * GetTopArtists(10) requests /artists-top.json?top=10. Paths begin with a slash, so Retrofit
 * resolves them against the host of the base URL and drops any path the base URL carries.
 */
package com.fenvafen.musicabossanova.rest;

import com.fenvafen.musicabossanova.Pojo.AdvertisingOwnData;
import com.fenvafen.musicabossanova.Pojo.DataAlbums;
import com.fenvafen.musicabossanova.Pojo.DataApps;
import com.fenvafen.musicabossanova.Pojo.DataArtist;
import com.fenvafen.musicabossanova.Pojo.DataArtists;
import com.fenvafen.musicabossanova.Pojo.DataArtistsSongs;
import com.fenvafen.musicabossanova.Pojo.DataGenres;
import com.fenvafen.musicabossanova.Pojo.DataPlaylist;
import com.fenvafen.musicabossanova.Pojo.DataSearch;
import com.fenvafen.musicabossanova.Pojo.DataSongs;
import com.fenvafen.musicabossanova.Pojo.NeedUpgrade;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface API {

    //===============================================================================
    //ADVERTISING
    //===============================================================================
    @GET("/ad-list.json")
    Call<DataApps> GetMoreApps();

    // OWN ADVERTISING WDG
    @GET("/wdg-ads-list.json")
    Call<AdvertisingOwnData> GetWDGAds();

    //===============================================================================
    //GETTING
    //===============================================================================
    @GET("/artists-top.json")
    Call<DataArtists> GetTopArtists(@Query("top") int top);

    /**
     * Unlike GetTopArtists this takes no limit, so the request has no query string.
     */
    @GET("/artists.json")
    Call<DataArtists> GetArtists();

    /**
     * Returns DataSongs, the same type FragmentTopSongList serialises into its preference cache.
     */
    @GET("/top.json")
    Call<DataSongs> GetTopSongs();

    @GET("/genres.json")
    Call<DataGenres> GetGenres();

    @GET("/playlist.json")
    Call<DataPlaylist> GetPlaylistRecommended();


    //===============================================================================
    //GETTING: DETAIL
    //===============================================================================
    @GET("/genre-artists-songs.json")
    Call<DataArtistsSongs> GetGenreDetailArtist(@Query("genreid") String genreId);

    @GET("/album-songs.json")
    Call<DataSongs> GetAlbumDetailSongs(@Query("albumid") String albumId);

    /**
     * top is an int, so it is always sent alongside artistid, unlike String parameters, which
     * Retrofit leaves out when null.
     */
    @GET("/artist-songs.json")
    Call<DataSongs> GetArtistDetailSongs(@Query("artistid") String artistId, @Query("top") int top);

    @GET("/song-detail.json")
    Call<DataSongs> GetSongDetail(@Query("id") String id);

    @GET("/artist.json")
    Call<DataArtist> GetArtist(@Query("id") String id);

    @GET("/albums.json")
    Call<DataAlbums> GetArtistDetailAlbums(@Query("artistid") String artistId);

    @GET("/playlist-songs.json")
    Call<DataSongs> GetPlaylistDetail(@Query("playlistid") String playlistId);

    /**
     * A null search text leaves q out of the URL; otherwise Retrofit URL-encodes it, so spaces and
     * symbols typed by the user are sent encoded.
     */
    @GET("/full-search.json")
    Call<DataSearch> GetFullSearch(@Query("q") String param);

    //==============================================================================
    // ADMINISTRATIVE
    //==============================================================================
    @GET("/upgrade.admin")
    Call<NeedUpgrade> GetNeedUpgrade();
}
