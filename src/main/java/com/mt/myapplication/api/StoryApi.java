/*
 * Declares one GET call that returns the ad-unit list as AdItem objects.
 */
package com.mt.myapplication.api;

import retrofit2.http.GET;

import java.util.List;

public interface StoryApi {
    @GET("TT_TruyenMaAudio.php")
    retrofit2.Call<List<AdItem>> getAdUnits();
}
