/*
 * Builds the first screen and wires its two ways onward. The search field's editor action opens a
 * SearchMusicFragment for the typed text, and a tap on a genre row opens that genre's chart.
 * Search goes through the parent fragment manager with a back stack entry. A genre goes through
 * MainActivity.setCurrentFragment, which adds none.
 */
package com.raltebex.gramophone.ui.fragments.mainactivity.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltebex.gramophone.R;
import com.raltebex.gramophone.ui.fragments.SearchMusicFragment;
import com.raltebex.gramophone.ui.fragments.SoundcloudGenresFragment;
import com.raltebex.gramophone.ui.fragments.mainactivity.AbsMainActivityFragment;

/**
 * The first screen: a search field and the SoundCloud genres.
 */
public class LibraryFragment extends AbsMainActivityFragment {

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        TextView search = view.findViewById(R.id.search);
        // The search results go on the back stack, so back returns here.
        search.setOnEditorActionListener((v, actionId, event) -> {
            // Fires for any editor action, not only search, and returning true consumes it. Empty
            // text still opens a search.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SearchMusicFragment.newInstance(v.getText().toString()))
                    .addToBackStack(null)
                    .commit();
            return true;
        });
        ListView genres = view.findViewById(R.id.genres);
        // The genre passed on is the clicked item's toString().
        genres.setOnItemClickListener((parent, v, position, id) ->
                getMainActivity().setCurrentFragment(SoundcloudGenresFragment.newInstance(parent.getItemAtPosition(position).toString())));
        return view;
    }
}
