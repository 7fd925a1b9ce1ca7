package alrovik.islamic.naats;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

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
}
