package com.mt.myapplication.api;

/**
 * adId has no setter. AdManager reads an app id, a unit id and a numeric interval through getAdId.
 */
public class AdItem {
    @b.a.c.x.a_2
    @b.a.c.x.c_2("idquangcao")
    private String adId;

    public String getAdId() {
        return adId;
    }
}
