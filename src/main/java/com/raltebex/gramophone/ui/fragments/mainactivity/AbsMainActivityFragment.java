/*
 * Base for MainActivity's screens. getMainActivity casts the host, so it returns null before
 * attach and throws in any other activity.
 */
package com.raltebex.gramophone.ui.fragments.mainactivity;

import androidx.fragment.app.Fragment;

import com.raltebex.gramophone.ui.activities.MainActivity;

public abstract class AbsMainActivityFragment extends Fragment {

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
