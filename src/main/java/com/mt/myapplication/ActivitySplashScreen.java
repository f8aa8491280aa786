/*
 * Shows an animated splash for four seconds while fetching ad unit entries in the background, then
 * opens MainActivity if a Wi-Fi or mobile network is active, or shows a progress text otherwise.
 * loadAdUnits fills the static adUnits list asynchronously, and MainActivity reads that list in
 * its own onCreate. The fetch is never awaited, so a response arriving after the switch leaves
 * MainActivity with the initial empty list. The delayed runnable initialises AdManager before
 * switching screens, and onDestroy drops it.
 */
package com.mt.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mt.myapplication.api.AdItem;
import com.mt.myapplication.api.AdManager;
import com.mt.myapplication.api.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivitySplashScreen extends AppCompatActivity {
    TextView progressText;
    SharedPreferences preferences;
    private Handler handler = new Handler();

    /**
     * Static so MainActivity can read it; a successful fetch replaces the whole list rather than
     * adding to it.
     */
    public static ArrayList<AdItem> adUnits = new ArrayList<>();

    private void loadAdUnits() {
        ApiFactory.create().getAdUnits().enqueue(new Callback<List<AdItem>>() {
            @Override
            public void onResponse(Call<List<AdItem>> call, Response<List<AdItem>> response) {
                // On failure the callback does nothing, so adUnits keeps its previous contents,
                // which is the empty list on a first launch.
                adUnits = (ArrayList<AdItem>) response.body();
            }

            @Override
            public void onFailure(Call<List<AdItem>> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        ProgressBar progressBar = findViewById(R.id.spin_kit);
        com.github.ybq.android.spinkit.h.d_2 spinnerDrawable = new com.github.ybq.android.spinkit.h.d_2();
        progressBar.setIndeterminateDrawable(spinnerDrawable);

        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        progressText =  findViewById(R.id.tvprogress);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_up);
        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_to_down);

        ArrayList<Animation> animations = new ArrayList<>();
        animations.add(animation);
        animations.add(animation2);
        // Shuffling two entries and taking index 1 picks either animation with equal chance.
        Collections.shuffle(animations);
        frameLayout.startAnimation(animations.get(1));

        preferences = getSharedPreferences("MangTimeQC", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Runs on every launch, so the stored "TimeShowFullBN" value starts from 0 each time the
        // splash opens.
        editor.putLong("TimeShowFullBN", 0);
        editor.apply();

        loadAdUnits();

        // Network state is checked when the 4000 ms delay ends, not when the splash starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run(){

                AdManager.getInstance().init(getApplicationContext());
                if (NetworkChecker.isNetworkAvailable(getApplicationContext()))
                {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }else{
                    // Without a network the splash stays open with the text shown; nothing here
                    // retries.
                    progressText.setVisibility(View.VISIBLE);
                }
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the 4 s pass cancels the move to the main screen.
        handler.removeCallbacksAndMessages(null);
    }

    public static class NetworkChecker {

        /**
         * Returns true only when an active network exists and its type is Wi-Fi or mobile; no
         * active network, or any other type, gives false.
         */
        static boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isAvailable = false;
            if (activeNetworkInfo != null) {
                if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    isAvailable = true;
                else if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    isAvailable = true;
            }
            return isAvailable;
        }
    }

}
