/*
 * Shows the fixed list of naat titles from resources, with a banner ad, and hands the chosen item
 * back to the caller or to a download screen. Titles and audio file names come from two parallel
 * resource arrays indexed by list position. A tap either starts DownloadDialogActivity, when the
 * item is past the first two and its downloaded flag in GlobalClass.checkedStates is false, or
 * stores the index in GlobalClass.playIndex and finishes with RESULT_OK. If the screen pauses
 * without a deliberate exit while the player is active, it starts the notification service and
 * closes itself. A download-complete broadcast rebuilds the downloaded flags from the files on
 * disk and redraws the list.
 */
package alrovik.islamic.naats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.patrioticsongs.alrovik.R;

import java.io.File;
import java.util.ArrayList;

import alrovik.naatcollection.adapters.SongListAdapter;
import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.globaldata.AnalyticsTracker;
import alrovik.naatcollection.globaldata.GlobalClass;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.MediaPlayerHolder;
import alrovik.naatcollection.prefs.SettingsPrefs;
import alrovik.naatcollection.services.NotificationService;
import alrovik.naatcollection.utils.TimeFormatter;

public class NaatsListActivity extends Activity {

	ListView listView;
	TextView headerText; // Header title
	ArrayList<String> titleList = new ArrayList<String>();

	/**
	 * Set to this screen in onCreate and held statically, so it can be reached from outside the
	 * instance.
	 */
	public static Activity instance;
	SongListAdapter adapter;
	/**
	 * Read from resources in onCreate and copied into titleList, which is the list the adapter
	 * displays.
	 */
	public String[] songTitles = new String[0];

	private String[] audioNames = {};

	AdView adView;
	ImageView adImage;
	/**
	 * True when the screen is being left on purpose, by back press or item tap, so that onPause
	 * skips starting the notification service; onResume resets it to false.
	 */
	boolean leavingActivity = false;
	Intent serviceIntent;
	RelativeLayout imgLayout;
	SettingsPrefs playbackHelper;
	String[] menuItems = {"", "Add to Playlist", "Set as Ringtone", "Share"};
	/**
	 * Name of the private SharedPreferences file in which a naat tap clears the "isplaylist" flag.
	 */
	String prefName = "mypref";
	Context context = this;

