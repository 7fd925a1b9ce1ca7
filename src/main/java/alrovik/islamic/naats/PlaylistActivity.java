/*
 * Lists saved playlist names from PlaylistDatabase, opens PlaylistSpecificActivity for a tapped
 * name, and creates new playlists through a name dialog, with the same banner-ad handling as the
 * naat list. onCreate builds the database helper, then refreshPlaylists reads every row's name
 * into the static playlists list, which both the adapter and the item-click handler index by
 * position. Saving in the dialog rejects empty or already existing names, inserts the row, and
 * calls refreshPlaylists again so the list and the empty label match the table. Each database use
 * opens and closes its own connection.
 */
package alrovik.islamic.naats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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

import alrovik.naatcollection.a.PlaylistAdapter;
import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.c.PlaylistDatabase;
import alrovik.naatcollection.globaldata.AnalyticsTracker;

public class PlaylistActivity extends Activity {
	/**
	 * These are held statically and reassigned by onCreate and refreshPlaylists, so they point at
	 * the latest instance's views and data.
	 */
	public static Activity activity;
	public static List<String> playlists;
	public static TextView emptyText;
	public static ListView playlistView;
	public static PlaylistAdapter adapter;

	RelativeLayout addPlaylistLayout, backLayout;

	ImageButton backButton;
	PlaylistDatabase database;
	String playlistName;

	/**
	 * Guards the add button so that a tap while the dialog is showing closes it instead of opening
	 * a second one; onResume resets it to true.
	 */
	boolean canOpenDialog = true;
	AlertDialog playlistDialog;

	AdView adView;
	ImageView adImage;

	private final Handler handler = new Handler();
	/**
	 * Milliseconds. loadAd sets retryDelay to maxRetryDelay before posting, so offline retries
	 * come every 10000 ms.
	 */
	private int retryDelay = 3000, maxRetryDelay = 10000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playlist_activity);
		addPlaylistLayout = (RelativeLayout) findViewById(R.id.Img_layout567);
		backLayout = (RelativeLayout) findViewById(R.id.Img_layout1);
		emptyText = (TextView) findViewById(R.id.txt);

		this.activity = this;
		playlistView = (ListView) findViewById(R.id.list1);
		database = new PlaylistDatabase(this);
		// Needs playlistView and database set above, since it reads the table and sets the adapter
		// on the list.
		refreshPlaylists();

		setupAds();

		// screen tracking
		AnalyticsTracker.getInstance(this).sendScreen("PlayList Screen");

		backButton = (ImageButton) findViewById(R.id.img_back);

		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into playlists because the adapter was built from
				// that same list.
				String name = PlaylistActivity.playlists.get(position);
				Intent intent = new Intent(PlaylistActivity.this, PlaylistSpecificActivity.class);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});
		addPlaylistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, the first tap with no dialog yet opens one. A tap while it shows
				// dismisses it and opens nothing. The next tap, with the dialog hidden, sets the
				// flag to true and opens a new one.
				if (playlistDialog != null) {
					if (playlistDialog.isShowing()) {
						canOpenDialog = false;
						playlistDialog.dismiss();
					} else {
						canOpenDialog = true;
					}
				}

				if (canOpenDialog) {
					showCreateDialog();
				}
			}
		});
	}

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

	//region Ads

	private void setupAds() {
		// The banner starts hidden and is made visible only when online; the first load request
		// comes later from resumeAds.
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

	private boolean isNetworkAvailable() {

		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && // connected to the internet
                activeNetwork.isConnected() && activeNetwork.isAvailable();
	}

	/**
	 * When offline, it reposts adRetryTask after maxRetryDelay, replacing any pending one, until a
	 * request can be made or pauseAds removes the task.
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

	public void resumeAds() {
		Log.i("Ads", "Starts");
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		adView.resume();

		// Clearing pending callbacks before the zero-delay post keeps a single retry chain.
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
		// The view is cleared after destroy, so ad calls must not follow onDestroy.
		adView = null;
	}

	public void onClickAdImage(View v) {
	}
	//endregion

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyAds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared AdManager ads are shown whenever this screen pauses and destroyed again in
		// onResume.
		AdManager.getInstance(PlaylistActivity.this).showAds();
		pauseAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.getInstance(PlaylistActivity.this).destroyAds();
		resumeAds();
		// Each time the screen returns, this re-enables the add button and allows the dialog
		// again.
		addPlaylistLayout.setEnabled(true);
		addPlaylistLayout.setClickable(true);
		canOpenDialog = true;
	}

	/**
	 * A new adapter is set only when names exist. Otherwise the view keeps its current adapter,
	 * and only the empty label changes.
	 */
	public void refreshPlaylists() {
		playlists = loadPlaylistNames();
		if (playlists.size() > 0) {
			adapter = new PlaylistAdapter(PlaylistActivity.this, playlists);
			playlistView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if (playlists.size() > 0) {
			emptyText.setVisibility(View.GONE);

		} else {
			emptyText.setVisibility(View.VISIBLE);

		}
	}

	public void addPlaylist(String name) {
		// Builds a fresh helper for each insert, replacing the field that loadPlaylistNames later
		// reads.
		database = new PlaylistDatabase(this);
		database.open();
		database.insertPlaylist(name);
		database.close();
	}

	/**
	 * Reads column 1 of every row in cursor order, and an empty table gives an empty list. The
	 * database field must be set before the call, as onCreate does.
	 */
	public List<String> loadPlaylistNames() {

		List<String> playlistNames = new ArrayList<String>();
		database.open();
		Cursor cursor = database.getAllPlaylists();

		if (cursor.moveToFirst()) {
			do {
				playlistNames.add(cursor.getString(1)); // index of column 1 is the playlist name
			} while (cursor.moveToNext());

		}
		cursor.close();
		database.close();

		return playlistNames;

	}

	public boolean showCreateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Playlist Name");

		// Set an EditText view to get user input
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setHint("Enter Playlist Name");
		// Caps the name at 50 characters as it is typed.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		alert.setView(editText);

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				String value = editText.getText().toString();
				if (value.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please enter any Playlist name", Toast.LENGTH_LONG)
							.show();
				} else {
					playlistName = value;
					database = new PlaylistDatabase(PlaylistActivity.this);
					database.open();
					Cursor c = database.getAllPlaylists();
					// Compares case-sensitively against every stored name. With "Morning" saved,
					// "Morning" is refused with a toast, while "morning" is added.
					boolean canAdd = true;
					if (c.moveToFirst()) {
						do {
							String s = c.getString(1); // index of column 1 is the playlist name
							if (value.equals(s)) {
								canAdd = false;
								Toast.makeText(getApplicationContext(),
										"Playlist Already Exist",
										Toast.LENGTH_LONG)
										.show();
							}
						} while (c.moveToNext());

					}
					// The cursor and connection are closed before addPlaylist, which opens its
					// own.
					c.close();
					database.close();
					if (canAdd) {
						Toast.makeText(getApplicationContext(), "New Playlist Created", Toast.LENGTH_LONG).show();
						addPlaylist(playlistName);
						// Reloads from the table so that the new name appears and the empty label
						// hides.
						refreshPlaylists();

					}

				}

			}

		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}

				});
		// Set before show so that a tap on the add button does not open a second dialog; the
		// button's handler reads isShowing to dismiss it instead.
		canOpenDialog = false;
		playlistDialog = alert.create();
		playlistDialog.show();
		// Always returns false, and the caller in this class ignores the value.
		return false;

	}
}
