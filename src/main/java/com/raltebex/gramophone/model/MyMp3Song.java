package com.raltebex.gramophone.model;

/**
 * One song of the MyMp3 search answer; SearchMusicFragment.MyMp3Callback only counts them.
 */
public class MyMp3Song {
}
