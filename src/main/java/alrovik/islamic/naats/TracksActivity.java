/*
 * Lists the songs the user has checked and lets them add one to a saved playlist. onCreate
 * rebuilds GlobalClass.names from the song_titles array and GlobalClass.checkedStates, and that
 * shared list backs the ListView. Tapping a song opens a single-choice dialog of playlist names
 * read from PlaylistDatabase. Choosing one looks up the playlist id, rejects the song if its name
 * is already stored there, and otherwise inserts it with a file name built from
 * AppConstants.baseUrl. The banner ad uses a Handler retry loop that starts in onResume and stops
 * in onPause.
 */
package alrovik.islamic.naats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.patrioticsongs.alrovik.R;

import java.util.ArrayList;
import java.util.List;

import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AppConstants;
import alrovik.naatcollection.globaldata.GlobalClass;

public class TracksActivity extends Activity {

	ListView trackList;
	PlaylistDatabase dbHelper;
	RelativeLayout backLayout;
	AdView adView;
	ImageView adImage;
	/**
	 * Refilled by getPlaylistNames on every tap; the dialog handler indexes it by the chosen row,
	 * so it has to match the adapter shown.
	 */
	List<String> playlistNames = new ArrayList<String>();

	private final Handler adHandler = new Handler();
	/**
	 * loadAd sets this to failRetryDelay before posting, so offline retries come every 10000 ms.
	 */
	private int currentRetryDelay = 3000;
	private int failRetryDelay = 10000;

