/*
 * Drives the naat list screen the way the player's side menu opens it, and checks what its rows
 * show and do. openList starts the player, clicks the Tracks menu entry and builds the list from
 * the intent the player started for a result. The player is kept in a field so results can be
 * handed back to it. row, state, choose and tap all reach a row through row, which builds one from
 * the adapter when it is off screen. Tapping a naat on the device finishes the list with
 * RESULT_OK, while tapping one not on the device opens the download dialog.
 */
package alrovik.islamic.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.patrioticsongs.alrovik.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.MediaPlayerHolder;
import alrovik.naatcollection.services.NotificationService;
import alrovik.naatcollection.utils.TimeFormatter;

public class NaatListTest extends AppTestBase {

    /**
     * Set by openList and null until it runs; tests that hand the list's result back to the player
     * read it.
     */
    MainActivity player;

    /** The list as the player's side menu opens it. */
    ActivityController<NaatsListActivity> openList() {
        player = startPlayer();
        player.findViewById(R.id.Tracks_menu_textView).performClick();
        // Takes the intent the menu click recorded, so the list gets the same extras the player
        // sends.
        Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
        // setup runs the lifecycle through resume and visible, so the ListView has laid-out rows
        // before tests read them.
        return Robolectric.buildActivity(NaatsListActivity.class, intent).setup();
    }

    static View row(NaatsListActivity list, int position) {
        ListView view = list.listView;
        // getChildAt counts from the first visible row, so the position is shifted by it; with row
        // 3 at the top, position 5 is child 2.
        View row = view.getChildAt(position - view.getFirstVisiblePosition());
        // A row scrolled off screen has no child view, so the adapter builds one without a
        // recycled view.
        return row != null ? row : view.getAdapter().getView(position, null, view);
    }

    static String state(NaatsListActivity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_song_state)).getText().toString();
    }

    /** Picks an entry of a row's menu as a listener would. */
    static void choose(NaatsListActivity list, int position, int item) {
        Spinner menu = (Spinner) row(list, position).findViewById(R.id.spinner_song_menu);
        // idle lets any work the selection posts, such as the item-selected listener, run before
        // the test checks its effects.
        menu.setSelection(item);
        idle();
    }

    static void tap(NaatsListActivity list, int position) {
        // The position is passed as both position and id, so the list's click listener sees the
        // same number for either.
        list.listView.performItemClick(row(list, position), position, position);
    }

    @Test
    public void listsEighteenNaatsAndTapsPlayOrDownload() {
        NaatsListActivity list = openList().get();
        // Row 0 is checked as a naat on the device and row 5 as one still to download.
        assertEquals(18, list.listView.getAdapter().getCount());
        assertEquals("On device", state(list, 0));
        assertEquals("Download", state(list, 5));

        tap(list, 5);
        Intent dialog = shadowOf(list).getNextStartedActivity();
        assertEquals(DownloadDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Titles and file names are 1-based, while POSITION is the 0-based row, so row 5 is Naat 6
        // and naat_6.mp3 with POSITION 5.
        assertEquals("Naat 6", dialog.getStringExtra(TimeFormatter.naghmaNameKey));
        assertEquals(5, dialog.getIntExtra("POSITION", -1));
        assertEquals("naat_6.mp3", dialog.getStringExtra(TimeFormatter.audioNameKey));

        // Row 1 is on the device, so the tap closes the list with RESULT_OK instead of starting
        // the dialog.
        tap(list, 1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The shadow does not route the finished list's result back to the player, so the test
        // delivers it; the player then plays the chosen naat, Naat 2.
        shadowOf(player).receiveResult(new Intent(player, NaatsListActivity.class), Activity.RESULT_OK, null);
        assertTrue(MediaPlayerHolder.player.isPlaying());
        assertEquals("Naat 2", player.songTitleView.getText().toString());
    }

    @Test
    public void aFinishedDownloadShowsOnTheRow() throws Exception {
        NaatsListActivity list = openList().get();
        // Row 5's file is saved before the completion broadcast, whose STATUS, FROM and POSITION
        // extras tell the list which row finished.
        saved("naat_6.mp3", 5);
        app().sendBroadcast(new Intent("complete_broadcast").putExtra("STATUS", true).putExtra("FROM", "single")
                .putExtra("POSITION", 5));
        // The broadcast is delivered on the main looper, so idle runs the receiver before the row
        // is read.
        idle();
        assertEquals("On device", state(list, 5));

        tap(list, 5);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(player).receiveResult(new Intent(player, NaatsListActivity.class), Activity.RESULT_OK, null);
        // The player now reads the downloaded file from AppConstants.saveDir.
        assertEquals(DataSource.toDataSource(new File(AppConstants.saveDir, "naat_6.mp3").getPath()), dataSource());
    }

    @Test
    public void leavingTheListWhilePlayingHandsOverToTheNotification() {
        ActivityController<NaatsListActivity> controller = openList();
        // Playing before the pause is what leads to the hand-over; the service intent carries the
        // title in sName and the file name in sArtist.
        player.playButton.performClick();
        // Pausing the list, not the player, starts the notification service and finishes the list.
        controller.pause();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("Naat 1", service.getStringExtra("sName"));
        assertEquals("naat_1.mp3", service.getStringExtra("sArtist"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void rowMenuAddsToAPlaylistSetsARingtoneAndShares() {
        NaatsListActivity list = openList().get();
        // One playlist, Evening, is inserted straight into the database, so the add dialog's item
        // 0 is that playlist.
        PlaylistDatabase database = new PlaylistDatabase(app());
        database.open();
        database.insertPlaylist("Evening");
        database.close();

        // Menu item 1 adds the naat to a playlist; adding the same naat to the same playlist a
        // second time is refused with a toast.
        choose(list, 0, 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("Naat Added in Playlist", toast());
        choose(list, 0, 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("Naat Already Exist", toast());

        // Item 2 sets the ringtone; row 1's naat is the raw humzindaqoumhan, so its
        // android.resource URI becomes the default ringtone.
        choose(list, 1, 2);
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.humzindaqoumhan),
                RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));

        // Row 5 is not on the device, so a toast asks for the download and the ringtone set from
        // row 1 is left in place.
        choose(list, 5, 2);
        assertEquals("Please download Naat 6 first to set it as Ringtone", toast());
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.humzindaqoumhan),
                RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));

        // Item 3 shares: the started intent is a chooser wrapping an ACTION_SEND whose text names
        // the naat.
        choose(list, 0, 3);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Naat 1"));
    }
}
