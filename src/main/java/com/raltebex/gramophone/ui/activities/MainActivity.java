/*
 * The single activity that hosts every screen in fragment_container. It shows the library on first
 * start, swaps screens by replacing the container, and lets the current screen claim the back
 * press through BackPressable. It also paints the status bar, navigation bar and recents entry
 * with the theme's primary colour.
 */
package com.raltebex.gramophone.ui.activities;

import android.app.ActivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.raltebex.appthemehelper.ThemeStore;
import com.raltebex.gramophone.R;
import com.raltebex.gramophone.ui.BackPressable;
import com.raltebex.gramophone.ui.fragments.mainactivity.library.LibraryFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped on recreation, because the fragment manager restores the earlier screen, and
        // replacing it would lose that state.
        if (savedInstanceState == null)
            setCurrentFragment(LibraryFragment.newInstance());
    }

    public void setCurrentFragment(Fragment fragment) {
        // Adds no back stack entry, so back after this leaves the activity unless the fragment
        // handles it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only the container's current fragment is asked. When it returns false, the default pops
        // the back stack or finishes.
        if (fragment instanceof BackPressable && ((BackPressable) fragment).onBackPressed())
            return;
        super.onBackPressed();
    }

    public void setStatusbarColorAuto() {
        getWindow().setStatusBarColor(ThemeStore.primaryColor(this));
    }

    public void setNavigationbarColorAuto() {
        getWindow().setNavigationBarColor(ThemeStore.primaryColor(this));
    }

    public void setTaskDescriptionColorAuto() {
        // A null label and icon keep the activity's own, so only the colour changes.
        setTaskDescription(new ActivityManager.TaskDescription(null, null, ThemeStore.primaryColor(this)));
    }
}