	/**
	 * Log label for an AdMob error code; unlisted codes give an empty string.
	 */
	private String getErrorMessage(int error) {
		String errorString = "";
		switch (error) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorString = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorString = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorString = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorString = "No fill";
			break;
		}
		return errorString;
	}

	private void initAds() {
		adView = (AdView) findViewById(R.id.adView);
		adImage = (ImageView) findViewById(R.id.adimg);
		adImage.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		initAdListener();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
	}

	/**
	 * Loads a banner if online; otherwise it reschedules adRecallTask after failRetryDelay, so the
	 * loop polls until a network appears or pauseAds cancels it.
	 */
	private final void loadAd() {
		if (isNetworkAvailable()) {
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		} else {
			// offline: try again later
			currentRetryDelay = failRetryDelay;
			adHandler.removeCallbacks(adRecallTask);
			adHandler.postDelayed(adRecallTask, currentRetryDelay);
		}
	}

	private Runnable adRecallTask = new Runnable() {
		public void run() {
			Log.v("Ads", "Recall");
			loadAd();
		}
	};

	private void initAdListener() {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("Ads", "onAdLoaded");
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
			public void onAdLeftApplication() {
				Log.d("Ads", "onAdLeftApplication");
			}

			@Override
			public void onAdClosed() {
				Log.d("Ads", "onAdClosed");
			}
		});
	}

	/**
	 * Builds the stored file address from the title's position in the first 67 song_titles,
	 * numbered from 1. A title at index 4 gives baseUrl + "naat_5.mp3"; a title not found leaves
	 * pos at 0 and so gives naat_1.mp3.
	 */
	public String getTrackFileName(String trackname) {
		String[] trackSongs = getResources().getStringArray(R.array.song_titles);

		int pos = 0;
		for (int i = 0; i < 67; i++) {
			if (trackname.equals(trackSongs[i])) {
				pos = i;

				break;
			}
		}
		return AppConstants.baseUrl + "naat_" + (pos + 1) + ".mp3";
	}

	/**
	 * Returns column 1 of every playlist row, in cursor order, and opens and closes dbHelper
	 * itself.
	 */
	public List<String> getPlaylistNames() {
		List<String> names = new ArrayList<String>();
		dbHelper.open();
		Cursor cursor = dbHelper.getAllPlaylists();
		if (cursor.moveToFirst()) {
			do {
				names.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();

		return names;
	}

	// the search result is not used; the index is always "0"
	public String getTrackIndex(String trackname) {
		String[] trackSongs = getResources().getStringArray(R.array.song_titles);

		for (int i = 0; i < 67; i++) {

			if (trackname.equals(trackSongs[i])) {
				break;
			}
		}
		return "0";
	}

	/**
	 * Posting adRecallTask with delay 0 starts a load right away; removing callbacks first keeps a
	 * single retry chain.
	 */
	public void resumeAds() {
		Log.i("Ads", "Starts");
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		adView.resume();
		adHandler.removeCallbacks(adRecallTask);
		adHandler.postDelayed(adRecallTask, 0);
	}

	/**
	 * Stops pending retries before pausing the AdView.
	 */
	public void pauseAds() {
		Log.e("Ads", "Ends");
		adHandler.removeCallbacks(adRecallTask);
		adView.pause();
	}

	/**
	 * adView is null afterward, so any later ad call on this instance would throw.
	 */
	public void destroyAds() {
		Log.e("Ads", "Destroy");
		adView.destroy();
		adView = null;
	}

	public void onClickAdImage(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracks);

		backLayout = (RelativeLayout) findViewById(R.id.Img_layout1000);

		trackList = (ListView) findViewById(R.id.list1);

		((GlobalClass) getApplication()).names = new ArrayList<String>();

		dbHelper = new PlaylistDatabase(this);

		// initAds must follow setContentView because it looks up the ad views.
		initAds();

		String[] trackSongs = getResources().getStringArray(R.array.song_titles);

		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Only the first 18 titles are checked against checkedStates, and each true entry appends
		// its title to the names list emptied above. The list order therefore follows song_titles.
		for (int i = 0; i < 18; i++) {
			if (((GlobalClass) getApplication()).checkedStates.get(i)) {
				((GlobalClass) getApplication()).names.add(trackSongs[i]);
			}
		}

		// The adapter wraps the shared names list directly, so a position in the click handler
		// indexes the same list.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_playlist, ((GlobalClass) getApplication()).names);
		trackList.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		trackList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Playlist names are re-read on each tap, so the dialog reflects the database at
				// that moment.
				playlistNames = getPlaylistNames();
				TrackListAdapter adapter = new TrackListAdapter(TracksActivity.this, playlistNames);

				AlertDialog.Builder builder = new AlertDialog.Builder(TracksActivity.this);
				builder.setTitle("Add Playlists");
				// -1 means no row is preselected.
				builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String playlistname = playlistNames.get(which);
						String trackName = ((GlobalClass) getApplication()).names.get(position);

						String filename = getTrackFileName(((GlobalClass) getApplication()).names.get(position));

						String trackIndex = getTrackIndex(((GlobalClass) getApplication()).names.get(position));

						dbHelper.open();
						// Finds the id of the first playlist whose name in column 1 matches; with
						// no match it stays 0.
						int playlistId = 0;
						Cursor cursor = dbHelper.getAllPlaylists();
						if (cursor.moveToFirst()) {
							do {
								if (playlistname.equals(cursor.getString(1))) {
									playlistId = Integer.valueOf(cursor.getString(0));
									break;
								}
							} while (cursor.moveToNext());
						}

						Cursor songCursor = dbHelper.getPlaylistSongs(playlistId);
						// Song names sit in column 2; a name already in the playlist blocks the
						// insert and shows a toast instead.
						boolean canAdd = true;
						if (songCursor.moveToFirst()) {
							do {
								if (trackName.equals(songCursor.getString(2))) {
									Toast.makeText(TracksActivity.this.getApplicationContext(), "Naat Already Exist", Toast.LENGTH_LONG).show();
									canAdd = false;
									break;
								}
							} while (songCursor.moveToNext());
						}

						if (canAdd) {
							Toast.makeText(TracksActivity.this.getApplicationContext(), "Naat Added in Playlist", Toast.LENGTH_LONG).show();
							dbHelper.insertPlaylistSong(playlistId, trackName, filename, trackIndex);
						}

						// Both cursors are closed before the helper, and dismissing the dialog
						// ends the choice.
						cursor.close();
						songCursor.close();
						dbHelper.close();
						dialog.dismiss();

					}
				});

				builder.show();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyAds();
	}

	/**
	 * Calls AdManager.showAds before pausing this screen's banner; onResume reverses it with
	 * AdManager.destroyAds before resumeAds.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AdManager.getInstance(TracksActivity.this).showAds();
		pauseAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.getInstance(TracksActivity.this).destroyAds();
		resumeAds();
	}

	/**
	 * Draws each playlist name in R.layout.custom using the ViewHolder pattern. A new row view is
	 * inflated only when convertView is null, and recycled rows reuse the TextView stored in their
	 * tag.
	 */
	static class TrackListAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		public List<String> items;

		public TrackListAdapter(Context ctx, List<String> items) {
			super(ctx, 0, items);
			this.items = items;
			inflater = LayoutInflater.from(ctx);
		}

		static class ViewHolder {
			TextView label;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.custom, null);
				holder = new ViewHolder();
				holder.label = (TextView) view.findViewById(R.id.text1);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.label.setText(items.get(position));

			return view;
		}
	}
}
