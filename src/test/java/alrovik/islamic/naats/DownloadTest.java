/*
 * End-to-end tests of downloading from the player. MainActivity opens DownloadDialogActivity,
 * whose button starts DownloadService, and the service's requests go to Robolectric's shadow
 * DownloadManager. Each test then writes the temporary file itself, sets a status on the shadow
 * request and broadcasts ACTION_DOWNLOAD_COMPLETE. The checks cover request URIs and destinations,
 * rows in the download table, toasts, GlobalClass.checkedStates, files in the save folder,
 * broadcasts and whether the service stopped itself. Other tests cover the dialog's button states,
 * the refusals when there is no network or the download manager is disabled, and the alarm
 * receiver starting or stopping the service.
 */
package alrovik.islamic.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;

import com.patrioticsongs.alrovik.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.MediaPlayerHolder;
import alrovik.naatcollection.recievers.ServiceAlarmReceiver;
import alrovik.naatcollection.services.DownloadService;

public class DownloadTest extends AppTestBase {
    /**
     * Installed before each test so the dialog finds the download manager package. The refusal
     * test later disables it.
     */
    static final String DOWNLOADS = "com.android.providers.downloads";

    @Before
    public void deviceHasADownloadManager() {
        PackageInfo info = new PackageInfo();
        info.packageName = DOWNLOADS;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = DOWNLOADS;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The dialog the player opened, with the service it started on its button. */
    DownloadService download(Activity opener, int button) {
        // Takes the intent the player queued for the dialog. Once taken, the same dialog can only
        // be reopened from a saved copy of that intent.
        Intent intent = shadowOf(opener).getNextStartedActivity();
        DownloadDialogActivity dialog = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
        dialog.findViewById(button).performClick();
        // The button both closes the dialog and starts the service that is built below.
        assertTrue(dialog.isFinishing());
        Intent start = shadowOf(app()).getNextStartedService();
        // create then startCommand runs onCreate and then onStartCommand, which enqueues the
        // request carried by the start intent.
        return Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
    }

    static int onlyDownload() {
        // Returns an arbitrary key, so it is only called while exactly one download is tracked.
        return DownloadService.activeDownloads.keySet().iterator().next();
    }

    /** The device's DownloadManager finishing a download with the given status. */
    void complete(int id, int status) {
        DownloadManager.Request request = shadowOf(DownloadService.downloadManager).getRequest(id);
        shadowOf(request).setStatus(status);
        // The id goes back out as a long to match getLongExtra. The app-wide broadcast reaches the
        // service's registered receiver, and idle() delivers it.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id));
        idle();
    }

    /**
     * Number of rows in the download table, that is, downloads still recorded as pending.
     */
    int rows() {
        PlaylistDatabase database = new PlaylistDatabase(app());
        database.open();
        Cursor cursor = database.getAllDownloads();
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    MainActivity playerAtNaat3() {
        return playerControllerAtNaat3().get();
    }

    ActivityController<MainActivity> playerControllerAtNaat3() {
        ActivityController<MainActivity> controller = playerController();
        // Two taps on next move the player to position 2, past the two bundled naats; the tests
        // expect naat_3.mp3 there.
        controller.get().nextButton.performClick();
        controller.get().nextButton.performClick();
        return controller;
    }

    /**
     * The full collection as the download manager writes it: naats 4 and 6 at their listed sizes,
     * padded at its front to the listed size, as a self-extracting archive is.
     */
    void downloadedCollection() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Positions 3 and 5 become entries naat_4.mp3 and naat_6.mp3, since each name is the
            // position plus one.
            for (int position : new int[] {3, 5}) {
                out.putNextEntry(new ZipEntry("naat_" + (position + 1) + ".mp3"));
                out.write(new byte[(int) listedSize(position)]);
            }
        }
        try (RandomAccessFile file = new RandomAccessFile(new File(AppConstants.saveDir, "temp_" + AppConstants.fullZipName), "rw")) {
            // Entry 18 of file_size_array is the collection's listed size. Writing the archive at
            // that size minus its own length leaves zero padding in front, and the file ends
            // exactly at the listed size.
            file.seek(listedSize(18) - zip.size());
            file.write(zip.toByteArray());
        }
    }

