package alrovik.naatcollection.utils;

import android.app.DownloadManager;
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
     * Expects the cursor to sit on this download's row already. Returns three flags; chk_running
     * stays true for pending, running, paused or unlisted statuses. For example, STATUS_PAUSED
     * gives failed=false, successful=false, running=true.
     */
    public static HashMap<String, Boolean> checkDownloadStatus(Context context, Cursor cursor, String filePath, int downloadId, int songNo) {
        HashMap<String, Boolean> flags = new HashMap<>();
        String statusText = "";
        String reasonText = "";
        boolean failed = false;
        boolean successful = false;
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

        switch (status) {
            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "STATUS_RUNNING";
                break;
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                // The reason texts only feed the log line at the end.
                switch (reason) {
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        reasonText = "PAUSED_WAITING_TO_RETRY";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        reasonText = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        reasonText = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        reasonText = "PAUSED_UNKNOWN";
                        break;
                    default:
                        break;
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "STATUS_SUCCESSFUL";
                reasonText = "Filename:\n";
                successful = true;
                break;
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                String errorText = "";
                failed = true;
                switch (reason) {
                    case DownloadManager.ERROR_UNKNOWN:
                        errorText = "ERROR_UNKNOWN";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        errorText = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        errorText = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        errorText = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        errorText = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        errorText = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        errorText = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        errorText = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        errorText = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    default:
                        break;
                }
                reasonText = errorText;
            default:
                break;
        }
        boolean running = true;
        if (failed) {
            running = false;
            // A NullPointerException here is printed and ignored, so the file deletion and record
            // removal below still run.
            try {
                DownloadService.activeDownloads.remove(downloadId);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // filePath is a name relative to the save folder, since deleteFile resolves it under
            // AppConstants.saveDir.
            deleteFile(filePath);
            // A failure removes the record by download_id, while the success path removes it by
            // song_no.
            clearDownload(context, "download_id", downloadId);
        } else if (successful) {
            running = false;
            // The boolean result is not used, so chk_successful stays true even when
            // finalizeDownload deletes a short file.
            finalizeDownload(context, filePath, songNo);
        }
        flags.put("chk_failed", failed);
        flags.put("chk_successful", successful);
        flags.put("chk_running", running);
        // Logged at error level as status and reason joined by four colons, for example
        // "STATUS_FAILED::::ERROR_FILE_ERROR".
        Log.e("On Status Check", statusText + "::::" + reasonText);
        return flags;
    }

    /**
     * Deletes each file in the save folder whose name contains "activity_main", whatever its size.
     */
    public static void deleteTempFiles() {
        // listFiles returns null when the folder is missing or is not a directory, which is why
        // the result is checked before looping.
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
     * Finds files in the save folder with "activity_main" in their names whose name and byte size
     * both match the same index in file_temp_names and file_size_array. It renames each match to
     * its final name and removes that song's download record.
     */
    public static void restoreSongNames(Context context) {
        // The arrays stay empty when either resource is not found.
        String[] sizes = new String[0];
        String[] tempNames = new String[0];
        int sizesId = context.getResources().getIdentifier("file_size_array", "array", context.getPackageName());
        int tempNamesId = context.getResources().getIdentifier("file_temp_names", "array", context.getPackageName());
        if (sizesId > 0) {
            sizes = context.getResources().getStringArray(sizesId);
        }
        if (tempNamesId > 0) {
            tempNames = context.getResources().getStringArray(tempNamesId);
        }
        File[] files = new File(AppConstants.saveDir.getAbsolutePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.contains("activity_main")) {
                    // The length is widened to double to compare with the parsed resource value;
                    // for example, the entry "2048" parses to 2048.0 and matches a file of 2048
                    // bytes.
                    double size = file.length();
                    // Indexes 0 to 16 are read, so both arrays need at least 17 entries or the
                    // lookup throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i <= 16; i++) {
                        if (name.equals(tempNames[i]) && size == Double.parseDouble(sizes[i])) {
                            // Drops the first five characters of the name, so a 15-character temp
                            // name becomes a 10-character final name.
                            renameFile(name, name.substring(5));
                            clearDownload(context, "song_no", i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves fileName under the save folder and does nothing when no such file exists; the
     * result of delete is ignored.
     */
    public static void deleteFile(String fileName) {
        File file = new File(AppConstants.saveDir.getAbsolutePath(), fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Both names resolve under the save folder; a missing source is skipped, and the result of
     * renameTo is ignored.
     */
    public static void renameFile(String from, String to) {
        File source = new File(AppConstants.saveDir.getAbsolutePath(), from);
        File target = new File(AppConstants.saveDir.getAbsolutePath(), to);
        if (source.exists()) {
            source.renameTo(target);
        }
    }

    /**
     * Compares the downloaded size with the expected size at index songNo. An exact match renames the
     * file and returns true. A shorter file is deleted. A larger file is left alone and returns
     * false without clearing the record.
     */
    public static boolean finalizeDownload(Context context, String filePath, int songNo) {
        // If the resource is missing, expectedSize stays 0.0. An empty file then matches and is
        // renamed, while any non-empty file counts as larger and is kept.
        int sizesId = context.getResources().getIdentifier("file_size_array", "array", context.getPackageName());
        double expectedSize = 0.0d;
        if (sizesId > 0) {
            // songNo must be a valid index into file_size_array, and the entry must parse as a
            // number.
            expectedSize = Double.parseDouble(context.getResources().getStringArray(sizesId)[songNo]);
        }
        File file = new File(AppConstants.saveDir.getAbsolutePath(), filePath);
        if (file.exists()) {
            double size = file.length();
            if (size == expectedSize) {
                renameFile(filePath, filePath.substring(5));
                clearDownload(context, "song_no", songNo);
                return true;
            } else if (size < expectedSize) {
                deleteFile(filePath);
                clearDownload(context, "song_no", songNo);
                return false;
            } else {
                return false;
            }
        }
        // A missing file still clears the record, so no entry is left pointing at nothing.
        clearDownload(context, "song_no", songNo);
        return false;
    }

    /**
     * Returns true only when the file length equals the expected size for songNo. Unlike
     * finalizeDownload, it never renames, and it deletes the file on any mismatch, larger or
     * smaller. For example, an expected "5000" with a 5001-byte file deletes it, clears the record
     * and returns false.
     */
    public static boolean isFileComplete(Context context, String fileName, int songNo) {
        int sizesId = context.getResources().getIdentifier("file_size_array", "array", context.getPackageName());
        double expectedSize = 0.0d;
        if (sizesId > 0) {
            expectedSize = Double.parseDouble(context.getResources().getStringArray(sizesId)[songNo]);
        }
        File file = new File(AppConstants.saveDir.getAbsolutePath(), fileName);
        if (file.exists()) {
            if (file.length() == expectedSize) {
                return true;
            }
            deleteFile(fileName);
            clearDownload(context, "song_no", songNo);
            return false;
        }
        // A missing file also clears the song's record before returning false.
        clearDownload(context, "song_no", songNo);
        return false;
    }

    /**
     * Opens a database for each call and closes it afterwards; removes the download row whose
     * column holds value.
     */
    public static void clearDownload(Context context, String column, int value) {
        // column is passed straight to deleteDownload; callers here pass "download_id" after a
        // failed status or "song_no" after size checks.
        PlaylistDatabase database = new PlaylistDatabase(context);
        database.open();
        database.deleteDownload(column, value);
        database.close();
    }
}
