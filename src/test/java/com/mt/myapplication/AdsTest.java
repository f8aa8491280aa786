/*
 * Checks how ads are loaded and shown under Robolectric. The splash screen fills the static
 * ActivitySplashScreen.adUnits from the stub server, and AdManager builds its interstitial from
 * those units. The interstitial is shown at most once per interval, with the last show time kept
 * under TimeShowFullBN in the MangTimeQC preferences. Banners appear on the two screens only when
 * units exist. The file list parsed from CONFIG is the expected answer, because
 * Device.serveAdConfig serves the same file.
 */
package com.mt.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.mt.myapplication.MyActivity.DetailActivityPlayMusic;
import com.mt.myapplication.api.AdItem;
import com.mt.myapplication.api.AdManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Relative to the working directory; the stub server maps the request path onto the same
     * stubs/ad-server tree.
     */
    private static final String CONFIG = "stubs/ad-server/A_Data/ServerQuangCao/TK_DemoUser/TT_TruyenMaAudio.php";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MangTimeQC", Context.MODE_PRIVATE);
    /**
     * Records, in order, the action of each showAd callback that has run, so a test can tell "run
     * at once" from "run after the ad closed".
     */
    private final List<String> done = new ArrayList<>();

    /**
     * adUnits is static and outlives a test, so it is reset before each one; tests that need units
     * set it themselves.
     */
    @Before
    public void noAdUnits() {
        ActivitySplashScreen.adUnits = new ArrayList<>();
    }

    private static ArrayList<AdItem> served() throws Exception {
        String json = new String(Files.readAllBytes(new File(CONFIG).toPath()), "UTF-8");
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, AdItem[].class)));
    }

    private static List<String> ids(List<AdItem> items) {
        List<String> ids = new ArrayList<>();
        for (AdItem item : items) {
            ids.add(item.getAdId());
        }
        return ids;
    }

    private void showAd(String action) {
        // The callback only appends the label; when it runs is what the tests check.
        AdManager.getInstance().showAd(() -> done.add(action));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then. idle(0) runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void splashLoadsTheAdUnitsFromTheServer() throws Exception {
        HttpServer server = Device.serveAdConfig();
        try {
            Robolectric.buildActivity(ActivitySplashScreen.class).setup();
            // The splash fetch runs off the main thread, so the test polls real time, up to 50 ×
            // 100 ms = 5 s, until units arrive.
            for (int i = 0; i < 50 && ActivitySplashScreen.adUnits.isEmpty(); i++) {
                Thread.sleep(100);
            }
        } finally {
            server.stop(0);
        }
        // Compares the ids in order, so the splash must keep the server's order as well as the
        // count of 4.
        assertEquals(ids(served()), ids(ActivitySplashScreen.adUnits));
        assertEquals(4, ActivitySplashScreen.adUnits.size());
    }

    @Test
    public void withoutTheServerTheAppGoesOnWithNoAdUnits() throws Exception {
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        // The sleep gives the failing request real time to end. idle(4000) then runs the splash's
        // delayed start of MainActivity.
        Thread.sleep(500);
        idle(4000);
        assertTrue(ActivitySplashScreen.adUnits.isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no units, showAd runs the action at once instead of waiting for an ad.
        showAd("played");
        assertEquals(Arrays.asList("played"), done);
    }

    @Test
    public void interstitialShowsThenRunsTheActionWhenClosed() throws Exception {
        ActivitySplashScreen.adUnits = served();
        AdManager.getInstance().init(app);
        // Lets the interstitial created by init finish loading before it is shown.
        idle(0);
        showAd("first");
        assertTrue("waits for the ad to close", done.isEmpty());
        long shownAt = prefs.getLong("TimeShowFullBN", 0);
        assertTrue(shownAt > 0);
        // Runs the posted ad-closed event, which is what finally runs the action.
        idle(0);
        assertEquals(Arrays.asList("first"), done);

        showAd("second");
        assertEquals("within the interval it runs at once", Arrays.asList("first", "second"), done);
        // A call inside the interval skips the ad and leaves the stored time unchanged.
        assertEquals(shownAt, prefs.getLong("TimeShowFullBN", 0));
    }

    @Test
    public void adsShowAtMostOncePerInterval() throws Exception {
        ActivitySplashScreen.adUnits = served();
        AdManager.getInstance().init(app);
        idle(0);
        long lastShow = System.currentTimeMillis() - 59000;
        prefs.edit().putLong("TimeShowFullBN", lastShow).commit();
        showAd("within");
        assertEquals(lastShow, prefs.getLong("TimeShowFullBN", 0));
        assertEquals(Arrays.asList("within"), done);

        lastShow = System.currentTimeMillis() - 61000;
        prefs.edit().putLong("TimeShowFullBN", lastShow).commit();
        showAd("after");
        // Showing stores the current time, which is at least lastShow + 61000.
        assertTrue(prefs.getLong("TimeShowFullBN", 0) >= lastShow + 61000);
        assertEquals(Arrays.asList("within"), done);
        idle(0);
        assertEquals(Arrays.asList("within", "after"), done);
    }

    /**
     * Without units, the unitQC container is GONE and empty. With units, it holds one AdView whose
     * unit id is the second served item, index 1.
     */
    private void assertBanner(Class<? extends Activity> screen, boolean withUnits) throws Exception {
        Device.afterSplash(withUnits ? served() : new ArrayList<>());
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Device.settle();
        LinearLayout unit = activity.findViewById(R.id.unitQC);
        assertEquals(withUnits ? View.VISIBLE : View.GONE, unit.getVisibility());
        assertEquals(withUnits ? 1 : 0, unit.getChildCount());
        if (withUnits) {
            assertEquals(served().get(1).getAdId(), ((AdView) unit.getChildAt(0)).getAdUnitId());
        }
    }

    @Test
    public void bannerShowsOnBothScreensOnlyWithAdUnits() throws Exception {
        assertBanner(MainActivity.class, false);
        assertBanner(DetailActivityPlayMusic.class, false);
        assertBanner(MainActivity.class, true);
        assertBanner(DetailActivityPlayMusic.class, true);
    }
}