    @Test
    public void downloadOneNaatFromThePlayer() throws Exception {
        MainActivity player = playerAtNaat3();
        DownloadService service = download(player, R.id.btn_surah_audio);
        int id = onlyDownload();
        DownloadManager.Request request = shadowOf(DownloadService.downloadManager).getRequest(id);
        assertEquals(Uri.parse(AppConstants.baseUrl + "naat_3.mp3"), shadowOf(request).getUri());
        File temp = new File(AppConstants.saveDir, "temp_naat_3.mp3");
        assertEquals(Uri.fromFile(temp), shadowOf(request).getDestination());
        // The row is written when the download is enqueued.
        assertEquals(1, rows());

        // The temporary file gets position 2's listed size, the size a complete naat 3 has.
        saved(temp.getName(), 2);
        complete(id, DownloadManager.STATUS_SUCCESSFUL);
        File naat = new File(AppConstants.saveDir, "naat_3.mp3");
        assertTrue(naat.exists());
        assertFalse(temp.exists());
        assertEquals(0, rows());
        assertEquals("Downloading Naat:  Naat 3 has been finished!", toast());
        assertTrue(app().checkedStates.get(2));
        // The service stops itself because its only tracked download is settled.
        assertTrue(shadowOf(service).isStoppedBySelf());

        player.playButton.performClick();
        assertTrue(MediaPlayerHolder.player.isPlaying());
        // Playback now uses the downloaded file rather than a remote source.
        assertEquals(DataSource.toDataSource(naat.getPath()), dataSource());
    }

    @Test
    public void aFailedDownloadLeavesNothingBehind() throws Exception {
        MainActivity player = playerAtNaat3();
        download(player, R.id.btn_surah_audio);
        // A zero-filled temporary file, which the failed status must remove.
        File temp = saved("temp_naat_3.mp3", 0);
        complete(onlyDownload(), DownloadManager.STATUS_FAILED);
        assertFalse(temp.exists());
        assertEquals(0, rows());
        assertEquals("Error Occurred downloading Naats Naat 3", toast());
        assertFalse(app().checkedStates.get(2));
    }

