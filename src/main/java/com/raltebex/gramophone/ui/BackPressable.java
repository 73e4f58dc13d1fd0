package com.raltebex.gramophone.ui;

/**
 * A fragment that handles the back press before its activity does.
 */
public interface BackPressable {

    /**
     * @return true when the back press is consumed
     */
    boolean onBackPressed();
}
