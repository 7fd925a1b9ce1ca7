/*
 * Runs the about screen: a back control that finishes it, one analytics screen report, and a
 * banner AdView driven by the activity lifecycle. onCreate looks up the views and attaches the ad
 * listener. Each onResume posts reloadRunnable so the ad loads on the next main-thread pass. While
 * offline, loadAdOrRetry reposts that runnable every 10 seconds until a request can be sent.
 * onPause cancels any pending retry, and onDestroy releases the banner and clears the static
 * reference.
 */
package alrovik.islamic.naats;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.patrioticsongs.alrovik.R;

import alrovik.naatcollection.b.AdManager;
import alrovik.naatcollection.globaldata.AnalyticsTracker;

public class AboutActivity extends Activity {
    AdView adView;
    ImageView adImage;
    RelativeLayout imgBackLayout;
    public static Activity currentActivity;
    /**
     * Created during construction on the main thread, so posted runnables run there and can touch
     * adView.
     */
    private final Handler handler = new Handler();
    /**
     * Overwritten with maxRetryDelay before its first use, so an offline retry always waits 10000
     * ms, not 3000.
     */
    private int retryDelay = 3000; // 3 seconds
    private int maxRetryDelay = 10000; // 10 seconds retry delay while offline

    /**
     * Uses one shared instance, so removeCallbacks(reloadRunnable) can cancel whatever retry is
     * pending.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads","Recall");
            loadAdOrRetry();
        }
    };

    // Maps an ad load error code to a readable message
    private String adErrorMessage(int errorCode) {
        // Codes not listed below return this empty string.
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

    private void setupAdViews() {
        adView = (AdView) findViewById(R.id.adView);
        adImage = (ImageView) findViewById(R.id.adimg);

        // Only sets the starting visibility; the first load request comes from onResume.
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        // Configure ad listeners
        configureAdListener();
    }

    // Check if the network is available
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    // Attempt to load ad with retry mechanism
    private void loadAdOrRetry() {
        // When online, the result comes back through the listener from configureAdListener. A
        // failure only hides the view and posts no retry.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest); // Load the ad
        } else {
            // Retry after the current delay
            retryDelay = maxRetryDelay;

            // Removing before posting keeps at most one retry queued, even if this runs
            // repeatedly.
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, retryDelay);
        }
    }


    // Method to configure the AdListener
    private void configureAdListener() {
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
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
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + adErrorMessage(errorCode));
                // Hidden until a later resume starts a new load.
                adView.setVisibility(View.GONE);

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
        // The banner is resumed before the load is posted, so the request runs against a resumed
        // view.
        adView.resume();
        handler.removeCallbacks(reloadRunnable);
        // A zero delay defers the load to the next message-queue pass instead of running it inside
        // onResume.
        handler.postDelayed(reloadRunnable, 0);

    }

    public void pauseAds() {
        Log.e("Ads", "Ends");
        // Stops the offline retry loop so no load attempt runs while the screen is paused.
        handler.removeCallbacks(reloadRunnable);
        adView.pause();
    }

    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        // After this, pauseAds and resumeAds cannot be used, so destroyAds must be the last ad
        // call.
        adView = null;
    }

    public void onClickAdImage(View view) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_us);
        // Static reference to this screen, cleared in onDestroy.
        currentActivity=this;
        imgBackLayout = (RelativeLayout) findViewById(R.id.ImgBacklayout);
        imgBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AnalyticsTracker.getInstance(this).sendScreen("About Us Screen");
        // Must follow setContentView, because findViewById needs the inflated about_us layout.
        setupAdViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAds();
        currentActivity = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // showAds on the shared AdManager is paired with its destroyAds in onResume.
        AdManager.getInstance(this).showAds();
        pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance(this).destroyAds();
        resumeAds();
    }
}