    @Test
    public void downloadAllUnpacksTheCollection() throws Exception {
        ActivityController<MainActivity> controller = playerControllerAtNaat3();
        MainActivity player = controller.get();
        download(player, R.id.btn_full_audio);
        int id = onlyDownload();
        assertEquals(Uri.parse(AppConstants.baseUrl + AppConstants.fullZipName),
                shadowOf(shadowOf(DownloadService.downloadManager).getRequest(id)).getUri());

        downloadedCollection();
        complete(id, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("Naat Downloading Completely", toast());
        // Both unpacked naats count as on the device.
        assertTrue(app().checkedStates.get(3));
        assertTrue(app().checkedStates.get(5));

        assertTrue(new File(AppConstants.saveDir, "naat_6.mp3").exists());

        // Pausing and resuming lets the player pick up the new states. Next then moves to naat 4,
        // which plays from its unpacked file.
        controller.pause().resume();
        player.nextButton.performClick();
        player.playButton.performClick();
        assertEquals("Naat 4", player.songTitleView.getText().toString());
        assertEquals(DataSource.toDataSource(new File(AppConstants.saveDir, "naat_4.mp3").getPath()), dataSource());
    }

    @Test
    public void aNaatPlayedWhileItDownloadsStillLands() throws Exception {
        MainActivity player = playerAtNaat3();
        download(player, R.id.btn_surah_audio);
        player.playButton.performClick();
        // Playing the naat while it downloads clears its row. Completion then takes the service's
        // path that works out the file from the download's name.
        assertEquals(0, rows());

        saved("temp_naat_3.mp3", 2);
        complete(onlyDownload(), DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(new File(AppConstants.saveDir, "naat_3.mp3").exists());
        assertEquals("Downloading Naat:  Naat 3 has been finished!", toast());
        assertTrue(app().checkedStates.get(2));
    }

    @Test
    public void aCollectionFinishedWhileTheAppWasClosedIsUnpacked() throws Exception {
        // Destroying the service right after enqueueing mimics a closed app. The request survives
        // in the shadow manager, while the static state is cleared below as a new process would
        // clear it.
        download(playerAtNaat3(), R.id.btn_full_audio).onDestroy();
        int id = onlyDownload();
        downloadedCollection();
        shadowOf(shadowOf(DownloadService.downloadManager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadService.downloadManager = null;
        DownloadService.activeDownloads.clear();

        // An explicit broadcast to the alarm receiver, which starts the service. The start intent
        // has no audio name, so the service reloads the row and settles the finished collection at
        // once.
        app().sendBroadcast(new Intent(app(), ServiceAlarmReceiver.class));
        idle();
        DownloadService service = Robolectric.buildService(DownloadService.class, shadowOf(app()).getNextStartedService())
                .create().startCommand(0, 1).get();
        for (int position : new int[] {3, 5}) {
            // Each unpacked naat has exactly its listed size.
            assertEquals(listedSize(position), new File(AppConstants.saveDir, "naat_" + (position + 1) + ".mp3").length());
        }
        assertEquals(0, rows());
        Intent complete = shadowOf(app()).getBroadcastIntents().stream()
                .filter(sent -> "complete_broadcast".equals(sent.getAction())).findFirst().get();
        assertTrue(complete.getBooleanExtra("STATUS", false));
        assertEquals("zip", complete.getStringExtra("FROM"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theDialogShowsEachDownloadsState() throws Exception {
        MainActivity player = playerAtNaat3();
        // Peeking leaves the intent queued for download() and keeps a copy to reopen the dialog
        // later.
        Intent dialogIntent = shadowOf(player).peekNextStartedActivity();
        download(player, R.id.btn_surah_audio);
        int id = onlyDownload();

        // While running, the single-naat button is disabled and the full-collection button stays
        // enabled.
        shadowOf(shadowOf(DownloadService.downloadManager).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        DownloadDialogActivity running = Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get();
        assertFalse(((Button) running.findViewById(R.id.btn_surah_audio)).isEnabled());
        assertTrue(((Button) running.findViewById(R.id.btn_full_audio)).isEnabled());

        saved("temp_naat_3.mp3", 2);
        // With a complete temporary file and a successful status, reopening the dialog finishes it
        // with RESULT_OK, and the player reports the naat as already downloaded.
        shadowOf(shadowOf(DownloadService.downloadManager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadDialogActivity finished = Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get();
        assertTrue(finished.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        shadowOf(player).receiveResult(dialogIntent, Activity.RESULT_OK, new Intent());
        assertEquals("Already Downloaded", toast());
    }

    @Test
    public void aRowTheDownloadManagerNoLongerKnowsLeavesTheDialogOpen() {
        MainActivity player = playerAtNaat3();
        // Set directly because no service has run onCreate. Id 999 is unknown to the shadow
        // manager.
        DownloadService.downloadManager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        PlaylistDatabase database = new PlaylistDatabase(app());
        database.open();
        database.insertDownload(999, 2, "naat_3.mp3", "temp_naat_3.mp3");
        database.close();

        DownloadDialogActivity dialog = Robolectric.buildActivity(DownloadDialogActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        // The unknown row is dropped, and the dialog stays open with its button enabled.
        assertFalse(dialog.isFinishing());
        assertTrue(((Button) dialog.findViewById(R.id.btn_surah_audio)).isEnabled());
        assertEquals(0, rows());
    }

    @Test
    public void theDialogRefusesWithoutNetworkOrDownloadManager() {
        MainActivity player = playerAtNaat3();
        Intent dialogIntent = shadowOf(player).getNextStartedActivity();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. Each button has its own toast, and no service
        // is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        DownloadDialogActivity dialog = Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get();
        dialog.findViewById(R.id.btn_full_audio).performClick();
        assertEquals("No Network Connection", toast());
        dialog.findViewById(R.id.btn_surah_audio).performClick();
        assertEquals("No Internet Connection", toast());
        assertTrue(dialog.isFinishing());
        assertEquals(null, shadowOf(app()).getNextStartedService());

        // With the download manager package disabled, the dialog shows an alert and stays open.
        app().getPackageManager().setApplicationEnabledSetting(DOWNLOADS,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        DownloadDialogActivity off = Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get();
        off.findViewById(R.id.btn_surah_audio).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Download Manager is Off", shadowOf(alert).getTitle().toString());
        assertFalse(off.isFinishing());
    }

    @Test
    public void theAlarmKeepsTheServiceGoingWhileRowsArePending() throws Exception {
        MainActivity player = playerAtNaat3();
        DownloadService service = download(player, R.id.btn_surah_audio);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The alarm set in the service's onCreate targets ServiceAlarmReceiver.
        assertEquals(ServiceAlarmReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        // Pending row, service not running: the alarm starts it.
        app().sendBroadcast(new Intent(app(), ServiceAlarmReceiver.class));
        idle();
        assertEquals(DownloadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Service running, a row the download manager no longer knows: settled from its file.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Reporting the service as running sends the receiver down its other path, settling rows
        // itself instead of starting the service.
        running.service = new ComponentName(app(), DownloadService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        PlaylistDatabase database = new PlaylistDatabase(app());
        database.open();
        // Row 999 for position 4 comes with a temporary file at that position's listed size. The
        // alarm turns it into naat_5.mp3 and clears that row, leaving only the first download's
        // row.
        database.insertDownload(999, 4, "naat_5.mp3", "temp_naat_5.mp3");
        database.close();
        saved("temp_naat_5.mp3", 4);
        app().sendBroadcast(new Intent(app(), ServiceAlarmReceiver.class));
        idle();
        assertTrue(new File(AppConstants.saveDir, "naat_5.mp3").exists());
        assertEquals(1, rows());

        // Empty table: the alarm stops the service, which cancels its alarm.
        complete(onlyDownload(), DownloadManager.STATUS_FAILED);
        app().sendBroadcast(new Intent(app(), ServiceAlarmReceiver.class));
        idle();
        assertEquals(DownloadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.onDestroy();
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }
}
