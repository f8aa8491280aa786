package com.mt.myapplication.adapter;

import com.mt.myapplication.model.Song;

import java.util.List;

public class StoryList {

    private List<Song> songs;

    public int getSize() {
        return null == songs ? 0 : songs.size();
    }

    /**
     * Unlike getSize, this requires setSongs first. Out-of-range positions return null.
     */
    public Song getStory(int pos) {
        if (pos >= songs.size() || pos < 0)
            return null;
        return songs.get(pos);
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }
}
