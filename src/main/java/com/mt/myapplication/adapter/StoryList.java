/*
 * Holds a song list set from outside and gives its size and bounds-checked access; a list that was
 * never set counts as zero songs.
 */
package com.mt.myapplication.adapter;

import com.mt.myapplication.model.Song;

import java.util.List;

public class StoryList {

    private List<Song> songs;

    public int getSize() {
        return null == songs ? 0 : songs.size();
    }

    /**
     * Out-of-range positions, and any position before setSongs, return null.
     */
    public Song getStory(int pos) {
        if (pos >= getSize() || pos < 0)
            return null;
        return songs.get(pos);
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }
}
