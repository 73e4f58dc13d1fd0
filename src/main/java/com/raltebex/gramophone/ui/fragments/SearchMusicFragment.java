/*
 * Searches an online music service for the query passed in the fragment arguments and lists the
 * results, letting the user play, download, favorite or add each to a playlist. onCreateView
 * builds the views and starts searchMusic, which clears the shared result list and sends a
 * Retrofit request. The request's callback turns the reply into SearchMusicBean entries and then
 * attaches HomeAdapter. HomeAdapter reads mSearchMusicBeans by position, so that list and the
 * adapter must stay in step. Errors and empty results replace the list with a warning text; for
 * network failures, tapping that text reruns the search.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.raltebex.gramophone.ApiConstants;
import com.raltebex.gramophone.App;
import com.raltebex.gramophone.IApiService;
import com.raltebex.gramophone.NetworkManager;
import com.raltebex.gramophone.R;
import com.raltebex.gramophone.ads.GooglePlayHelper;
import com.raltebex.gramophone.dialogs.AddToPlaylistDialog;
import com.raltebex.gramophone.helper.MusicPlayerRemote;
import com.raltebex.gramophone.model.MyMp3Song;
import com.raltebex.gramophone.model.QQMusic.QBean;
import com.raltebex.gramophone.model.SearchMusicBean;
import com.raltebex.gramophone.model.Song;
import com.raltebex.gramophone.model.SoundCloudSearch;
import com.raltebex.gramophone.util.MusicUtil;
import com.raltebex.gramophone.views.IconImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchMusicFragment extends Fragment {

    /**
     * Key under which newInstance stores the query and onCreate reads it back.
     */
    private static final String ARG_QUERY = "ARG_QUERY";
    private TextView mWarningMessage;
    private RecyclerView mRecyclerView;
    private AppCompatActivity mActivity;
    private CircularProgressBar mCircularProgressBar;
    private HomeAdapter mAdapter;
    private String mStrQuery;
    /**
     * Results parsed by MyMp3Callback; HomeAdapter reads mSearchMusicBeans instead.
     */
    private ArrayList<MyMp3Song> mMyMp3Songs = new ArrayList<>();
    /**
     * Shared backing list: the search callbacks append to it, searchMusic clears it, and the
     * adapter, playMusic and getCurrentSong index into it by adapter position.
     */
    private ArrayList<SearchMusicBean> mSearchMusicBeans = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * return new Instance
     */
    public static SearchMusicFragment newInstance(String query) {
        // Passing the query through arguments rather than a field lets the framework restore it
        // when it recreates the fragment.
        SearchMusicFragment fragment = new SearchMusicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Cached for toasts, Glide, layout managers and dialogs; the cast fails if the host is not
        // an AppCompatActivity.
        mActivity = (AppCompatActivity) getActivity();
        // Created once per fragment, but only attached to the list after a callback has results.
        mAdapter = new HomeAdapter();
        if (getArguments() != null) {
            mStrQuery = getArguments().getString(ARG_QUERY);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_search_music, container, false);
        // Views must exist before searchMusic, which touches the warning, spinner and list.
        initView(inflatedView);
        searchMusic(mStrQuery);
        // Horizontal dialog with a 0 to 100 range that neither the back button nor an outside tap
        // can dismiss.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle("downloading...");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return inflatedView;
    }

    private void initView(View view) {
        mWarningMessage = view.findViewById(R.id.tv_warning_message);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mCircularProgressBar = view.findViewById(R.id.progress);
        mCircularProgressBar.setClickable(true);
        mWarningMessage.setVisibility(View.GONE);
        // Tapping the warning reruns the last stored query; showWarningMessage decides whether the
        // tap is enabled.
        mWarningMessage.setOnClickListener(v -> searchMusic(mStrQuery));
    }

    /**
     * Hides the list and shows msg in its place; load is true for network errors so a tap retries,
     * and false for "No results found." so the text does nothing when tapped.
     */
    public void showWarningMessage(String msg, boolean load) {
        mRecyclerView.setVisibility(View.GONE);
        mWarningMessage.setText(msg);
        // Setting a click listener in initView already made the view clickable, so this call is
        // what turns retry off for each message.
        mWarningMessage.setClickable(load);
        mWarningMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a queue from the tapped result to the end of the list and opens it at index 0, so the
     * tapped track plays first and earlier results are left out; with 5 results and position 2,
     * the queue holds results 2, 3 and 4.
     */
    private void playMusic(int position) {
        Toast.makeText(mActivity, "Playing...", Toast.LENGTH_SHORT).show();
        List<Song> list = new ArrayList<>();
        for (int i = position; i < mSearchMusicBeans.size(); i++) {
            SearchMusicBean bean = mSearchMusicBeans.get(i);
            // The bean's downloadUrl field becomes the song's data source; the remaining numeric
            // arguments are fixed values.
            Song song = new Song(bean.id, bean.getTitle(), 100, 100, bean.getDuration(),
                    bean.downloadUrl, 100L, 100, bean.getArtistName(), 100, "");
            song.isLocalSong = false;
            // If reading the image throws, songImages is set to a single space instead.
            try {
                song.songImages = bean.getImage();
            } catch (Exception e) {
                song.songImages = " ";
                e.printStackTrace();

            }
            list.add(song);
        }
        MusicPlayerRemote.openQueue(list, 0, true);
    }

    /**
     * Saves into the public Music directory under the bean's valid file name. "Downloading..." is
     * shown once the request is enqueued; any failure is shown as "Download failed.".
     */
    private void downloadMusic(SearchMusicBean bean) {
        DownloadManager manager = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // The rating prompt comes before the request is built, so it appears even when the
            // download then fails.
            GooglePlayHelper.showRateDialog(mActivity);
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            // A URL that is not http or https makes the Request constructor throw, which lands in
            // the catch below and shows the failure toast.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.getDownloadUrl()));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC,
                    bean.getValidFileName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Lets the media scanner index the finished file so it appears in music libraries.
            request.allowScanningByMediaScanner();
            manager.enqueue(request);
            Toast.makeText(mActivity, "Downloading...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "Download failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the UI to a loading state and starts an asynchronous search; the reply arrives later
     * in SoundcloudCallback, on the main thread as Retrofit does on Android.
     */
    private void searchMusic(String query) {
        if (mSearchMusicBeans != null) {
            mSearchMusicBeans.clear();
        }
        // An empty query leaves mStrQuery unchanged, so a later retry tap reuses the previous
        // query, while this request still sends the empty string.
        if (!query.equals(""))
            mStrQuery = query;
        mWarningMessage.setVisibility(View.GONE);
        mCircularProgressBar.setIndeterminate(true);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.removeAllViews();
        // Notifying right after the clear drops the adapter's count to zero before the reply
        // arrives, so no row is bound to an index that no longer exists.
        mAdapter.notifyDataSetChanged();
        Random rand = new Random();
        String jquery = "jQuery";
        jquery += rand.nextInt(900000000) + 100000000;
        jquery += rand.nextInt(900000000) + 100000000;
        jquery += "_";
        jquery += rand.nextInt(900000000) + 100000000;
        jquery += rand.nextInt(900) + 100;
        // Only the query and the key from ApiConstants are sent; the reply is handled by
        // SoundcloudCallback.
        NetworkManager.
                getSoundcloudSearchRetrofit(IApiService.class).
                getSoundcloudSearch(query, ApiConstants.SoundCloud_KEY).enqueue(new SoundcloudCallback());

    }


    /**
     * Binds each row of mSearchMusicBeans and wires its buttons; every handler looks the bean up
     * again by position, so the list must not change between binding and a tap without a notify.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search_music, parent, false);
            return new MyViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.title.setText(mSearchMusicBeans.get(position).getTitle());
            holder.artist.setText(mSearchMusicBeans.get(position).getArtistName());
            // A failed image load falls back to the default album art, and an exception while
            // starting the load is caught so one row does not stop binding.
            try {
                Glide.with(mActivity)
                        .load(mSearchMusicBeans.get(position).getImage())
                        .placeholder(R.drawable.default_album_art)
                        .error(R.drawable.default_album_art)
                        .into(holder.image);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The icon reflects the stored favorite state of a Song built from this row; the
            // button is then hidden.
            boolean isFavorite = MusicUtil.isFavorite(getActivity(), getCurrentSong(position));
            int favoriteResId = isFavorite ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp;
            holder.favorite.setImageResource(favoriteResId);
            holder.favorite.setVisibility(View.GONE);
            // Download button visibility follows a global flag from App.getMusicUpdate(), read
            // again on every bind.
            holder.download.setVisibility(App.getMusicUpdate().isTubeDownload() ? View.VISIBLE : View.GONE);
            // Each lambda captures the position at bind time; playMusic walks the list onward from
            // there.
            holder.itemView.setOnClickListener(view -> {
                playMusic(position);
            });
            holder.download.setOnClickListener(view -> {
                downloadMusic(mSearchMusicBeans.get(position));
            });
            holder.favorite.setOnClickListener(view -> {
                MusicUtil.toggleFavorite(getActivity(), getCurrentSong(position));
            });
            holder.add_list.setOnClickListener(view -> {
                // The dialog gets a fresh Song built by getCurrentSong rather than a stored
                // object.
                AddToPlaylistDialog.create(getCurrentSong(position)).show(getFragmentManager(), "ADD_PLAYLIST");
            });
        }

        @Override
        public int getItemCount() {
            return mSearchMusicBeans.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            TextView title;
            TextView artist;
            IconImageView favorite;
            IconImageView download;
            IconImageView add_list;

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
    }

    /**
     * Converts the bean at position into a remote Song the same way playMusic does, so favorites
     * and playlist entries carry the same fields as the tracks in the play queue.
     */
    private Song getCurrentSong(int position) {
        SearchMusicBean bean = mSearchMusicBeans.get(position);
        Song song = new Song(bean.id, bean.getTitle(), 100, 100, bean.getDuration(),
                bean.downloadUrl, 100L, 100, bean.getArtistName(), 100, "");
        song.isLocalSong = false;
        try {
            song.songImages = bean.getImage();
        } catch (Exception e) {
            song.songImages = " ";
            e.printStackTrace();
        }
        return song;
    }

    /**
     * Parses a JSONP text reply into MyMp3Song objects; the spinner is stopped first in both
     * outcomes.
     */
    class MyMp3Callback implements Callback<String> {
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            showWarningMessage("Network error. Tap to load again.", true);
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            try {
                String body = response.body().toString();
                // strip the JSONP wrapper
                int start = body.indexOf("(") + 1;
                // For a body like cb({"response":[...]}); start is 3, just past the parenthesis,
                // and end is the index of the final ");", leaving the bare JSON object; if ");" is
                // missing, end is -1, substring throws and the catch shows the network-error
                // message.
                int end = body.lastIndexOf(");");
                body = body.substring(start, end);

                JSONObject jsonObject = new JSONObject(body);
                JSONArray songs = jsonObject.getJSONArray("response");
                // Conversion starts at index 1, so entry 0 of the array is never turned into a
                // song, and a one-element array leads to "No results found.".
                for (int i = 1; i < songs.length(); i++) {
                    Gson gson = new Gson();
                    MyMp3Song bean = gson.fromJson(songs.getJSONObject(i).toString(), MyMp3Song.class);
                    mMyMp3Songs.add(bean);
                }
                if (mMyMp3Songs.size() > 0) {
                    mCircularProgressBar.progressiveStop();
                    mCircularProgressBar.setIndeterminate(false);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    showWarningMessage("No results found.", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showWarningMessage("Network error. Tap to load again.", true);
            }
        }
    }

    /**
     * Accepts a QBean reply only when the request succeeded, code is 0 and a non-empty song list
     * is present; anything else, including an HTTP error, shows the non-retryable "No results
     * found.".
     */
    class QQCallback implements Callback<QBean> {
        @Override
        public void onFailure(Call<QBean> call, Throwable t) {
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            showWarningMessage("Network error. Tap to load again.", true);
        }

        @Override
        public void onResponse(Call<QBean> call, Response<QBean> response) {
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            if (response.isSuccessful() && response.body() != null && response.body().code == 0 && response.body().data != null
                    && response.body().data.song != null && response.body().data.song.list != null && response.body().data.song.list.size() > 0) {
                for (int j = 0; j < response.body().data.song.list.size(); j++) {
                    SearchMusicBean bean = new SearchMusicBean();
                    // Channel 4 marks results from this source; SoundcloudCallback uses 3.
                    bean.channel = 4;
                    bean.id = response.body().data.song.list.get(j).songid;
                    bean.setTitle(response.body().data.song.list.get(j).songname);
                    // The first singer names the artist; with no singers the album name is used
                    // instead.
                    if(response.body().data.song.list.get(j).singer!=null&&response.body().data.song.list.get(j).singer.size()>0)
                    bean.setArtistName(response.body().data.song.list.get(j).singer.get(0).name);
                       else
                       bean.setArtistName(response.body().data.song.list.get(j).albumname);
                    // The same download1 link serves as both download and listen URL; download2
                    // and download3 are kept only as extra fields.
                    bean.setDownloadUrl(response.body().data.song.list.get(j).download1());
                    bean.setListenUrl(response.body().data.song.list.get(j).download1());
                    bean.setImage(response.body().data.song.list.get(j).getImage());
                    bean.downloadUrl1 = response.body().data.song.list.get(j).download1();
                    bean.downloadUrl2 = response.body().data.song.list.get(j).download2();
                    bean.downloadUrl3 = response.body().data.song.list.get(j).download3();
                    mSearchMusicBeans.add(bean);
                }
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                mRecyclerView.setAdapter(mAdapter);
            } else {
                showWarningMessage("No results found.", false);
            }
        }
    }

    /**
     * Each track in the collection becomes a SearchMusicBean appended to mSearchMusicBeans, and
     * the adapter is attached once all are added; an unsuccessful response or an empty collection
     * shows the non-retryable "No results found.".
     */
    class SoundcloudCallback implements Callback<SoundCloudSearch> {
        @Override
        public void onFailure(Call<SoundCloudSearch> call, Throwable t) {
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            showWarningMessage("Network error. Tap to load again.", true);
        }

        @Override
        public void onResponse(Call<SoundCloudSearch> call, Response<SoundCloudSearch> response) {
            mCircularProgressBar.progressiveStop();
            mCircularProgressBar.setIndeterminate(false);
            if (response.isSuccessful() && response.body() != null && response.body().getCollection() != null
                    && response.body().getCollection().size() > 0) {
                SoundCloudSearch searchBean = response.body();
                for (int j = 0; j < searchBean.getCollection().size(); j++) {
                    SoundCloudSearch.CollectionBean track = searchBean.getCollection().get(j);
                    SearchMusicBean bean = new SearchMusicBean();
                    bean.channel = 3;
                    bean.id = track.getId();
                    bean.setTitle(track.getTitle());
                    bean.setArtistName(track.getUser().getUsername());
                    bean.setDuration(track.getDuration());
                    // Download and listen URLs both come from the first transcoding via
                    // getDownloadurl.
                    bean.setDownloadUrl(getDownloadurl(track.getMedia()));
                    bean.setListenUrl(getDownloadurl(track.getMedia()));
                    bean.setImage(track.getArtwork_url());
                    mSearchMusicBeans.add(bean);
                }
                // Setting a new layout manager and the adapter on each reply makes the list rebind
                // from its full current contents.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                mRecyclerView.setAdapter(mAdapter);
            } else {
                showWarningMessage("No results found.", false);
            }
        }
    }

    /**
     * Takes the URL of the first transcoding and appends the client_id parameter from
     * ApiConstants; with no transcodings the result is only "?client_id=" followed by the key,
     * with no host.
     */
    public String getDownloadurl(SoundCloudSearch.CollectionBean.MediaBean mediaBean) {
        String url = "";
        List<SoundCloudSearch.CollectionBean.MediaBean.TranscodingsBean> transcodings = mediaBean.getTranscodings();
        if (transcodings != null && transcodings.size() > 0) {
            url = transcodings.get(0).getUrl();
        }
        url += "?client_id=" + ApiConstants.SoundCloud_KEY;
        return url;
    }
}
