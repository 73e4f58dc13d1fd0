/*
 * Holds one result from any search source in one shape for the list: title, artist, duration,
 * image, a listen address and up to four download addresses. Some fields are public, and others
 * are reached through getters.
 */
package com.raltebex.gramophone.model;

import android.net.Uri;

/**
 * One search result of any channel, as the search list shows it.
 */
public class SearchMusicBean {

    public long id;
    public int channel;
    public String downloadUrl;
    public String downloadUrl1;
    public String downloadUrl2;
    public String downloadUrl3;
    private String title;
    private String artistName;
    private long duration;
    private String listenUrl;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns the public downloadUrl field, so direct writes to it show here as well.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Title and artist as an .mp3 name, decoded and stripped of the characters a file name
     * can't hold.
     */
    public String getValidFileName() {
        String name = title + "-" + artistName + ".mp3";
        // The name is decoded before stripping, so an encoded %2F becomes / and is removed too.
        // Worked: title a/b and artist c:d give a/b-c:d.mp3, then ab-cd.mp3. A null title or
        // artist becomes the text null.
        return Uri.decode(name).replaceAll("[:\\\\/*?\"<>|&#;]", "");
    }
}
