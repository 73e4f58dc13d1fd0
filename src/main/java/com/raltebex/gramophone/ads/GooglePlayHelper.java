/*
 * Screen helpers: a prompt asking the user to rate the app in the store, and a banner ad slot.
 */
package com.raltebex.gramophone.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.raltebex.gramophone.R;

public class GooglePlayHelper {

    public static void showRateDialog(Activity activity) {
        // Rate opens this package's store page through a market: URI, and Later only closes the
        // dialog. The answer is not recorded, so callers decide how often the prompt appears.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Puts a banner into the screen's banner slot.
     */
    public static void initBannerAD(View view) {
        // The view must contain a ViewGroup with id banner; without one, findViewById returns null
        // and addView throws.
        ViewGroup banner = view.findViewById(R.id.banner);
        banner.addView(new AdView(view.getContext()));
    }
}
