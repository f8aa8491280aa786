/*
 * Gives tests a fake device. It serves the ad stub over local HTTP and registers a 3-minute audio
 * for every story URL in DataTruyen.xml with Robolectric's media shadows. It creates PlayService
 * and answers the app's bindService with its binder. It drains the main looper after background
 * work, opens the activity last started, and reads or draws screens at a fixed 480 × 800 size.
 * Everything works on the shared RuntimeEnvironment application, so a call in one helper affects
 * the others.
 */
package com.mt.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mt.myapplication.api.AdItem;
import com.mt.myapplication.api.AdManager;
import com.mt.myapplication.service.PlayService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays the device's part for the start and the tests: network, audio, binding, screens. */
class Device {
    /**
     * 180000 ms = 3 minutes, reported as both the player's duration and the retriever's duration
     * for every story.
     */
    static final int STORY_MS = 180000;

    /** Serves stubs/ad-server on 127.0.0.1:80, where the hosts file sends ApiFactory's host. */
    static HttpServer serveAdConfig() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            // The request path is taken as a file path under stubs/ad-server.
            File file = new File("stubs/ad-server", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gets 404. A length of -1 tells HttpServer there is no body, which
            // covers an empty existing file too.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Leaves the app as the splash does, with these ad units, and starts PlayService. */
    static PlayService afterSplash(ArrayList<AdItem> adUnits) throws IOException {
        ActivitySplashScreen.adUnits = adUnits;
        AdManager.getInstance().init(RuntimeEnvironment.getApplication());
        return startPlayService();
    }

    /** Creates PlayService, hands its binder to bindService, and gives every story its audio. */
    static PlayService startPlayService() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String xml = new String(Files.readAllBytes(new File("src/main/assets/DataTruyen.xml").toPath()), StandardCharsets.UTF_8);
        // The lazy (.*?) stops at the first closing tag, so each urlAudio element gives one URL
        // even when several share a line.
        Matcher url = Pattern.compile("<urlAudio>(.*?)</urlAudio>").matcher(xml);
        while (url.find()) {
            // The same URL is registered for both MediaPlayer and MediaMetadataRetriever, so
            // playback and duration lookups agree on 180 s.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.group(1)), new ShadowMediaPlayer.MediaInfo(STORY_MS, 0));
            ShadowMediaMetadataRetriever.addMetadata(url.group(1), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(STORY_MS));
        }
        // Only onCreate runs here. The binder from onBind is then given to the shadow so that
        // bindService for PlayService connects to this instance.
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.onBind(new Intent()));
        settle();
        return service;
    }

    /** Lets the app's worker threads finish and runs what they post to the main thread. */
    static void settle() {
        // 20 rounds of a 20 ms real sleep plus idle(), about 400 ms in all. idle() runs only tasks
        // already due and does not move the clock.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen that the app last started, as the system would. */
    static Activity openStarted() {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of each row in the list, joined by " | ". */
    static List<String> rows(RecyclerView list) {
        // Measuring and laying out the whole window first makes the RecyclerView create child
        // views. Only rows that fit in 480 × 800 are counted.
        layOut(list.getRootView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Depth-first: a TextView gives its own text, and a group joins its children's non-empty
     * texts. For children "A", "" and "B" the result is "A | B". Any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    parts.add(text);
                }
            }
        }
        return String.join(" | ", parts);
    }

    private static void layOut(View root) {
        // Both dimensions are EXACTLY, so the window is forced to 480 × 800 whatever it asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Saves what the screen shows to target/screens/NAME.png. */
    static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        layOut(root);
        // Same 480 × 800 as layOut, so the drawn window fills the bitmap exactly.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs creates target/screens if needed; an existing NAME.png is overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
