/*
 * Shows the splash layout and opens MainActivity after a one-second delay. The launch is posted in
 * onResume and removed in onPause, so leaving the screen cancels it and returning restarts the
 * full delay; back presses are ignored.
 */
package alrovik.islamic.naats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.patrioticsongs.alrovik.R;

public class SplashActivity extends Activity {
	private Handler handler = new Handler();
	private Runnable launchRunnable;

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		launchRunnable = new Runnable() {
			public void run() {
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(launchRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(launchRunnable,1000);
	}


}
