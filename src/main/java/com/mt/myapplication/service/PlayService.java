/*
 * Runs audio playback in the background and exposes it through a binder, a broadcast receiver for
 * notification buttons, and outgoing broadcasts. onCreate builds the AudioPlayer, loads the
 * playlist into StoryList and registers the receiver. Binder calls and received commands both land
 * on the same service methods, which share player, playlist, currentIndex and playMode. playIndex
 * is the hub: playNext and playPrevious only choose an index through resolveIndex and hand it on.
 * playIndex and togglePlayPause send an ACTION_* broadcast and redraw the foreground notification,
 * whose buttons send CMD_* broadcasts back to the receiver.
 */
package com.mt.myapplication.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.mt.myapplication.IPlayController;
import com.mt.myapplication.MainActivity;
import com.mt.myapplication.R;
import com.mt.myapplication.adapter.AudioPlayer;
import com.mt.myapplication.adapter.StoryList;
import com.mt.myapplication.adapter.StoryLoader;
import com.mt.myapplication.model.Song;

import java.util.List;
import java.util.Random;

public class PlayService extends Service {
    /**
     * Actions of the broadcasts that the notification buttons send and commandReceiver handles.
     */
    private static final String CMD_NEXT = "cmd_next";
    private static final String CMD_PREVIOUS = "cmd_pre";
    private static final String CMD_PLAY_PAUSE = "cmd_pause_resume";
    private static final String CMD_EXIT = "cmd_exit";
    /**
     * Actions this service broadcasts to report state changes; playIndex adds the played index to
     * ACTION_PLAY as the extra song_pos.
     */
    private static final String ACTION_PLAY = "action_play";
    private static final String ACTION_PAUSE = "action_pause";
    private static final String ACTION_RESUME = "action_resume";
    private static final String ACTION_STOP = "action_stop";
    /**
     * Foreground id used below Android O; the Oreo path starts foreground with id 2 instead.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Created in onCreate and released in onDestroy; every playback call goes through it.
     */
    AudioPlayer player;
    /**
     * Filled by the loadPlaylist callback; currentIndex and the values from resolveIndex are
     * indexes into it.
     */
    StoryList playlist = new StoryList();
    /**
     * -1 means no song is selected; playIndex and stopPlayback reset it to -1 when playback stops.
     */
    int currentIndex = -1;
    /**
     * Never null, because it starts as NORMAL and setPlayMode ignores null.
     */
    private RepeatMode playMode = RepeatMode.NORMAL;
    /**
     * Created once, on first use by buildNotification below Android O, and then reused, so later
     * calls only update its views.
     */
    NotificationCompat.Builder notificationBuilder;

