/*
 * ActiveAndroid model for the Songs table: string columns for id, title, duration, artist, album,
 * mp3 and image links and a url, plus a reference to the Playlist row the song belongs to; the
 * getters return the fields as stored.
 */
package com.fenvafen.musicabossanova.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Songs")
public class Song extends Model {

    @Column(name="SongId")
    public String songId;

    @Column(name="Song")
    public String song;

    @Column(name="Duration")
    public String duration;

    @Column(name="Artist")
    public String artist;

    @Column(name="Album")
    public String album;

    @Column(name="Mp3")
    public String mp3;

    @Column(name="Image1")
    public String image1;

    @Column(name="Url")
    public String url;

    /**
     * With CASCADE, deleting a Playlist row also deletes every song row that references it.
     */
    @Column(name="Playlist", onDelete = Column.ForeignKeyAction.CASCADE)
    public Playlist playlist;


    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage1() {
        return image1;
    }

    public String getMp3() {
        return mp3;
    }

    public String getSong() {
        return song;
    }

    public String getUrl() {
        return url;
    }

    public String getSongId() {
        return songId;
    }

}
