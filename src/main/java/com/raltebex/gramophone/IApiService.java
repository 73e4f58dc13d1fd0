/*
 * Declares the two SoundCloud GET requests that Retrofit builds relative to NetworkManager's base
 * URL. Every argument becomes a query parameter, and Retrofit leaves out a parameter passed as
 * null.
 */
package com.raltebex.gramophone;

import com.raltebex.gramophone.model.SoundCloudGenres;
import com.raltebex.gramophone.model.SoundCloudSearch;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IApiService {

    @GET("search/tracks")
    Call<SoundCloudSearch> getSoundcloudSearch(@Query("q") String q, @Query("client_id") String clientId);

    @GET("charts")
    Call<SoundCloudGenres> getSoundcloudGenres(@Query("genre") String genre, @Query("linked_partitioning") String linkedPartitioning,
                                               @Query("limit") String limit, @Query("client_id") String clientId);
}
