/*
 * Wraps one MediaPlayer to play audio from a path and keeps a paused flag beside the player's own
 * state. The constructor casts the given context to PlayService, so only that service can create
 * it. When a track finishes, the completion callback asks the service to play the next one. play
 * resets the player and prepares it synchronously before starting.
 */
package com.mt.myapplication.adapter;

import android.content.Context;
import android.media.MediaPlayer;

import com.mt.myapplication.service.PlayService;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {
	private boolean paused = false;
	private MediaPlayer mediaPlayer;
	private PlayService playService;

	public AudioPlayer(Context context) {
		playService = (PlayService) context;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	public void release() {
		mediaPlayer.release();
	}

	public int getPosition() {
		// A stopped or never-started player reads 0, and a paused one still reports where it
		// stopped.
		if (mediaPlayer.isPlaying() || paused) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			paused = true;
			mediaPlayer.pause();
		}
	}

	public void play(String path) {
		try {
			// Resetting first lets the same player accept a new source whatever state it was left
			// in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			paused = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void resume() {
		mediaPlayer.start();
		paused = false;
	}

	// Move to given position
	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	public void stop() {
		mediaPlayer.stop();
		paused = false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		playService.playNext(true);
	}

}
