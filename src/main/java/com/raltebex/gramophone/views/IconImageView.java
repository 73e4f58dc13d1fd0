/*
 * An image view with only the XML inflation constructor, so layouts can use it but code cannot
 * build it from a Context alone.
 */
package com.raltebex.gramophone.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image of a row's icon button.
 */
public class IconImageView extends AppCompatImageView {

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
