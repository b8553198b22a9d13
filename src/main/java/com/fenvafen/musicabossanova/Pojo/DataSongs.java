/*
 * Holds the results array of a response; when that key is absent, getResults returns null.
 */
package com.fenvafen.musicabossanova.Pojo;

import java.util.ArrayList;

/**
 * The API's answer with a list of songs, such as top.json.
 */
public class DataSongs {

    private ArrayList<Song> results;

    public ArrayList<Song> getResults() {
        return results;
    }
}
