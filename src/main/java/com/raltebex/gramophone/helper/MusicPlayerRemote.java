/*
 * Plays songs one at a time through a single static MediaPlayer. openQueue copies the list, and
 * each finished song starts the next position until the queue runs out. Every song gets a new
 * player, and the old one is released first.
 */
package com.raltebex.gramophone.helper;

import android.media.MediaPlayer;

import com.raltebex.gramophone.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a queue of songs from their data URLs, one after another.
 */
public class MusicPlayerRemote {

    private static MediaPlayer player;
    private static List<Song> playingQueue = new ArrayList<>();

    public static void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        // Copied, so later changes to the caller's list do not alter what plays next.
        playingQueue = new ArrayList<>(queue);
        if (startPlaying)
            playSongAt(startPosition);
    }

    private static void playSongAt(int position) {
        if (player != null)
            player.release();
        player = new MediaPlayer();
        player.setOnPreparedListener(MediaPlayer::start);
        // The listener keeps the position it was made for, and the last song stops playback
        // without wrapping.
        player.setOnCompletionListener(mp -> {
            if (position + 1 < playingQueue.size())
                playSongAt(position + 1);
        });
        try {
            player.setDataSource(playingQueue.get(position).data);
            // Prepares asynchronously, and the prepared listener then starts playback.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
