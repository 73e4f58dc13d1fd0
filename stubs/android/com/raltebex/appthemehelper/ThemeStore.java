package com.raltebex.appthemehelper;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Stand-in for the theme library's ThemeStore, which is not served: the colours come straight
 * from the context's theme.
 */
public final class ThemeStore {

    public static int primaryColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
