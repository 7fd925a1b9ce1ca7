/*
 * On each broadcast, reads the pending download rows from PlaylistDatabase and decides what the
 * DownloadService should do. With no rows the service is stopped. With rows but no running
 * service, the service is started. With the service running, each row's download_id is looked up
 * in the service's static DownloadManager. The row then goes to DownloadUtils, either to check a
 * status the manager still reports or to be finalized when the manager no longer lists it. The
 * database is opened and closed within this single call.
 */
package alrovik.naatcollection.recievers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.GlobalClass;
import alrovik.naatcollection.utils.DownloadUtils;
import alrovik.naatcollection.services.DownloadService;

public class ServiceAlarmReceiver extends BroadcastReceiver {

	private PlaylistDatabase database;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("onReceive","Enter");
		database = new PlaylistDatabase(context);
		database.open();


		Cursor myCursor = database.getAllDownloads();
		if (myCursor.moveToFirst()) {
			// Not Empty

			GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
			// The per-row status checks run only while the service is already running; otherwise
			// starting the service is the only action on this broadcast.
			if (globalClass.isDownloadServiceRunning()) {
				Log.d("onReceive","Service Running");
				do {
					int downloadId = myCursor.getInt(myCursor
							.getColumnIndex("download_id"));
					int songNo = myCursor.getInt(myCursor
							.getColumnIndex("song_no"));
					String tempName = myCursor.getString(myCursor
							.getColumnIndex("temp_name"));
					// Check Download Status from download manager
					try {
						DownloadManager.Query query = new DownloadManager.Query();

						query.setFilterById(downloadId);
						Cursor c = DownloadService.downloadManager.query(query);
						if (c.moveToFirst()) {
							// IN DOWNLOAD MANAGER

							DownloadUtils.checkDownloadStatus(context, c,
									tempName, downloadId, songNo);
						} else {
							DownloadUtils.finalizeDownload(context,
									tempName, songNo);
						}
						c.close();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} while (myCursor.moveToNext());

			} else {
				Intent serviceIntent = new Intent(context, DownloadService.class);
				context.startService(serviceIntent);
				Log.d("onReceive","Service Started");
			}
		} else {
			// STOP SERVICE
			Intent serviceIntent = new Intent(context, DownloadService.class);
			context.stopService(serviceIntent);
			abortBroadcast();
			Log.e("onReceive", "Service Stopped");
		}
		myCursor.close();
		database.close();
	}

}
