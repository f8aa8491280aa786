/*
 * Declares the playback commands a screen sends to PlayService: seeking, play/pause, moving
 * between stories, reading the current story, index and position, and the repeat mode. Stub is a
 * Binder that implements the interface itself, so the object the service returns from onBind is
 * already the controller. No call is marshalled through a Parcel.
 */
package com.mt.myapplication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.mt.myapplication.model.Song;
import com.mt.myapplication.service.RepeatMode;

/**
 * Controls PlayService through the binder it returns from onBind. The service runs in the app's
 * own process, so the binder is used directly.
 */
public interface IPlayController extends IInterface {
    void seekTo(int pos) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void playPrevious() throws RemoteException;

    void togglePlayPause() throws RemoteException;

    void pausePlayer() throws RemoteException;

    void resumePlayer() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    int getPosition() throws RemoteException;

    RepeatMode getPlayMode() throws RemoteException;

    void playIndex(int index) throws RemoteException;

    void setPlayMode(RepeatMode repeatMode) throws RemoteException;

    void playNext(boolean fromUser) throws RemoteException;

    Song getCurrentSong() throws RemoteException;

    abstract class Stub extends Binder implements IPlayController {
        /**
         * Only casts, so it needs the very Stub object the service handed out; any other IBinder
         * fails the cast.
         */
        public static IPlayController asInterface(IBinder binder) {
            return (IPlayController) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
