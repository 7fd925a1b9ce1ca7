/*
 * Covers the playlist screens: creating, renaming and deleting playlists, and refusing empty or
 * repeated names. It also checks that playlists are kept across restarts, that one can be filled
 * from the saved naats and played, and that a long press deletes a naat. answer fills the latest
 * dialog's field and presses its positive button, so typed names go through the real dialogs.
 * PlaylistActivity exposes its adapter, list view and empty text as static fields, which rowMenu
 * and the assertions read directly. Database state is set up and checked through PlaylistDatabase,
 * opened before use and closed after.
 */
package alrovik.islamic.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.patrioticsongs.alrovik.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.MediaPlayerHolder;

public class PlaylistTest extends AppTestBase {

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Types text into the dialog's field and presses its positive button. */
    static void answer(String text) {
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the click handling, toasts and list refresh run before the caller checks them.
        idle();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is read as its adapter item's toString, which the tests compare with
            // playlist or naat names.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    PlaylistActivity openPlaylists() {
        return Robolectric.setupActivity(PlaylistActivity.class);
    }

    void create(PlaylistActivity playlists, String name) {
        // Clicking the add layout opens the name dialog that answer then fills.
        playlists.addPlaylistLayout.performClick();
        answer(name);
    }

    int songsOf(int playlistId) {
        PlaylistDatabase database = new PlaylistDatabase(app());
        database.open();
        // The count is read before the cursor and database are closed.
        Cursor cursor = database.getPlaylistSongs(playlistId);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    /** Chooses Rename (0) or Delete (1) in a playlist row's menu. */
    static void rowMenu(PlaylistActivity playlists, int row, int item) {
        // A fresh row view is built from the static adapter; clicking its spinnerstate view shows
        // a list dialog whose item is then clicked.
        View view = PlaylistActivity.adapter.getView(row, null, PlaylistActivity.playlistView);
        view.findViewById(R.id.spinnerstate).performClick();
        shadowOf(dialog()).clickOnItem(item);
    }

    @Test
    public void createRenameAndDeletePlaylists() {
        startPlayer();
        PlaylistActivity playlists = openPlaylists();
        // With no playlists the empty text is visible, and it is hidden once one exists.
        assertEquals(View.VISIBLE, PlaylistActivity.emptyText.getVisibility());

        create(playlists, "Morning");
        assertEquals("New Playlist Created", toast());
        assertEquals(List.of("Morning"), rows(PlaylistActivity.playlistView));
        assertEquals(View.GONE, PlaylistActivity.emptyText.getVisibility());

        rowMenu(playlists, 0, 0);
        answer("Dawn");
        assertEquals(List.of("Dawn"), rows(PlaylistActivity.playlistView));

        PlaylistDatabase database = new PlaylistDatabase(app());
        database.open();
        // The test takes the first playlist's id to be 1 and gives it a song, to check that
        // deleting the playlist also removes its songs.
        database.insertPlaylistSong(1, "Naat 1", "url", "0");
        database.close();
        rowMenu(playlists, 0, 1);
        // Delete asks for confirmation, and the positive button removes the playlist and its
        // songs.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), rows(PlaylistActivity.playlistView));
        assertEquals(0, songsOf(1));
        assertEquals(View.VISIBLE, PlaylistActivity.emptyText.getVisibility());
        // A newly opened PlaylistActivity also loads no names, so the deletion reached the
        // database.
        assertEquals(List.of(), openPlaylists().loadPlaylistNames());
    }

    @Test
    public void emptyAndDuplicateNamesAreRefused() {
        startPlayer();
        PlaylistActivity playlists = openPlaylists();
        // An empty name is refused with a toast and nothing is created.
        create(playlists, "");
        assertEquals("Please enter any Playlist name", toast());
        create(playlists, "Morning");
        // The repeated name is refused, leaving one row.
        create(playlists, "Morning");
        assertEquals("Playlist Already Exist", toast());
        assertEquals(List.of("Morning"), rows(PlaylistActivity.playlistView));

        rowMenu(playlists, 0, 0);
        // Renaming to an empty name is refused as well and keeps the old name.
        answer("");
        assertEquals("Playlist name not empty please rename again", toast());
        assertEquals(List.of("Morning"), rows(PlaylistActivity.playlistView));
    }

    @Test
    public void playlistsSurviveARestart() {
        startPlayer();
        create(openPlaylists(), "Morning");
        // After a second player start, a new PlaylistActivity still loads Morning from the
        // database.
        startPlayer();
        assertEquals(List.of("Morning"), openPlaylists().loadPlaylistNames());
    }

    @Test
    public void fillAPlaylistAndPlayIt() throws Exception {
        // Only naats 3 and 5 are saved, and the track picker lists just those two.
        saved("naat_3.mp3", 2);
        saved("naat_5.mp3", 4);
        startPlayer();
        PlaylistActivity playlists = openPlaylists();
        create(playlists, "Morning");

        ActivityController<PlaylistSpecificActivity> specific = Robolectric.buildActivity(PlaylistSpecificActivity.class,
                new Intent(app(), PlaylistSpecificActivity.class).putExtra("name", "Morning")).setup();
        // The add-song layout starts TracksActivity, which is built here from the intent it
        // recorded.
        specific.get().addSongLayout.performClick();
        TracksActivity tracks = Robolectric.buildActivity(TracksActivity.class,
                shadowOf(specific.get()).getNextStartedActivity()).setup().get();
        assertEquals(List.of("Naat 3", "Naat 5"), rows(tracks.trackList));
        for (int track : new int[] {0, 1}) {
            // Clicking a track offers the playlists; item 0 is Morning, the only one created.
            tracks.trackList.performItemClick(null, track, track);
            shadowOf(dialog()).clickOnItem(0);
            assertEquals("Naat Added in Playlist", toast());
        }
        // Adding naat 3 again is refused.
        tracks.trackList.performItemClick(null, 0, 0);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("Naat Already Exist", toast());

        // The test pauses and resumes before reading the list, and expects the added songs after
        // the resume.
        specific.pause().resume();
        assertEquals(List.of("Naat 3", "Naat 5"), rows(specific.get().songList));
        // Tapping row 1 starts the player for this playlist, built from the recorded intent; it
        // plays Naat 5, shown as 2 of 2.
        specific.get().songList.performItemClick(null, 1, 1);
        Intent play = shadowOf(specific.get()).getNextStartedActivity();
        MainActivity player = Robolectric.buildActivity(MainActivity.class, play).setup().get();
        File naat3 = new File(AppConstants.saveDir, "naat_3.mp3"), naat5 = new File(AppConstants.saveDir, "naat_5.mp3");
        assertTrue(MediaPlayerHolder.player.isPlaying());
        assertEquals("Naat 5", player.songTitleView.getText().toString());
        assertEquals("2/2", player.indexView.getText().toString());

        // Within a playlist, next and previous wrap over its two songs: next from 2/2 goes to 1/2
        // and previous goes back, each from its saved file.
        player.nextButton.performClick();
        assertEquals("Naat 3", player.songTitleView.getText().toString());
        assertEquals("1/2", player.indexView.getText().toString());
        assertEquals(DataSource.toDataSource(naat3.getPath()), dataSource());
        player.previousButton.performClick();
        assertEquals("Naat 5", player.songTitleView.getText().toString());
        assertEquals(DataSource.toDataSource(naat5.getPath()), dataSource());

        // The play button pauses here, and next and previous still move through the playlist in
        // the same order.
        player.playButton.performClick();
        player.nextButton.performClick();
        assertEquals("Naat 3", player.songTitleView.getText().toString());
        assertEquals(DataSource.toDataSource(naat3.getPath()), dataSource());
        player.nextButton.performClick();
        assertEquals("Naat 5", player.songTitleView.getText().toString());
        assertEquals("2/2", player.indexView.getText().toString());
        assertEquals(DataSource.toDataSource(naat5.getPath()), dataSource());
        player.previousButton.performClick();
        assertEquals("Naat 3", player.songTitleView.getText().toString());
        assertEquals(DataSource.toDataSource(naat3.getPath()), dataSource());
    }

    @Test
    public void aLongPressDeletesANaatFromThePlaylist() {
        startPlayer();
        create(openPlaylists(), "Morning");
        PlaylistDatabase database = new PlaylistDatabase(app());
        database.open();
        database.insertPlaylistSong(1, "Naat 1", "url", "0");
        database.insertPlaylistSong(1, "Naat 2", "url", "0");
        database.close();
        PlaylistSpecificActivity specific = Robolectric.buildActivity(PlaylistSpecificActivity.class,
                new Intent(app(), PlaylistSpecificActivity.class).putExtra("name", "Morning")).setup().get();

        // The first row's window position gives the centre point both touch events use.
        View row = specific.songList.getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View decor = specific.getWindow().getDecorView();
        // A down, a wait past the tap and long-press timeouts, then an up at the same point make a
        // long press through the real touch path.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The long press shows the delete dialog and neither starts the player nor closes the
        // screen, so the up did not count as a tap.
        assertTrue(dialog().isShowing());
        assertEquals("Delete Naghma ", shadowOf(dialog()).getTitle().toString());
        assertNull(shadowOf(specific).getNextStartedActivity());
        assertFalse(specific.isFinishing());
        // Confirming removes Naat 1 from both the list and the database, leaving Naat 2.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Naat 2"), rows(specific.songList));
        assertEquals(1, songsOf(1));
    }
}
