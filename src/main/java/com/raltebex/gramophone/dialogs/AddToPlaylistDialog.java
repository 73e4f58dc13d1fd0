/*
 * Lets the user pick a playlist for one song. The song travels in the fragment arguments, and the
 * list of names is read from MusicUtil each time the dialog is built. A pick either saves at once
 * or opens a second dialog to name a new playlist. Both paths end in MusicUtil.addToPlaylist,
 * which creates the playlist if needed and skips a song whose id is already there.
 */
package com.raltebex.gramophone.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.raltebex.gramophone.R;
import com.raltebex.gramophone.model.Song;
import com.raltebex.gramophone.util.MusicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists "New playlist" and the saved playlists; the one picked gets the song.
 */
public class AddToPlaylistDialog extends DialogFragment {

    private static final String SONG = "song";

    public static AddToPlaylistDialog create(Song song) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated, which a constructor field would not.
        args.putSerializable(SONG, song);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireActivity();
        Song song = (Song) requireArguments().getSerializable(SONG);
        // Names come in stored order. Inserting New playlist at 0 shifts them by one, so
        // names.get(which) is a saved playlist only for which of 1 or more; for example, which 1
        // is the first saved playlist.
        List<String> names = new ArrayList<>(MusicUtil.getPlaylists(context).keySet());
        names.add(0, getString(R.string.new_playlist));
        return new AlertDialog.Builder(context)
                .setTitle(R.string.add_to_playlist)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // Entry 0 is always the New playlist item, even when a saved playlist has the
                    // same name.
                    if (which == 0)
                        createPlaylist(context, song);
                    else
                        MusicUtil.addToPlaylist(context, names.get(which), song);
                })
                .create();
    }

    /**
     * Static and given the activity context, so the name dialog does not rely on this fragment,
     * which the list dialog has already dismissed after the tap.
     */
    private static void createPlaylist(Context context, Song song) {
        EditText name = new EditText(context);
        name.setHint(R.string.playlist_name);
        new AlertDialog.Builder(context)
                .setTitle(R.string.new_playlist)
                .setView(name)
                .setPositiveButton(R.string.create, (dialog, which) -> {
                    // Trimmed, so a name of only spaces counts as empty and shows a toast instead
                    // of saving; the dialog closes either way.
                    String playlist = name.getText().toString().trim();
                    if (playlist.isEmpty())
                        Toast.makeText(context, R.string.playlist_name_empty, Toast.LENGTH_SHORT).show();
                    else
                        MusicUtil.addToPlaylist(context, playlist, song);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
