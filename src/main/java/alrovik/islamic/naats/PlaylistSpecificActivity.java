/*
 * Shows the songs saved in one playlist, whose name arrives as the "name" intent extra, and lets
 * the user play, delete or add to them. Song names are read from PlaylistDatabase into the static
 * playlistSongs list, which backs the ListView. That list is reloaded on every onResume, so songs
 * added in TracksActivity show up on return. A tap maps each playlist entry to its index in the
 * song_titles array, saves those indices and names in the "mypref" preferences, and hands off to
 * MainActivity; a long press deletes an entry after confirmation. A banner AdView is loaded
 * through a Handler retry loop that starts in onResume and stops in onPause.
 */
package alrovik.islamic.naats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.patrioticsongs.alrovik.R;

import java.util.ArrayList;
import java.util.List;

import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.GlobalClass;

public class PlaylistSpecificActivity extends Activity {
	TextView headerText;
	ListView songList;
	RelativeLayout addSongLayout, backLayout;
	ImageView backImage;
	PlaylistDatabase dbHelper;
	ArrayAdapter<String> adapter;
	String prefName = "mypref";
	String playlistName;
	AdView adView;
	ImageView adImage;
	/**
	 * Stops repeat taps on the add-song area from starting TracksActivity more than once; the
	 * click handler clears it and onResume sets it back to true.
	 */
	boolean canClick = true;

	/**
	 * Public static and replaced by a new list on each updateList call, so any reference taken
	 * earlier keeps the old contents.
	 */
	public static List<String> playlistSongs;
	public static Activity currentActivity;

	private final Handler adHandler = new Handler();
	/**
	 * Starts at 3000 ms, but loadAd overwrites it with failRetryDelay before posting, so offline
	 * retries wait 10000 ms.
	 */
	private int currentRetryDelay = 3000;
	private int failRetryDelay = 10000;

	/**
	 * Maps an AdMob error code to a log label; any code not listed yields an empty string.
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

	/**
	 * Must run after setContentView because it looks up the ad views. The banner starts visible
	 * only when a network is up, and the listener hides it later if a load fails; the loading
	 * itself is started by resumeAds, not here.
	 */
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

