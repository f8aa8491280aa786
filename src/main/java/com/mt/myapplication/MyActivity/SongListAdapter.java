/*
 * Shows each song's title and artist in a RecyclerView row and highlights the last tapped row in
 * grey. A tap stores the row position in selectedIndex and asks the adapter to rebind the old and
 * new rows, so onBindViewHolder repaints both from that index.
 */
package com.mt.myapplication.MyActivity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mt.myapplication.R;
import com.mt.myapplication.model.Song;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Song> songs;
    private List<Song> displayedSongs;
    private Context context;
    /**
     * Position of the highlighted row, -1 until the first tap.
     */
    private int selectedIndex = -1;

    public class SongViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView, artistView;

        SongViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_music_name);
            artistView = itemView.findViewById(R.id.tv_tacgia);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getAdapterPosition returns -1, RecyclerView.NO_POSITION, when the row has no
                    // current position, such as during removal; those taps are ignored.
                    if (getAdapterPosition() == -1)
                    {
                        return;
                    }

                    // previously selected row
                    notifyItemChanged(selectedIndex);
                    selectedIndex = getAdapterPosition();
                    // newly selected row
                    notifyItemChanged(selectedIndex);
                }
            });
        }
    }

    public SongListAdapter(Context context, List<Song> songList)
    {
        // The caller's list is held by reference, so later changes to it show after a notify call.
        this.songs = songList;
        this.context = context;
        displayedSongs = new ArrayList<>();
        displayedSongs.addAll(songList);
    }

    @Override
    public int getItemCount()
    {
        // The row count comes from songs, the same list onBindViewHolder indexes.
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SongViewHolder songHolder = (SongViewHolder) holder;
        Song song = songs.get(position);
        songHolder.titleView.setText(song.getTitle());
        songHolder.artistView.setText(song.getArtist());
        // Both colours are set on each bind because a recycled view keeps the last row's
        // background.
        songHolder.itemView.setBackgroundColor(selectedIndex == position ?
                Color.parseColor("#d1d2d1") : Color.WHITE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.item_music_list,
                parent, false);
        return new SongViewHolder(v);
    }
}
