package alrovik.islamic.naats;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.patrioticsongs.alrovik.R;

/**
 * Screen with no title and a blank layout that closes at once when started with EXIT set to true.
 */
public class BlankActivity extends Activity {

    // Entry point for the blank activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Call the superclass implementation
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove the title bar
        setContentView(R.layout.blank); // Set the layout for the activity

        // Retrieve the boolean extra to decide whether to finish the activity
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish(); // Finish the activity if criteria are met
        }
    }
}