    /**
     * Maps notification button broadcasts onto the same methods the binder exposes. The next
     * button passes fromUser false, so in LOOP_SINGLE it moves on to the following song instead of
     * repeating the current one.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CMD_NEXT.equals(action)) {
                playNext(false);
            } else if (CMD_PREVIOUS.equals(action)) {
                playPrevious();
            } else if (CMD_PLAY_PAUSE.equals(action)) {
                togglePlayPause();
            } else if (CMD_EXIT.equals(action)) {
                stopPlayback(1);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(PlayService.class.getSimpleName(), "onBind");
        // A new binder is returned on each bind, but every instance forwards to this one service,
        // so all clients share one player and playlist.
        return new PlaybackBinder();
    }

    @Override
    public void onCreate() {
        Log.d(PlayService.class.getSimpleName(), "onCreate");
        super.onCreate();
        // The player has to exist before the receiver is registered, since any received command
        // calls into it.
        player = new AudioPlayer(this);
        loadPlaylist();
        registerCommandReceiver();
    }

    @Override
    public void onDestroy() {
        Log.d(PlayService.class.getSimpleName(), "onDestroy");
        super.onDestroy();
        // The player is released before the receiver is unregistered; stopForeground(true) also
        // removes the notification.
        player.release();
        unregisterReceiver(commandReceiver);
        stopForeground(true);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(PlayService.class.getSimpleName(), "onRebind");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the incoming
        // intent is not read.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(PlayService.class.getSimpleName(), "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Redraws the foreground notification for the current song, and the action decides which play
     * button icon is shown.
     */
    public void updateNotification(String action) {
        Song currentSong = getCurrentSong();
        // Android O and later need a notification channel, so that path builds a new notification
        // on each call, while older versions reuse the cached builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showOreoNotification(currentSong, action);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification(currentSong, action));
        }
    }
    /**
     * Builds the notification used below Android O. The first call sets up the large and small
     * custom views and wires their buttons. Later calls only refresh the play icon and, when a
     * song is given, the title and artist texts.
     */
    Notification buildNotification(Song song, String action) {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(this);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
            RemoteViews remoteViews2 = new RemoteViews(getPackageName(), R.layout.notification_layout_small);
            this.notificationBuilder.setSmallIcon(R.drawable.ic_action_pause);
            this.notificationBuilder.setAutoCancel(false);
            this.notificationBuilder.setCustomBigContentView(remoteViews);
            this.notificationBuilder.setCustomContentView(remoteViews2);

            // All these PendingIntents share request code 1 but carry different actions, so the
            // system keeps them as separate intents instead of replacing one with another.
            PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(this, 1, new Intent(CMD_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btn_play, pendingIntentPlayPause);
            remoteViews2.setOnClickPendingIntent(R.id.btn_play, pendingIntentPlayPause);

            PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 1, new Intent(CMD_NEXT), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingIntentNext);
            remoteViews2.setOnClickPendingIntent(R.id.btn_next, pendingIntentNext);

            PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(this, 1, new Intent(CMD_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btn_pre, pendingIntentPrev);
            remoteViews2.setOnClickPendingIntent(R.id.btn_pre, pendingIntentPrev);

            PendingIntent pendingIntentExit = PendingIntent.getBroadcast(this, 1, new Intent(CMD_EXIT), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.exit, pendingIntentExit);
            remoteViews2.setOnClickPendingIntent(R.id.exit, pendingIntentExit);

            // Tapping the notification body opens MainActivity; NEW_TASK is needed to start an
            // activity from a service context.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        RemoteViews contentViews = this.notificationBuilder.getBigContentView();
        RemoteViews otherContentViews = this.notificationBuilder.getContentView();
        // While paused, the button shows the play icon, and for any other action it shows the
        // pause icon. The small view below applies the same rule, written with the condition
        // negated.
        contentViews.setImageViewResource(R.id.btn_play, ACTION_PAUSE.equals(action) ? R.drawable.apollo_holo_dark_play : R.drawable.apollo_holo_dark_pause);
        // A null song, which getCurrentSong gives when nothing is playing or paused, leaves the
        // earlier texts in place.
        if (song != null) {
            contentViews.setTextViewText(R.id.tv_title, song.getTitle());
            contentViews.setTextViewText(R.id.tv_tacgia, song.getArtist());
        }
        otherContentViews.setImageViewResource(R.id.btn_play, !ACTION_PAUSE.equals(action) ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
        if (song != null) {
            otherContentViews.setTextViewText(R.id.tv_title, song.getTitle());
            otherContentViews.setTextViewText(R.id.tv_tacgia, song.getArtist());
        }
        return this.notificationBuilder.build();
    }

    /**
     * Oreo path: each call creates the channel again, using the package name as its id, and builds
     * a fresh builder with fresh views, so no view state from earlier calls carries over. It then
     * starts foreground under id 2.
     */
    private void showOreoNotification(Song song, String action) {
        String packageName = this.getPackageName();
        NotificationChannel notificationChannel = new NotificationChannel(packageName, "MyBackgroundService", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager) getSystemService("notification")).createNotificationChannel(notificationChannel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, packageName);
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout);
        RemoteViews remoteViews2 = new RemoteViews(this.getPackageName(), R.layout.notification_layout_small);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_action_pause);
        builder.setContentTitle("App is running in background");
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory("service");
        builder.setAutoCancel(false);
        builder.setCustomBigContentView(remoteViews);
        builder.setCustomContentView(remoteViews2);
        Notification notification = builder.build();

        PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(this, 1, new Intent(CMD_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_play, pendingIntentPlayPause);
        remoteViews2.setOnClickPendingIntent(R.id.btn_play, pendingIntentPlayPause);

        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 1, new Intent(CMD_NEXT), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingIntentNext);
        remoteViews2.setOnClickPendingIntent(R.id.btn_next, pendingIntentNext);

        PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(this, 1, new Intent(CMD_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_pre, pendingIntentPrev);
        remoteViews2.setOnClickPendingIntent(R.id.btn_pre, pendingIntentPrev);

        PendingIntent pendingIntentExit = PendingIntent.getBroadcast(this, 1, new Intent(CMD_EXIT), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.exit, pendingIntentExit);
        remoteViews2.setOnClickPendingIntent(R.id.exit, pendingIntentExit);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity= PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Unlike the pre-O path, here the album art and the text area open MainActivity; no
        // content intent is set on the builder.
        remoteViews.setOnClickPendingIntent(R.id.status_bar_album_art, activity);
        remoteViews2.setOnClickPendingIntent(R.id.status_bar_album_art, activity);
        remoteViews.setOnClickPendingIntent(R.id.textarea, activity);
        remoteViews2.setOnClickPendingIntent(R.id.textarea, activity);
        RemoteViews contentViews = builder.getBigContentView();
        RemoteViews otherContentViews = builder.getContentView();
        contentViews.setImageViewResource(R.id.btn_play, ACTION_PAUSE.equals(action) ? R.drawable.apollo_holo_dark_play: R.drawable.apollo_holo_dark_pause);
        if (song != null) {
            contentViews.setTextViewText(R.id.tv_title, song.getTitle());
            contentViews.setTextViewText(R.id.tv_tacgia, song.getArtist());
        }
        otherContentViews.setImageViewResource(R.id.btn_play, !ACTION_PAUSE.equals(action) ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
        if (song != null) {
            otherContentViews.setTextViewText(R.id.tv_title, song.getTitle());
            otherContentViews.setTextViewText(R.id.tv_tacgia, song.getArtist());
        }
        this.startForeground(2, notification);
    }

    /**
     * Same stop steps as the failure branch of playIndex: stop the player, clear the selection,
     * broadcast ACTION_STOP, then leave foreground and remove the notification.
     */
    public void stopPlayback(int i) {
        player.stop();
        this.currentIndex = -1;
        sendBroadcast(new Intent(ACTION_STOP));
        stopForeground(true);
    }

    /**
     * Binder handed to clients; each method forwards to the service method of the same name with
     * no extra checks.
     */
    public class PlaybackBinder extends IPlayController.Stub {
        @Override
        public void seekTo(int pos) {
            PlayService.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return PlayService.this.isPlaying();
        }

        @Override
        public void playPrevious() {
            PlayService.this.playPrevious();
        }

        @Override
        public void togglePlayPause() {
            PlayService.this.togglePlayPause();
        }

        @Override
        public void pausePlayer() {
            PlayService.this.pausePlayer();
        }

        @Override
        public void resumePlayer() {
            PlayService.this.resumePlayer();
        }

        @Override
        public int getCurrentIndex() {
            return PlayService.this.getCurrentIndex();
        }

        @Override
        public int getPosition() {
            return PlayService.this.getPosition();
        }

        @Override
        public RepeatMode getPlayMode() {
            return PlayService.this.getPlayMode();
        }

        @Override
        public void playIndex(int index) {
            PlayService.this.playIndex(index);
        }

        @Override
        public void setPlayMode(RepeatMode repeatMode) {
            PlayService.this.setPlayMode(repeatMode);
        }

        @Override
        public void playNext(boolean fromUser) {
            PlayService.this.playNext(fromUser);
        }

        @Override
        public Song getCurrentSong() {
            return PlayService.this.getCurrentSong();
        }

    }

    public RepeatMode getPlayMode() {
        return this.playMode;
    }

    public int getPosition() {
        return this.player.getPosition();
    }


    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    /**
     * Loading is handed to StoryLoader, and the playlist is replaced only when its callback
     * delivers the list.
     */
    public void loadPlaylist() {
        new StoryLoader(this, new StoryLoader.EmptyLoadCallback() {
            @Override
            public void onLoaded(List<Song> list) {
                PlayService.this.playlist.setSongs(list);
            }
        }).load();
    }

    /**
     * fromUser matters only in LOOP_SINGLE, where true replays the current song.
     */
    public void playNext(boolean fromUser) {
        playIndex(resolveIndex(true, fromUser));
    }


    /**
     * Pauses only while playing, and sends no broadcast or notification update, unlike
     * togglePlayPause.
     */
    public void pausePlayer() {
        if (this.player.isPlaying()) {
            this.player.pause();
        }
    }

    /**
     * When getStory gives a song, that song starts, its index is stored, ACTION_PLAY goes out with
     * song_pos and the notification is redrawn. When getStory gives null, playback stops in the
     * same way as stopPlayback.
     */
    public void playIndex(int index) {
        Song song = this.playlist.getStory(index);
        if (song != null) {
            this.player.play(song.getPath());
            this.currentIndex = index;

            Intent intent = new Intent(ACTION_PLAY);
            intent.putExtra("song_pos", index);
            sendBroadcast(intent);

            updateNotification(ACTION_PLAY);
            return;
        }
        this.player.stop();
        this.currentIndex = -1;

        sendBroadcast(new Intent(ACTION_STOP));

        stopForeground(true);
    }

    public void playPrevious() {
        playIndex(resolveIndex(false, false));
    }

    /**
     * Resumes with no broadcast or notification update.
     */
    public void resumePlayer() {
        this.player.resume();
    }

    public void seekTo(int position) {
        this.player.seekTo(position);
    }

    public void setPlayMode(RepeatMode repeatMode) {
        // Ignoring null keeps playMode non-null, so the switch in resolveIndex always has a mode.
        if (repeatMode != null) {
            this.playMode = repeatMode;
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Returns a song only while the player is playing or paused and currentIndex maps to a song;
     * otherwise it returns null.
     */
    public Song getCurrentSong() {
        if (this.player.isPlaying() || this.player.isPaused()) {
            Song song = this.playlist.getStory(this.currentIndex);
            if (song != null) {
                return song;
            }
        }
        return null;
    }

    // Picks the index of the next or previous song according to the play mode
    private int resolveIndex(boolean forward, boolean fromUser) {
        switch (this.playMode) {
            case NORMAL:
                // NORMAL does not wrap: with 5 songs, index 4 forward gives 5 and index 0 back
                // gives -1, and playIndex stops playback if getStory has no song for them.
                return forward ? this.currentIndex + 1 : this.currentIndex - 1;
            case RANDOM:
                // Any index can come up, including the current one. An empty playlist gives -1,
                // so playIndex stops.
                return this.playlist.getSize() == 0 ? -1 : new Random().nextInt(this.playlist.getSize());
            case LOOP_SINGLE:
                // With fromUser true the current index is replayed; otherwise, including every
                // playPrevious call, control falls through to the LOOP wrapping below.
                if (fromUser) {
                    return this.currentIndex;
                }
                break;
            case LOOP:
                break;
            default:
                // Reached only for a RepeatMode constant not listed above.
                throw new AssertionError("Can not happen!");
        }
        // LOOP wraps at both ends. With 5 songs, index 4 forward gives 0, index 0 or -1 back gives
        // 4, and -1 forward gives 0.
        if (forward) {
            // With an empty playlist, size minus 1 is -1, so currentIndex -1 forward gives 0 and
            // backward gives -1.
            return this.currentIndex == this.playlist.getSize() - 1 ? 0 : this.currentIndex + 1;
        }
        return this.currentIndex <= 0 ? this.playlist.getSize() - 1 : this.currentIndex - 1;
    }

    /**
     * Listens for the four CMD_* actions that the notification PendingIntents send; onDestroy
     * unregisters this receiver.
     */
    private void registerCommandReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CMD_NEXT);
        intentFilter.addAction(CMD_PREVIOUS);
        intentFilter.addAction(CMD_PLAY_PAUSE);
        intentFilter.addAction(CMD_EXIT);
        registerReceiver(this.commandReceiver, intentFilter);
    }

    /**
     * When the player is not playing, it is resumed, whether it was paused or not. The broadcast
     * and the notification both use the chosen action, so the notification's button shows play
     * after a pause and pause after a resume.
     */
    public void togglePlayPause() {
        String action;
        if (this.player.isPlaying()) {
            this.player.pause();
            action = ACTION_PAUSE;
        } else {
            this.player.resume();
            action = ACTION_RESUME;
        }
        Intent intent = new Intent(action);
        sendBroadcast(intent);
        updateNotification(action);
    }
}
