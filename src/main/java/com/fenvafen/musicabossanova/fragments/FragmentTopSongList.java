/*
 * Shows the top-songs list: once the host activity exists it styles the toolbar, sets up a
 * vertical RecyclerView and loads the songs either from the network or from a JSON copy kept in
 * preferences. getTopSongList picks the source, stores the songs in mTopSongData and hands them to
 * setSongListAdapter, which builds the filled adapter and wires the play button. One
 * ProgressDialog is shown when a load starts and dismissed when it ends, whether by response,
 * failure or cache read, and again in onDestroy.
 */
package com.fenvafen.musicabossanova.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvafen.musicabossanova.ActivityMain;
import com.fenvafen.musicabossanova.Pojo.DataSongs;
import com.fenvafen.musicabossanova.Pojo.Song;
import com.fenvafen.musicabossanova.R;
import com.fenvafen.musicabossanova.adapters.AdapterSongItem;
import com.fenvafen.musicabossanova.extras.Config;
import com.fenvafen.musicabossanova.rest.API;
import com.fenvafen.musicabossanova.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTopSongList extends Fragment {

    private View mRootView;
    private ActivityMain mActivity;
    private RecyclerView mTopSongList;
    /**
     * Starts as an empty list; each successful load replaces the reference with the list taken
     * from DataSongs rather than adding to it.
     */
    private ArrayList<Song> mTopSongData = new ArrayList<>();
    private AdapterSongItem mAdapter;
    private Button mSongPlay;
    /**
     * Built lazily by showProgressDialog and reused by later loads.
     */
    public ProgressDialog mProgressDialog;


    public FragmentTopSongList() {}

    public static FragmentTopSongList newInstance() {
        return new FragmentTopSongList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated, null is returned and mRootView stays
        // unset.
        if (container == null) return null;

        // The cast ties the fragment to ActivityMain, whose toolbar and player methods it calls;
        // any other host activity throws a ClassCastException here.
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_top_song_list, container, false);
        return mRootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records in a shared static which screen is current, for code elsewhere that reads
        // Config.CURRENT_FRAGMENT.
        Config.CURRENT_FRAGMENT = "TOP_SONG_LIST";

        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.title_top_songs));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        mSongPlay = mRootView.findViewById(R.id.ib_top_song_play);

        //==============================================================================
        // LISTA DE CANCIONES
        //==============================================================================
        mTopSongList = mRootView.findViewById(R.id.rv_top_song_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTopSongList.setLayoutManager(layoutManager);
        mTopSongList.setHasFixedSize(true);
        // An empty adapter is attached first so the list has one while the load runs;
        // setSongListAdapter later swaps in a filled one.
        mTopSongList.setAdapter(new AdapterSongItem());
        getTopSongList();
    }

    public void getTopSongList() {

        showProgressDialog();

        // The network is used when the stored value for LIST_OTHERS_1 is empty or
        // Config.GetExpireList is true; otherwise the cached JSON is parsed and no request is
        // made.
        if(Config.getPreference().getString(Config.LIST_OTHERS_1).equals("") || Config.GetExpireList){
            API api = RestClient.getApiService();
            Call<DataSongs> call = api.GetTopSongs();
            // enqueue runs the request off the calling thread and reports back through this
            // callback, so the method returns with the dialog still showing.
            call.enqueue(new Callback<DataSongs>() {
                @Override
                public void onResponse( Call<DataSongs> call, Response<DataSongs> response) {
                    if (response.isSuccessful()) {
                        DataSongs result = response.body();
                        // A successful status with a null body leaves the list and adapter as they
                        // were, but the dialog is still dismissed below.
                        if (result != null) {
                            mTopSongData = result.getResults();

                            setSongListAdapter();

                            //Cache the song list in the preferences
                            final String dataSongsList = new Gson().toJson(result);
                            // Stores the whole DataSongs response, not just its song list, so the
                            // cache branch can parse it back with the same type; later loads read
                            // this copy until the expire flag sends them to the network again.
                            Config.getPreference().putString(Config.LIST_OTHERS_1, dataSongsList);
                        }
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataSongs> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_top), Toast.LENGTH_SHORT).show();
                    // Only the data list is cleared; the adapter already attached stays in place,
                    // and a short toast reports the error.
                    mTopSongData.clear();
                    dismissProgressDialog();
                }
            });

        }else{
            String playlist = Config.getPreference().getString(Config.LIST_OTHERS_1);
            Type type = new TypeToken<DataSongs>() {}.getType();
            DataSongs data = new Gson().fromJson(playlist, type);
            mTopSongData = data.getResults();

            setSongListAdapter();
            dismissProgressDialog();
        }
    }

    private void setSongListAdapter(){
        // Adapter and listener changes touch views, so they go through runOnUiThread, which runs
        // the block at once if the caller is already on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter= new AdapterSongItem(mTopSongData, mActivity);
                mTopSongList.setAdapter(mAdapter);
                // The play button only gets a listener when at least one song arrived; an empty
                // result keeps any listener set earlier.
                if(mTopSongData.size() > 0) {
                    mSongPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the field at click time, so the list from the latest load is
                            // played, starting at index 0.
                            mActivity.setSmallPlayer(mTopSongData, 0);
                        }
                    });
                }
            }
        });
    }


    //===========================================================================================
    //ON DESTROY
    //===========================================================================================
    @Override
    public void onDestroy() {
        // Empties the song list and closes a dialog that may still be showing from an unfinished
        // load.
        mTopSongData.clear();
        dismissProgressDialog();
        super.onDestroy();
    }

    //=====================================================================================
    // FIRE-BASE ANALYTICS
    //=====================================================================================
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen through the activity each time the fragment resumes, not only on
        // first display.
        mActivity.FireBaseSendScreen();
    }

    private void showProgressDialog() {
        // The spinner and loading text are set once; later calls just show the same dialog again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // The isShowing check lets callers such as onDestroy call this when nothing is shown.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
