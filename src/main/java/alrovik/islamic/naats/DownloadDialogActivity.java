package alrovik.islamic.naats;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.patrioticsongs.alrovik.R;

import java.util.HashMap;

import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.GlobalClass;
import alrovik.naatcollection.utils.DownloadUtils;
import alrovik.naatcollection.utils.TimeFormatter;
import alrovik.naatcollection.services.DownloadService;

/**
 * Dialog-style screen offering a single song or the full collection for download; it closes itself
 * once a download is started or already complete.
 */
public class DownloadDialogActivity extends Activity {

    String songName = "";
    String songFileName = "";
    /**
     * Package whose enabled state decides whether downloading is allowed and whose settings page
     * the dialog opens.
     */
    String downloadsPackageName = "com.android.providers.downloads";
    int selectedPosition;

    // Buttons for downloading the song's audio and the full audio
    Button songButton;
    Button fullButton;

    /**
     * Registered in onResume; any "complete_broadcast" closes the dialog.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                finish(); // Close the activity when the download is complete
            }
        }
    };

    private void showDownloadManagerDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download Manager is Off"); // Set the dialog title
        builder.setMessage("\nDo You Want to Enable Download Manager?\n"); // Set the dialog message

        // Set positive button (Ok) to open app settings
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Open app settings for Download Manager
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + downloadsPackageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Open general settings if app-specific settings are not available
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                    // The dialog is dismissed only on this fallback path; after a successful
                    // launch of the app settings page it stays open.
                    dialog.dismiss(); // Dismiss the dialog
                }
            }
        });

        // Set negative button (Cancel) to dismiss the dialog
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss(); // Dismiss the dialog
            }
        });
        builder.create().show(); // Create and show the dialog
    }

    /**
     * Scans saved download rows for this song or the full zip and updates the buttons or closes
     * the screen to reflect each one's state.
     */
    public void checkExistingDownloads() {
        PlaylistDatabase db = new PlaylistDatabase(DownloadDialogActivity.this);
        db.open(); // Open the database
        Cursor cursor = db.getAllDownloads(); // Get all downloads from the database
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row starts with its own flag and map. Until a download query fills it,
                    // the map is empty, so get() returns null and unboxing it throws
                    // NullPointerException, which the catch below handles.
                    boolean exists = false;
                    HashMap<String, Boolean> returnMap = new HashMap<String, Boolean>();
                    int downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
                    int songNo = cursor.getInt(cursor.getColumnIndex("song_no"));
                    String songName = cursor.getString(cursor.getColumnIndex("song_name"));
                    String tempName = cursor.getString(cursor.getColumnIndex("temp_name"));
                    if (songName.equals(songFileName) || songName.equals(AppConstants.fullZipName)) {
                        try {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            Cursor c = DownloadService.downloadManager.query(query); // Query the Download Manager
                            // A row the Download Manager no longer knows is checked directly as a
                            // file instead.
                            if (c.moveToFirst()) {
                                returnMap = DownloadUtils.checkDownloadStatus(DownloadDialogActivity.this, c, tempName, downloadId, songNo);
                            } else {
                                exists = DownloadUtils.finalizeDownload(DownloadDialogActivity.this, tempName, songNo);
                            }
                            c.close();
                            // Update UI based on the download status
                            if (returnMap.get("chk_running")) {
                                // A ".mp3" name marks a single song; any other name is treated as
                                // the full collection.
                                if (songName.contains(".mp3")) {
                                    songButton.setEnabled(false);
                                    songButton.setText("Downloading Song in progress... ");
                                    songButton.setBackgroundResource(R.drawable.back_round_red);
                                } else {
                                    fullButton.setEnabled(false);
                                    fullButton.setText("Downloading all Songs in progress... ");
                                    fullButton.setBackgroundResource(R.drawable.back_round_red);
                                }
                            }

                            if (exists || returnMap.get("chk_successful")) {
                                if (songName.contains(".mp3")) {
                                    // Single song already present: report success to the caller
                                    // and close the dialog.
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else {
                                    fullButton.setEnabled(false);
                                    fullButton.setText("Already Downloaded");
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            exists = DownloadUtils.finalizeDownload(DownloadDialogActivity.this, tempName, songNo);
                            if (exists || Boolean.TRUE.equals(returnMap.get("chk_successful"))) {
                                if (songName.contains(".mp3")) {
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else {
                                    fullButton.setEnabled(false);
                                    fullButton.setText("Already Downloaded");
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close(); // Close the database
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show(); // Show the toast message
    }

    public boolean isDownloadManagerEnabled() {
        int state = getPackageManager().getApplicationEnabledSetting(downloadsPackageName);
        // Only the three disabled states count as off; default and enabled both allow downloads.
        return (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER); // Check if Download Manager is enabled
    }

    public boolean isNetworkAvailable() {
        // Get the connectivity manager
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Get the active network info
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Return the network availability status
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    public void onCancel(View view) {
        finish(); // Close the activity
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, as window features and flags must be applied before the
        // content exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_dialog); // Set the layout for the activity
        songName = getIntent().getStringExtra(TimeFormatter.naghmaNameKey); // Get song name from intent
        // -1 when the caller passes no position.
        selectedPosition = getIntent().getIntExtra("POSITION", -1); // Get selected position from intent
        songFileName = getIntent().getStringExtra(TimeFormatter.audioNameKey); // Get song file name from intent
        songButton = (Button) findViewById(R.id.btn_surah_audio); // Initialize the song button
        fullButton = (Button) findViewById(R.id.btn_full_audio); // Initialize the full button
        if (isDownloadManagerEnabled()) {
            checkExistingDownloads(); // Check existing downloads only if the Download Manager is enabled
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(downloadCompleteReceiver); // Unregister the broadcast receiver
        } catch (IllegalArgumentException e) {
            // The activity finished before onResume, so the receiver was never registered
        }
    }

    public void onDownloadFull(View view) {
        if (!isDownloadManagerEnabled())
            showDownloadManagerDisabledDialog();
        else {
            if (isNetworkAvailable()) {
                // A running service is told about the new request by broadcast rather than being
                // started a second time.
                if (!((GlobalClass) getApplication()).isDownloadServiceRunning()) {
                    Intent downloadIntent = new Intent(this, DownloadService.class);
                    downloadIntent.putExtra("NAME", "All Songs Collection");
                    // The full collection always uses position 18.
                    downloadIntent.putExtra("POSITION", 18);
                    downloadIntent.putExtra(TimeFormatter.audioNameKey, AppConstants.fullZipName);
                    startService(downloadIntent); // Start the DownloadService if not running
                } else {
                    Intent downloadBroadcast = new Intent("downloading_broadcast");
                    downloadBroadcast.putExtra("NAME", "All Song Collection");
                    downloadBroadcast.putExtra("POSITION", 18);
                    downloadBroadcast.putExtra(TimeFormatter.audioNameKey, AppConstants.fullZipName);
                    sendBroadcast(downloadBroadcast); // Send a broadcast to inform DownloadService
                }
                ((GlobalClass) getApplication()).autoPlay = true; // Set autoPlay flag
                finish(); // Close the activity
            } else
                showToast("No Network Connection"); // Show message if no network connection
        }
    }

    public void onDownloadSong(View view) {
        if (!isDownloadManagerEnabled())
            showDownloadManagerDisabledDialog(); // Show dialog if Download Manager is disabled
        else {
            if (isNetworkAvailable()) {
                if (!((GlobalClass) getApplication()).isDownloadServiceRunning()) {
                    Intent downloadIntent = new Intent(this, DownloadService.class);
                    downloadIntent.putExtra("NAME", songName);
                    downloadIntent.putExtra("POSITION", selectedPosition);
                    downloadIntent.putExtra(TimeFormatter.audioNameKey, songFileName);
                    startService(downloadIntent); // Start the DownloadService if not running
                } else {
                    Intent downloadBroadcast = new Intent("downloading_broadcast");
                    downloadBroadcast.putExtra("NAME", songName);
                    downloadBroadcast.putExtra("POSITION", selectedPosition);
                    downloadBroadcast.putExtra(TimeFormatter.audioNameKey, songFileName);
                    sendBroadcast(downloadBroadcast); // Send a broadcast to inform DownloadService
                }
            } else
                Toast.makeText(DownloadDialogActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show(); // Show message if no network connection
            // Closes even when offline, right after the toast is shown.
            finish(); // Close the activity
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance(this).showAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance(this).destroyAds();
        IntentFilter intentFilter = new IntentFilter("complete_broadcast");
        // Registered in onResume but unregistered only in onDestroy, so each extra resume
        // registers again.
        registerReceiver(downloadCompleteReceiver, intentFilter); // Register the broadcast receiver for download completion
    }
}
