/*
 * A plain record of one track. data is the source address MediaPlayer opens. Songs are stored as
 * JSON by MusicUtil and passed as a Serializable dialog argument. No equals is defined, so
 * MusicUtil matches songs by id.
 */
package com.raltebex.gramophone.model;

import java.io.Serializable;

public class Song implements Serializable {

    public long id;
    public String title;
    public int trackNumber;
    public int year;
    public long duration;
    public String data;
    public long dateModified;
    public long albumId;
    public String albumName;
    public long artistId;
    public String artistName;
    /**
     * True by default, and the constructor never changes it.
     */
    public boolean isLocalSong = true;
    /**
     * Not set by the constructor, so it stays null unless assigned.
     */
    public String songImages;

    public Song(long id, String title, int trackNumber, int year, long duration, String data, long dateModified,
                long albumId, String albumName, long artistId, String artistName) {
        this.id = id;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }
}
