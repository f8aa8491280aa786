/*
 * Drives a player screen that controls a bound playback service through the IPlayController binder
 * interface. Once bound, the connection callback syncs the play button and repeat icon; after
 * that, broadcasts with pause, play, resume and stop actions call setPlaying, which reloads the
 * title and duration and starts or stops a once-a-second progress poll on the main-thread handler.
 * Next, play and previous presses wait for AdManager's ad to close, then AsyncTasks make the
 * remote calls off the UI thread. The seek bar counts in percent of the cached duration, and the
 * seeking flag pauses polling while the user drags.
 */
package com.mt.myapplication.MyActivity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.mt.myapplication.ActivitySplashScreen;
import com.mt.myapplication.IPlayController;
import com.mt.myapplication.R;
import com.mt.myapplication.adapter.TimeFormatter;
import com.mt.myapplication.api.AdManager;
import com.mt.myapplication.model.Song;
import com.mt.myapplication.service.PlayService;
import com.mt.myapplication.service.RepeatMode;

import java.io.IOException;
import java.util.HashMap;

public class DetailActivityPlayMusic extends AppCompatActivity {

    ImageView btnNext, btnPlay, btnPrevious, btnRepeat, btnFavorite;
    TextView tvMusicName, tvMusicLength, tvPlayPosition;
    SeekBar seekBar;
    ProgressBar progressBar;
    /**
     * Length of the current song in milliseconds, set by DurationLoadTask; it stays 0 until the
     * first load finishes.
     */
    int duration;
    /**
     * Mirrors the service repeat mode, true for LOOP_SINGLE; the repeat button reads it to choose
     * the next mode.
     */
    boolean looping;
    /**
     * True while the user's finger is on the seek bar; progressUpdater stops rescheduling and
     * onProgressChanged shows the target time instead.
     */
    private boolean seeking = false;
    private Handler handler = new Handler(); // handler on the main thread

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so code that can
     * run before binding checks it first.
     */
    private IPlayController playService;
    private BroadcastReceiver playbackReceiver;
    private ServiceConnection serviceConnection = new ServiceConnection()
    {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // State is read once here because the broadcast receiver drops every action while
            // playService is still null.
            playService = IPlayController.Stub.asInterface(service);
            try {
                setPlaying(playService.isPlaying());
                updateRepeatIcon(playService.getPlayMode());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Polling stops first because progressUpdater calls playService, which becomes null on
            // the next line.
            stopProgressUpdates();
            playService = null;
        }
    };

    /**
     * Only calls togglePlayPause in the background; this task never touches the UI, which changes
     * when setPlaying is later called, such as from a broadcast.
     */
    public class PlayPauseTask extends AsyncTask<Void, Void, Void> {

        PlayPauseTask(Context context) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                playService.togglePlayPause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The progress bar shows from onPreExecute until onPostExecute, both on the main thread,
     * covering the background playNext(false) call.
     */
    public class NextTask extends AsyncTask<Void, Void, Void> {

        NextTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                playService.playNext(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Same pattern as NextTask, with playPrevious as the background call.
     */
    public class PreviousTask extends AsyncTask<Void, Void, Void> {

        PreviousTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                playService.playPrevious();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reads the song length from file metadata off the main thread, then stores it and shows it on
     * the main thread.
     */
    public class DurationLoadTask extends AsyncTask<String, Integer, Integer> {

        DurationLoadTask(Context context) {
        }

        /**
         * Runs in the background because setDataSource reads the file at the given path. The
         * result is the duration in milliseconds, or 0 when the file has no duration tag.
         */
        @Override
        protected Integer doInBackground(String... params) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // The overload with a header map also accepts a network URL as the path; the empty map
            // sends no headers.
            mediaMetadataRetriever.setDataSource(params[0], new HashMap<String, String>());
            String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return durationText == null ? 0 : Integer.parseInt(durationText);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Stored before formatting so getSeekPosition and the next progressUpdater tick use
            // the new length.
            duration = integer;

            tvMusicLength.setText(TimeFormatter.formatDuration(duration));
        }
    }

    /**
     * Turns the seek bar's 0 to 100 percent into milliseconds of the current song, or returns -1
     * when there is no service or no song so callers skip the seek. Example: duration 200000 and
     * progress 25 give 200000 * 25 / 100f = 50000.
     */
    private int getSeekPosition() {
        // onDestroy sets the connection object to null; playService is null until it connects.
        if (serviceConnection == null || playService == null) {
            return -1;
        }

        // only allow seeking while a song is loaded
        Song song = null;
        try {
            song = playService.getCurrentSong();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (song == null) {
            return -1;
        }

        return (int) (duration * seekBar.getProgress() / 100f);
    }

    /**
     * The receiver is kept in playbackReceiver so onDestroy unregisters the same instance; pause
     * and stop show the play icon, play and resume show the pause icon and reload song info.
     */
    private void registerPlaybackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pause");
        filter.addAction("action_play");
        filter.addAction("action_resume");
        filter.addAction("action_stop");
        registerReceiver(playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Until the service connects, onServiceConnected brings the screen up to date.
                if (action == null || playService == null) {
                    return;
                }
                switch (action) {
                    case "action_pause":
                        setPlaying(false);
                        break;
                    case "action_resume":
                    case "action_play":
                        setPlaying(true);
                        break;
                    case "action_stop":
                        setPlaying(false);
                        break;
                }
            }
        }, filter);
    }

    /**
     * Polls the service for the position and shows it as percent of duration, e.g. position 30000
     * of 120000 gives 3000000 / 120000 = 25. It reposts itself only while a song is loaded and the
     * user is not dragging; otherwise the loop ends until setProgressUpdates starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (playService.getCurrentSong() != null && !seeking) {
                    final int currentPosition = playService.getPosition();
                    int progress;
                    // At the end the position equals duration and shows 100. While duration is
                    // still 0, only position 0 matches; any other position divides by zero in
                    // float, giving Infinity, which the int cast turns into Integer.MAX_VALUE and
                    // setProgress clamps to 100.
                    if (currentPosition == duration) {
                        progress = 100;
                    } else {
                        progress = (int) ((float) (currentPosition * 100) / duration);
                    }
                    seekBar.setProgress(progress);
                    tvPlayPosition.setText(TimeFormatter.formatDuration(currentPosition));
                    handler.postDelayed(this, 1000);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removing the pending tick keeps at most one polling loop queued; setProgressUpdates depends
     * on this before reposting.
     */
    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Only NORMAL and LOOP_SINGLE are handled; any other mode leaves both the icon and looping
     * unchanged.
     */
    private void updateRepeatIcon(final RepeatMode mode) {

        switch (mode) {
            case NORMAL:
                btnRepeat.setImageResource(R.drawable.urepeat);
                looping = false;
                break;
            case LOOP_SINGLE:
                btnRepeat.setImageResource(R.drawable.repeat);
                looping = true;
                break;
        }
    }

