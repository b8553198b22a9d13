package com.activeandroid;

/**
 * Stand-in for ActiveAndroid's Model, the base of its table rows: no registry here serves that
 * library. It holds nothing, since model/Artist, Playlist and Song only extend it.
 */
public abstract class Model {
}