	/**
	 * True only when an active network exists and reports itself both connected and available; a
	 * null NetworkInfo, meaning no active network, gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
	}

	/**
	 * Each call either requests a banner or, when offline, reschedules itself through adRecallTask
	 * after failRetryDelay. An offline device therefore polls every 10 s until a network appears
	 * or pauseAds removes the callback.
	 */
	private final void loadAd() {
		if (isNetworkAvailable()) {
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		} else {
			// offline: try again later
			currentRetryDelay = failRetryDelay;
			// Removing first keeps at most one pending retry in the Handler queue.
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

	/**
	 * Visibility follows load results: a loaded ad shows the banner and a failed one hides it,
	 * while the other callbacks only log.
	 */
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
	 * Linear search of the first 67 song_titles for the name at this playlist position. It returns
	 * the first matching index, or 0 when no title matches. For example, if position 2 holds the
	 * title stored at song_titles[9], the result is 9.
	 */
	public int getSongIndex(int index) {
		int position = 0;
		String songName = playlistSongs.get(index);

		String[] trackSongs = getResources().getStringArray(R.array.song_titles);
		for (int posi = 0; posi < 67; posi++) {
			if (songName.equals(trackSongs[posi])) {
				position = posi;
				break;
			}
		}
		return position;
	}

	/**
	 * Works in two passes. First it scans every playlist row, comparing column 1 to the name and
	 * parsing column 0 as the id; then it reads that id's songs and collects column 2 of each row.
	 * The scan has no break, so if names repeat the last matching row wins, and with no match the
	 * id stays 0. It opens and closes dbHelper itself.
	 */
	public List<String> loadPlaylistSongs(String playlistName) {
		List<String> songnames = new ArrayList<String>();
		dbHelper.open();
		int playlistId = 0;
		Cursor cursor = dbHelper.getAllPlaylists();
		if (cursor.moveToFirst()) {
			do {
				if (playlistName.equals(cursor.getString(1))) {
					playlistId = Integer.valueOf(cursor.getString(0));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		Cursor songCursor = dbHelper.getPlaylistSongs(playlistId);

		if (songCursor.moveToFirst()) {
			do {
				songnames.add(songCursor.getString(2));
			} while (songCursor.moveToNext());
		}
		songCursor.close();
		dbHelper.close();

		return songnames;
	}

	/**
	 * Reloads playlistSongs from the database and installs a fresh ArrayAdapter on it, so songList
	 * must already be assigned. Called from onCreate, from onResume and after a delete.
	 */
	public void updateList() {
		playlistSongs = loadPlaylistSongs(playlistName);

		if (playlistSongs.size() > -1) {

			adapter = new ArrayAdapter<String>(this, R.layout.list_item_playlist, playlistSongs);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.list_item_playlist, null);

			TextView rowText = (TextView) v.findViewById(R.id.text12);
			rowText.setTypeface(Typeface.createFromAsset(this.getAssets(), "helvetica.ttf"));

			songList.setAdapter(adapter);

			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Builds the song_titles index of each playlist song, in playlist order, with the same search
	 * as getSongIndex. A name with no match is skipped rather than mapped to 0, so the result can
	 * be shorter than playlistSongs.
	 */
	public ArrayList<Integer> getSongIndices() {

		ArrayList<Integer> arraylist = new ArrayList<Integer>();

		for (int i = 0; i < playlistSongs.size(); i++) {
			String songname = playlistSongs.get(i);
			String trackSongs[] = getResources().getStringArray(R.array.song_titles);
			for (int posi = 0; posi < 67; posi++) {
				if (songname.equals(trackSongs[posi])) {
					arraylist.add(posi);
					break;
				}
			}

		}

		return arraylist;
	}

	/**
	 * Updates banner visibility, resumes the AdView and posts adRecallTask with no delay, which
	 * starts a load at once. Removing callbacks first avoids queuing a second retry chain.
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
	 * Cancels any pending retry before pausing the AdView, so no load is attempted while the
	 * activity is in the background.
	 */
	public void pauseAds() {
		Log.e("Ads", "Ends");
		adHandler.removeCallbacks(adRecallTask);
		adView.pause();
	}

	/**
	 * Clears adView after calling destroy() on it, so ad calls after onDestroy would throw.
	 */
	public void destroyAds() {
		Log.e("Ads", "Destroy");
		adView.destroy();
		adView = null;
	}

	public void onClickAdImage(View view) {
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.specific_play_list);
		headerText = (TextView) findViewById(R.id.playlist_Header_textView);
		addSongLayout = (RelativeLayout) findViewById(R.id.Img_layout678);
		backLayout = (RelativeLayout) findViewById(R.id.Img_layout1);
		// The playlist name is matched against database rows by loadPlaylistSongs and by the
		// delete handler.
		playlistName = this.getIntent().getStringExtra("name");

		currentActivity = this;

		initAds();

		dbHelper = new PlaylistDatabase(this);
		headerText.setText(playlistName);
		backImage = (ImageView) findViewById(R.id.img_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addSongLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag and the disabled layout together stop a fast second tap from starting
				// TracksActivity twice; onResume re-enables both when the user returns.
				if (canClick) {
					canClick = false;
					addSongLayout.setClickable(false);
					addSongLayout.setEnabled(false);
					Intent i = new Intent(PlaylistSpecificActivity.this, TracksActivity.class);
					startActivity(i);
				}
			}
		});
		songList = (ListView) findViewById(R.id.list1);
		// songList must be assigned before updateList, which sets its adapter.
		updateList();
		songList.setOnItemClickListener(new OnItemClickListener() {

			// A tap stores the chosen song's title index in GlobalClass.playIndex and finishes the
			// screens held in MainActivity.currentActivity and PlaylistActivity.activity. It then
			// starts MainActivity with the tap position and the full list of title indices, also
			// saves them to preferences, and finishes this screen.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((GlobalClass) getApplication()).playIndex = getSongIndex(position);
				MainActivity.currentActivity.finish();
				PlaylistActivity.activity.finish();
				Intent i = new Intent(PlaylistSpecificActivity.this, MainActivity.class);
				i.putExtra("position", "" + position);
				ArrayList<Integer> arrayList = getSongIndices();
				final List<String> values = new ArrayList<String>(arrayList.size());
				for (final Integer value : arrayList) {
					values.add(String.valueOf(value));
				}
				String selectedPositions = "";

				// Joins the indices with a leading comma: indices 3 and 7 give ",3,7", so
				// splitting on commas yields an empty first field.
				for (int i1 = 0; i1 < values.size(); i1++) {
					selectedPositions = selectedPositions + "," + values.get(i1);
				}

				String names = "";

				// Same format for song names, e.g. ",Song A,Song B".
				for (int i1 = 0; i1 < playlistSongs.size(); i1++) {
					names = names + "," + playlistSongs.get(i1);
				}

				i.putIntegerArrayListExtra("position_arr", arrayList);

				SharedPreferences prf = null;
				Editor edit = null;

				// commit() writes these keys synchronously, so they are stored before MainActivity
				// is started below.
				prf = getSharedPreferences(prefName, MODE_PRIVATE);
				edit = prf.edit();
				edit.putBoolean("isplaylist", true);
				edit.putString("arr_pos1", selectedPositions);
				edit.putString("list_playlist", names);
				// pos is the position inside the playlist, not the song_titles index.
				edit.putInt("pos", position);
				edit.commit();

				startActivity(i);

				finish();

			}
		});

		// A long press asks for confirmation and returns true, so the event is consumed and no
		// item click follows.
		songList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(PlaylistSpecificActivity.this);
				alert.setTitle("Delete Naghma ");
				alert.setMessage("Are you sure to delete this naghma");
				alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// position comes from the long-pressed row, and playlistSongs
								// still holds the list that row was drawn from.
								String selectedItem = playlistSongs.get(position);
								dbHelper.open();
								
								// Looks the playlist up by name; if several rows come back the
								// last one's id is used, and with none the id stays 0.
								int playlistId = 0;
								Cursor cursor = dbHelper.getPlaylistByName(playlistName);
								if (cursor.moveToFirst()) {
									do {
										playlistId = Integer.parseInt(cursor.getString(0));
									} while (cursor.moveToNext());
								}
								cursor.close();
								// Deletes by playlist id and song name, then updateList reloads
								// the list from the database.
								dbHelper.deletePlaylistSong(playlistId, selectedItem);
								updateList();
								dbHelper.close();
							}
						});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				AlertDialog ad = alert.create();
				ad.show();
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyAds();
	}

	/**
	 * The AdManager call comes before pauseAds; onResume uses the opposite pair, calling AdManager
	 * destroyAds and then resumeAds.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AdManager.getInstance(PlaylistSpecificActivity.this).showAds();
		pauseAds();
	}

	/**
	 * Each return reloads the list so songs added in TracksActivity appear. It also re-enables the
	 * add-song area that its click handler disabled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AdManager.getInstance(PlaylistSpecificActivity.this).destroyAds();
		resumeAds();
		updateList();
		canClick = true;
		addSongLayout.setEnabled(true);
		addSongLayout.setClickable(true);
	}
}
