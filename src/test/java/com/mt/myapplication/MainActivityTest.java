/*
 * Drives MainActivity on the fake device. Each test starts with no ad units, a bound PlayService
 * and a freshly launched, settled activity. The list's first row is a header, so row i of the list
 * shows story i - 1. Love flags are read back from SaveLove.sqlite by row position. Tests act
 * through clicks, the search view and the drawer menu, then check the service state, drawables,
 * toasts, dialogs and started intents.
 */
package com.mt.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mt.myapplication.MyActivity.ActivityLove;
import com.mt.myapplication.MyActivity.DatabaseHelper;
import com.mt.myapplication.MyActivity.DetailActivityPlayMusic;
import com.mt.myapplication.adapter.StoryLoader;
import com.mt.myapplication.model.Song;
import com.mt.myapplication.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayService service;
    private MainActivity main;

    @Before
    public void open() throws Exception {
        // An empty unit list keeps banners and interstitials out. The service is set up before
        // launch so the activity's bind connects at once.
        service = Device.afterSplash(new ArrayList<>());
        main = launch();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets StoryLoader finish and its posted results reach the list.
        Device.settle();
        return activity;
    }

    private List<String> rows() {
        return Device.rows((RecyclerView) main.findViewById(R.id.recycler_view));
    }

    private View row(int i) {
        // Called only to lay the list out, so child i exists before it is fetched.
        rows();
        return ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    private static void tap(View view) {
        view.performClick();
        Device.settle();
    }

    private static int resource(Drawable drawable) {
        // Robolectric records which resource a drawable was inflated from, so icons are compared
        // by resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void search(String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.mnuSeach).getActionView()).setQuery(query, false);
    }

    /**
     * Reads by cursor position, not by Id, so this relies on the rows coming back in Id order:
     * position story holds story's flag.
     */
    private int loveOf(int story) {
        Cursor love = new DatabaseHelper(app, "SaveLove.sqlite", null, 1).query("SELECT * FROM Datalove");
        love.moveToPosition(story);
        int value = love.getInt(1);
        love.close();
        return value;
    }

    private Intent select(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        Device.settle();
        // Returns the next started intent, or null when the item started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsEveryStoryUnderTheHeader() {
        // Header first, then the four stories in file order.
        assertEquals(Arrays.asList("Truyện Audio", "Đêm Khuya Trong Rừng | Tác giả: Nguyễn Văn An",
                "Ngôi Nhà Cuối Phố | Tác giả: Trần Thị Bình", "Chiếc Gương Cũ | Tác giả: Lê Minh Châu",
                "Tiếng Gõ Cửa | Tác giả: Phạm Quốc Dũng"), rows());
        assertEquals(R.drawable.unlove, resource(((ImageView) row(1).findViewById(R.id.love)).getDrawable()));
    }

    @Test
    public void aMissingStoryFileGivesAnEmptyList() {
        List<List<Song>> loaded = new ArrayList<>();
        // The system asset manager lacks the story file, so load must still call back, with an
        // empty list.
        new StoryLoader(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        }, new StoryLoader.EmptyLoadCallback() {
            @Override
            public void onLoaded(List<Song> songs) {
                loaded.add(songs);
            }
        }).load();
        Device.settle();
        // Exactly one callback carrying an empty list.
        assertEquals(Arrays.asList(new ArrayList<Song>()), loaded);
    }

    @Test
    public void heartTogglesLoveAndKeepsItAfterRestart() {
        // List row 2 is story 1, which is why loveOf(1) is checked.
        tap(row(2).findViewById(R.id.love));
        assertEquals("Đã thích", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.love, resource(((ImageView) row(2).findViewById(R.id.love)).getDrawable()));
        assertEquals(1, loveOf(1));

        // A fresh activity reads the saved flag, so the heart must stay filled.
        main = launch();
        assertEquals(R.drawable.love, resource(((ImageView) row(2).findViewById(R.id.love)).getDrawable()));
        tap(row(2).findViewById(R.id.love));
        assertEquals("Xóa thích", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.unlove, resource(((ImageView) row(2).findViewById(R.id.love)).getDrawable()));
        assertEquals(0, loveOf(1));
    }

    @Test
    public void searchIgnoresCaseAndAccentsAndEmptyRestores() {
        // "dem" matching the title with Đ and ê shows the filter ignores case and diacritics. The
        // header row disappears while a query is active.
        search("dem");
        assertEquals(Arrays.asList("Đêm Khuya Trong Rừng | Tác giả: Nguyễn Văn An"), rows());
        search("GƯƠNG cũ");
        assertEquals(Arrays.asList("Chiếc Gương Cũ | Tác giả: Lê Minh Châu"), rows());
        search("tieng go");
        assertEquals(Arrays.asList("Tiếng Gõ Cửa | Tác giả: Phạm Quốc Dũng"), rows());
        search("không có");
        assertEquals(0, rows().size());
        search("");
        // An empty query brings back the header plus the four stories.
        assertEquals(5, rows().size());
    }

    @Test
    public void foundRowActsOnItsOwnStory() throws Exception {
        // "guong" leaves one row at position 0 for story 2. The love and play that follow must use
        // story 2, not position 0.
        search("guong");
        tap(row(0).findViewById(R.id.love));
        assertEquals(1, loveOf(2));
        assertEquals(0, loveOf(0));
        assertEquals(R.drawable.love, resource(((ImageView) row(0).findViewById(R.id.love)).getDrawable()));

        tap(row(0));
        assertEquals(2, service.getCurrentIndex());
        // The highlight must follow the playing story into the filtered list.
        assertEquals(Color.parseColor("#d1d2d1"), ((ColorDrawable) row(0).getBackground()).getColor());
    }

    @Test
    public void tappingARowPlaysItAndOpensThePlayer() {
        // Row 2 plays story 1. Only that row gets the highlight color, while row 1 stays white.
        tap(row(2));
        assertEquals(1, service.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertEquals(DetailActivityPlayMusic.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Color.parseColor("#d1d2d1"), ((ColorDrawable) row(2).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals("Ngôi Nhà Cuối Phố", ((TextView) main.findViewById(R.id.tv_title_main)).getText().toString());
        assertEquals("Trần Thị Bình", ((TextView) main.findViewById(R.id.tv_tacgia_main)).getText().toString());
        assertEquals(R.drawable.img_btn_pause, resource(main.findViewById(R.id.btn_play).getBackground()));
    }

    @Test
    public void controllerBarPlaysPausesAndMoves() {
        // With nothing loaded, previous and the controller bar do nothing and start no screen.
        tap(main.findViewById(R.id.btn_pre));
        tap(main.findViewById(R.id.layout_controller));
        assertNull("nothing plays yet", shadowOf(app).getNextStartedActivity());

        service.playIndex(0);
        Device.settle();
        // Previous at 0 stays at 0. Next, next, previous goes 0 → 1 → 2 → 1.
        tap(main.findViewById(R.id.btn_pre));
        assertEquals("no previous story at 0", 0, service.getCurrentIndex());
        tap(main.findViewById(R.id.btn_next));
        assertEquals(1, service.getCurrentIndex());
        tap(main.findViewById(R.id.btn_next));
        tap(main.findViewById(R.id.btn_pre));
        assertEquals(1, service.getCurrentIndex());

        tap(main.findViewById(R.id.layout_controller));
        assertEquals(DetailActivityPlayMusic.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Each tap toggles the service and swaps the button between the play and pause icons.
        tap(main.findViewById(R.id.btn_play));
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.img_btn_play, resource(main.findViewById(R.id.btn_play).getBackground()));
        tap(main.findViewById(R.id.btn_play));
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.img_btn_pause, resource(main.findViewById(R.id.btn_play).getBackground()));
    }

    @Test
    public void playbackNewsWithoutTheServiceOrAfterClosingIsSafe() {
        // The activity is cut off from the service, yet the broadcast from playIndex must still
        // update the button without a failure.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        service.playIndex(0);
        Device.settle();
        assertEquals(R.drawable.img_btn_pause, resource(main.findViewById(R.id.btn_play).getBackground()));

        int listening = shadowOf(app).getReceiversForIntent(new Intent("action_play")).size();
        // A second MainActivity is created and destroyed. The receiver count for action_play must
        // be unchanged, so it unregisters what it registered.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(listening, shadowOf(app).getReceiversForIntent(new Intent("action_play")).size());
    }

    @Test
    public void drawerItemsOpenTheirTargetsAndClose() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(ActivityLove.class.getName(), select(R.id.chuongyeuthich).getComponent().getClassName());
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about 1 s, advance and draw the window so the drawer's close
        // animation can finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(frame);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Without activity checking, the market URI is started as is.
        assertEquals("market://details?id=com.mt.myapplication", select(R.id.danhgia).getDataString());
        assertEquals(app.getString(R.string.LinkGoogleDev), select(R.id.themungdung).getDataString());
        Intent share = select(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mt.myapplication",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, only the browser added below resolves the web URL. danhgia
        // must then fall back to that URL instead of the market URI.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mt.myapplication"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), select(R.id.danhgia).getDataString());

        select(R.id.thoat);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive opens the same web URL; negative, on a second dialog, finishes the activity.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        select(R.id.thoat);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksAndCloseFinishes() {
        // Back only opens the dialog; the activity finishes only after the negative button is
        // pressed.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertEquals("THOÁT MÀN HÌNH", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }
}
