/*
 * Builds Retrofit clients for the SoundCloud API that parse JSON with Gson and hand callbacks to
 * the main thread.
 */
package com.raltebex.gramophone;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    /**
     * The system property soundcloud.url, when set, replaces SoundCloud's API base URL.
     */
    private static Retrofit getSoundcloudRetrofit() {
        // Posting through a main-looper Handler makes enqueue callbacks run on the UI thread,
        // where they may touch views.
        Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("soundcloud.url", ApiConstants.SoundCloud_API))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build();
    }

    public static <T> T getSoundcloudSearchRetrofit(Class<T> service) {
        return getSoundcloudRetrofit().create(service);
    }

    /**
     * Same client as the search one. A new Retrofit is built on every call, so a changed
     * soundcloud.url applies to the next service created.
     */
    public static <T> T getSoundcloudGenresRetrofit(Class<T> service) {
        return getSoundcloudRetrofit().create(service);
    }
}
