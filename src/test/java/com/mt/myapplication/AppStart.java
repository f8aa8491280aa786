/*
 * Runs the whole app start as a single test. The stub ad server and the bound PlayService are set
 * up first, then the launcher activity resolved from the manifest is built. The splash is shown,
 * then its timer is run off. The screen it started is opened and shown. The server is stopped in
 * finally so port 80 is freed even when a step throws.
 */
package com.mt.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app with Robolectric as the device: mvn test -Dtest=AppStart. It launches the
 * manifest's launcher, lets the splash's 4 s pass, opens the screen it started, prints each
 * screen's rows and saves its screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        HttpServer adServer = Device.serveAdConfig();
        try {
            // The service binder is registered before any screen calls bindService, so the first
            // screen already gets a connection.
            Device.startPlayService();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first activity matching MAIN/LAUNCHER in this package; the same intent is
            // passed to the built activity.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            show(splash);
            // Each round sleeps 100 ms of real time for worker threads and advances the looper 100
            // ms, 40 rounds making the 4 s.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            show(Device.openStarted());
        } finally {
            adServer.stop(0);
        }
    }

    /**
     * Rows are printed only when the screen has an R.id.recycler_view. The screenshot is always
     * saved, named after the activity's simple class name.
     */
    private static void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("Screen: " + name);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        if (list != null) {
            for (String row : Device.rows(list)) {
                System.out.println("  " + row);
            }
        }
        Device.screenshot(screen, name);
    }
}
