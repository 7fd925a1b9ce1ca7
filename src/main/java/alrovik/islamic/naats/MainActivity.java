/*
 * Plays a fixed catalog of naat audio tracks. The first two tracks come from bundled raw
 * resources, and every other track plays from a file downloaded to external storage; when that
 * file is missing, a download dialog opens instead. Playback state is split between the
 * application object (items, playIndex, selectedIds, checkedStates, saveFolder) and the static
 * MediaPlayerHolder (player, isPlaying, currentPosition). startPlayback creates a player,
 * playTrack loads the chosen track and installs a completion listener that applies the repeat and
 * shuffle rules, and stopPlayback rewinds and resets the UI, while a Handler-driven runnable keeps
 * the seek bar current. Lifecycle callbacks register the download receiver, start and pause the
 * banner ads, and on pause hand ongoing playback to a notification service, which onResume stops
 * again.
 */
package alrovik.islamic.naats;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.k;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.patrioticsongs.alrovik.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import alrovik.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.model.NaatItem;
import alrovik.naatcollection.prefs.SettingsPrefs;
import alrovik.naatcollection.globaldata.AnalyticsTracker;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.GlobalClass;
import alrovik.naatcollection.globaldata.MediaPlayerHolder;
import alrovik.naatcollection.utils.DownloadUtils;
import alrovik.naatcollection.utils.TimeFormatter;
import alrovik.naatcollection.services.DownloadService;
import alrovik.naatcollection.services.NotificationService;

/**
 * Only onStopTrackingTouch among the seek bar callbacks acts on the player; the other two are
 * empty, so a drag moves the bar freely and seeks once on release.
 */
