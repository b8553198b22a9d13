/*
 * Binds a list of songs to rows, one row per element. A tap sends the whole list and the tapped
 * index to ActivityMain.setSmallPlayer, which starts playback from there.
 */
package com.fenvafen.musicabossanova.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvafen.musicabossanova.ActivityMain;
import com.fenvafen.musicabossanova.Pojo.Song;
import com.fenvafen.musicabossanova.R;

import java.util.ArrayList;

/**
 * A row per song with its name and artist. A tap on a row plays the list from that row.
 */
public class AdapterSongItem extends RecyclerView.Adapter<AdapterSongItem.ViewHolder> {

    private final ArrayList<Song> mData;
    private final ActivityMain mActivity;

    public AdapterSongItem() {
        // An empty list and no activity: no rows are shown, so no tap can reach the null activity.
        this(new ArrayList<Song>(), null);
    }

    public AdapterSongItem(ArrayList<Song> data, ActivityMain activity) {
        // The list is kept by reference, not copied, so later changes the caller makes to it are
        // what the rows show.
        mData = data;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = mData.get(position);
        holder.mSong.setText(song.getSong());
        holder.mArtist.setText(song.getArtist());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mSong;
        final TextView mArtist;

        ViewHolder(View itemView) {
            super(itemView);
            mSong = itemView.findViewById(R.id.item_song_name);
            mArtist = itemView.findViewById(R.id.item_song_artist);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the index at tap time rather than at bind time, so a recycled holder
                    // plays the row it shows now.
                    mActivity.setSmallPlayer(mData, getAdapterPosition());
                }
            });
        }
    }
}
