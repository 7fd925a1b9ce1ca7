/*
 * Checks the launch path from the splash to the player, and the screens that close themselves: the
 * about screen on its back layout, and BlankActivity and MainActivity when started with EXIT set
 * to true.
 */
package alrovik.islamic.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import alrovik.naatcollection.globaldata.AppConstants;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensThePlayerAfterOneSecond() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // After the splash's setup, AppConstants.baseUrl matches the naat.baseUrl system property
        // and the app's typeface is set.
        assertEquals(System.getProperty("naat.baseUrl"), AppConstants.baseUrl);
        assertNotNull(app().typeface);

        // The player is started between 900 and 1000 ms: nothing is started at 900 ms, then
        // MainActivity after 100 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes once it starts the player.
        assertTrue(splash.isFinishing());

        MainActivity player = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A fresh player opens on naat 1 of 18.
        assertEquals("Naat 1", player.songTitleView.getText().toString());
        assertEquals("1/18", player.indexView.getText().toString());
    }

    @Test
    public void aboutClosesWithBack() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(com.patrioticsongs.alrovik.R.id.ImgBacklayout).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void blankActivityClosesAtOnceWhenToldToExit() {
        Intent exit = new Intent(app(), BlankActivity.class).putExtra("EXIT", true);
        assertTrue(Robolectric.buildActivity(BlankActivity.class, exit).setup().get().isFinishing());
        // Without EXIT the blank activity stays open.
        assertTrue(!Robolectric.setupActivity(BlankActivity.class).isFinishing());
    }

    @Test
    public void playerClosesAtOnceWhenToldToExit() {
        Intent exit = new Intent(app(), MainActivity.class).putExtra("EXIT", true);
        // Running create alone is enough to see the player finishing; destroy then ends the
        // controller's lifecycle.
        ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class, exit).create();
        assertTrue(player.get().isFinishing());
        player.destroy();
    }
}
