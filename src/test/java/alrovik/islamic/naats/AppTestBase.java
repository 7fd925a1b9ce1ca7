/*
 * Base for Robolectric tests. Before each test it resets static fields of MediaPlayerHolder,
 * MainActivity, AppConstants and DownloadService, which would otherwise carry over between tests
 * in one JVM. It also makes every media source report a 200-second duration. The helpers grant
 * storage and start MainActivity through setup. Others drain the main looper, create files of
 * listed sizes, and read the latest toast and the player's data source.
 */
package alrovik.islamic.naats;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;

import android.os.Looper;

import com.patrioticsongs.alrovik.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.GlobalClass;
import alrovik.naatcollection.globaldata.MediaPlayerHolder;
import alrovik.naatcollection.services.DownloadService;

/**
 * Each test starts as a new process would: the app's static state as the class loader leaves it,
 * and the device's storage. Every audio source plays for 200 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * In milliseconds, the unit MediaInfo expects; the second MediaInfo argument, 0, is the
     * preparation delay.
     */
    static final int DURATION = 200_000;

    @Before
    public void newProcess() {
        MediaPlayerHolder.player = new MediaPlayer();
        MediaPlayerHolder.currentPosition = 0;
        MediaPlayerHolder.isPlaying = false;
        MainActivity.isPlaylistMode = false;
        MainActivity.playlistPositions = null;
        AppConstants.totalSongs = 17;
        AppConstants.saveDir = new File(Environment.getExternalStorageDirectory(), AppConstants.folderName);
        // Cleared so the next service onCreate fetches a fresh manager.
        DownloadService.downloadManager = null;
        DownloadService.activeDownloads.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    GlobalClass app() {
        return (GlobalClass) RuntimeEnvironment.getApplication();
    }

    void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The player as the splash opens it, on a device that granted storage. */
    MainActivity startPlayer() {
        return playerController().get();
    }

    ActivityController<MainActivity> playerController() {
        // Permissions are granted before setup so the activity already has storage when it is
        // created.
        grantStorage();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A naat file in the save folder; size is its listed size in file_size_array. */
    File saved(String name, int listed) throws IOException {
        File file = new File(AppConstants.saveDir, name);
        AppConstants.saveDir.mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Only the length is set, to the size listed for the given position; the bytes are
            // left as zeros.
            out.setLength(listedSize(listed));
        }
        return file;
    }

    long listedSize(int position) {
        // The entries are numeric strings, indexed by naat position.
        return Long.parseLong(app().getResources().getStringArray(R.array.file_size_array)[position]);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static DataSource dataSource() {
        return shadowOf(MediaPlayerHolder.player).getDataSource();
    }

    DataSource raw(int resId) {
        return DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + resId);
    }
}
