package alrovik.naatcollection.b;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the app's ad service: no network, so every interstitial request fails with
 * no fill and nothing is ever shown.
 */
public class AdService {
    private final Context context;

    public AdService(Context context) {
        this.context = context;
    }

    public void loadAds() {
        Log.d("AdService", "load: no fill");
    }

    public void showInterstitial(String adUnitId, boolean force) {
        Log.d("AdService", "interstitial " + adUnitId + " for " + context.getPackageName() + ": no fill");
    }

    public void showAds() {
        Log.d("AdService", "show: nothing loaded");
    }

    public void destroyAds() {
        Log.d("AdService", "destroy");
    }
}
