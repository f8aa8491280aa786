/*
 * Drives the playback detail screen against a live PlayService. Before each test the service comes
 * from Device.afterSplash and starts index 1, so a screen opened afterwards shows that story;
 * tests needing another starting state change the service before open(). Helpers read view text,
 * identify icons by drawable resource and click buttons. A seek-bar drag is simulated by calling
 * the bar's own change listener around setProgress. Device.settle and main-looper idling run
 * queued work and advance the clock that drives the position label.
 */
package com.mt.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mt.myapplication.MyActivity.DetailActivityPlayMusic;
import com.mt.myapplication.service.PlayService;
import com.mt.myapplication.service.RepeatMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayService service;
    /**
     * Stays null until open() or a test builds the activity.
     */
    private DetailActivityPlayMusic player;

    @Before
    public void playAStory() throws Exception {
        service = Device.afterSplash(new ArrayList<>());
        service.playIndex(1);
    }

    private void open() {
        // setup() takes the activity through create, start and resume; settle then runs queued
        // main-thread work, such as the service connection callback, before checks.
        player = Robolectric.buildActivity(DetailActivityPlayMusic.class).setup().get();
        Device.settle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Icons are compared by the resource id the drawable was created from.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        player.findViewById(id).performClick();
        Device.settle();
    }

    /** Drags the seek bar to progress and releases it; returns the label shown while dragging. */
    private String drag(int progress) {
        SeekBar bar = player.findViewById(R.id.seek_bar);
        // Uses the screen's own listener so start tracking, progress change and stop tracking
        // arrive in the order a real drag gives.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        // Captured before release, so it shows what the label displays mid-drag.
        String shown = text(R.id.tv_play_position);
        listener.onStopTrackingTouch(bar);
        // Lets work queued by the release run before the caller reads the service position.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void showsTheStoryItsLengthAndProgress() {
        open();
        assertEquals("Ngôi Nhà Cuối Phố", text(R.id.tv_music_name));
        assertEquals("03:00", text(R.id.tv_music_length));
        // The artwork view carries exactly one animation while playing.
        assertEquals(1, shadowOf((View) player.findViewById(R.id.hinhanhnhac)).getAnimations().size());

        service.seekTo(45000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:45", text(R.id.tv_play_position));
        // 45 s of a 180 s story is 45000 / 180000 × 100 = 25, so the bar uses a 0..100 scale.
        assertEquals(25, ((SeekBar) player.findViewById(R.id.seek_bar)).getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second of clock moves the label to 00:46, showing the label refreshes while
        // playing.
        assertEquals("00:46", text(R.id.tv_play_position));
    }

    @Test
    public void aStoryWithoutALengthShowsZero() {
        open();
        // Clearing the shadow retriever's data leaves the next story without a length, so the
        // label must show 00:00 rather than the earlier 03:00.
        ShadowMediaMetadataRetriever.reset();
        service.playIndex(2);
        Device.settle();
        assertEquals("00:00", text(R.id.tv_music_length));
    }

    @Test
    public void leavingTheScreenStopsItsUpdatesAndNews() {
        // Keeps Robolectric from calling onServiceDisconnected on unbind, so only the screen's own
        // teardown is tested.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<DetailActivityPlayMusic> screen = Robolectric.buildActivity(DetailActivityPlayMusic.class).setup();
        Device.settle();
        player = screen.get();
        screen.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("action_play")));
        String shown = text(R.id.tv_play_position);
        service.seekTo(45000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The label after destroy must not change when the service moves, showing the periodic
        // update stopped.
        assertEquals(shown, text(R.id.tv_play_position));
    }

    @Test
    public void releasingTheSeekBarSeeks() {
        open();
        // Paused so the clock cannot move the position between release and the check.
        service.pausePlayer();
        assertEquals("the label follows the drag", "00:45", drag(25));
        // Progress 25 maps back to 25% of 180000 ms, which is 45000 ms.
        assertEquals(45000, service.getPosition());
    }

    @Test
    public void seekIsIgnoredWhenNoStoryIsLoaded() {
        open();
        service.playIndex(2);
        // Switching stories then stopping leaves no story loaded, so the drag below must change
        // neither the label nor the position.
        service.stopPlayback(1);
        Device.settle();
        String shown = text(R.id.tv_play_position);
        assertEquals(shown, drag(25));
        assertEquals(shown, text(R.id.tv_play_position));
        assertEquals(0, service.getPosition());
    }

    @Test
    public void seekAndPlaybackNewsWaitForTheService() {
        open();
        // Simulates a lost connection: afterwards the drag must not seek and the title must keep
        // showing index 1 although the service has moved to index 2.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        drag(25);
        service.playIndex(2);
        Device.settle();
        assertEquals("Ngôi Nhà Cuối Phố", text(R.id.tv_music_name));
        assertEquals(0, service.getPosition());
    }

    @Test
    public void buttonsPlayPauseMoveAndToast() {
        open();
        assertEquals(R.drawable.img_btn_pause, icon(R.id.btn_play));
        tap(R.id.btn_play);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.img_btn_play, icon(R.id.btn_play));
        tap(R.id.btn_play);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.img_btn_pause, icon(R.id.btn_play));

        // From index 1, next reaches 2, and two steps back reach 0, the first story.
        tap(R.id.btn_next);
        assertEquals("Chiếc Gương Cũ", text(R.id.tv_music_name));
        tap(R.id.btn_pre);
        tap(R.id.btn_pre);
        assertEquals("Đêm Khuya Trong Rừng", text(R.id.tv_music_name));
        tap(R.id.btn_pre);
        // A further step back at index 0 leaves the index unchanged.
        assertEquals("no previous story at 0", 0, service.getCurrentIndex());

        tap(R.id.btn_yeuthich);
        assertEquals("Tính năng download sẽ được phát triển ở phiên bản tiếp theo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatSwitchesBetweenNormalAndLoopSingle() {
        // Set before opening so the screen's first icon reflects LOOP_SINGLE.
        service.setPlayMode(RepeatMode.LOOP_SINGLE);
        open();
        assertEquals(R.drawable.repeat, icon(R.id.btn_repeat));
        // The repeat button switches only between NORMAL and LOOP_SINGLE, each with its own toast
        // and icon.
        tap(R.id.btn_repeat);
        assertEquals(RepeatMode.NORMAL, service.getPlayMode());
        assertEquals("Bình thường", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.urepeat, icon(R.id.btn_repeat));
        tap(R.id.btn_repeat);
        assertEquals(RepeatMode.LOOP_SINGLE, service.getPlayMode());
        assertEquals("Lặp lại", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.repeat, icon(R.id.btn_repeat));
    }
}
