package alrovik.islamic.naats;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: Robolectric, the app's host here, starts the launcher, lets the
 * splash's second pass, opens the player the splash asked for and saves what it shows as a PNG.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash starts the player after one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The player is built from the splash's intent because Robolectric does not start it.
        MainActivity player = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets posted work finish so the screen is complete before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = player.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() render real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. It is made absolute so the printed
        // location is exact.
        File png = new File("target/player.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Player screen saved to " + png);
        System.out.println("Naat shown: " + player.songTitleView.getText() + " (" + player.indexView.getText() + ")");
    }
}
