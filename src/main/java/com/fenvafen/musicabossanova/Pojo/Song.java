/*
 * Gson fills these private fields by reflection from the matching JSON keys and leaves absent keys
 * null. With no setters, a Song cannot change after it is parsed.
 */
package com.fenvafen.musicabossanova.Pojo;

/**
 * A song as the API's JSON gives it, read by Gson. mp3 is the stream URL that PlayerService plays.
 */
public class Song {

    private String id;
    private String song;
    private String artist;
    private String album;
    private String image;
    private String mp3;

    public String getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getImage() {
        return image;
    }

    public String getMp3() {
        return mp3;
    }
}