	/**
	 * Runs adRetryTask and is bound to the thread that creates the activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * Milliseconds. loadAd sets retryDelay to maxRetryDelay before each post, so offline retries
	 * come every 10000 ms.
	 */
	private int retryDelay = 3000, maxRetryDelay = 10000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.naat_list_layout);
		instance = NaatsListActivity.this;

		//******************************************
		// Songs names of the listview
		songTitles = getResources().getStringArray(R.array.song_titles);
		//******************************************

		audioNames = getResources().getStringArray(R.array.song_audio_names);

		playbackHelper = new SettingsPrefs(NaatsListActivity.this);
		serviceIntent = new Intent(getApplicationContext(), NotificationService.class);
		serviceIntent.putExtra(NotificationService.startPlayExtra, true);

		headerText = (TextView) findViewById(R.id.txtHeaderSongList);
		imgLayout = (RelativeLayout) findViewById(R.id.Img_layout);

		Typeface type = Typeface.createFromAsset(context.getAssets(), "helvetica.ttf");
		headerText.setTypeface(type);

		// converting string array to arraylist
		for (int i = 0; i < songTitles.length; i++) {
			titleList.add(songTitles[i]);
		}

		// Needs the content view already set, since it looks up adView and adimg in the layout.
		setupAds();


		// screen tracking
		AnalyticsTracker.getInstance(this).sendScreen("Naat List Screen");

		imgLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listViewSongs);
		adapter = new SongListAdapter(context, titleList, menuItems);
		listView.setAdapter(adapter);

		// Item Clicking in the cust listview containing naats name
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Marks a deliberate exit so that the onPause which follows does not start the
				// notification service and finish a second time.
				leavingActivity = true;
				// Back to the full list: the index of its last naat, whatever the length of
				// songTitles.
				AppConstants.totalSongs = 17;
				MainActivity.isPlaylistMode = false;
				AnalyticsTracker.getInstance(NaatsListActivity.this).sendEvent("Naat List", songTitles[position]);


				final SharedPreferences settings = getSharedPreferences(prefName, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isplaylist", false);
				// commit writes synchronously, so the flag is stored before this screen finishes.
				editor.commit();

				// Items after the first two must be downloaded first if not yet on disk
				if (!((GlobalClass) getApplication()).checkedStates.get(position) && position > 1) {
					Intent intent = new Intent(NaatsListActivity.this, DownloadDialogActivity.class);
					intent.putExtra(TimeFormatter.naghmaNameKey, songTitles[position]);
					// Title i pairs with audio name i, as in the player.
					intent.putExtra("POSITION", position);
					intent.putExtra(TimeFormatter.audioNameKey, audioNames[position]);
					startActivity(intent);

				} else {
					loadSharedAds();
					((GlobalClass) getApplication()).playIndex = position;

					Intent intent = new Intent();
					// The caller receives RESULT_OK with an empty intent; the chosen index travels
					// through GlobalClass.playIndex and not through extras.
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
	}

	/**
	 * Maps an AdRequest error code to a log label; any other code yields an empty string.
	 */
	private String getErrorMessage(int errorCode) {
		String errorMessage = "";
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorMessage = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorMessage = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorMessage = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorMessage = "No fill";
				break;
		}
		return errorMessage;
	}


	private boolean fileExists(String fileName) {
		return new File(fileName).exists();
	}

	private void loadSharedAds() {
		AdManager.getInstance(NaatsListActivity.this).loadAds();
	}

	//region Ads

	private void setupAds() {
		// The banner starts hidden and is shown only when a network is up, and the listener hides
		// it again after a failed load. No ad is requested here; the first load comes from
		// resumeAds.
		adView = (AdView) findViewById(R.id.adView);
		adImage = (ImageView) findViewById(R.id.adimg);
		adImage.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		}else{
			adView.setVisibility(View.GONE);
		}
		registerAdListener();
	}

	/**
	 * Rebuilds both global lists from scratch. checkedStates gets one flag per audio name, in
	 * order, and selectedIds gets the indices of files present under saveFolder. For example,
	 * three names with only the third file on disk give checkedStates [false, false, true] and
	 * selectedIds [2]. Clearing first keeps the lists from growing on each broadcast.
	 */
	private void refreshSongStatus() {
		((GlobalClass) context.getApplicationContext()).checkedStates.clear();
		((GlobalClass) context.getApplicationContext()).selectedIds.clear();
		for (int i = 0; i < audioNames.length; i++) {
			if (fileExists(((GlobalClass) context.getApplicationContext()).saveFolder + "/" + audioNames[i])) {
				((GlobalClass) context.getApplicationContext()).checkedStates.add(true);
				((GlobalClass) context.getApplicationContext()).selectedIds.add(i);
			} else {
				((GlobalClass) context.getApplicationContext()).checkedStates.add(false);
			}
		}
	}

	/**
	 * Returns false when there is no active network; otherwise it returns true only if that
	 * network reports both connected and available.
	 */
	private boolean isNetworkAvailable() {

		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && // connected to the internet
                activeNetwork.isConnected() && activeNetwork.isAvailable();
	}

	/**
	 * Requests a banner when online. When offline, it reschedules itself through adRetryTask after
	 * maxRetryDelay, replacing any pending retry so that only one is queued. The loop ends once a
	 * request is made or when pauseAds removes the task.
	 */
	private final void loadAd() {
		if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
		} else {
			retryDelay = maxRetryDelay;
			handler.removeCallbacks(adRetryTask);
			handler.postDelayed(adRetryTask, retryDelay);
		}
	}

	private Runnable adRetryTask = new Runnable() {

		@Override
		public void run() {
			Log.v("Ads", "Recall");
			loadAd();
		}
	};

	private void registerAdListener() {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("Ads", "onAdLoaded");
				// Shows the view again because setupAds or resumeAds may have hidden it while
				// offline, and a failed load also hides it.
				adView.setVisibility(View.VISIBLE);

			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("Ads", "onAdFailedToLoad: " + getErrorMessage(errorCode));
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

	/**
	 * Posting adRetryTask with zero delay makes the first load run on a later handler turn rather
	 * than inside onResume. Removing pending callbacks first keeps a single retry chain.
	 */
	public void resumeAds() {
		Log.i("Ads", "Starts");
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		adView.resume();

		handler.removeCallbacks(adRetryTask);
		handler.postDelayed(adRetryTask, 0);
	}

	public void pauseAds() {
		Log.e("Ads", "Ends");
		// Stops the offline retry loop while the screen is not in front.
		handler.removeCallbacks(adRetryTask);
		adView.pause();
	}

	public void destroyAds() {
		Log.e("Ads", "Destroy");
		adView.destroy();
		// The view is cleared after destroy, so no other ad method may run after onDestroy.
		adView = null;
	}

	public void onClickAdImage(View v) {
	}
	//endregion


	@Override
	public void onBackPressed() {
		// Makes the onPause caused by this exit skip the service hand-off.
		leavingActivity = true;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared AdManager ads are shown whenever this screen pauses and destroyed again in
		// onResume.
		AdManager.getInstance(NaatsListActivity.this).showAds();
		pauseAds();

		// Only a pause that is not a deliberate exit, with the player playing or with
		// MediaPlayerHolder.currentPosition equal to 1, hands playback details to
		// NotificationService and closes the screen.
		if (!leavingActivity) {
			if (MediaPlayerHolder.player != null) {
				if (MediaPlayerHolder.player.isPlaying() || MediaPlayerHolder.currentPosition == 1) {

					// Title and audio name come from GlobalClass.items at the position stored by
					// SettingsPrefs, not from this screen's arrays.
					serviceIntent.putExtra("sName", ((GlobalClass) getApplication()).items.get(playbackHelper.getPosition()).getTitle());// Naat name
					serviceIntent.putExtra("sArtist", ((GlobalClass) getApplication()).items.get(playbackHelper.getPosition()).getAudioName());// Naat audio name

					startService(serviceIntent);
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyAds();
		unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.getInstance(NaatsListActivity.this).destroyAds();
		leavingActivity = false;
		resumeAds();
		// Listens for the "complete_broadcast" action; a refresh happens only when its STATUS
		// extra is true.
		IntentFilter filter = new IntentFilter("complete_broadcast");
		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * After a successful download, rebuilds the downloaded flags and redraws the list. A null
	 * intent or a missing or false STATUS is ignored.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				boolean status = intent.getBooleanExtra("STATUS", false);
				if (status) {
					refreshSongStatus();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
