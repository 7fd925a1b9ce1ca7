package alrovik.naatcollection.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.services.DownloadService;

public class DownloadUtils {

    /**
     * Reads status and reason from a download-manager cursor row, cleans up on failure or
     * finalizes on success, and returns flags keyed "chk_failed", "chk_successful" and
     * "chk_running". Pending, running, paused and unknown statuses all report running as true.
     */
    public static HashMap<String, Boolean> checkDownloadStatus(Context context, Cursor cursor, String filePath, int songId, int i) {
        HashMap<String, Boolean> hashMap = new HashMap<>();
        String str = "";
        String str2 = str;
        boolean failed = false;
        boolean successful = false;
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        int reason = cursor.getInt(cursor.getColumnIndex("reason"));

        switch (status) {
            case 1:
                str = "STATUS_PENDING";
                break;
            case 2:
                str = "STATUS_RUNNING";
                break;
            case 4:
                str = "STATUS_PAUSED";
                switch (reason) {
                    case 1:
                        str2 = "PAUSED_WAITING_TO_RETRY";
                        break;
                    case 2:
                        str2 = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case 3:
                        str2 = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case 4:
                        str2 = "PAUSED_UNKNOWN";
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                str = "STATUS_SUCCESSFUL";
                str2 = "Filename:\n";
                successful = true;
                break;
            // The failed case falls through into default, which only breaks.
            case 16:
                str = "STATUS_FAILED";
                String str3 = "";
                failed = true;
                switch (reason) {
                    case 1000:
                        str3 = "ERROR_UNKNOWN";
                        break;
                    case 1001:
                        str3 = "ERROR_FILE_ERROR";
                        break;
                    case 1002:
                        str3 = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case 1004:
                        str3 = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case 1005:
                        str3 = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case 1006:
                        str3 = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case 1007:
                        str3 = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case 1008:
                        str3 = "ERROR_CANNOT_RESUME";
                        break;
                    case 1009:
                        str3 = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    default:
                        break;
                }
                str2 = str3;
            default:
                break;
        }
        // Running stays true unless the status was a terminal failure or success.
        boolean running = true;
        if (failed) {
            running = false;
            try {
                // Drops the song from active downloads, deletes the partial file and clears the
                // stored download row so it can be retried.
                DownloadService.activeDownloads.remove(songId);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            deleteFile(filePath);
            saveSongNumber(context, "download_id", songId);
        } else if (successful) {
            running = false;
            finalizeDownload(context, filePath, i);
        }
        hashMap.put("chk_failed", failed);
        hashMap.put("chk_successful", successful);
        hashMap.put("chk_running", running);
        Log.e("On Status Check", str + "::::" + str2);
        return hashMap;
    }

    /**
     * Deletes files whose names contain "activity_main"; only the bare name is passed on, and
     * deleteFile resolves it inside saveDir.
     */
    public static void deleteTempFiles() {
        File[] files = new File(AppConstants.saveDir.getAbsolutePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.contains("activity_main")) {
                    deleteFile(name);
                }
            }
        }
    }


    /**
     * Recovers files that finished downloading but were never renamed: a temporary name that
     * matches the expected name and exact byte size is renamed and recorded.
     */
    public static void restoreSongNames(Context context) {
        String[] strArr = new String[0];
        String[] strArr2 = new String[0];
        int identifier = context.getResources().getIdentifier("file_size_array", "array", context.getPackageName());
        int identifier2 = context.getResources().getIdentifier("file_temp_names", "array", context.getPackageName());
        if (identifier > 0) {
            strArr = context.getResources().getStringArray(identifier);
        }
        if (identifier2 > 0) {
            strArr2 = context.getResources().getStringArray(identifier2);
        }
        File[] files = new File(AppConstants.saveDir.getAbsolutePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.contains("activity_main")) {
                    double doubleValue = (double) file.length();
                    // Checks indices 0 to 16, so both resource arrays must hold at least 17
                    // entries or this throws; if a resource is missing, the empty array throws on
                    // the first file that matches.
                    for (int i = 0; i <= 16; i++) {
                        if (name.equals(strArr2[i]) && doubleValue == Double.parseDouble(strArr[i])) {
                            // Dropping the first five characters turns the temporary name into the
                            // final file name.
                            renameFile(name, name.substring(5, name.length()));
                            saveSongNumber(context, "song_no", i);
                        }
                    }
                }
            }
        }
    }

    public static void deleteFile(String str) {
        File file = new File(AppConstants.saveDir.getAbsolutePath(), str);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void renameFile(String from, String to) {
        File file = new File(AppConstants.saveDir.getAbsolutePath(), from);
        File file2 = new File(AppConstants.saveDir.getAbsolutePath(), to);
        if (file.exists()) {
            file.renameTo(file2);
        }
    }

    /**
     * Compares the downloaded size with the expected size at index i. An exact match renames the
     * file and returns true. A shorter file is deleted. A larger file is left alone and returns
     * false without clearing the record.
     */
    public static boolean finalizeDownload(Context context, String filePath, int i) {
        int identifier = context.getResources().getIdentifier("file_size_array", "array", context.getPackageName());
        double d = 0.0d;
        // If the size array resource is missing, the expected size stays 0.0, so only an empty
        // file would count as complete.
        if (identifier > 0) {
            d = Double.parseDouble(context.getResources().getStringArray(identifier)[i]);
        }
        File file = new File(AppConstants.saveDir.getAbsolutePath(), filePath);
        if (file.exists()) {
            double doubleValue = (double) file.length();
            if (doubleValue == d) {
                renameFile(filePath, filePath.substring(5, filePath.length()));
                saveSongNumber(context, "song_no", i);
                return true;
            } else if (doubleValue < d) {
                deleteFile(filePath);
                saveSongNumber(context, "song_no", i);
                return false;
            } else {
                return false;
            }
        }
        // A missing file still clears the stored record, so the song can be downloaded again.
        saveSongNumber(context, "song_no", i);
        return false;
    }

    /**
     * Any size other than the expected one counts as corrupt: the file is deleted and its record
     * cleared.
     */
    public static boolean isFileComplete(Context context, String str, int i) {
        int identifier = context.getResources().getIdentifier("file_size_array", "array", context.getPackageName());
        double d = 0.0d;
        if (identifier > 0) {
            d = Double.parseDouble(context.getResources().getStringArray(identifier)[i]);
        }
        File file = new File(AppConstants.saveDir.getAbsolutePath(), str);
        if (file.exists()) {
            if (((double) file.length()) == d) {
                return true;
            }
            deleteFile(str);
            saveSongNumber(context, "song_no", i);
            return false;
        }
        saveSongNumber(context, "song_no", i);
        return false;
    }

    /**
     * Opens a database for each call and closes it afterwards; despite the name, this removes the
     * row keyed by str and i.
     */
    public static void saveSongNumber(Context context, String str, int i) {
        PlaylistDatabase database = new PlaylistDatabase(context);
        database.open();
        database.deleteDownload(str, i);
        database.close();
    }
}
