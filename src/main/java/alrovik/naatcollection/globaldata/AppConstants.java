/*
 * Static settings shared across the app: the audio base URL and current song name, which are
 * assigned at runtime, plus the names used for files and the download folder.
 */
package alrovik.naatcollection.globaldata;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    public static String baseUrl = null;
    public static String songName = null;
    public static int totalSongs = 17; // index of the last naat
    public static String audioExtension = ".mp3";
    public static String fullZipName = "naat-collection-full.zip";
    public static String folderName = "AlroVik/";
    /**
     * Resolved once, when the class loads, to the AlroVik folder under the external storage root.
     */
    public static File saveDir = new File(Environment.getExternalStorageDirectory(), folderName);

}
