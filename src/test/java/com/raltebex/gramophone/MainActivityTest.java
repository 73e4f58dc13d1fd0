/*
 * Drives MainActivity under Robolectric against a local SoundCloudServer that reads a catalogue
 * file. It checks genre charts, search, warnings, playback, downloads, playlists and favourites
 * through the real views. The server starts once per class, and every test points soundcloud.url
 * at it before the activity is built, so NetworkManager's Retrofit calls reach it. Helpers wait
 * through await, or idle the looper, before reading views.
 */
package com.raltebex.gramophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.raltebex.gramophone.model.Song;
import com.raltebex.gramophone.ui.activities.MainActivity;
import com.raltebex.gramophone.ui.fragments.SearchMusicFragment;
import com.raltebex.gramophone.ui.fragments.SoundcloudGenresFragment;
import com.raltebex.gramophone.ui.fragments.mainactivity.library.LibraryFragment;
import com.raltebex.gramophone.util.MusicUtil;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import soundcloud.SoundCloudServer;

/**
 * Runs the app from MainActivity against the SoundCloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static SoundCloudServer server;
    private static String url;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoundCloudServer(0, Paths.get("stubs/server/soundcloud/catalogue.txt"));
        // The trailing slash is required, because Retrofit rejects base URLs that do not end in /.
        url = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** OkHttp answers on its own threads and posts to the paused main looper: idle it until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the looper each round so posted callbacks
        // run. The final assert fails the test if the condition never held.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void launch() {
        // Set before the activity is built. getSoundcloudRetrofit reads the property each time a
        // service is created, so later tests may change it mid-run.
        System.setProperty("soundcloud.url", url);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void back() {
        activity.onBackPressed();
        // Idling lets the pop or replacement transaction run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private TextView warning() {
        return activity.findViewById(R.id.tv_warning_message);
    }

    private void openGenre(String genre) throws InterruptedException {
        ListView genres = activity.findViewById(R.id.genres);
        // Clicks the row whose index the genre has in the genres string array, so the name must be
        // spelled as in that resource.
        shadowOf(genres).performItemClick(Arrays.asList(activity.getResources().getStringArray(R.array.genres)).indexOf(genre));
        // && binds tighter than ||, so this waits for list rows or a visible warning, and one wait
        // covers success as well as failure and empty answers.
        await(() -> list() != null && list().getChildCount() > 0 || warning() != null && warning().getVisibility() == View.VISIBLE);
    }

    private void search(String query) throws InterruptedException {
        EditText search = activity.findViewById(R.id.search);
        search.setText(query);
        // Calls onEditorAction as the keyboard would, which runs LibraryFragment's editor
        // listener.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list() != null && list().getChildCount() > 0 || warning() != null && warning().getVisibility() == View.VISIBLE);
    }

    private List<String> rows(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++)
            texts.add(((TextView) list().getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private View button(int row, int id) {
        return list().getChildAt(row).findViewById(id);
    }

    @Test
    public void genreListsItsChartAndLeavesToTheLibrary() throws Exception {
        assertTrue(screen() instanceof LibraryFragment);
        openGenre("rock");
        assertTrue(screen() instanceof SoundcloudGenresFragment);
        assertEquals(Arrays.asList("Broken Amp", "Highway Fire", "Morning Riot"), rows(R.id.title));
        assertEquals(Arrays.asList("The Loud Ones", "Ruby Stone", "The Loud Ones"), rows(R.id.text));
        // The genre screen titles the action bar with the genre and colours the status bar with
        // colorPrimary.
        assertEquals("rock", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getColor(R.color.colorPrimary), activity.getWindow().getStatusBarColor());

        back();
        assertTrue(screen() instanceof LibraryFragment);

        openGenre("ambient");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which includes the navigation button, and
        // expects that to lead back to the library as well.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof LibraryFragment);
    }

    @Test
    public void searchListsOnlyMatchingTracksAndBackReturns() throws Exception {
        // An upper-case query, so the expected rows require matching that ignores case.
        search("MORNING");
        assertTrue(screen() instanceof SearchMusicFragment);
        assertEquals(Arrays.asList("Morning Fog", "Morning Riot"), rows(R.id.title));
        assertEquals(Arrays.asList("Lena Hart", "The Loud Ones"), rows(R.id.text));

        back();
        assertTrue(screen() instanceof LibraryFragment);
    }

    @Test
    public void failuresAndEmptyAnswersShowWarnings() throws Exception {
        // Opening and closing a socket on port 0 yields a free port that nothing listens on, so
        // requests to it fail with a connection error.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("soundcloud.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        openGenre("classical");
        assertEquals("Network error. Tap to load again.", warning().getText().toString());
        assertTrue(warning().isClickable());
        // Restoring the URL before the tap works because the retry builds a new Retrofit from the
        // property.
        System.setProperty("soundcloud.url", url);
        // The network-error warning is clickable and retries, while the empty-answer warnings
        // below are not.
        warning().performClick();
        await(() -> list().getChildCount() > 0);
        assertEquals(Arrays.asList("Prelude in Blue", "Winter Sonata"), rows(R.id.title));
        assertEquals(View.GONE, warning().getVisibility());

        back();
        openGenre("pop");
        assertEquals("No results found.", warning().getText().toString());
        assertFalse(warning().isClickable());

        back();
        search("nothing like this");
        assertEquals("No results found.", warning().getText().toString());
        assertFalse(warning().isClickable());
    }

    @Test
    public void rowTapPlaysThatTrackThenTheNext() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player's shadow as it is created; one player per song is expected, since
        // MusicPlayerRemote makes a new player for every song.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Gives both stream addresses a 1000 ms duration and no preparation delay, so the shadow
        // knows how to play these sources.
        for (int id : new int[]{402, 403})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(id)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        openGenre("rock");

        // Row 1 of the rock chart is expected to play stream 402, with 403 following it.
        list().getChildAt(1).performClick();
        assertEquals("Playing...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(stream(402)), players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());

        // Advancing the clock by the 1000 ms duration completes the first song, and its completion
        // listener opens the next position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(stream(403)), players.get(1).getDataSource());
    }

    /**
     * The address the app is expected to stream from: the local server's URL with the client key
     * as client_id.
     */
    private static String stream(int id) {
        return url + "media/" + id + "/stream/progressive?client_id=" + ApiConstants.SoundCloud_KEY;
    }

    @Test
    public void downloadEnqueuesIntoMusicAndOffersRating() throws Exception {
        search("shift");
        button(0, R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        // The download is expected to show a dialog at once, besides the toast.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(stream(302), shadowOf(request).getUri().toString());
        // The destination ends in the Music folder, with the title-artist file name from
        // getValidFileName.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Music/NightShift-Ray Cole.mp3"));
    }

    private void addToPlaylist(int row, int item, String name) {
        // Taps the row's add button and picks an item in the playlist dialog, where 0 is New
        // playlist. When a name is given, it is typed into the name dialog and confirmed. Each
        // step idles the looper so the dialogs exist before they are read.
        button(row, R.id.add_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        if (name != null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addButtonSavesIntoANewThenAPickedPlaylist() throws Exception {
        search("hart");
        // A blank name trims to empty, so only the toast appears and nothing is stored.
        addToPlaylist(0, 0, " ");
        assertEquals("The playlist name is empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(MusicUtil.getPlaylists(activity).isEmpty());

        addToPlaylist(0, 0, "Chill");
        // Item 1 is the first saved playlist, Chill, because New playlist holds 0.
        addToPlaylist(1, 1, null);
        List<Song> chill = MusicUtil.getPlaylists(activity).get("Chill");
        assertEquals(2, chill.size());
        assertEquals("Morning Fog", chill.get(0).title);
        // The stored data is the stream address of track 101.
        assertEquals(stream(101), chill.get(0).data);
        assertEquals(103, chill.get(1).id);
    }

    @Test
    public void favoriteButtonTogglesTheSong() throws Exception {
        openGenre("ambient");
        // Only id 103 matters, since isFavorite compares ids alone.
        Song song = new Song(103, "Glass Field", -1, -1, 205000, "", -1, -1, "", -1, "Lena Hart");
        // The favourite button starts hidden, yet performClick still reaches its listener.
        assertEquals(View.GONE, button(2, R.id.favorite).getVisibility());
        button(2, R.id.favorite).performClick();
        assertTrue(MusicUtil.isFavorite(activity, song));
        button(2, R.id.favorite).performClick();
        assertFalse(MusicUtil.isFavorite(activity, song));
    }
}
