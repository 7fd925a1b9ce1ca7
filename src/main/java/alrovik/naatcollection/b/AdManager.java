/*
 * Keeps one lazily created instance that hands each ad call to an AdService built on the
 * application context. Interstitials use the unit id read from string resources, along with the
 * caller's force flag.
 */
package alrovik.naatcollection.b;

import android.content.Context;

import com.patrioticsongs.alrovik.R;

public class AdManager {
	private static AdManager instance = null;
	private Context appContext;
	private AdService adService;
	
	private AdManager(Context context) {
		appContext = context.getApplicationContext();
		adService = new AdService(appContext);
	}
	
	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static AdManager getInstance(Context context) {
		if(null == instance) {
			instance = new AdManager(context);
		}
		
		return instance;
	}
	
	public void loadAds() {
		adService.loadAds();
	}
	
	public void showInterstitial(boolean force) {
		adService.showInterstitial(appContext.getResources().getString(R.string.interstitial_ads_id), force);
	}
	
	public void showAds() {
		adService.showAds();
	}

	public void destroyAds(){
		adService.destroyAds();
	}
}
