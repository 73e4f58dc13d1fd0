/*
 * Each change reads the whole map, edits it in memory and writes it back, so every call works on
 * the stored state and not on a map returned earlier.
 */
package com.raltebex.gramophone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltebex.gramophone.R;
import com.raltebex.gramophone.model.Song;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the playlists, favourites among them, as JSON in the shared preferences. Songs are
 * matched by id.
 */
public class MusicUtil {

    private static final String PLAYLISTS = "playlists";

    private static SharedPreferences getPreferences(Context context) {
        // The preferences file and the key inside it share the name playlists.
        return context.getSharedPreferences(PLAYLISTS, Context.MODE_PRIVATE);
    }

    public static Map<String, List<Song>> getPlaylists(Context context) {
        // A missing key reads as an empty object, so the map is empty, never null, on first use.
        // LinkedHashMap keeps playlists in saved order, which the playlist dialog shows.
        String json = getPreferences(context).getString(PLAYLISTS, "{}");
        return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, List<Song>>>() {
        }.getType());
    }

    private static void savePlaylists(Context context, Map<String, List<Song>> playlists) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate getPlaylists sees the change.
        getPreferences(context).edit().putString(PLAYLISTS, new Gson().toJson(playlists)).apply();
    }

    private static int indexOf(List<Song> songs, Song song) {
        for (int i = 0; i < songs.size(); i++) {
            // Only ids are compared, so two Song objects with the same id count as one song.
            if (songs.get(i).id == song.id)
                return i;
        }
        return -1;
    }

    /**
     * Adds the song to the playlist of that name, which is made if it doesn't exist.
     */
    public static void addToPlaylist(Context context, String name, Song song) {
        Map<String, List<Song>> playlists = getPlaylists(context);
        // Adding an id that is already present changes nothing, but the JSON is still rewritten.
        List<Song> songs = playlists.computeIfAbsent(name, key -> new ArrayList<>());
        if (indexOf(songs, song) < 0)
            songs.add(song);
        savePlaylists(context, playlists);
    }

    public static boolean isFavorite(Context context, Song song) {
        // The favourites playlist is keyed by a string resource, so its name follows the app's
        // strings.
        List<Song> favorites = getPlaylists(context).get(context.getString(R.string.favorites));
        return favorites != null && indexOf(favorites, song) >= 0;
    }

    public static void toggleFavorite(Context context, Song song) {
        Map<String, List<Song>> playlists = getPlaylists(context);
        List<Song> favorites = playlists.computeIfAbsent(context.getString(R.string.favorites), key -> new ArrayList<>());
        // Worked: an id not in the list gives -1 and is added; an id at index 2 is removed through
        // remove(int), so two toggles restore the start.
        int index = indexOf(favorites, song);
        if (index < 0)
            favorites.add(song);
        else
            favorites.remove(index);
        savePlaylists(context, playlists);
    }
}
