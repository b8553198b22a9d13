/*
 * ActiveAndroid model for the Artists table, holding an artist's id, name and image as string
 * columns, read back through plain getters.
 */
package com.fenvafen.musicabossanova.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Artists")
public class Artist extends Model {

    @Column(name="ArtistId")
    public String artistId;

    @Column(name="artist")
    public String artist;

    @Column(name="Image")
    public String image;


    public String getArtistId() {
        return artistId;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }
}
