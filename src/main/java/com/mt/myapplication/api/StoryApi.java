package com.mt.myapplication.api;

import e.q.f;

import java.util.List;

public interface StoryApi {
    /**
     * Relative path, resolved against the base URL set in ApiFactory.
     */
    @f("TT_TruyenMaAudio.php")
    e.b_2<List<AdItem>> loadStories();
}
