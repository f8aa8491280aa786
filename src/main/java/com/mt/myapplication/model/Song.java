/*
 * Carries one track's title, artist, file path, duration and id, and can be passed through a
 * Parcel. Equality and hash code depend only on id, so two Song objects with the same id match in
 * sets and list lookups even when their other fields differ.
 */
package com.mt.myapplication.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {
    private String artist;
    private int duration;
    private int id;
    private String path;
    /**
     * The platform uses this to rebuild a Song from a Parcel through the Parcel constructor;
     * newArray returns an array of the requested size holding only nulls.
     */
    public static Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel parcel) {
            return new Song(parcel);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
    private String title;

    /**
     * Reads must follow the exact order writeToParcel writes: title, artist, path, duration, id.
     */
    public Song(Parcel parcel) {
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.path = parcel.readString();
        this.duration = parcel.readInt();
        this.id = parcel.readInt();
    }

    public Song(String title, String artist, String path, int duration, int id) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.id = id;
    }

    public String getPath() {
        return this.path;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-Song argument gives false; otherwise only the ids are compared, which
        // keeps equals consistent with hashCode.
        return (obj instanceof Song) && ((Song) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must stay matched with the Parcel constructor's reads. Swapping two of
        // the string writes would not raise an error, and on the receiving side title and artist,
        // for example, would come back exchanged.
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeString(this.path);
        parcel.writeInt(this.duration);
        parcel.writeInt(this.id);
    }
}