    /**
     * The button shows the next action, pause while playing. When playing it refreshes the title
     * and reloads the duration, and in every case it starts or stops polling.
     */
    public void setPlaying(boolean playing) {

        btnPlay.setImageResource(playing ? R.drawable.img_btn_pause : R.drawable.img_btn_play);

        if (playing) {
            try {
                final Song song = playService.getCurrentSong();
                // The song may already have stopped when a play broadcast arrives.
                if (song != null) {
                    tvMusicName.setText(song.getTitle());
                    // Runs on every play or resume broadcast, so the duration is read again even
                    // for the same song.
                    new DurationLoadTask(getApplicationContext()).execute(song.getPath());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        setProgressUpdates(playing);
    }

    /**
     * Clearing first stops a repeated true call from starting a second loop; the zero delay queues
     * the first tick rather than running it inline.
     */
    public void setProgressUpdates(final boolean playing) {

        stopProgressUpdates();

        if (playing) {
            handler.postDelayed(progressUpdater, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_music);

        //init ui
        btnNext = findViewById(R.id.btn_next);
        btnPlay = findViewById(R.id.btn_play);
        btnPrevious = findViewById(R.id.btn_pre);
        tvMusicName = findViewById(R.id.tv_music_name);
        tvMusicLength = findViewById(R.id.tv_music_length);
        btnRepeat = findViewById(R.id.btn_repeat);
        btnFavorite = findViewById(R.id.btn_yeuthich);
        tvPlayPosition = findViewById(R.id.tv_play_position);
        seekBar = findViewById(R.id.seek_bar);
        progressBar = findViewById(R.id.progressloadbai2);

        //Hình ảnh đĩa xoay
        ImageView view = findViewById(R.id.hinhanhnhac);
        Animation myAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rorate);
        view.clearAnimation();
        view.startAnimation(myAni);

        //show ads
        if (ActivitySplashScreen.adUnits.size() != 0) {
            // Entry 0 of adUnits goes to MobileAds.initialize and entry 1 is the banner unit, so a
            // non-empty list needs at least two entries.
            final LinearLayout adContainer = findViewById(R.id.unitQC);
            MobileAds.initialize(getApplicationContext(), ActivitySplashScreen.adUnits.get(0).getAdId());
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
            adView.setAdUnitId(ActivitySplashScreen.adUnits.get(1).getAdId());
            adView.setAdSize(AdSize.BANNER);
            adContainer.addView(adView);
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
            // The container becomes visible only after a banner loads; a failed request leaves it
            // as the layout set it.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        //xử lý một số tính năng cơ bản của bài hát
        seekBar.setMax(100);
        // Progress set by progressUpdater is not shown as a seek target, because seeking is false
        // then and the handler does nothing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (seeking) {
                    int seekPosition = getSeekPosition();
                    if (seekPosition >= 0) {
                        tvPlayPosition.setText(TimeFormatter.formatDuration(seekPosition));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progressUpdater stopped rescheduling while seeking was true, so
                // setProgressUpdates restarts it from the new position if the service is playing.
                seeking = false;
                int seekPosition = getSeekPosition();
                if (seekPosition >= 0) {
                    try {
                        playService.seekTo(seekPosition);
                        setProgressUpdates(playService.isPlaying());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Connection callbacks arrive on the main thread after onCreate returns, so every view
        // found above is ready when onServiceConnected updates it.
        bindService(new Intent(this, PlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        registerPlaybackReceiver();

        //xử lý các sự kiện bấm nút
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses before binding do nothing; otherwise the task starts only when the ad
                // callback reports closing.
                if (playService != null) {
                    AdManager.getInstance().showAd(new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            new NextTask(getApplicationContext()).execute();
                        }
                    });
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playService != null) {
                    AdManager.getInstance().showAd(new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            new PlayPauseTask(getApplicationContext()).execute();
                        }
                    });
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playService != null) {
                    try {
                        // No action is taken when getCurrentIndex returns 0.
                        if (playService.getCurrentIndex() != 0)
                            AdManager.getInstance().showAd(new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    new PreviousTask(getApplicationContext()).execute();
                                }
                            });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            // Chooses the new mode from the local looping flag, not from a fresh read of the
            // service mode.
            @Override
            public void onClick(View view) {
                try {
                    // The icon and flag change only after setPlayMode returns; a RemoteException
                    // skips them and leaves the old state.
                    if (looping) {
                        playService.setPlayMode(RepeatMode.NORMAL);
                        Toast.makeText(DetailActivityPlayMusic.this, "Bình thường", Toast.LENGTH_SHORT).show();
                        btnRepeat.setImageResource(R.drawable.urepeat);
                        looping = false;
                    } else {
                        playService.setPlayMode(RepeatMode.LOOP_SINGLE);
                        Toast.makeText(DetailActivityPlayMusic.this, "Lặp lại", Toast.LENGTH_SHORT).show();
                        btnRepeat.setImageResource(R.drawable.repeat);
                        looping = true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only shows a toast; no download or favorite action runs.
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(DetailActivityPlayMusic.this, "Tính năng download sẽ được phát triển ở phiên bản tiếp theo", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the connection prevents a second unbind and makes getSeekPosition return -1; the
        // receiver and polling are then stopped so no callback touches the destroyed views.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        unregisterReceiver(playbackReceiver);
        stopProgressUpdates();
    }
}
