/*
 * Handles two kinds of start. A start carrying an audio name enqueues a new download. A bare
 * start, such as a sticky restart with a null intent or a start from the alarm receiver, reloads
 * tracked downloads from the database and settles any that already ended. The static
 * activeDownloads map holds what is being tracked. The service stops itself when the map is empty
 * after a start and after each completion. Completion arrives through the DOWNLOAD_COMPLETE
 * broadcast or through reloading. onDownloadComplete then finds the row, has DownloadUtils check
 * the status and rename the file, unzips the full collection, drops the id and broadcasts the
 * outcome.
 */
package alrovik.naatcollection.services;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.patrioticsongs.alrovik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.recievers.ServiceAlarmReceiver;
import alrovik.naatcollection.utils.DownloadUtils;
import alrovik.naatcollection.utils.TimeFormatter;

/**
 * Has the system's DownloadManager fetch naats into the save folder under a temporary name, keeps
 * a row in tbl_downloads for each, and on completion settles file and row, unpacks the full
 * collection and sends "complete_broadcast". A repeating alarm to ServiceAlarmReceiver runs while
 * it does, and it stops itself once nothing is left to track.
 */
public class DownloadService extends Service {

	/**
	 * Set in each onCreate; static so code outside the service can query the same manager.
	 */
	public static DownloadManager downloadManager;
	/** Naat names of the downloads being tracked, keyed by download id. */
	public static HashMap<Integer, String> activeDownloads = new HashMap<>();

	/** Five characters, which DownloadUtils drops to reach the final name. */
	static final String tempPrefix = "temp_";
	/**
	 * 60 000 ms, one minute, used both as the first delay and as the repeat period.
	 */
	static final long alarmInterval = 60 * 1000;

	/**
	 * Kept so onDestroy cancels the same alarm that onCreate set.
	 */
	private PendingIntent alarmIntent;