public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	ImageView coverImageView;
	TextView songTitleView;
	ImageButton playButton, previousButton, nextButton;
	TextView indexView, totalDurationView, currentDurationView;
	ImageButton repeatButton, shuffleButton;
	TextView headerView, menuHeaderView, tracksMenuView, aboutMenuView, playlistMenuView,
			playlistsMenuView, shareMenuView;
	/**
	 * Indices into items for the tracks of the chosen playlist, read from the "position_arr" extra
	 * in onCreate; playlistIndex selects an entry of this list.
	 */
	public static ArrayList<Integer> playlistPositions;
	/**
	 * repeatMode is 0 (off), 1 (repeat the current track) or 2 (repeat all); shuffleMode is 0 or
	 * 1. Both are loaded from playModeStore in updateControlIcons and written back in onPause.
	 */
	int repeatMode, shuffleMode, playlistIndex;
	/**
	 * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
	 * to decide whether to create the folder or resume loading a track.
	 */
	public static int writeStorageRequestCode = 1235, readStorageRequestCode = 1234;
	/**
	 * Set when playOrDownload opens the download dialog; while true, the next and previous buttons
	 * do nothing. onResume clears it once the dialog closes.
	 */
	private boolean isDownloadPending = false;
	/**
	 * shouldAutoPlay gates startPlayback, onPause and onResume: when false, startPlayback resets
	 * the UI instead of starting the player. When zipDownloadActive is false, a finished zip
	 * download shows a completion toast.
	 */
	boolean wasServiceRunning = false, shouldAutoPlay = true, zipDownloadActive = false;


	/**
	 * Runs progressUpdater on the main thread; every path that stops or pauses playback removes
	 * its callbacks so the update loop ends.
	 */
	private Handler progressHandler = new Handler();

	SeekBar seekBar;


	TimeFormatter timeFormatter;
	SlidingMenu slidingMenu;


	AdView adView;
	ImageView adImageView;
	private final Handler adHandler = new Handler();
	/**
	 * adRetryDelay starts at 3000 ms but is switched to adLongDelay the first time loadAd finds no
	 * network, so offline retries happen every 10 seconds.
	 */
	private int adRetryDelay = 3000;
	private int adLongDelay = 10000;
	/**
	 * Static, so other screens and the next instance of this activity see whether the player is
	 * walking a playlist (playlistIndex into playlistPositions) or the full catalog (playIndex).
	 */
	public static boolean isPlaylistMode = false;
	/**
	 * Name of the private preferences holding the "isplaylist" flag and the "list_playlist" string
	 * read by playTrack.
	 */
	String preferencesFile = "mypref";
	SharedPreferences preferences;
	public static Activity currentActivity;

	/**
	 * Reassigned to this in onCreate; used for application-context casts and for building intents.
	 */
	Context context = this;

	/**
	 * The "position" extra from the launching intent; null means the screen was opened without a
	 * playlist and playlist mode is turned off.
	 */
	public static String positionExtra = "";
	SettingsPrefs playModeStore;

	/**
	 * Set only when the track list screen is opened, so onPause does not start the notification
	 * service for that transition; onResume clears it.
	 */
	private boolean isOpeningList = false;
	TelephonyManager telephonyManager;

	/**
	 * Remember the last track requested through playTrack so that onRequestPermissionsResult can
	 * retry playOrDownload with the same title and audio name once write permission is granted.
	 */
	String currentSongName = "", currentArtistName = "";
	/**
	 * Written by preparePlayer and playWithPermission; playTrack reads it to decide whether to
	 * attach the completion listener to the new player.
	 */
	boolean isPlayerReady = false;

	/**
	 * Audio file names parallel to songTitles and items: entry i is the file for title i. onCreate
	 * loads both from resources and loadSongList replaces them with the playlist's entries when a
	 * playlist is selected.
	 */
	private String[] audioFileNames = {};
	public String[] songTitles = {};
	String fontFileName = "helvetica.ttf";

	/**
	 * Pauses playback while a call is ringing or active and resumes it once the call ends.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		// Records whether a call interrupted playback, so returning to idle resumes only a track
		// that was actually playing before the call.
		private boolean wasPlayingBeforeCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			// With no player every state change is ignored, including the super call below.
			if (MediaPlayerHolder.player != null) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// The updater is removed before pausing so the seek bar stops polling a paused
					// player.
					progressHandler.removeCallbacks(progressUpdater);
					if (MediaPlayerHolder.player.isPlaying()) {
						wasPlayingBeforeCall = true;
						MediaPlayerHolder.player.pause();
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Clearing the flag before restarting means a second idle event without a new
					// ring does not start playback again.
					if (wasPlayingBeforeCall && MediaPlayerHolder.player != null) {
						wasPlayingBeforeCall = false;
						scheduleProgressUpdate();
						MediaPlayerHolder.player.start();
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					progressHandler.removeCallbacks(progressUpdater);
					if (MediaPlayerHolder.player.isPlaying()) {
						wasPlayingBeforeCall = true;
						MediaPlayerHolder.player.pause();
					}
				}

				super.onCallStateChanged(state, incomingNumber);
			}
		}
	};

	/**
	 * Use this variable to update the seek bar and time labels
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (MediaPlayerHolder.player != null) {
				// MediaPlayer reports both values in milliseconds; timeFormatter turns them into
				// the time labels and into the seek bar progress.
				long totalDuration = MediaPlayerHolder.player.getDuration();
				long currentDuration = MediaPlayerHolder.player.getCurrentPosition();

				// Displaying Total Duration time
				totalDurationView.setText(timeFormatter.formatDuration(totalDuration));
				// Displaying time completed playing
				currentDurationView.setText(timeFormatter.formatDuration(currentDuration));
				int songProgress = timeFormatter.calcPercent(currentDuration, totalDuration);

				seekBar.setProgress(songProgress);

				// Re-posts itself every 10 ms while a player exists; the loop ends only when
				// removeCallbacks is called on progressHandler or the player field becomes null.
				progressHandler.postDelayed(this, 10);
			}
		}
	};

	/**
	 * Registered in onResume for the "complete_broadcast" action. STATUS tells success, FROM
	 * distinguishes a "zip" download from a single track, NAME is used in the error text and
	 * POSITION is the index in items of the finished track.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				boolean isSuccess = intent.getBooleanExtra("STATUS", false);
				String from = intent.getStringExtra("FROM");
				String message = "";
				String name = intent.getStringExtra("NAME");
				int position = intent.getIntExtra("POSITION", -1);

				if (isSuccess) {

					// A successful zip download only shows a toast while zipDownloadActive is
					// false; every other success is treated as a single-track download at
					// POSITION.
					if (from.equals("zip") && !zipDownloadActive) {
						message = "Naat Downloading Completely";
						showToast(message);
					} else {
						String songName = ((GlobalClass) MainActivity.this.getApplication()).items
								.get(position).getTitle();
						if (MediaPlayerHolder.player != null) {
							// Only when nothing is playing does the finished track become current:
							// playIndex moves to it and the UI is reset, so the play button then
							// starts it. While a track is playing, no change is made and no toast
							// is shown.
							if (!MediaPlayerHolder.player.isPlaying()) {
								shouldAutoPlay = true;
								((GlobalClass) MainActivity.this.getApplication()).playIndex = position;
								try {
									// Exceptions from resetting the UI are swallowed so the toast
									// and the status refresh below still run.
									stopPlayback();
								} catch (Exception ex) {

								}

								showToast("Downloading Naat:  " + songName + " has been finished!");
							}
						} else {
							showToast("Downloading Naat:  " + songName + " has been finished!");
						}

					}
				} else {
					// For a failed zip download the message has no track name; for a single track,
					// NAME is appended.
					message = from.equals("zip") ? "Error Occurred downloading Naats"
							: "Error Occurred downloading Naats " + name;
					showToast(message);
				}

				// Runs for success and failure alike, so checkedStates and selectedIds match the
				// files now on disk before the next track is chosen.
				refreshDownloadStatus();

			}
		}
	};
	/**
	 * Posted by startAds immediately and by loadAd after a delay while offline; each run calls
	 * loadAd, which either sends a request or schedules itself again.
	 */
	private Runnable adReloader = new Runnable() {
		@Override
		public void run() {
			Log.v("Ads", "Recall");
			loadAd();
		}
	};


	/**
	 * Loads, but does not start, the track at position. It sets playIndex, resolves the title and
	 * audio name (through the stored playlist when in playlist mode), sends positions 0 and 1 to
	 * the bundled resources and everything else through playWithPermission, and then attaches the
	 * completion listener. startPlayback is what calls start.
	 */
	private void playTrack(int position) {

		((GlobalClass) getApplication()).playIndex = position;

		// Cleared first so a flag left true by an earlier track cannot attach a listener when this
		// load fails.
		isPlayerReady = false;

		currentSongName = "";
		currentArtistName = "";

		if (isPlaylistMode) {
			// The stored value begins with one character that substring(1) drops before splitting
			// on commas; for example ",A,B" becomes "A,B" and then ["A", "B"].
			String listPreference = preferences.getString("list_playlist", null);
			String newListPreference = listPreference.substring(1, listPreference.length());
			String[] listPreferenceArr = newListPreference.split(",");
			if (newListPreference != null) {
				// playlistIndex selects the entry in the stored list, not the index in items. The
				// title found there is mapped back to an items index, which is the naat loaded.
				currentSongName = listPreferenceArr[playlistIndex];
				// The lookup compares against item titles in the first 67 items and returns 0 when
				// nothing matches, so an unknown title plays item 0. The resolved index also
				// replaces position for the source choice below.
				int position1 = indexOfAudioName(currentSongName);
				((GlobalClass) getApplication()).playIndex = position = position1;
				currentArtistName = ((GlobalClass) MainActivity.this.getApplication()).items.get(
						position1).getAudioName();
			}
		} else {
			currentSongName = ((GlobalClass) MainActivity.this.getApplication()).items.get(position)
					.getTitle();


			if (position > 1) {
				currentArtistName = ((GlobalClass) MainActivity.this.getApplication()).items.get(
						position).getAudioName();
			} else {
				currentArtistName = ((GlobalClass) MainActivity.this.getApplication()).items.get(
						position).getAudioName();
			}

		}

		// preparePlayer picks the first bundled resource for 0 and the second for any other value,
		// so these two positions never touch storage or permissions.
		if (position == 0) {
			isPlayerReady = preparePlayer(isPlayerReady,currentSongName,0);
		}else if(position == 1){
			isPlayerReady = preparePlayer(isPlayerReady,currentSongName, 1);
		}else {
			// If write permission is missing, this only requests it and isPlayerReady stays false,
			// so no listener is attached here; onRequestPermissionsResult later prepares the same
			// track.
			playWithPermission(isPlayerReady, currentSongName, currentArtistName, position);
		}

		
		/*
		 * Once the song completes playing do the automatic update of the song, time , seekbar and repeat and shuffle
		 * mode
		 * */
		if (isPlayerReady) {
			// The listener belongs to the current MediaPlayerHolder.player; each new player
			// created by startPlayback needs its own, which the next playTrack call attaches.
			isPlayerReady = false;
			MediaPlayerHolder.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					if (repeatMode == 0) { // Case: Shuffle and Repeat Off
						// With shuffle on, the next track is a random downloaded one (see
						// pickRandomTrack); otherwise play continues in order below.
						if (shuffleMode == 1) {
							if (MediaPlayerHolder.player != null) {
								stopPlayback();
								pickRandomTrack();
								startPlayback();
							}
						} else if (repeatMode == 0) {
							if (MediaPlayerHolder.player != null) {
								
								/*
								 * In Case of play list mode, 
								 * Total Number of songs is reduced 
								 * by 1 because the Array size is  
								 * one less then the total
								 * */
								
								if (isPlaylistMode) {
									// AppConstants.totalSongs holds the last valid playlist index
									// (size - 1), so playlistIndex reaches that value before
									// wrapping to 0.
									if (playlistIndex < AppConstants.totalSongs) {
										stopPlayback();
										playlistIndex++;
									} else {
										stopPlayback();
										playlistIndex = 0;
									}
								}
								// This advances only while playIndex is below both totalSongs and
								// the last downloaded index in selectedIds. With nothing
								// downloaded, playback stops.
								if (!((GlobalClass) MainActivity.this.getApplication()).selectedIds.isEmpty()
										&& ((GlobalClass) MainActivity.this.getApplication()).playIndex < AppConstants.totalSongs
										&& ((GlobalClass) MainActivity.this.getApplication()).playIndex < ((GlobalClass) MainActivity.this
												.getApplication()).selectedIds.get(
												((GlobalClass) MainActivity.this.getApplication()).selectedIds
														.size() - 1)) {
									// selectNextTrack jumps to the next higher downloaded index,
									// skipping tracks not on disk. Example: selectedIds [2, 5, 9]
									// and playIndex 5 gives 9; once playIndex is 9, the branch
									// below stops playback.
									stopPlayback();
									selectNextTrack();
									startPlayback();
								} else if (((GlobalClass) MainActivity.this.getApplication()).selectedIds.isEmpty()
										|| ((GlobalClass) MainActivity.this.getApplication()).playIndex == AppConstants.totalSongs
										|| ((GlobalClass) MainActivity.this.getApplication()).playIndex == ((GlobalClass) MainActivity.this
												.getApplication()).selectedIds.get(
												((GlobalClass) MainActivity.this.getApplication()).selectedIds
														.size() - 1)) {
									// playIndex is left on the last track, so the play button
									// replays it.
									stopPlayback();
								}
							}

						}

						/*
						 * Repeat is on:
						 * repeatMode 1 plays the current track again,
						 * repeatMode 2 continues with the next track and
						 * starts over from the first one at the end.
						 * */
					} else {

						// stopPlayback followed by startPlayback builds a fresh player for the
						// same playIndex (or playlist entry), restarting the track from the
						// beginning.
						if (repeatMode == 1) {
							if (MediaPlayerHolder.player != null) {
								stopPlayback();
								startPlayback();
							}
						} else if (repeatMode == 2) {
							if (MediaPlayerHolder.player != null) {
								if (isPlaylistMode) {
									if (playlistIndex < AppConstants.totalSongs) {
										stopPlayback();
										playlistIndex++;
										startPlayback();
									} else {
										stopPlayback();
										playlistIndex = 0;
										startPlayback();
									}
								}
								// Same ordered advance as with repeat off, except that reaching
								// the end wraps below instead of stopping.
								if (!((GlobalClass) MainActivity.this.getApplication()).selectedIds.isEmpty()
										&& ((GlobalClass) MainActivity.this.getApplication()).playIndex < AppConstants.totalSongs
										&& ((GlobalClass) MainActivity.this.getApplication()).playIndex < ((GlobalClass) MainActivity.this
												.getApplication()).selectedIds.get(
												((GlobalClass) MainActivity.this.getApplication()).selectedIds
														.size() - 1)) {
									stopPlayback();
									selectNextTrack();
									startPlayback();
								} else if (((GlobalClass) MainActivity.this.getApplication()).selectedIds.isEmpty()
										|| ((GlobalClass) MainActivity.this.getApplication()).playIndex == AppConstants.totalSongs
										|| ((GlobalClass) MainActivity.this.getApplication()).playIndex == ((GlobalClass) MainActivity.this
												.getApplication()).selectedIds.get(
												((GlobalClass) MainActivity.this.getApplication()).selectedIds
														.size() - 1)) {
									// Wrapping sets playIndex to 0 and starts it again. Example:
									// selectedIds [2, 5] with playIndex 5 restarts from item 0.
									stopPlayback();
									((GlobalClass) MainActivity.this.getApplication()).playIndex = 0;
									startPlayback();
								}
							}

						}

					}

					// Keeps the notification's title and audio name in step with the track the
					// listener just moved to, by broadcasting "play_song" to the running service.
					if (isNotificationServiceRunning()) {
						Intent i = new Intent("play_song");
						i.putExtra("sName",
								((GlobalClass) MainActivity.this.getApplication()).items.get(
										((GlobalClass) MainActivity.this.getApplication()).playIndex)
										.getTitle());
						i.putExtra("sArtist",
								((GlobalClass) MainActivity.this.getApplication()).items.get(
										((GlobalClass) MainActivity.this.getApplication()).playIndex)
										.getAudioName());
						sendBroadcast(i);

					}

				}
			});
		}

	}

	/*
	 * Prepares the Media Player with one of the bundled tracks
	 * */
	private boolean preparePlayer(boolean isPlayerReady, String currentSongName, int position) {
		// Starts from the caller's flag, which is returned unchanged when one of the caught
		// exceptions occurs.
		boolean isReady = isPlayerReady;
		try {
			// Releases the player that startPlayback just created, before replacing it with one
			// built from the raw resource; MediaPlayer.create returns an already prepared player,
			// so no prepare call follows.
			MediaPlayerHolder.player.release();
			if(position == 0) {
				MediaPlayerHolder.player = MediaPlayer.create(this, R.raw.dildilpakistan);
			}else{
				MediaPlayerHolder.player = MediaPlayer.create(this, R.raw.humzindaqoumhan);
			}
			shouldAutoPlay = true;
			isReady = true;
			songTitleView.setText(currentSongName);
			// The counter shows playIndex + 1 over the catalog size in normal mode. In playlist
			// mode, AppConstants.totalSongs becomes the last valid playlist index and the label
			// uses playlistIndex; for example, with four entries and playlistIndex 2 the label
			// reads "3/4" and totalSongs is 3.
			if ((playlistPositions != null && playlistPositions.size() < 1) || !isPlaylistMode) {
				indexView.setText((((GlobalClass) MainActivity.this.getApplication()).playIndex + 1)
						+ "" + "/" + songTitles.length);

			} else {
				AppConstants.totalSongs = playlistPositions.size() - 1;
				indexView.setText((playlistIndex + 1) + "" + "/" + playlistPositions.size());
			}

		} catch (IllegalArgumentException e) {
			Log.e("exception", e + "");
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.e("exception", e + "");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e("exception", e + "");
			e.printStackTrace();
		}
		return isReady;
	}

	/**
	 * Maps the four known AdRequest error codes to short labels, used only in the failure log; any
	 * other code yields an empty string.
	 */
	private String getAdErrorMessage(int reason) {

		String message = "";
		switch (reason) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				message = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				message = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				message = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				message = "No fill";
				break;
		}
		return message;
	}

	/**
	 * Plays the track's file from saveFolder when it exists or DownloadUtils reports it complete.
	 * Otherwise it resets the player UI, marks a download as pending and opens
	 * DownloadDialogActivity with request code 1. The return value is true only after a successful
	 * prepare.
	 */
	private boolean playOrDownload(boolean isPlayReady, String songName, String audioName,
			int position) {
		boolean ready = isPlayReady;
		// The file path is the shared save folder plus the track's audio name, the same path
		// refreshDownloadStatus checks.
		String filename = ((GlobalClass) context.getApplicationContext()).saveFolder + "/" + audioName;
		Log.e("filename", filename + "");
		boolean isFileFound = fileExists(filename);
		if (isFileFound || DownloadUtils.isFileComplete(context, audioName, position)) {
			try {
				// Stays false if preparing fails, so startPlayback does not start an unprepared
				// player.
				shouldAutoPlay = false;
				MediaPlayerHolder.player.release();
				MediaPlayerHolder.player = new MediaPlayer();
				MediaPlayerHolder.player.setDataSource(filename);
				// prepare is synchronous, so the file is ready to play when this returns and
				// startPlayback can call start right away.
				MediaPlayerHolder.player.prepare();

				shouldAutoPlay = true;
				ready = true;
				songTitleView.setText(songName);
				if ((playlistPositions != null && playlistPositions.size() < 1) || !isPlaylistMode) {
					indexView.setText((((GlobalClass) MainActivity.this.getApplication()).playIndex + 1)
							+ "" + "/" + songTitles.length);

				} else {
					AppConstants.totalSongs = playlistPositions.size() - 1;
					indexView.setText((playlistIndex + 1) + "" + "/" + playlistPositions.size());
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {

			// Blocks the next and previous buttons until onResume clears the flag after the dialog
			// closes.
			isDownloadPending = true;
			songTitleView.setText(songName);

			if ((playlistPositions != null && playlistPositions.size() < 1) || !isPlaylistMode) {
				indexView.setText((((GlobalClass) MainActivity.this.getApplication()).playIndex + 1)
						+ "" + "/" + songTitles.length);

			} else {
				AppConstants.totalSongs = playlistPositions.size() - 1;
				indexView.setText((playlistIndex + 1) + "" + "/" + playlistPositions.size());
			}

			// stopPlayback resets the seek bar and labels; the time labels are set again here and
			// the holder state is reset even if there is no player.
			stopPlayback();
			totalDurationView.setText("0:00");
			currentDurationView.setText("0:00");

			MediaPlayerHolder.currentPosition = 0;
			MediaPlayerHolder.isPlaying = false;
			// With this false, the startPlayback that called playTrack resets the UI instead of
			// starting the player.
			shouldAutoPlay = false;

			Intent dialogIntent = new Intent(this, DownloadDialogActivity.class);
			dialogIntent.putExtra(TimeFormatter.naghmaNameKey, songName);

			// The dialog receives the title, playIndex and the audio name at the same index in
			// audioFileNames, which is parallel to items.
			dialogIntent.putExtra("POSITION",
					((GlobalClass) MainActivity.this.getApplication()).playIndex);
			dialogIntent.putExtra(TimeFormatter.audioNameKey,
					audioFileNames[((GlobalClass) MainActivity.this.getApplication()).playIndex]);

			// Request code 1 makes onActivityResult show "Already Downloaded" when the dialog
			// returns RESULT_OK.
			startActivityForResult(dialogIntent, 1);

		}

		return ready;

	}

	private boolean fileExists(String filename) {

		File f = new File(filename);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stores the folder on the application object so every screen shares one path: the external
	 * storage root plus folderName. mkdir creates only the last level, and a failed mkdir is not
	 * reported.
	 */
	private void createMusicFolder() {
		((GlobalClass) getApplicationContext()).saveFolder = new File(
				Environment.getExternalStorageDirectory(),
				((GlobalClass) getApplicationContext()).folderName);

		File folder = ((GlobalClass) getApplicationContext()).saveFolder;
		Log.e("directory_status", "checking");
		if (folder.exists()) {
			Log.e("directory_status", "already exists");
		} else if (folder.mkdir()) {
			Toast.makeText(this, "Folder Created", Toast.LENGTH_SHORT).show();
			Log.e("directory_status", "Folder Created");
		}
	}

	/**
	 * Rebuilds checkedStates with one flag per entry of audioFileNames in the same order, and
	 * selectedIds with the indices whose file exists, in ascending order. Example: with four
	 * tracks and only files 1 and 3 on disk, checkedStates is [false, true, false, true] and
	 * selectedIds is [1, 3]. The completion listener and selectNextTrack depend on that ascending
	 * order.
	 */
	private void refreshDownloadStatus() {
		((GlobalClass) context.getApplicationContext()).checkedStates.clear();
		((GlobalClass) context.getApplicationContext()).selectedIds.clear();
		for (int i = 0; i < audioFileNames.length; i++) {

			if (fileExists(((GlobalClass) context.getApplicationContext()).saveFolder + "/"
					+ audioFileNames[i])) {
				((GlobalClass) context.getApplicationContext()).checkedStates.add(true);
				((GlobalClass) context.getApplicationContext()).selectedIds.add(i);
			} else {
				((GlobalClass) context.getApplicationContext()).checkedStates.add(false);
			}
		}
	}

	/**
	 * Reads the modes back from playModeStore, which onPause writes, so the buttons reflect the
	 * stored modes whenever the screen resumes.
	 */
	private void updateControlIcons() {
		repeatMode = playModeStore.getRepeat();
		shuffleMode = playModeStore.getShuffle();

		if (repeatMode == 0) {
			repeatButton.setImageResource(R.drawable.btn_repeat);
		} else if (repeatMode == 1) {
			repeatButton.setImageResource(R.drawable.btn_repeat_1_focused);
		} else if (repeatMode == 2) {
			repeatButton.setImageResource(R.drawable.btn_repeat_focused);
		}

		if (shuffleMode == 0) {
			shuffleButton.setImageResource(R.drawable.btn_shuffle);
		} else if (shuffleMode == 1) {
			shuffleButton.setImageResource(R.drawable.btn_shuffle_focused);
		}
	}

	/**
	 * Delegates to AdManager; onPause asks it to show its ads and onResume destroys them.
	 */
	private void loadSharedAds() {
		AdManager.getInstance(this).loadAds();
	}

	/**
	 * A fresh MediaPlayer is created before playTrack because playTrack releases the current
	 * player before loading the track. In playlist mode the playlist entry is converted to an
	 * items index first.
	 */
	private void startPlayback() {

		MediaPlayerHolder.player = new MediaPlayer();
		if (isPlaylistMode) {
			playTrack(playlistPositions.get(playlistIndex));
		} else {
			playTrack(((GlobalClass) MainActivity.this.getApplication()).playIndex);
		}
		// MediaPlayerHolder.currentPosition 1 with isPlaying true is the "playing" state that the
		// play button case in onClick checks.
		if (MediaPlayerHolder.player != null && shouldAutoPlay) {
			MediaPlayerHolder.player.start();
			playButton.setImageResource(R.drawable.btn_pause_hover_file);
			MediaPlayerHolder.currentPosition = 1;
			MediaPlayerHolder.isPlaying = true;
			scheduleProgressUpdate();

		} else {
			// When the load failed or a download dialog opened, shouldAutoPlay is false and only
			// the UI is reset.
			stopPlayback();
		}
	}

	/**
	 * Rewinds and pauses but keeps the player; nothing happens, not even the UI reset, when there
	 * is no player.
	 */
	private void stopPlayback() {
		if (MediaPlayerHolder.player != null) {
			if (MediaPlayerHolder.player.isPlaying()) {
				MediaPlayerHolder.player.seekTo(0);
				MediaPlayerHolder.player.pause();
			}
			MediaPlayerHolder.isPlaying = false;
			MediaPlayerHolder.currentPosition = 0;
			seekBar.setProgress(0);
			progressHandler.removeCallbacks(progressUpdater);
			playButton.setImageResource(R.drawable.btn_play_hover_file);
			totalDurationView.setText("0:00");
			currentDurationView.setText("0:00");
		}

	}

	/**
	 * Picks a random downloaded track. maxCount is the number of true flags, which equals
	 * selectedIds.size(). With nothing downloaded, playIndex stays unchanged.
	 */
	private void pickRandomTrack() {

		int maxCount = 0;
		for (int i = 0; i < ((GlobalClass) MainActivity.this.getApplication()).checkedStates.size(); i++) {
			if (((GlobalClass) MainActivity.this.getApplication()).checkedStates.get(i)) {
				maxCount++;
			}
		}
		int randomIndex = 0;

		Random rand = new Random();
		if (maxCount > 0) {
			randomIndex = rand.nextInt(maxCount);
			((GlobalClass) MainActivity.this.getApplication()).playIndex = ((GlobalClass) MainActivity.this.getApplication()).selectedIds
					.get(randomIndex);
		}
		if (isPlaylistMode) {
			// playlistIndex is drawn from 0 through totalSongs inclusive, since totalSongs holds
			// the last valid playlist index; for example, totalSongs 3 gives nextInt(4), so 0 to
			// 3.
			playlistIndex = rand.nextInt(AppConstants.totalSongs + 1);
		}
	}

	/**
	 * Moves playIndex to the first downloaded index greater than it, relying on selectedIds being
	 * ascending; when none is greater, playIndex is unchanged.
	 */
	private void selectNextTrack() {
		for (int i = 0; i < ((GlobalClass) MainActivity.this.getApplication()).selectedIds.size(); i++) {
			if (((GlobalClass) MainActivity.this.getApplication()).selectedIds.get(i) > ((GlobalClass) MainActivity.this
					.getApplication()).playIndex) {
				((GlobalClass) MainActivity.this.getApplication()).playIndex = ((GlobalClass) MainActivity.this
						.getApplication()).selectedIds.get(i);
				break;
			}
		}
	}

	/**
	 * Only sets the banner's visibility and its listener; the first request is sent when onResume
	 * calls startAds.
	 */
	private void initAds() {

		adView = (AdView) findViewById(R.id.adView);
		adImageView = (ImageView) findViewById(R.id.adimg);
		boolean isOnline = isNetworkAvailable();
		if (isOnline) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		setAdListeners();

	}

	// Creating the dialog box for closing the activity
	private void showExitDialog() {
		// Confirms before leaving. "Yes" stops call monitoring, stops playback if it is running
		// and finishes; "No" just closes the dialog.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.app_logo)
				.setTitle("Closing Activity")
				.setMessage("Are you sure you want to close this activity?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (telephonyManager != null) {
							telephonyManager
									.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
						}
						// The pair isPlaying true and currentPosition 1 is the holder's "playing"
						// state.
						if (MediaPlayerHolder.isPlaying && MediaPlayerHolder.currentPosition == 1) {
							stopPlayback();
						}
						isExiting = true;
						finish();
					}

				}).setNegativeButton("No", null).show();
	}

	boolean isExiting = false;

	/*
	 * Check for the availability of a network connection
	 * 
	 * */
	private boolean isNetworkAvailable() {
		// Counts as online only when an active network exists and reports itself both connected
		// and available; with no active network, getActiveNetworkInfo returns null and this is
		// false.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected()
				&& activeNetworkInfo.isAvailable();

	}

	/**
	 * Online, a banner request is sent and the ad listener takes over. Offline, adReloader is
	 * reposted after adLongDelay, repeating until a network is found or pauseAds removes it.
	 */
	private final void loadAd() {
		boolean isConnected = isNetworkAvailable();

		if (isConnected) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		} else {
			adRetryDelay = adLongDelay;
			adHandler.removeCallbacks(adReloader);
			adHandler.postDelayed(adReloader, adRetryDelay);
		}
	}

	/**
	 * The banner is shown when an ad loads and hidden when loading fails; the other callbacks only
	 * log.
	 */
	private void setAdListeners() {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("Ads", "onAdLoaded");
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("Ads", "onAdFailedToLoad: " + getAdErrorMessage(errorCode));
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
				Log.d("Ads", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				Log.d("Ads", "onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("Ads", "onAdLeftApplication");
			}
		});
	}

	
	/*Returns the index from title passed as argument*/
	public int indexOfTitle(String title) {
		// Scans the first 67 titles and returns 0 when none match, so an unknown title maps to the
		// first track; the array must hold at least 67 entries.
		String[] titles = getResources().getStringArray(R.array.song_titles);
		for (int i = 0; i < 67; i++) {
			if (title.equals(titles[i])) {
				return i;
			}

		}
		return 0;

	}

	/*Prepares the database */
	public void prepareDatabase() {
		// Opens the database, copies it when needed and closes it, swallowing any error so startup
		// continues. It runs in onCreate before startDownloadServiceIfNeeded, which queries the
		// same database.
		PlaylistDatabase myDatabase = new PlaylistDatabase(this);
		try {
			myDatabase.open();
			myDatabase.copyDatabaseIfNeeded();
			myDatabase.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Without write permission, this requests it and returns; onRequestPermissionsResult resumes
	 * with the saved track. With permission, playOrDownload runs at once and its result goes into
	 * the isPlayerReady field.
	 */
	public void playWithPermission(boolean isPlayerReady, String currentSongName,
			String currentArtistName, int position) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(MainActivity.this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE

			}, writeStorageRequestCode);

		} else {
			this.isPlayerReady = playOrDownload(isPlayerReady, currentSongName, currentArtistName,
					position);
		}

	}

	/**
	 * Compares preferenceName with the titles of the first 67 items and returns 0 when none match.
	 */
	public int indexOfAudioName(String preferenceName) {
		for (int i = 0; i < 67; i++) {
			if (((GlobalClass) MainActivity.this.getApplication()).items.get(i).getTitle()
					.equals(preferenceName)) {
				return i;
			}

		}
		return 0;
	}


	/*Starts the download service if downloads are pending and it is not running yet*/
	public void startDownloadServiceIfNeeded() {
		// Restores the song names, then starts DownloadService only when the database lists at
		// least one download and the service is not already running. The cursor and database are
		// closed in both cases.
		DownloadUtils.restoreSongNames(this);

		PlaylistDatabase playlistDatabase = new PlaylistDatabase(this);
		playlistDatabase.open();

		Cursor listCursor = playlistDatabase.getAllDownloads();

		if (listCursor.moveToFirst()) {
			if (!((GlobalClass) getApplication()).isDownloadServiceRunning()) {
				startService(new Intent(this, DownloadService.class));
			}
		}

		listCursor.close();
		playlistDatabase.close();

	}
	
	/*Requesting User for permission or creating necessary folders*/

	public void checkStoragePermission() {
		// Without read permission, this requests it and the folder is created in
		// onRequestPermissionsResult after a grant; with permission, the folder is created now.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(MainActivity.this, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE

			}, readStorageRequestCode);

		} else {
			createMusicFolder();
		}

	}

	/**
	 * Long toast centered on screen, used for the download results and the download dialog result.
	 */
	public void showToast(String msg) {
		Toast t = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * With a playlist selected, items, songTitles and audioFileNames are rebuilt from the
	 * playlist's titles, each mapped to its audio name through indexOfTitle. Without one, the
	 * bundled entries are appended to items. In both cases the download flags are refreshed
	 * afterwards.
	 */
	public void loadSongList() {
		if (((GlobalClass) MainActivity.this.getApplication()).isPlaylistSelected) {
			List<String> names = PlaylistSpecificActivity.playlistSongs;
			String[] fileNames = getResources().getStringArray(R.array.song_audio_names);
			((GlobalClass) MainActivity.this.getApplication()).playlist = new ArrayList<NaatItem>();
			for (int i = 0; i < names.size(); i++) {
				int position = indexOfTitle(names.get(i));
				String trackName = fileNames[position];
				NaatItem item = new NaatItem(names.get(i), trackName);
				((GlobalClass) MainActivity.this.getApplication()).playlist.add(item);

			}
			((GlobalClass) MainActivity.this.getApplication()).items = new ArrayList<NaatItem>();
			((GlobalClass) context.getApplicationContext()).items
					.addAll(((GlobalClass) (MainActivity.this).getApplication()).playlist);

			songTitles = new String[((GlobalClass) MainActivity.this.getApplication()).playlist
					.size()];
			audioFileNames = new String[((GlobalClass) MainActivity.this.getApplication()).playlist
					.size()];
			// Here totalSongs is the playlist size, whereas the playlist paths elsewhere set it to
			// size - 1.
			AppConstants.totalSongs = ((GlobalClass) MainActivity.this.getApplication()).playlist.size();
			for (int i = 0; i < ((GlobalClass) MainActivity.this.getApplication()).playlist.size(); i++) {
				songTitles[i] = ((GlobalClass) MainActivity.this.getApplication()).playlist.get(i)
						.getTitle();
				audioFileNames[i] = ((GlobalClass) MainActivity.this.getApplication()).playlist
						.get(i).getAudioName();
			}

		} else {
			for (int i = 0; i < audioFileNames.length; i++) {
				((GlobalClass) context.getApplicationContext()).items.add(new NaatItem(songTitles[i],
						audioFileNames[i]));
			}
		}
		refreshDownloadStatus();

	}

	/**
	 * Update timer on seekbar
	 * */
	public void scheduleProgressUpdate() {
		// Removing first keeps a single updater chain running, however often playback is resumed;
		// the first update comes 100 ms later.
		progressHandler.removeCallbacks(progressUpdater);
		progressHandler.postDelayed(progressUpdater, 100);
	}

	/**
	 * 
	 * Checks if service is running
	 * */

	public boolean isNotificationServiceRunning() {
		// Scans all running services for the notification service's class name; the completion
		// listener and onPause use it to decide whether to notify the service.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (NotificationService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets visibility from the current network state, resumes the banner and runs adReloader at
	 * once; removing it first avoids queuing a second reload loop.
	 */
	public void startAds() {
		Log.i("Ads", "Starts");
		boolean isConnected = isNetworkAvailable();
		if (isConnected) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		adView.resume();
		adHandler.removeCallbacks(adReloader);
		adHandler.postDelayed(adReloader, 0);

	}

	/**
	 * Cancels any pending reload before pausing, so no request is sent while the screen is in the
	 * background.
	 */
	public void pauseAds() {
		Log.e("Ads", "Ends");
		adHandler.removeCallbacks(adReloader);
		adView.pause();

	}

	/**
	 * After this, adView is null; it is called only from onDestroy.
	 */
	public void destroyAds() {
		Log.e("Ads", "Destroy");
		adView.destroy();
		adView = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				showToast("Already Downloaded");
			} else if (requestCode == 2) {
				try{
					stopPlayback();
				}catch(Exception ex){}
				startPlayback();

			}

		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly; the confirmation dialog decides.
		showExitDialog();
	}

	public void onClickAdImage(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The request for shared ads is made before anything else.
		loadSharedAds();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			k.a(getApplicationContext());

		}
		boolean isEXIT = getIntent().getBooleanExtra("EXIT", false);

		if (isEXIT) {
			// finish only schedules the close, so the rest of onCreate still runs; onResume is
			// skipped, which is why onDestroy guards the unregister.
			finish();
		}
		context = this;
		currentActivity = this;
		// Both arrays must be loaded before loadSongList, which builds items from them.
		audioFileNames = getResources().getStringArray(R.array.song_audio_names);
		songTitles = getResources().getStringArray(R.array.song_titles);
		AnalyticsTracker.getInstance(this).sendScreen("Index Screen");

		initAds();
		coverImageView = (ImageView) findViewById(R.id.Cover_imageView);

		preferences = getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
		checkStoragePermission();

		songTitleView = (TextView) findViewById(R.id.txtSongTitle);
		headerView = (TextView) findViewById(R.id.Main_Header_textView);

		playButton = (ImageButton) findViewById(R.id.btnPlay);
		previousButton = (ImageButton) findViewById(R.id.btnPrevious);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
		shuffleButton = (ImageButton) findViewById(R.id.btnShuffle);

		indexView = (TextView) findViewById(R.id.txt_index_numbers);
		currentDurationView = (TextView) findViewById(R.id.songCurrentDurationLabel);
		totalDurationView = (TextView) findViewById(R.id.songTotalDurationLabel);

		seekBar = (SeekBar) findViewById(R.id.seekBarSongs);
		seekBar.setOnSeekBarChangeListener(this);

		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fontFileName);
		songTitleView.setTypeface(typeFace);

		timeFormatter = new TimeFormatter();
		// playModeStore must exist before updateControlIcons reads the modes from it.
		playModeStore = new SettingsPrefs(context);

		updateControlIcons();
		// Order matters: items and the download flags first, then the database copy, then the
		// download service check that reads the database.
		loadSongList();
		prepareDatabase();
		startDownloadServiceIfNeeded();

		// Setup Left Sliding Menu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.5f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// The menu text views can only be found after setMenu attaches the menu layout to this
		// activity.
		slidingMenu.setMenu(R.layout.slide_menu);

		menuHeaderView = (TextView) findViewById(R.id.SlideMenu_Header_textView);
		tracksMenuView = (TextView) findViewById(R.id.Tracks_menu_textView);
		playlistMenuView = (TextView) findViewById(R.id.playlist_menu_textView);
		aboutMenuView = (TextView) findViewById(R.id.About_menu_textView);
		shareMenuView = (TextView) findViewById(R.id.Share_menu_textView);
		playlistsMenuView = (TextView) findViewById(R.id.Playlists_menu_textView);

		indexView.setTypeface(typeFace);
		headerView.setTypeface(typeFace);

		menuHeaderView.setTypeface(typeFace);
		tracksMenuView.setTypeface(typeFace);
		shareMenuView.setTypeface(typeFace);
		playlistsMenuView.setTypeface(typeFace);
		playlistMenuView.setTypeface(typeFace);
		aboutMenuView.setTypeface(typeFace);

		int position = 0;
		boolean isPlayList = false;
		SharedPreferences.Editor editor;
		// When "isplaylist" is true, the position extra also becomes the starting playlistIndex;
		// otherwise playlistIndex stays 0 while the position still picks the title shown.
		isPlayList = preferences.getBoolean("isplaylist", false);
		// Any exception here, such as a non-numeric position, is swallowed, leaving the state as
		// far as it was set.
		try {
			Intent intent = getIntent();
			positionExtra = intent.getStringExtra("position");
			playlistPositions = intent.getIntegerArrayListExtra("position_arr");
			playlistIndex = 0;
			// Opened without a position, the screen resets the stored flag and shows the current
			// catalog track.
			if (positionExtra == null) {
				editor = preferences.edit();
				editor.putBoolean("isplaylist", false);
				editor.commit();
				indexView.setText((((GlobalClass) MainActivity.this.getApplication()).playIndex + 1)
						+ "" + "/" + songTitles.length);
				songTitleView.setText(((GlobalClass) MainActivity.this.getApplication()).items
						.get(((GlobalClass) MainActivity.this.getApplication()).playIndex).getTitle());
				isPlaylistMode = false;
			} else {
				if (isPlayList) {
					playlistIndex = Integer.valueOf(positionExtra);
				}
				isPlaylistMode = true;
				// totalSongs becomes the last valid playlist index, which the next, previous and
				// completion paths compare against.
				AppConstants.totalSongs = playlistPositions.size() - 1;
				indexView.setText((playlistIndex + 1) + "" + "/" + playlistPositions.size());
				position = Integer.valueOf(positionExtra);

				songTitleView.setText(((GlobalClass) MainActivity.this.getApplication()).items
						.get(playlistPositions.get(position)).getTitle());

				// Called directly to start the chosen playlist track at once, through the same
				// path the track list result uses.
				onActivityResult(2, RESULT_OK, null);
			}

		} catch (Exception e) {

		}

		// Listens for call state changes
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// The listener stays registered until onDestroy or the exit dialog passes LISTEN_NONE.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// Built once; onPause adds the current title and audio name before starting the service
		// and onResume stops it with the same intent.
		notificationIntent = new Intent(context, NotificationService.class);
		notificationIntent.putExtra(NotificationService.startPlayExtra, true);
		// The counter is set again after the try block, so it is correct even when that block
		// stopped early.
		if ((playlistPositions != null && playlistPositions.size() < 1) || !isPlaylistMode) {
			indexView.setText((((GlobalClass) MainActivity.this.getApplication()).playIndex + 1)
					+ "" + "/" + songTitles.length);
			songTitleView.setText(((GlobalClass) MainActivity.this.getApplication()).items
					.get(((GlobalClass) MainActivity.this.getApplication()).playIndex).getTitle());
		} else if (playlistPositions != null && playlistPositions.size() > 0) {

			AppConstants.totalSongs = playlistPositions.size() - 1;
			indexView.setText((playlistIndex + 1) + "" + "/" + playlistPositions.size());
		}
		if (preferences.getBoolean("isplay_media", false)) {

		}
		if (!isPlaylistMode) {
			// Before anything plays, normal mode shows a fixed total of "5:25" and playlist mode
			// shows "0:00".
			totalDurationView.setText("5:25");
			currentDurationView.setText("0:00");
		} else {
			totalDurationView.setText("0:00");
			currentDurationView.setText("0:00");
		}

	}

	@Override
	protected void onDestroy() {
		// Banner, call listener, UI and player are all reset here. The explicit UI resets run even
		// when there is no player, since stopPlayback does nothing in that case.
		super.onDestroy();

		destroyAds();
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		MediaPlayerHolder.currentPosition = 0;
		seekBar.setProgress(0);
		progressHandler.removeCallbacks(progressUpdater);
		playButton.setImageResource(R.drawable.btn_play_hover_file);
		totalDurationView.setText("0:00");
		currentDurationView.setText("0:00");

		stopPlayback();
		// The receiver is registered in onResume, which never runs when onCreate finished the
		// screen at once.
		try {
			unregisterReceiver(downloadReceiver);
		} catch (IllegalArgumentException e) {

		}

	}

	/**
	 * AdManager's ads are shown and the banner paused, and the modes are saved so
	 * updateControlIcons restores them on return.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AdManager.getInstance(this).showAds();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			com.a.a.a_2.b(this);

		}
		pauseAds();

		playModeStore.setRepeat(repeatMode);
		playModeStore.setShuffle(shuffleMode);

		// Only the track list screen sets isOpeningList, so opening the playlists or about screen
		// still moves playing audio to the notification service.
		if (!isOpeningList) {
			// hand playback over to the notification service
			if (MediaPlayerHolder.player != null && MediaPlayerHolder.player.isPlaying()
					&& shouldAutoPlay) {
				notificationIntent
						.putExtra(
								"sName",
								((GlobalClass) MainActivity.this.getApplication()).items
										.get(((GlobalClass) MainActivity.this.getApplication()).playIndex)
										.getTitle());
				notificationIntent
						.putExtra(
								"sArtist",
								((GlobalClass) MainActivity.this.getApplication()).items
										.get(((GlobalClass) MainActivity.this.getApplication()).playIndex)
										.getAudioName());
				startService(notificationIntent);

			}

		}

	}

	/**
	 * Left empty because the seek is applied once, when the touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A read grant creates the music folder. A write grant resumes loading the track saved by
		// playTrack, at the current playIndex. Any denial shows a toast.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == readStorageRequestCode) {
			// Check if the only required permission has been granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				createMusicFolder();
			} else {
				Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == writeStorageRequestCode) {
			// Check if the only required permission has been granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isPlayerReady = playOrDownload(isPlayerReady, currentSongName, currentArtistName,
						((GlobalClass) MainActivity.this.getApplication()).playIndex);
			} else {
				Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// AdManager's ads are destroyed when the screen returns, and the banner loop restarts
		// through startAds.
		AdManager.getInstance(this).destroyAds();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			com.a.a.a_2.a(this);

		}

		startAds();
		// Clearing the flag re-enables next and previous after the download dialog closes.
		isDownloadPending = false;
		IntentFilter filter = new IntentFilter("complete_broadcast");
		// Registered on every resume; onDestroy unregisters it.
		registerReceiver(downloadReceiver, filter);

		isOpeningList = false;
		updateControlIcons();

		// When audio kept playing under the notification service, the service is stopped and the
		// seek bar, title, counter and play button are brought back in line with playIndex.
		if (MediaPlayerHolder.player != null) {
			if (MediaPlayerHolder.player.isPlaying() && shouldAutoPlay) {

				stopService(notificationIntent);
				wasServiceRunning = true;
				scheduleProgressUpdate();
				songTitleView.setText(((GlobalClass) MainActivity.this.getApplication()).items.get(
						((GlobalClass) MainActivity.this.getApplication()).playIndex).getTitle());
				if ((playlistPositions != null && playlistPositions.size() < 1) || !isPlaylistMode) {
					indexView
							.setText((((GlobalClass) MainActivity.this.getApplication()).playIndex + 1)
									+ "" + "/" + songTitles.length);
				} else if (playlistPositions != null && playlistPositions.size() > 0) {
					AppConstants.totalSongs = playlistPositions.size() - 1;
					indexView.setText((playlistIndex + 1) + "" + "/" + playlistPositions.size());
				}
				if (MediaPlayerHolder.isPlaying && MediaPlayerHolder.currentPosition == 1) {
					playButton.setImageResource(R.drawable.btn_pause_hover_file);
				}
			}
		} else {
			wasServiceRunning = false;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The seek bar progress is converted to a millisecond position with calcSeekPosition against
	 * the track's duration, then applied to the player.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (MediaPlayerHolder.player != null) {
			int totalDuration = MediaPlayerHolder.player.getDuration();
			int progressCompleted = timeFormatter.calcSeekPosition(seekBar.getProgress(), totalDuration);
			MediaPlayerHolder.player.seekTo(progressCompleted);

		}

	}

	// Handles the player and menu views by their numeric tag
	public void onClick(View mainLayoutView) {

		// Every view wired to this handler needs a numeric tag: 1 play/pause, 2 next, 3 previous,
		// 6 repeat, 7 shuffle, 8 track list, 9 store search, 10 share, 11 menu toggle, 13
		// playlists, 14 about.
		int currentId = Integer.parseInt(mainLayoutView.getTag().toString());

		switch (currentId) {
			case 1:
				// Three states: stopped (0, false) builds and starts a new player, playing (1,
				// true) pauses and keeps the position, and paused (1, false) resumes from that
				// position.
				if (MediaPlayerHolder.currentPosition == 0 && !MediaPlayerHolder.isPlaying) {

					startPlayback();

				} else if (MediaPlayerHolder.currentPosition == 1 && MediaPlayerHolder.isPlaying) {

					if (MediaPlayerHolder.player != null) {
						MediaPlayerHolder.player.pause();
						progressHandler.removeCallbacks(progressUpdater);
						playButton.setImageResource(R.drawable.btn_play_hover_file);
						MediaPlayerHolder.isPlaying = false;
					}

				} else if (MediaPlayerHolder.currentPosition == 1) {

					if (MediaPlayerHolder.player != null) {
						MediaPlayerHolder.player.start();
						playButton.setImageResource(R.drawable.btn_pause_hover_file);
						scheduleProgressUpdate();
						MediaPlayerHolder.isPlaying = true;
					}
				}
				break;

			case 2:

				// In playlist mode, playIndex is first set to playlistIndex so it can be compared
				// with totalSongs, which holds the last playlist index; startPlayback then maps
				// playlistIndex back to an items index.
				if (!isDownloadPending) {

					if (isPlaylistMode) {
						((GlobalClass) MainActivity.this.getApplication()).playIndex = playlistIndex;
					}
					if (((GlobalClass) MainActivity.this.getApplication()).playIndex < AppConstants.totalSongs) {
						if (MediaPlayerHolder.player != null) {
							// While playing, the step is followed by startPlayback, which starts
							// the new track; when stopped, playTrack only loads it and the play
							// button starts it.
							if (MediaPlayerHolder.player.isPlaying()) {
								stopPlayback();
								if (shuffleMode == 1) {
									pickRandomTrack();

								} else {
									((GlobalClass) MainActivity.this.getApplication()).playIndex++;
									if (isPlaylistMode) {
										playlistIndex++;
									}
								}
								startPlayback();

							} else {
								stopPlayback();
								if (shuffleMode == 1) {
									pickRandomTrack();
									playTrack(((GlobalClass) MainActivity.this.getApplication()).playIndex);

								} else {
									if (isPlaylistMode) {
										playlistIndex++;
									}
									playTrack(++((GlobalClass) MainActivity.this.getApplication()).playIndex);
								}
							}
						}

					} else if (((GlobalClass) MainActivity.this.getApplication()).playIndex == AppConstants.totalSongs) {
						if (MediaPlayerHolder.player != null) {
							if (MediaPlayerHolder.player.isPlaying()) {
								stopPlayback();
								((GlobalClass) MainActivity.this.getApplication()).playIndex = 0;
								if (isPlaylistMode) {
									playlistIndex = 0;
								}
								startPlayback();
							} else {
								stopPlayback();
								((GlobalClass) MainActivity.this.getApplication()).playIndex = 0;
								if (isPlaylistMode) {
									playlistIndex = 0;
								}
								playTrack(((GlobalClass) MainActivity.this.getApplication()).playIndex);

							}

						}

					}

				}

				break;

			case 3:

				if (!isDownloadPending) {
					if (isPlaylistMode) {
						((GlobalClass) MainActivity.this.getApplication()).playIndex = playlistIndex;
					}
					// Mirrors the next button: step back by one or pick a random track, and from
					// index 0 wrap to totalSongs.
					if (((GlobalClass) MainActivity.this.getApplication()).playIndex != 0) {

						if (MediaPlayerHolder.player != null) {
							if (MediaPlayerHolder.player.isPlaying()) {
								stopPlayback();
								if (shuffleMode == 1) {
									pickRandomTrack();

								} else {
									((GlobalClass) MainActivity.this.getApplication()).playIndex--;
									if (isPlaylistMode) {
										playlistIndex--;
									}
								}
								startPlayback();

							} else {
								stopPlayback();
								if (shuffleMode == 1) {
									pickRandomTrack();
									playTrack(((GlobalClass) MainActivity.this.getApplication()).playIndex);

								} else {
									if (isPlaylistMode) {
										playlistIndex--;
									}
									playTrack(--((GlobalClass) MainActivity.this.getApplication()).playIndex);
								}
							}
						}

					} else if (((GlobalClass) MainActivity.this.getApplication()).playIndex == 0) {
						if (MediaPlayerHolder.player != null) {
							if (MediaPlayerHolder.player.isPlaying()) {
								if (isPlaylistMode) {
									playlistIndex = AppConstants.totalSongs;
								}
								((GlobalClass) MainActivity.this.getApplication()).playIndex = AppConstants.totalSongs;
								stopPlayback();
								if (shuffleMode == 1) {
									pickRandomTrack();

								} else {
									if (isPlaylistMode) {
									}
								}

								startPlayback();

							} else {
								if (isPlaylistMode) {
									playlistIndex = AppConstants.totalSongs;
								}
								((GlobalClass) MainActivity.this.getApplication()).playIndex = AppConstants.totalSongs;
								stopPlayback();
								playTrack(((GlobalClass) MainActivity.this.getApplication()).playIndex);

							}

						}

					}

				}
				break;

			case 6:
				// Repeat cycles 0, 1, 2 and back to 0, and turning repeat on turns shuffle off.
				// The completion listener checks shuffle only while repeat is 0.
				if (repeatMode == 0) {
					if (shuffleMode == 1) {
						shuffleMode = 0;
						shuffleButton.setImageResource(R.drawable.btn_shuffle);
					}

					repeatMode = 1;
					repeatButton.setImageResource(R.drawable.btn_repeat_1_focused);

				} else if (repeatMode == 1) {

					if (shuffleMode == 1) {
						shuffleMode = 0;
						shuffleButton.setImageResource(R.drawable.btn_shuffle);
					}
					repeatMode = 2;
					repeatButton.setImageResource(R.drawable.btn_repeat_focused);

				} else if (repeatMode == 2) {
					repeatMode = 0;
					repeatButton.setImageResource(R.drawable.btn_repeat);

				}
				break;
			case 7:
				// Turning shuffle on clears any repeat mode, and turning it off clears repeat as
				// well.
				if (shuffleMode == 1) {
					shuffleMode = 0;
					shuffleButton.setImageResource(R.drawable.btn_shuffle);
					if (repeatMode == 1 || repeatMode == 2) {
						repeatMode = 0;
						repeatButton.setImageResource(R.drawable.btn_repeat);
					}
				} else {
					if (repeatMode == 1 || repeatMode == 2) {
						repeatMode = 0;
						repeatButton.setImageResource(R.drawable.btn_repeat);
					}
					shuffleMode = 1;
					shuffleButton.setImageResource(R.drawable.btn_shuffle_focused);
				}
				break;

			case 8:
				// isOpeningList keeps onPause from starting the notification service. Request code
				// 2 makes onActivityResult restart playback for the track chosen on the list.
				isOpeningList = true;
				refreshDownloadStatus();
				Intent listIntent = new Intent(context, NaatsListActivity.class);
				startActivityForResult(listIntent, 2);

				loadSharedAds();
				slidingMenu.showContent();

				break;

			case 9:
				// Opens a store search through a market URI and closes the menu.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:SamplePublisher"));
				startActivity(intent);
				slidingMenu.showContent();

				break;
			case 10:
				slidingMenu.showContent();
				try {

					// The share text is built from shareUrl; a failure to show the chooser is
					// reported as a missing application.
					shareUrl = "https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER";

					Intent share = new Intent(Intent.ACTION_SEND);

					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
					share.putExtra(Intent.EXTRA_TEXT,
							"I just found this amazing App \"Milli Naghmay \" - Download here: " + shareUrl);
					startActivity(Intent.createChooser(share, "Share via"));
				} catch (Exception e) {
					Toast.makeText(context, "Application not found", Toast.LENGTH_SHORT).show();
				}
				break;

			case 11:
				slidingMenu.toggle();
				break;

			case 13:

				Intent playlistsIntent = new Intent(context, PlaylistActivity.class);
				// Request code 3 is ignored by onActivityResult, so returning from the playlists
				// screen does not change playback.
				startActivityForResult(playlistsIntent, 3);
				loadSharedAds();
				slidingMenu.showContent();

				break;
			case 14:
				Intent aboutIntent = new Intent(context, AboutActivity.class);
				startActivityForResult(aboutIntent, 3);
				loadSharedAds();
				slidingMenu.showContent();

				break;
		}

	}

	/**
	 * Set in the share case just before building the share text.
	 */
	String shareUrl;

	/**
	 * Built in onCreate; started from onPause and stopped from onResume.
	 */
	Intent notificationIntent;

}
