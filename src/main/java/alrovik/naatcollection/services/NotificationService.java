/*
 * Keeps a foreground notification showing the current song and pauses or resumes the shared
 * MediaPlayerHolder.player around phone calls. Song name and artist arrive either as extras on the
 * start intent or through the "play_song" broadcast, are stored in static fields, and are then
 * drawn by showPlayingNotification. onCreate must run first, because it registers the receiver,
 * fetches the NotificationManager and looks up the foreground methods used by the compat helpers.
 * onDestroy undoes these steps by unregistering the receiver, dropping the notification and
 * stopping the call listener.
 */
package alrovik.naatcollection.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.patrioticsongs.alrovik.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import alrovik.islamic.naats.MainActivity;
import alrovik.naatcollection.prefs.SettingsPrefs;
import alrovik.naatcollection.globaldata.GlobalClass;
import alrovik.naatcollection.globaldata.MediaPlayerHolder;

public class NotificationService extends Service {

	/**
	 * Set in onCreate and used by showPlayingNotification to build the layout and the intent, so
	 * the notification cannot be built before onCreate has run.
	 */
	static Context appContext;
	private static NotificationManager notificationManager;

	/**
	 * Shared by onStartCommand and playSongReceiver; whichever one runs last decides the text
	 * shown.
	 */
	static String songName;
	static String songArtist = "";


	PhoneStateListener phoneStateListener;
	TelephonyManager telephonyManager;

	// BIND NOT NEEDED
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// CREATE
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();

		songStore = new SettingsPrefs(getApplicationContext());

		IntentFilter filter = new IntentFilter("play_song");
		registerReceiver(playSongReceiver, filter);

		listenForCallState();

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Class.getMethod also finds public methods inherited from Service; if either lookup
			// fails, both methods are set to null so the compat helpers use their direct fallback.
			mStartForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			mStartForeground = mStopForeground = null;
		}
	}

	// DESTROY
	@Override
	public void onDestroy() {
		Log.e("onDestroy", "Enter");
		unregisterReceiver(playSongReceiver);

		stopForegroundCompat(notificationId);

		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}

	public void listenForCallState() {

		phoneStateListener = new PhoneStateListener() {
			// Set only when a ring or an answered call interrupts playback. For example, ringing
			// while playing pauses the player and sets the flag, off-hook then changes nothing,
			// and idle restarts the player and clears the flag.
			private boolean wasPlayingBeforeCall = false;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// If there is no player, call-state changes are ignored entirely, including the
				// super call.
				if (MediaPlayerHolder.player != null) {
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						if (MediaPlayerHolder.player.isPlaying()) {
							wasPlayingBeforeCall = true;
							MediaPlayerHolder.player.pause();
						}
					} else if (state == TelephonyManager.CALL_STATE_IDLE) {
						if (wasPlayingBeforeCall && MediaPlayerHolder.player != null) {
							wasPlayingBeforeCall = false;
							MediaPlayerHolder.player.start();
						}
					} else if (state == TelephonyManager.CALL_STATE_OFFHOOK && MediaPlayerHolder.player.isPlaying()) {
						wasPlayingBeforeCall = true;
						MediaPlayerHolder.player.pause();
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			}
		};

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private BroadcastReceiver playSongReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				songName = intent.getStringExtra("sName");
				songArtist = intent.getStringExtra("sArtist");

				showPlayingNotification();
			}

		}

	};
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GlobalClass globalClass = (GlobalClass) getApplicationContext();
		globalClass.paused = true;
		Log.e("onStartCommand", "Enter");
		if (intent != null) {
			Log.e("onStartCommand", "Find");
			intent.getBooleanExtra(startPlayExtra, false);
			songName = intent.getStringExtra("sName");
			songArtist = intent.getStringExtra("sArtist");
			// Both extras are required; if either is missing, the notification is removed and the
			// service stops.
			if (songName != null && songArtist != null) {
				Log.e("onStartCommand", songArtist);

				showPlayingNotification();
			} else {
				Log.d("onStartCommand", "stopSelf Names NUll");
				stopForegroundCompat(notificationId);
				stopSelf();
			}
		} else {
			Log.d("onStartCommand", "Destroy Intent Null");
			stopForegroundCompat(notificationId);
			stopSelf();
		}
		// After being killed, the service is not recreated without a new start command, so a stale
		// null intent is not expected; that case is still handled above by stopping.
		return Service.START_NOT_STICKY;
	}

	public static String startPlayExtra = "START_PLAY";
	static int notificationId = 1;

	/**
	 * These signatures match Service.startForeground(int, Notification) and
	 * Service.stopForeground(boolean).
	 */
	private static final Class[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * These argument arrays are reused and rewritten before every invoke.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	void stopForegroundCompat(int id) {
		if (mStopForeground != null) {
			// Passing true removes the notification with the foreground state; on this path id is
			// not used, since it matters only to the cancel fallback below.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("MyApp", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("MyApp", "Unable to invoke stopForeground", e);
			}
			return;
		}
		notificationManager.cancel(id);
		this.stopForeground(true);
	}

	SettingsPrefs songStore;

	void startForegroundCompat(int id, Notification notification) {
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			try {
				mStartForeground.invoke(this, mStartForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("MyApp", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("MyApp", "Unable to invoke startForeground", e);
			}
			return;
		}
		// The fallback drops foreground state while keeping any notification, then posts the new
		// one as an ordinary notification under the same id.
		this.stopForeground(false);
		notificationManager.notify(id, notification);
	}

	public void showPlayingNotification() {

		// Only show the notification while audio is playing
		if (MediaPlayerHolder.player != null && MediaPlayerHolder.player.isPlaying()) {

			// Add Notification
			int icon = R.drawable.ic_launcher;

			CharSequence tickerText = songName;
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			// layout to be shown by use of RemoteViews
			RemoteViews views = new RemoteViews(appContext.getPackageName(),
					R.layout.widget);

			views.setImageViewResource(R.id.notification_cover,
					R.drawable.ic_launcher);
			views.setTextViewText(R.id.notification_title, songName);
			views.setTextViewText(R.id.notification_text, "Naat Collection");

			notification.contentView = views;

			Intent intent = new Intent(appContext, MainActivity.class);

			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
					intent, 0);
			notification.contentIntent = pendingIntent;
			// FLAG_NO_CLEAR keeps the user's clear-all action from removing the notification while
			// the service is running.
			notification.flags |= Notification.FLAG_NO_CLEAR;

			startForegroundCompat(notificationId, notification);
		}

	}

}
