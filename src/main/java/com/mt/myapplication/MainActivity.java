/*
 * Main screen that lists songs from StoryLoader and mirrors the state of PlayService, which is
 * reached through an IPlayController binder. Loaded songs get a leading placeholder 0 and are
 * paired with favourite flags read from the Datalove table before going to MusicAdapter. Song taps
 * and the next, play, previous and controller buttons all go through AdManager.showAd, and act
 * only in its onAdClosed callback. Playback commands run as AsyncTasks that show progressBar
 * around the binder call. State changes return as broadcasts that update the play button and the
 * highlighted row. onCreate starts and binds the service and registers the receiver; onDestroy
 * undoes the binding and the registration.
 */
package com.mt.myapplication;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mt.myapplication.MyActivity.ActivityLove;
import com.mt.myapplication.MyActivity.DatabaseHelper;
import com.mt.myapplication.MyActivity.DetailActivityPlayMusic;
import com.mt.myapplication.adapter.DividerItemDecoration;
import com.mt.myapplication.adapter.StoryLoader;
import com.mt.myapplication.api.AdManager;
import com.mt.myapplication.model.PlayMode;
import com.mt.myapplication.model.Song;
import com.mt.myapplication.service.PlayService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    TextView authorText;
    ImageView btnNext;
    ImageView btnPlay;
    ImageView btnPrevious;
    DatabaseHelper loveDbHelper;
    LinearLayout controllerLayout;
    /**
     * Index 0 holds the placeholder PlayMode(0, 0), and each later index holds one Datalove row in
     * cursor order.
     */
    private ArrayList<PlayMode> loveItems = new ArrayList<>();
    RecyclerView recyclerView;
    TextView titleText;
    com.mt.myapplication.adapter.MusicAdapter songAdapter;
    /**
     * Null until onServiceConnected runs and again after a disconnect; the button handlers check
     * it before acting.
     */
    IPlayController playService;
    ProgressBar progressBar;
    /**
     * Holds the placeholder 0 followed by the loaded songs; here only its size is used, to seed
     * the Datalove table.
     */
    private ArrayList<Object> playlistItems = new ArrayList<>();
    private BroadcastReceiver mPlaybackReceiver;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Syncs the button and highlighted row with what the service is already doing, for
            // example when it kept playing while the activity was gone.
            playService = IPlayController.Stub.asInterface(service);
            try {
                updatePlayButton(playService.isPlaying());
                songAdapter.setHighlightPosition(playService.getCurrentIndex());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            playService = null;
        }
    };


    @SuppressLint("StaticFieldLeak")
    public class NextSongTask extends AsyncTask<Void, Void, Void> {
        NextSongTask(Context context) {
        }

        protected Void doInBackground(Void... params) {
            try {
                playService.playNext(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPostExecute(aVoid);
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class PlayPauseTask extends AsyncTask<Void, Void, Void> {
        PlayPauseTask(Context context) {
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            try {
                playService.togglePlayPause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPostExecute(aVoid);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class PreviousSongTask extends AsyncTask<Void, Void, Void> {
        PreviousSongTask(Context context) {
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            try {
                playService.playPrevious();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Rebuilds loveItems from Datalove, reading column 0 as Id and column 1 as love. For rows with
     * ids 1, 2 and 3 the list becomes the placeholder followed by PlayMode(1, …), PlayMode(2, …)
     * and PlayMode(3, …).
     */
    private void loadLoveItems() {
        Cursor dataLove = this.loveDbHelper.query("SELECT * FROM Datalove");

        // Clearing first keeps repeated calls from adding a second copy of the rows.
        loveItems.clear();
        this.loveItems.add(new PlayMode(0, 0));
        // The do-while reads the current row before testing moveToNext, so it needs at least one
        // row; the seeding in the StoryLoader callback supplies rows on first use.
        dataLove.moveToFirst();
        do
        {
            int id = dataLove.getInt(0);
            int love= dataLove.getInt(1);
            this.loveItems.add(new PlayMode(id, love));
        }while (dataLove.moveToNext());
        dataLove.close();
        this.songAdapter.notifyDataSetChanged();
    }

    @SuppressLint("StaticFieldLeak")
    public class PlaySongTask extends AsyncTask<Integer, Void, Void> {
        PlaySongTask(Context context) {
        }
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        protected Void doInBackground(Integer... params) {
            // playSong does nothing while the service is unbound, but onPostExecute still opens
            // the detail screen.
            playSong(params[0]);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility( View.INVISIBLE);
            Intent intent = new Intent(getApplicationContext(), DetailActivityPlayMusic.class);
            startActivity(intent);
        }

    }

    private void playSong(int position) {
        if (this.playService != null) {
            try {
                this.playService.playIndex(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerPlaybackReceiver() {
        // Pause and stop both show the play icon, and stop also clears the highlight with -1. Play
        // shows the pause icon and highlights "song_pos", using -1 when that extra is absent.
        // Resume only changes the icon.
        mPlaybackReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_pause".equals(action) || "action_stop".equals(action)) {
                    if ("action_stop".equals(action)) {
                        songAdapter.setHighlightPosition(-1);
                    }
                    updatePlayButton(false);
                    return;
                } else if ("action_resume".equals(action)) {
                    updatePlayButton(true);
                    return;
                } else if ("action_play".equals(action)) {
                    updatePlayButton(true);
                    int position = intent.getIntExtra("song_pos", -1);
                    songAdapter.setHighlightPosition(position);
                    return;
                } else {
                    return;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_pause");
        intentFilter.addAction("action_play");
        intentFilter.addAction("action_resume");
        intentFilter.addAction("action_stop");
        // Registered from onCreate and unregistered in onDestroy, so it only receives broadcasts
        // while this activity exists.
        registerReceiver(mPlaybackReceiver, intentFilter);
    }

    /**
     * The button icon follows the argument, but title and artist follow the service's own
     * isPlaying. Before the service is bound only the icon changes; onServiceConnected calls this
     * again.
     */
    public void updatePlayButton(boolean isPlaying) {
        this.btnPlay.setBackgroundResource(isPlaying ? R.drawable.img_btn_pause : R.drawable.img_btn_play);

        try{
            // Title and artist change only while the service reports playing, so after a pause
            // they keep showing the last song.
            if(this.playService != null && this.playService.isPlaying()){
                try {
                    titleText.setText(playService.getCurrentSong().getTitle());
                    authorText.setText(playService.getCurrentSong().getArtist());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent iLink;
        switch (item.getItemId()) {
            case R.id.home:
                break;
            case R.id.chuongyeuthich:
                startActivity(new Intent(getApplicationContext(), ActivityLove.class));
                break;
            case R.id.danhgia:
                try {
                    // Tries the store app's market: URI first and falls back to the web store page
                    // when no activity can handle it.
                    iLink = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(iLink);
                } catch (ActivityNotFoundException anfe) {
                    iLink = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(iLink);
                }
                break;
            case R.id.themungdung:
                // Opens the link stored in the LinkGoogleDev string resource.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.LinkGoogleDev))));
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                // Sends the store page URL as plain text through a chooser titled by the given
                // string.
                startActivity(Intent.createChooser(sendIntent, "Chia sẻ ứng dụng"));
                break;
            case R.id.thoat:
                // Cancelable dialog: the positive button opens the store page with the same
                // market-then-web fallback, and the negative button finishes this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(true);
                builder.setTitle("THÔNG BÁO !");
                builder.setMessage("Rất mong bạn dành chút thời gian đánh giá ứng dụng, để chúng mình hoàn thiện hơn nữa. Trân trọng cảm ơn bạn !!");
                builder.setPositiveButton("ĐÁNH GIÁ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent iLink = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(iLink);
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });
                builder.setNegativeButton("THOÁT ỨNG DỤNG", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Never calls super, so back only shows this dialog; the activity closes only through the
     * negative button.
     */
    public void onBackPressed() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setCancelable(true);
            builder.setTitle(  "THÔNG BÁO !");
            builder.setMessage("Rất mong bạn dành chút thời gian đánh giá ứng dụng, để chúng mình hoàn thiện hơn nữa. Trân trọng cảm ơn bạn !");
            builder.setPositiveButton("ĐÁNH GIÁ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent iLink = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(iLink);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            builder.setNegativeButton("THOÁT MÀN HÌNH", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home);

        // The banner is built only when the splash fetch has filled adUnits. Entry 0 goes to
        // MobileAds.initialize and entry 1 becomes the banner unit id, so the list needs at least
        // two entries.
        if(ActivitySplashScreen.adUnits.size() != 0)
        {
            LinearLayout adContainer =   findViewById(R.id.unitQC);

            MobileAds.initialize(getApplicationContext(), ActivitySplashScreen.adUnits.get(0).getAdId());
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(ActivitySplashScreen.adUnits.get(1).getAdId());
            mAdView.setAdSize(AdSize.BANNER);
            adContainer.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The container becomes visible only from onAdLoaded, so a banner that fails to load
            // never shows it.
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded(){
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        this.recyclerView = findViewById(R.id.recycler_view);
        this.btnNext = findViewById(R.id.btn_next);
        this.btnPlay = findViewById(R.id.btn_play);
        this.btnPrevious = findViewById(R.id.btn_pre);
        this.titleText = findViewById(R.id.tv_title_main);
        this.authorText = findViewById(R.id.tv_tacgia_main);
        this.controllerLayout = findViewById(R.id.layout_controller);
        this.progressBar = findViewById(R.id.progressloadbai);
        ImageView img_image = findViewById(R.id.imghinhanhcasi);
        Animation rota = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rorate);
        img_image.clearAnimation();
        img_image.startAnimation(rota);

        // Opens SaveLove.sqlite at version 1; the CREATE TABLE IF NOT EXISTS leaves an existing
        // table and its rows untouched.
        this.loveDbHelper = new DatabaseHelper(getApplicationContext(), "SaveLove.sqlite", null, 1);
        this.loveDbHelper.execute("CREATE TABLE IF NOT EXISTS Datalove(Id INTEGER PRIMARY KEY AUTOINCREMENT, love INTEGER )");
        this.recyclerView.addItemDecoration(new DividerItemDecoration());
        // A span count of 1 lays the grid out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        this.songAdapter = new com.mt.myapplication.adapter.MusicAdapter(this);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.songAdapter);
        new StoryLoader(this, new StoryLoader.EmptyLoadCallback() {
            public void onLoaded(List<Song>songs) {
                // Posting to the UI thread keeps the list, database and adapter updates together
                // on that thread, whichever thread delivers the callback.
                runOnUiThread(new Runnable()
                {
                    public void run() {
                        // playlistItems is appended to, not cleared, so a second callback would
                        // add another placeholder and another copy of the songs.
                        playlistItems.add(0);
                        playlistItems.addAll(songs);
                        Cursor rows = loveDbHelper.query("SELECT * FROM Datalove");
                        int check = rows.getCount();
                        rows.close();
                        // Seeding happens only when the table is empty, with one row per
                        // playlistItems entry. For 10 songs, playlistItems holds 11 entries, so 11
                        // rows with love 0 are inserted and loveItems then holds 12 entries. Later
                        // changes in song count add no rows.
                        if(check == 0){
                            for(int i = 0 ;i < playlistItems.size() ; i++)
                            {
                                loveDbHelper.execute("INSERT INTO Datalove VALUES(null,0)");
                            }
                        }
                        loadLoveItems();
                        songAdapter.setData(songs, loveItems);
                        songAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).load();
        // Runs before the loader's callback has supplied data.
        this.songAdapter.notifyDataSetChanged();
        this.songAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Every song tap goes through AdManager.showAd; playback starts only from
                // onAdClosed, so a callback that never fires means no playback.
                AdManager.getInstance().showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        new PlaySongTask(getApplicationContext()).execute(position);
                    }
                });

            }
        });

        startService(new Intent(this, PlayService.class));
        // Calling startService first keeps the service running after onDestroy unbinds it.
        bindService(new Intent(this, PlayService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        // The receiver is registered after binding; broadcasts arriving before onServiceConnected
        // still update the button icon.
        registerPlaybackReceiver();
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The null check happens when the button is tapped; by the time the ad closes and
                // the task runs, the service is not checked again.
                if (playService != null) {
                    AdManager.getInstance().showAd(new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {

                            new NextSongTask(getApplicationContext()).execute();
                        }
                    });

                }
            }
        });
        this.btnPlay.setOnClickListener(new View.OnClickListener() {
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
        this.btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (playService != null) {
                    try {
                        // At index 0 the tap is ignored entirely and no ad is shown.
                        if (playService.getCurrentIndex() != 0) {
                            AdManager.getInstance().showAd(new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    new PreviousSongTask(getApplicationContext()).execute();
                                }
                            });
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.controllerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Tapping the controller bar opens the detail screen only while the service
                    // reports it is playing.
                    if (playService != null && playService.isPlaying()) {
                        AdManager.getInstance().showAd(new AdManager.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                Intent intent = new Intent(getApplicationContext(), DetailActivityPlayMusic.class);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The search box filters the adapter on every text change as well as on submit.
        getMenuInflater().inflate(R.menu.seach, menu);
        ((SearchView) menu.findItem(R.id.mnuSeach).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String txtSearch) {
                songAdapter.filter(txtSearch);
                // Returning false lets SearchView apply its default handling as well.
                return false;
            }

            public boolean onQueryTextChange(String txtSearch) {
                songAdapter.filter(txtSearch);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Nulling the connection after unbinding keeps a second onDestroy pass from unbinding
        // twice.
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }
        // Matches the registerReceiver call made during onCreate.
        unregisterReceiver(mPlaybackReceiver);
    }
}
