/*
 * Application subclass that holds app-wide playback, selection and playlist state as public
 * fields, which other components read and change directly. onCreate sets the audio base URL first,
 * then asks AdManager for an interstitial and loads a typeface from assets.
 * isDownloadServiceRunning reports whether DownloadService appears among the running services.
 */
package alrovik.naatcollection.globaldata;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.model.NaatItem;
import alrovik.naatcollection.services.DownloadService;

public class GlobalClass extends Application {
    public int playIndex = 0;
    public boolean paused = false;
    public ArrayList<NaatItem> items = new ArrayList<>();
    public ArrayList<Boolean> checkedStates = new ArrayList<>();
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public List<String> names = new ArrayList<>();
    public String folderName = "AlroVik/";
    /**
     * Same path as AppConstants.saveDir but built from this class's own copy of the folder name,
     * so changing one folderName leaves the other path unchanged.
     */
    public File saveFolder = new File(Environment.getExternalStorageDirectory(), folderName);
    public String audioUrl = "";
    public boolean autoPlay = false;
    public boolean shuffleEnabled = false;
    public ArrayList<NaatItem> playlist = new ArrayList<>();
    public boolean isPlaylistSelected = false;
    public Typeface typeface;

    public boolean isDownloadServiceRunning() {
        boolean running = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the scan compares full class names and
        // stops at the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadService.class.getName().equals(service.service.getClassName())) {
                running = true;
                break;
            }
        }
        return running;
    }

    public void initBaseUrl() {
        // Must run before anything builds an audio URL, because AppConstants.baseUrl starts out
        // null. The system property "naat.baseUrl" points it at another server.
        AppConstants.baseUrl = System.getProperty("naat.baseUrl", "http://203.0.113.7/~appuser/audios/mp3/");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initBaseUrl();
        AdManager.getInstance(this).showInterstitial(true);
        // The font file must sit in assets under exactly this name.
        typeface = Typeface.createFromAsset(getAssets(), "Roboto_Light.ttf");
    }
}
