/*
 * Fixed SoundCloud API base URL, and the client_id value that requests send.
 */
package com.raltebex.gramophone;

public class ApiConstants {

    public static final String SoundCloud_KEY = "gramophone";
    public static final String SoundCloud_API = "https://api-v2.soundcloud.com/";
}
