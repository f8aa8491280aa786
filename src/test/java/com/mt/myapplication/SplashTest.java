/*
 * Checks the splash screen's two outcomes under Robolectric's clock. With a network it animates
 * its frame, resets a stored value in shared preferences to 0 and opens MainActivity after four
 * seconds. With no active network it shows its progress text and opens nothing even after five
 * seconds.
 */
package com.mt.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivitySplashScreen launch() {
        // Seeds a nonzero value so the test can see the splash reset it; commit writes it
        // synchronously before the activity is built.
        app.getSharedPreferences("MangTimeQC", Context.MODE_PRIVATE).edit().putLong("TimeShowFullBN", 123).commit();
        return Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
    }

    @Test
    public void withNetworkOpensMainAfterFourSeconds() {
        ActivitySplashScreen splash = launch();
        assertEquals(1, shadowOf((android.view.View) splash.findViewById(R.id.frameLayout)).getAnimations().size());
        assertEquals(0, app.getSharedPreferences("MangTimeQC", Context.MODE_PRIVATE).getLong("TimeShowFullBN", -1));

        // Nothing may start before the clock advances.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void offlineStaysAndShowsProgressText() {
        // A null active network info makes the device appear offline to the splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivitySplashScreen splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvprogress).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
