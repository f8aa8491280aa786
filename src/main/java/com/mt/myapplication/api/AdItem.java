/*
 * Holds one ad-unit string that Gson fills from the JSON field idquangcao.
 */
package com.mt.myapplication.api;

public class AdItem {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("idquangcao")
    private String adId;

    public String getAdId() {
        return adId;
    }
}
