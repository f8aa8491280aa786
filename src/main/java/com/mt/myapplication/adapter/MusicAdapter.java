/*
 * Feeds a RecyclerView with one header row followed by song rows, offers accent-insensitive title
 * search, highlights one song and lets each row toggle a love flag stored in an SQLite table.
 * setData builds the full list with an Integer placeholder at index 0 and copies it into the
 * displayed list. filter rebuilds the displayed list from that full list. Row tags, the highlight
 * check and love lookups all use the full-list index. The loveStatus list passed to setData is
 * stored as given, so toggles here also change the caller's list.
 */
package com.mt.myapplication.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mt.myapplication.MyActivity.DatabaseHelper;
import com.mt.myapplication.R;
import com.mt.myapplication.model.PlayMode;
import com.mt.myapplication.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Data
    private List<Object> displayItems = new ArrayList<>();
    /**
     * Header placeholder at index 0, then the songs in the order given; it stays null until
     * setData runs, so filter and the click handlers must come after it.
     */
    private List<Object> allItems;

    // State
    private int selectedPosition = -1;
    /**
     * This is a song index without the header, and it is compared against the full-list index
     * minus one, so 0 highlights the first song.
     */
    private int highlightPosition;
    /**
     * Indexed by position in the full list, header included.
     */
    private ArrayList<PlayMode> loveStatus;
    /**
     * A new helper is created on every love click.
     */
    private DatabaseHelper database;
    private View.OnClickListener clickListener;

    // View
    private Activity activity;

    // For remove Vietnamese accents
    private char aAccents[] = new char[]{'à', 'á', 'ạ', 'ả', 'ã', 'â', 'ầ', 'ấ', 'ậ', 'ẩ', 'ẫ', 'ă', 'ằ', 'ắ', 'ặ', 'ẳ', 'ẵ'};
    private char eAccents[] = new char[]{'ê', 'ề', 'ế', 'ệ', 'ể', 'ễ', 'è', 'é', 'ẹ', 'ẻ', 'ẽ'};
    private char iAccents[] = new char[]{'ì', 'í', 'ị', 'ỉ', 'ĩ'};
    private char oAccents[] = new char[]{'ò', 'ó', 'ọ', 'ỏ', 'õ', 'ô', 'ồ', 'ố', 'ộ', 'ổ', 'ỗ', 'ơ', 'ờ', 'ớ', 'ợ', 'ở', 'ỡ'};
    private char uAccents[] = new char[]{'ù', 'ú', 'ụ', 'ủ', 'ũ', 'ư', 'ừ', 'ứ', 'ự', 'ử', 'ữ'};
    private char yAccents[] = new char[]{'ỳ', 'ý', 'ỵ', 'ỷ', 'ỹ'};
    private char dAccents[] = new char[]{'đ'};
    /**
     * Holds the title, artist and love icon views of one song row. The love click handler is
     * attached once here and reads the row's current adapter position each time it fires.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView loveIcon;
        private TextView titleView, authorView;

        MusicViewHolder(final View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_music_name);
            authorView = view.findViewById(R.id.tv_tacgia);
            loveIcon = view.findViewById(R.id.love);

            view.findViewById(R.id.love).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle the song's love status in the database and in the list
                    database = new DatabaseHelper(activity, "SaveLove.sqlite", null, 1);
                    selectedPosition = getAdapterPosition();
                    MusicAdapter.this.notifyItemChanged(selectedPosition);
                    // Converts the displayed position into the full-list index, which is both the
                    // loveStatus index and the Id written to Datalove. If a filter shows only the
                    // song at full index 5, position 0 maps to 5.
                    int pos = allItems.indexOf(displayItems.get(getAdapterPosition()));
                    // 0 means not loved, so it flips to 1, and 1 flips back to 0. The table row
                    // and the in-memory entry change together, so the next bind shows the new
                    // icon.
                    if (loveStatus.get(pos).getValue() == 0){
                        database.execute("UPDATE Datalove SET love ='1' WHERE Id ='"+pos+"'");
                        Toast.makeText(activity,"Đã thích",Toast.LENGTH_SHORT).show();
                        loveStatus.get(pos).setValue(1);
                    }else {
                        database.execute("UPDATE Datalove SET love ='0' WHERE Id ='"+pos+"'");
                        Toast.makeText(activity,"Xóa thích",Toast.LENGTH_SHORT).show();
                        loveStatus.get(pos).setValue(0);
                    }
                }
            });
        }
    }
    public MusicAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Lowercases the string. For each character found in one of the accent tables, it replaces
     * every occurrence of that character with its base letter, so "Đường" becomes "duong".
     * Swapping one char for another keeps the length, so the index loop stays aligned. Characters
     * outside the tables are kept as they are.
     */
    private String removeAccents(String str) {
        String result = str.toLowerCase();

        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            for (char ac : aAccents) {
                if (ac == c) result = result.replace(c, 'a');
            }

            for (char ac : dAccents) {
                if (ac == c) result = result.replace(c, 'd');
            }

            for (char ac : eAccents) {
                if (ac == c) result = result.replace(c, 'e');
            }

            for (char ac : iAccents) {
                if (ac == c) result = result.replace(c, 'i');
            }

            for (char ac : oAccents) {
                if (ac == c) result = result.replace(c, 'o');
            }

            for (char ac : uAccents) {
                if (ac == c) result = result.replace(c, 'u');
            }

            for (char ac : yAccents) {
                if (ac == c) result = result.replace(c, 'y');
            }
        }


        return result;
    }

    /**
     * A query that is empty after normalizing restores the full list, header included. Any other
     * query keeps only songs whose normalized title contains it, so the header row disappears
     * while searching. For example, "DUONG" matches the title "Con đường".
     */
    public void filter(String query) {
        query = removeAccents(query.toLowerCase(Locale.getDefault()));
        displayItems.clear();
        if (query.length() == 0) {
            displayItems.addAll(allItems);
        } else {
            for (int i = 0; i < allItems.size(); i++) {
                // Skips the Integer header placeholder, which has no title.
                if (!(allItems.get(i) instanceof Song)) continue;

                String songTitle = removeAccents(((Song) allItems.get(i)).getTitle().toLowerCase(Locale.getDefault()));
                if (songTitle.contains(query))
                    displayItems.add(allItems.get(i));

            }
        }

        // The kept rows can change anywhere in the list, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists from scratch. The Integer 0 becomes the header row that getItemViewType
     * maps to type 0. The full list is a separate copy, so filtering the displayed list leaves it
     * intact. Nothing here tells the view that the data changed.
     */
    public void setData(List<Song> data, ArrayList<PlayMode> loveStatus) {
        this.loveStatus = loveStatus;
        displayItems.clear();
        displayItems.add(0);
        displayItems.addAll(data);
        allItems = new ArrayList<>();
        allItems.addAll(displayItems);
    }

    /**
     * Must be called before rows are created, because onCreateViewHolder attaches clickListener when inflating.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position in the full list. Subtracting one removes the header offset, so
                // tag 3 gives song index 2.
                int pos = (int) v.getTag();
                listener.onItemClick(null, v,  pos - 1, 0);
            }
        };
    }

    /**
     * Takes a song index without the header and rebinds every row, so the previous highlight is
     * cleared as well.
     */
    public void setHighlightPosition(int position) {
        highlightPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer entries are the header (type 0), Song entries are song rows (type 1), and any
        // other entry gets -1.
        if (displayItems.get(position) instanceof Integer) {
            return 0;
        }
        if (displayItems.get(position) instanceof Song)
            return 1;
        return -1;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind, so only song rows are filled in.
        if (getItemViewType(position) == 1) {
            MusicViewHolder viewHolder = (MusicViewHolder) holder;
            Song mSong = (Song) displayItems.get(position);
            // Search shows a part of the list, so the tag, highlight and love use the full-list index.
            int index = allItems.indexOf(mSong);
            viewHolder.itemView.setTag(index);
            // With highlightPosition 2, the song at full index 3 turns gray. Every other song is
            // set back to white, which recycled views need.
            viewHolder.itemView.setBackgroundColor(index == highlightPosition + 1 ? Color.parseColor("#d1d2d1") : Color.WHITE);
            viewHolder.titleView.setText(mSong.getTitle());
            viewHolder.authorView.setText("Tác giả: " + mSong.getArtist());
            // loveStatus needs an entry at every full-list index shown.
            viewHolder.loveIcon.setImageResource(loveStatus.get(index).getValue() == 0 ? R.drawable.unlove : R.drawable.love);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view;
        // Only song rows get the item click listener; the header view gets none.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.line_slide, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_music_list, parent, false);
                view.setOnClickListener(clickListener);
                viewHolder = new MusicViewHolder(view);
                break;
        }
        return viewHolder;
    }
    /**
     * Wraps the header view without any fields; binding leaves it as it was inflated.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

}