	private BroadcastReceiver downloadingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A download request sent as a broadcast while the service runs is enqueued the same
			// way as one sent with a start.
			enqueue(intent);
		}
	};

	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is a long and is cast to int to match the map keys. A missing extra gives
			// -1, which is never tracked and is ignored.
			onDownloadComplete((int) intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		registerReceiver(downloadingReceiver, new IntentFilter("downloading_broadcast"));
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ServiceAlarmReceiver.class),
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device. The first alarm fires one interval after
		// creation, then once a minute.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmInterval,
				alarmInterval, alarmIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An audio-name extra marks a new request; anything else, including a null intent, means
		// reload what is stored.
		if (intent != null && intent.hasExtra(TimeFormatter.audioNameKey)) {
			enqueue(intent);
		} else {
			trackStoredDownloads();
		}
		// After an enqueue the map holds the new id, so the service only stops here when a reload
		// found nothing still running.
		if (activeDownloads.isEmpty()) {
			stopSelf();
		}
		// START_STICKY has the system restart the service with a null intent, which takes the
		// reload branch.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadingReceiver);
		unregisterReceiver(completeReceiver);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
	}

	/**
	 * Asks the download manager for baseUrl + audio name, saved in the save folder under the
	 * temporary name, and records the download.
	 */
	private void enqueue(Intent intent) {
		String name = intent.getStringExtra("NAME");
		// A missing position defaults to -1, and that value is stored as the row's song number.
		int position = intent.getIntExtra("POSITION", -1);
		String audioName = intent.getStringExtra(TimeFormatter.audioNameKey);
		// For example, naat_3.mp3 downloads as temp_naat_3.mp3.
		String tempName = tempPrefix + audioName;

		// The folder is created first so the download manager has a destination directory.
		AppConstants.saveDir.mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppConstants.baseUrl + audioName));
		request.setTitle(name);
		request.setDestinationUri(Uri.fromFile(new File(AppConstants.saveDir, tempName)));
		// The long id from the manager is cast to int; the same value keys the map and the
		// database row.
		int downloadId = (int) downloadManager.enqueue(request);
		activeDownloads.put(downloadId, name);

		PlaylistDatabase database = new PlaylistDatabase(this);
		database.open();
		database.insertDownload(downloadId, position, audioName, tempName);
		database.close();
	}

	/** Tracks the downloads that tbl_downloads already holds, as after a restart by the alarm. */
	private void trackStoredDownloads() {
		String[] titles = getResources().getStringArray(R.array.song_titles);
		PlaylistDatabase database = new PlaylistDatabase(this);
		database.open();
		Cursor cursor = database.getAllDownloads();
		while (cursor.moveToNext()) {
			// A song number inside song_titles gives that title as the name. Any number at or past
			// its length is tracked as the full collection.
			int songNo = cursor.getInt(cursor.getColumnIndex(database.songNoColumn));
			activeDownloads.put(cursor.getInt(cursor.getColumnIndex(database.downloadIdColumn)),
					songNo < titles.length ? titles[songNo] : AppConstants.fullZipName);
		}
		cursor.close();
		database.close();
		// Those that finished while no service ran are settled now.
		for (int downloadId : new ArrayList<>(activeDownloads.keySet())) {
			onDownloadComplete(downloadId);
		}
	}

	private void onDownloadComplete(int downloadId) {
		// Ids that are not tracked, such as -1 or a repeated broadcast for an id already settled,
		// are ignored.
		if (!activeDownloads.containsKey(downloadId)) {
			return;
		}
		String name = activeDownloads.get(downloadId);
		String tempName = null, audioName = null;
		int songNo = -1;
		PlaylistDatabase database = new PlaylistDatabase(this);
		database.open();
		Cursor row = database.getAllDownloads();
		// Scans every row; if several share the id, the last one wins.
		while (row.moveToNext()) {
			if (row.getInt(row.getColumnIndex(database.downloadIdColumn)) == downloadId) {
				songNo = row.getInt(row.getColumnIndex(database.songNoColumn));
				audioName = row.getString(row.getColumnIndex(database.songNameColumn));
				tempName = row.getString(row.getColumnIndex(database.tempNameColumn));
			}
		}
		row.close();
		database.close();
		if (tempName == null) {
			// Its row was cleared while it ran (DownloadUtils.isFileComplete): settled from its name.
			String[] titles = getResources().getStringArray(R.array.song_titles);
			int index = Arrays.asList(titles).indexOf(name);
			// Example: the name "Naat 3" found at index 2 gives songNo 2 and that index's audio
			// name. A name not in song_titles gives songNo equal to titles.length and the full
			// collection's zip name.
			songNo = index < 0 ? titles.length : index;
			audioName = index < 0 ? AppConstants.fullZipName : getResources().getStringArray(R.array.song_audio_names)[index];
			tempName = tempPrefix + audioName;
		}

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = downloadManager.query(query);
		boolean success;
		if (cursor.moveToFirst()) {
			HashMap<String, Boolean> status = DownloadUtils.checkDownloadStatus(this, cursor, tempName, downloadId, songNo);
			cursor.close();
			// A running download stays tracked and is settled by a later broadcast or alarm.
			if (status.get("chk_running")) {
				return;
			}
			success = status.get("chk_successful");
		} else {
			cursor.close();
			// The manager no longer knows the id, so DownloadUtils decides the result from the
			// temporary file alone.
			success = DownloadUtils.finalizeDownload(this, tempName, songNo);
		}
		File file = new File(AppConstants.saveDir, audioName);
		// Success also requires the final, unprefixed file to exist in the save folder.
		success = success && file.exists();
		boolean zip = AppConstants.fullZipName.equals(audioName);
		if (success && zip) {
			// For the full collection, a failed unzip turns the result into a failure.
			success = unzip(file);
		}
		// The id is dropped on failure as well, so a failed download is not retried here.
		activeDownloads.remove(downloadId);

		Intent complete = new Intent("complete_broadcast");
		complete.putExtra("STATUS", success);
		// POSITION carries songNo: a title index, titles.length for the full collection, or -1 if
		// enqueued without a position.
		complete.putExtra("FROM", zip ? "zip" : "single");
		complete.putExtra("NAME", name);
		complete.putExtra("POSITION", songNo);
		sendBroadcast(complete);
		stopIfIdle();
	}

	/** Writes every naat in the full collection into the save folder. */
	private boolean unzip(File zipFile) {
		byte[] buffer = new byte[8192];
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				// Keeps only the last name component of each entry, so nested entries are written
				// flat into the save folder. Entries with the same file name overwrite each other.
				File out = new File(AppConstants.saveDir, new File(entry.getName()).getName());
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					int length;
					while ((length = in.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
				}
			}
			// True only when every entry was written. Any IOException returns false, and files
			// already written stay where they are.
			return true;
		} catch (IOException e) {
			Log.e("DownloadService", "unzip", e);
			return false;
		}
	}

	private void stopIfIdle() {
		if (activeDownloads.isEmpty()) {
			stopSelf();
		}
	}
}
