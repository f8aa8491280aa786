/*
 * Shows the stories marked as loved in a list. Loading runs in two steps: StoryLoader reads every
 * story, then its callback walks the Datalove table of SaveLove.sqlite and keeps the stories whose
 * flag is 1. The adapter is set afterwards on the UI thread.
 */
package com.mt.myapplication.MyActivity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mt.myapplication.R;
import com.mt.myapplication.adapter.StoryLoader;
import com.mt.myapplication.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the loved stories. Row Id n of Datalove holds the love of story n - 1.
 */
public class ActivityLove extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love);
        final RecyclerView recyclerView = findViewById(R.id.recycler_love);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final DatabaseHelper loveDbHelper = new DatabaseHelper(getApplicationContext(), "SaveLove.sqlite", null, 1);

        // The callback reads the database and builds the list; only setting the adapter is sent
        // back to the UI thread.
        new StoryLoader(this, new StoryLoader.EmptyLoadCallback() {
            public void onLoaded(final List<Song> songs) {
                final List<Song> loved = new ArrayList<>();
                Cursor dataLove = loveDbHelper.query("SELECT * FROM Datalove");
                while (dataLove.moveToNext()) {
                    int index = dataLove.getInt(0) - 1;
                    // Column 1 equal to 1 means loved. Rows whose derived index falls outside the
                    // loaded list are skipped, so an Id of 0 or beyond the story count adds
                    // nothing.
                    if (dataLove.getInt(1) == 1 && index >= 0 && index < songs.size()) {
                        loved.add(songs.get(index));
                    }
                }
                // The cursor is closed before the UI work is posted, so it is not held while the
                // list is drawn.
                dataLove.close();
                // runOnUiThread lets setAdapter run on the main thread whichever thread calls
                // onLoaded.
                runOnUiThread(new Runnable() {
                    public void run() {
                        recyclerView.setAdapter(new SongListAdapter(ActivityLove.this, loved));
                    }
                });
            }
        }).load();
    }
}
