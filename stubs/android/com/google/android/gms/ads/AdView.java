package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner: there is no ad service here, so it stays empty and takes no
 * room.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
        // Hides itself at once and draws nothing, unlike the SDK's AdView, a ViewGroup that keeps
        // its visibility.
        setVisibility(GONE);
    }
}
