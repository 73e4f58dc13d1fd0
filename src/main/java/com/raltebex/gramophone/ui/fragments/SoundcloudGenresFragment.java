/*
 * Looks up SoundCloud tracks for one genre through Retrofit and shows them in a RecyclerView with
 * title, uploader and artwork. From the list the user can play from a tapped track onward,
 * download one track through DownloadManager, or add it to a playlist. onCreate reads the genre
 * argument and builds the adapter, and onCreateView binds the views and starts searchMusic. The
 * GenresCallback then stores the response in soundCloudGenres, which the adapter, playMusic and
 * getCurrentSong all index by position. Failed requests show a warning text that, when clickable,
 * runs the search again, and back or toolbar navigation swaps in LibraryFragment.
 */
package com.raltebex.gramophone.ui.fragments;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.raltebex.appthemehelper.ThemeStore;
import com.raltebex.gramophone.ApiConstants;
import com.raltebex.gramophone.App;
import com.raltebex.gramophone.IApiService;
import com.raltebex.gramophone.NetworkManager;
import com.raltebex.gramophone.R;
import com.raltebex.gramophone.ads.GooglePlayHelper;
import com.raltebex.gramophone.ads.ProbabilityGenerateUtil;
import com.raltebex.gramophone.dialogs.AddToPlaylistDialog;
import com.raltebex.gramophone.helper.MusicPlayerRemote;
import com.raltebex.gramophone.model.Song;
import com.raltebex.gramophone.model.SoundCloudGenres;
import com.raltebex.gramophone.ui.BackPressable;
import com.raltebex.gramophone.ui.fragments.mainactivity.AbsMainActivityFragment;
import com.raltebex.gramophone.ui.fragments.mainactivity.library.LibraryFragment;
import com.raltebex.gramophone.util.MusicUtil;
import com.raltebex.gramophone.views.IconImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SoundcloudGenresFragment extends AbsMainActivityFragment implements BackPressable {

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Bundle key for the genre string: newInstance writes it and onCreate reads it back into
     * mStrGenre.
     */
    private static final String ARG_QUERY = "ARG_QUERY";
    private AppCompatActivity mActivity;
    private TextView mWarningMessage;
    private CircularProgressBar mCircularProgressBar;
    private RecyclerView mRecyclerView;
    /**
     * Result of the latest successful request, set to null at the start of each search. The
     * adapter, playMusic and getCurrentSong all read its collection by adapter position, so
     * positions stay valid only for the data the adapter was attached with.
     */
    private SoundCloudGenres soundCloudGenres;
    /**
     * Genre being shown. It is sent as the query suffix, used as the toolbar title, and reused
     * when the warning text is tapped to retry.
     */
    private String mStrGenre;
    private GenresAdapter mAdapter;

    private ProgressDialog progressDialog;

    private Unbinder unbinder;

    /**
     * Has no list of its own: the item count and every bound row come straight from the outer
     * soundCloudGenres, so it is attached only after a response with a non-empty collection.
     */
    class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            IconImageView favorite;
            TextView title;
            TextView artist;
            IconImageView download;
            IconImageView add_list;

            /**
             * Looks up the row's views once per holder, so onBindViewHolder only sets their
             * content.
             */
            MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.image);
                title = view.findViewById(R.id.title);
                artist = view.findViewById(R.id.text);
                download = view.findViewById(R.id.download);
                favorite = view.findViewById(R.id.favorite);
                add_list = view.findViewById(R.id.add_list);
            }
        }

        @Override
        public int getItemCount() {
            return soundCloudGenres.getCollection().size();

        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // Title comes from the track and the artist line from the track's uploading user's
            // username.
            holder.title.setText(soundCloudGenres.getCollection().get(position).getTrack().getTitle());
            holder.artist.setText(soundCloudGenres.getCollection().get(position).getTrack().getUser().getUsername());

            // Artwork loading errors are caught and logged, so one bad row cannot stop binding.
            // Both the placeholder and the error image are the default album art.
            try {
                Glide.with(mActivity)
                        .load(soundCloudGenres.getCollection().get(position).getTrack().getArtwork_url())
                        .placeholder(R.drawable.default_album_art)
                        .error(R.drawable.default_album_art)
                        .into(holder.image);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            int favoriteIcon = MusicUtil.isFavorite(getActivity(), getCurrentSong(position)) ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp;
            holder.favorite.setImageResource(favoriteIcon);
            holder.favorite.setVisibility(View.GONE);

            // The download button appears only when App.getMusicUpdate().isTubeDownload() returns
            // true.
            holder.download.setVisibility(App.getMusicUpdate().isTubeDownload() ? View.VISIBLE : View.GONE);

            // Each listener captures the bound position. A tap queues from this row onward, and
            // the download and playlist actions build a single Song for this row through
            // getCurrentSong.
            holder.itemView.setOnClickListener(view -> playMusic(position));

            holder.download.setOnClickListener(v -> downloadMusic(getCurrentSong(position)));

            holder.favorite.setOnClickListener(view -> MusicUtil.toggleFavorite(getActivity(), getCurrentSong(position)));

            holder.add_list.setOnClickListener(view -> AddToPlaylistDialog.create(getCurrentSong(position)).show(getFragmentManager(), "ADD_PLAYLIST"));

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search_music, parent, false);
            return new MyViewHolder(view);
        }

    }

    /**
     * The rate dialog appears before the request is built, so it shows even if enqueueing then
     * throws. "Downloading..." is shown once the request is enqueued, "Download failed." otherwise.
     */
    private void downloadMusic(Song song) {
        // The file goes into the public Music directory under getValidFileName(song). song.data is
        // the stream URL that getCurrentSong built, and the notification stays visible after the
        // download completes.
        DownloadManager downloadManager = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            GooglePlayHelper.showRateDialog(mActivity);
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(song.data));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, getValidFileName(song));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            downloadManager.enqueue(request);
            Toast.makeText(mActivity, "Downloading...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "Download failed.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Maps one collection entry to a non-local Song: id, title, duration, the stream URL from the
     * first transcoding plus client id, and the uploader as artist, with the remaining fields set
     * to -1 or "". If reading the artwork URL throws, songImages falls back to a single space.
     */
    private Song getCurrentSong(int position) {
        SoundCloudGenres.CollectionBean mData = soundCloudGenres.getCollection().get(position);
        Song song = new Song(mData.getTrack().getId(), mData.getTrack().getTitle(), -1, -1,
                mData.getTrack().getDuration(), getDownloadurl(mData.getTrack().getMedia()), -1, -1, "", -1, mData.getTrack().getUser().getUsername());

        song.isLocalSong = false;
        try {
            song.songImages = mData.getTrack().getArtwork_url();
        } catch (Exception e) {
            song.songImages = " ";
            e.printStackTrace();
        }
        return song;
    }

    /**
     * Must run before searchMusic, which toggles these views. Tapping the warning only retries
     * when showWarningMessage made it clickable.
     */
    private void initView(View view) {
        mWarningMessage = view.findViewById(R.id.tv_warning_message);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mCircularProgressBar = view.findViewById(R.id.progress);
        mCircularProgressBar.setClickable(true);
        mWarningMessage.setVisibility(View.GONE);
        mWarningMessage.setOnClickListener(v -> searchMusic(mStrGenre));
    }

    /**
     * Stores the genre in the arguments rather than a field, so it is read back in onCreate.
     */
    public static SoundcloudGenresFragment newInstance(String query) {
        SoundcloudGenresFragment fragment = new SoundcloudGenresFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same Song objects as getCurrentSong for the tapped row and every row after it.
     * For example, with 5 tracks and a tap on position 2, it queues indices 2, 3 and 4 and starts
     * at queue index 0, so the tapped track plays first.
     */
    private void playMusic(int playPos) {

        Toast.makeText(mActivity, "Playing...", Toast.LENGTH_SHORT).show();
        List<Song> songList = new ArrayList<>();
        // Queue the tapped track and every track after it
        int count = playPos;
        while (count < soundCloudGenres.getCollection().size()) {

            SoundCloudGenres.CollectionBean mData = soundCloudGenres.getCollection().get(count);
            Song song = new Song(mData.getTrack().getId(), mData.getTrack().getTitle(), -1, -1,
                    mData.getTrack().getDuration(), getDownloadurl(mData.getTrack().getMedia()), -1, -1, "", -1, mData.getTrack().getUser().getUsername());

            song.isLocalSong = false;
            try {
                song.songImages = mData.getTrack().getArtwork_url();
            } catch (Exception e) {
                song.songImages = " ";
                e.printStackTrace();
            }
            songList.add(song);
            count++;
        }
        MusicPlayerRemote.openQueue(songList, 0, true);
    }

    /**
     * Clears the previous result, and an empty query keeps the current mStrGenre. It then shows
     * the list area with the indeterminate spinner and enqueues a request for "soundcloud:genres:"
     * followed by the genre.
     */
    private void searchMusic(String query) {
        if (soundCloudGenres != null)
            soundCloudGenres = null;
        if (!query.equals(""))
            this.mStrGenre = query;
        mWarningMessage.setVisibility(View.GONE);
        mCircularProgressBar.setIndeterminate(true);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.removeAllViews();
        mAdapter.notifyDataSetChanged();

        // Retrofit on Android delivers the callback on the main thread, so GenresCallback can touch
        // views directly.
        NetworkManager.getSoundcloudGenresRetrofit(IApiService.class)
                .getSoundcloudGenres("soundcloud:genres:" + mStrGenre, "1", "50", ApiConstants.SoundCloud_KEY)
                .enqueue(new GenresCallback());
    }

    /**
     * Runs from onViewCreated, after ButterKnife has bound appbar and toolbar in onCreateView.
     * Both bars take the theme's primary colour, and the navigation icon returns to
     * LibraryFragment just like back.
     */
    private void setUpToolBar() {
        appbar.setBackgroundColor(ThemeStore.primaryColor(getMainActivity()));
        toolbar.setBackgroundColor(ThemeStore.primaryColor(getMainActivity()));
        getMainActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> getMainActivity().setCurrentFragment(LibraryFragment.newInstance()));
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMainActivity().getSupportActionBar().setTitle(mStrGenre);
    }

    /**
     * Appends the stream path and key, so "X" becomes "X/stream?client_id=" followed by
     * SoundCloud_KEY.
     */
    public String getDownloadurl(String url) {
        return url + "/stream?client_id=" + ApiConstants.SoundCloud_KEY;
    }

    /**
     * Decodes percent escapes first so that the characters they produce are also stripped. For
     * example, title "A/B: C?" and artist "D" give "A/B: C?-D.mp3", which becomes "AB C-D.mp3".
     */
    public String getValidFileName(Song song) {
        String name = song.title + "-" + song.artistName + ".mp3";
        return Uri.decode(name).replaceAll("[:\\\\/*?\"<>|&#;]", "");
    }

    /**
     * Replaces this fragment with a fresh LibraryFragment and returns true.
     */
    @Override
    public boolean onBackPressed() {
        getMainActivity().setCurrentFragment(LibraryFragment.newInstance());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Cached once here and used for Glide, the toasts, the layout manager and the rate dialog.
        mActivity = (AppCompatActivity) getActivity();
        mAdapter = new GenresAdapter();

        Bundle args = getArguments();
        if (args != null) {
            mStrGenre = args.getString(ARG_QUERY);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding and initView must come before searchMusic, because the search immediately
        // changes the warning text, spinner and list.
        View view = inflater.inflate(R.layout.fragment_soundcloud_genres, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView(view);

        searchMusic(mStrGenre);

        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle("downloading...");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the interstitial only when it has loaded and the probability check for the
        // configured ad probability passes.
        if (App.getInterstitialAd().isLoaded() && ProbabilityGenerateUtil.generateProbability(App.getMusicUpdate().getShowAdProbability()))
            App.getInterstitialAd().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, since the view is gone.
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up button takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar colours and the toolbar are set up here, after onCreateView has bound the views
        // they need.
        getMainActivity().setStatusbarColorAuto();
        getMainActivity().setNavigationbarColorAuto();
        getMainActivity().setTaskDescriptionColorAuto();
        setUpToolBar();
        GooglePlayHelper.initBannerAD(view);
    }

    /**
     * Hides the list and shows the message. isRetry decides whether a tap re-runs the search, so
     * "No results found." is not tappable while network errors are.
     */
    public void showWarningMessage(String message, boolean isRetry) {
        mRecyclerView.setVisibility(View.GONE);
        mWarningMessage.setText(message);
        mWarningMessage.setClickable(isRetry);
        mWarningMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the URL of the first transcoding and adds the client id. When there are no
     * transcodings, the result is only "?client_id=" followed by the key.
     */
    public String getDownloadurl(SoundCloudGenres.CollectionBean.TrackBean.MediaBean mediaBean) {
        String finalurl = "";
        List<SoundCloudGenres.CollectionBean.TrackBean.MediaBean.TranscodingsBean> transcodings = mediaBean.getTranscodings();
        if (transcodings != null && transcodings.size() > 0) {
            finalurl = transcodings.get(0).getUrl();
        }
        finalurl = finalurl + "?client_id=" + ApiConstants.SoundCloud_KEY;

        return finalurl;
    }

    /**
     * Handles the genre request result: it stops the spinner, then either attaches the list or
     * shows a warning.
     */
    class GenresCallback implements Callback<SoundCloudGenres> {

        @Override
        public void onResponse(Call<SoundCloudGenres> call, Response<SoundCloudGenres> response) {
            // The spinner is stopped before the result is checked, so it ends for every outcome.
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            try {
                // An unsuccessful response or a missing body or collection is shown as a
                // retryable network error.
                if (response.isSuccessful() && response.body() != null && response.body().getCollection() != null) {
                    soundCloudGenres = response.body();
                    // The layout manager and adapter are attached only for a non-empty collection,
                    // which is the first moment the adapter can read valid data.
                    if (soundCloudGenres.getCollection().size() > 0) {
                        mCircularProgressBar.progressiveStop();
                        mCircularProgressBar.setIndeterminate(false);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                        mRecyclerView.setAdapter(mAdapter);
                    } else showWarningMessage("No results found.", false);
                } else showWarningMessage("Network error. Tap to load again.", true);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while handling the body is treated the same as a network error and
                // can be retried.
                showWarningMessage("Network error. Tap to load again.", true);
            }
        }

        @Override
        public void onFailure(Call<SoundCloudGenres> call, Throwable t) {
            // A transport failure stops the spinner and offers a retry, just like an unsuccessful
            // response.
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            showWarningMessage("Network error. Tap to load again.", true);
        }
    }

}
