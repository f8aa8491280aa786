/*
 * Exercises the playback service through its binder interface under Robolectric. Before each test
 * a new service is started and wrapped as an IPlayController proxy from onBind. Each test drives
 * playback through that proxy or through app broadcasts, then checks the current index, song, play
 * state, the last broadcast and the foreground notification. Time passes only when the main looper
 * is idled, so a story completes by advancing the clock Device.STORY_MS. A last test round-trips a
 * Song through a Parcel.
 */
package com.mt.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mt.myapplication.model.Song;
import com.mt.myapplication.service.PlayService;
import com.mt.myapplication.service.RepeatMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayServiceTest {
    /**
     * The Robolectric application; its shadow records the broadcast intents that lastBroadcast
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayService service;
    /**
     * Calls go through the same AIDL interface a client would use, not straight to PlayService
     * methods.
     */
    private IPlayController player;

    @Before
    public void bind() throws Exception {
        service = Device.startPlayService();
        player = IPlayController.Stub.asInterface(service.onBind(new Intent()));
    }

    private Intent lastBroadcast() {
        // Lets work the service posted to the main thread run first, so a broadcast it sends from
        // there is recorded before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // An empty list throws here, so a call also asserts that at least one broadcast was sent.
        return sent.get(sent.size() - 1);
    }

    /** The notification's title, author and play button, as the collapsed view shows them. */
    private String notificationShows() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the collapsed RemoteViews into a throwaway FrameLayout so the real title,
        // author and button views can be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        // The button icon is identified by the resource its drawable was created from; any other
        // resource gives " / ?", so a wrong icon fails the string comparison.
        int icon = shadowOf(((android.widget.ImageView) view.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
        return ((TextView) view.findViewById(R.id.tv_title)).getText() + " / " + ((TextView) view.findViewById(R.id.tv_tacgia)).getText()
                + (icon == R.drawable.apollo_holo_dark_play ? " / play" : icon == R.drawable.apollo_holo_dark_pause ? " / pause" : " / ?");
    }

    @Test
    public void playsByIndexPausesSeeksAndAdvancesOnCompletion() throws Exception {
        // Starting playback should also send action_play carrying the position, and the
        // notification shows a pause button because the story is playing.
        player.playIndex(2);
        assertEquals(2, player.getCurrentIndex());
        assertEquals("Chiếc Gương Cũ", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
        assertEquals("action_play", lastBroadcast().getAction());
        // Reads the same intent again, since nothing new was sent after the previous call.
        assertEquals(2, lastBroadcast().getIntExtra("song_pos", -1));
        assertEquals("Chiếc Gương Cũ / Lê Minh Châu / pause", notificationShows());

        player.seekTo(60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, player.getPosition());

        player.togglePlayPause();
        assertFalse(player.isPlaying());
        assertEquals("action_pause", lastBroadcast().getAction());
        assertEquals("Chiếc Gương Cũ / Lê Minh Châu / play", notificationShows());
        player.togglePlayPause();
        assertTrue(player.isPlaying());
        assertEquals("action_resume", lastBroadcast().getAction());
        assertEquals("Chiếc Gương Cũ / Lê Minh Châu / pause", notificationShows());

        // A full story length of clock lets the story finish even from 60 s in, and the service
        // moves on to index 3 and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.STORY_MS));
        assertEquals(3, player.getCurrentIndex());
        assertEquals("Tiếng Gõ Cửa / Phạm Quốc Dũng / pause", notificationShows());
    }

    @Test
    public void notificationButtonsDrivePlayback() throws Exception {
        player.playIndex(1);
        // Notification buttons are plain app broadcasts; no explicit idle is needed here because
        // lastBroadcast idles the looper, which delivers cmd_pause_resume before the checks.
        app.sendBroadcast(new Intent("cmd_pause_resume"));
        assertEquals("action_pause", lastBroadcast().getAction());
        assertFalse(player.isPlaying());
        app.sendBroadcast(new Intent("cmd_next"));
        // The receiver runs only when the looper is idled, so the index is read after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, player.getCurrentIndex());
        app.sendBroadcast(new Intent("cmd_pre"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.getCurrentIndex());
        // The pause icon shows that moving between stories left playback running although it had
        // been paused.
        assertEquals("Ngôi Nhà Cuối Phố / Trần Thị Bình / pause", notificationShows());

        app.sendBroadcast(new Intent("cmd_exit"));
        assertEquals("action_stop", lastBroadcast().getAction());
        assertFalse(player.isPlaying());
        // Exit clears the current index to -1 as well as stopping playback.
        assertEquals(-1, player.getCurrentIndex());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void playModesPickTheNextStory() throws Exception {
        // Index 3 is the last of the four stories, so the next step runs past the end.
        player.playIndex(3);
        player.playNext(false);
        assertEquals("NORMAL stops past the end", -1, player.getCurrentIndex());
        assertEquals("action_stop", lastBroadcast().getAction());
        assertNull(player.getCurrentSong());

        player.setPlayMode(RepeatMode.LOOP);
        player.playIndex(3);
        player.playNext(false);
        // LOOP wraps 3 to 0 going forward and 0 back to 3 going backward.
        assertEquals("LOOP wraps forward", 0, player.getCurrentIndex());
        player.playPrevious();
        assertEquals("LOOP wraps back", 3, player.getCurrentIndex());

        player.setPlayMode(RepeatMode.LOOP_SINGLE);
        // In LOOP_SINGLE a finished story restarts at the same index, while an explicit playNext
        // still advances, here wrapping from 3 to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.STORY_MS));
        assertEquals("LOOP_SINGLE repeats on completion", 3, player.getCurrentIndex());
        player.playNext(false);
        assertEquals("LOOP_SINGLE moves on when asked", 0, player.getCurrentIndex());

        player.setPlayMode(RepeatMode.RANDOM);
        // RANDOM is checked only for staying within 0..3 over 20 steps, so the result does not
        // depend on which indices are drawn.
        for (int i = 0; i < 20; i++) {
            player.playNext(false);
            assertTrue(player.getCurrentIndex() >= 0 && player.getCurrentIndex() < 4);
        }
    }

    @Test
    public void aSongKeepsItsAuthorThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new Song("Tiếng Gõ Cửa", "Phạm Quốc Dũng", "audio", 10, 3).writeToParcel(parcel, 0);
        // The read must start at the beginning of the written data, so the position is rewound
        // before createFromParcel.
        parcel.setDataPosition(0);
        assertEquals("Phạm Quốc Dũng", Song.CREATOR.createFromParcel(parcel).getArtist());
    }
}
