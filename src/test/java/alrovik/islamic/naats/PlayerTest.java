/*
 * Exercises the main player screen: play, pause and seek, next and previous with wrap-around, and
 * repeat and shuffle modes. It also covers what happens when a naat ends, the back dialog, the
 * side menu, the hand-over to the notification service and pausing for phone calls. The tests
 * check playback through the static MediaPlayerHolder.player, which the screen and
 * NotificationService both act on here. Naats 1 and 2 play from raw resources, others from files
 * saved beforehand, and a naat that is neither opens the download dialog instead. Button states
 * are read through the resource id each icon drawable was created from.
 */
package alrovik.islamic.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;

import com.patrioticsongs.alrovik.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import alrovik.naatcollection.globaldata.MediaPlayerHolder;
import alrovik.naatcollection.services.NotificationService;
import alrovik.naatcollection.utils.TimeFormatter;

public class PlayerTest extends AppTestBase {

    /**
     * Compares icons by the drawable resource id that the Robolectric shadow records at creation.
     */
    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseAndSeek() {
        MainActivity player = startPlayer();
        player.playButton.performClick();
        assertTrue(MediaPlayerHolder.player.isPlaying());
        // Naat 1 plays from the raw resource dildilpakistan, not from a downloaded file.
        assertEquals(raw(R.raw.dildilpakistan), dataSource());
        assertEquals(R.drawable.btn_pause_hover_file, icon(player.playButton));

        // Ten seconds on the looper advances playback and lets the screen's periodic progress
        // update run.
        idleFor(10_000);
        // The raw naat lasts 200 seconds, shown as 3:20; after 10 seconds progress is 10/200 = 5
        // percent, so the seek bar runs on a 0 to 100 scale.
        assertEquals("3:20", player.totalDurationView.getText().toString());
        assertEquals("0:10", player.currentDurationView.getText().toString());
        assertEquals(5, player.seekBar.getProgress());

        // Progress 50 of 100 is half of 200,000 ms, so the player seeks to 100,000 ms;
        // onStopTrackingTouch is called by hand because setProgress alone does not end a touch.
        player.seekBar.setProgress(50);
        player.onStopTrackingTouch(player.seekBar);
        idle();
        assertEquals(100_000, MediaPlayerHolder.player.getCurrentPosition());

        // The next click pauses and shows the play icon; the one after resumes the same player.
        player.playButton.performClick();
        assertFalse(MediaPlayerHolder.player.isPlaying());
        assertEquals(R.drawable.btn_play_hover_file, icon(player.playButton));
        player.playButton.performClick();
        assertTrue(MediaPlayerHolder.player.isPlaying());
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() throws Exception {
        // Only naat 18 is saved, at index 17, so stepping back from naat 1 can wrap to it and play
        // it.
        String naat18 = saved("naat_18.mp3", 17).getPath();
        MainActivity player = startPlayer();
        player.playButton.performClick();

        // Previous from the first naat wraps to the last, and the index view shows it 1-based as
        // 18/18.
        player.previousButton.performClick();
        assertEquals("Naat 18", player.songTitleView.getText().toString());
        assertEquals("18/18", player.indexView.getText().toString());
        assertEquals(DataSource.toDataSource(naat18), dataSource());
        assertTrue(MediaPlayerHolder.player.isPlaying());

        // Next from the last naat wraps back to naat 1, again from its raw resource.
        player.nextButton.performClick();
        assertEquals("Naat 1", player.songTitleView.getText().toString());
        assertEquals("1/18", player.indexView.getText().toString());
        assertEquals(raw(R.raw.dildilpakistan), dataSource());

        player.nextButton.performClick();
        assertEquals("Naat 2", player.songTitleView.getText().toString());
        assertEquals(raw(R.raw.humzindaqoumhan), dataSource());
    }

    @Test
    public void aNaatNotOnTheDeviceOpensTheDownloadDialog() {
        MainActivity player = startPlayer();
        // Naat 2 is bundled, but naat 3 is neither bundled nor saved, so the second next opens the
        // download dialog for it.
        player.nextButton.performClick();
        player.nextButton.performClick();

        // The dialog is started for a result and carries the 1-based title, the 0-based POSITION 2
        // and the file name.
        Intent dialog = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(DownloadDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Naat 3", dialog.getStringExtra(TimeFormatter.naghmaNameKey));
        assertEquals(2, dialog.getIntExtra("POSITION", -1));
        assertEquals("naat_3.mp3", dialog.getStringExtra(TimeFormatter.audioNameKey));
        assertFalse(MediaPlayerHolder.player.isPlaying());
    }

    @Test
    public void repeatAndShuffleTakeTurnsAndAreKeptAcrossRestarts() {
        // The controller is kept so the activity can be torn down and the saved modes checked on a
        // fresh start.
        ActivityController<MainActivity> controller = playerController();
        MainActivity player = controller.get();
        // Repeat cycles through one, all and off, shown by the repeat-one focused, repeat focused
        // and plain icons.
        player.repeatButton.performClick();
        assertEquals(R.drawable.btn_repeat_1_focused, icon(player.repeatButton));
        player.repeatButton.performClick();
        assertEquals(R.drawable.btn_repeat_focused, icon(player.repeatButton));
        player.repeatButton.performClick();
        assertEquals(R.drawable.btn_repeat, icon(player.repeatButton));

        // Repeat is set to one, then shuffle turns it off, and turning repeat back on turns
        // shuffle off, so the test sees at most one mode on at a time.
        player.repeatButton.performClick();
        player.shuffleButton.performClick();
        assertEquals(R.drawable.btn_shuffle_focused, icon(player.shuffleButton));
        assertEquals(R.drawable.btn_repeat, icon(player.repeatButton));
        player.repeatButton.performClick();
        assertEquals(R.drawable.btn_shuffle, icon(player.shuffleButton));
        assertEquals(R.drawable.btn_repeat_1_focused, icon(player.repeatButton));

        // After the full teardown a new player still shows repeat one and shuffle off, so both
        // modes are stored beyond the activity.
        controller.pause().stop().destroy();
        MainActivity again = startPlayer();
        assertEquals(R.drawable.btn_repeat_1_focused, icon(again.repeatButton));
        assertEquals(R.drawable.btn_shuffle, icon(again.shuffleButton));
    }

    @Test
    public void whenANaatEnds() throws Exception {
        MainActivity player = startPlayer();
        // Repeat one plays it again.
        player.repeatButton.performClick();
        player.playButton.performClick();
        // Waiting DURATION plus one second passes the naat's end, so the completion handling has
        // run.
        idleFor(DURATION + 1_000);
        assertTrue(MediaPlayerHolder.player.isPlaying());
        assertEquals("Naat 1", player.songTitleView.getText().toString());

        // Repeat all with nothing downloaded starts over at naat 1.
        player.repeatButton.performClick();
        // Moving to naat 2 first shows that repeat all leaves the naat that ended rather than
        // replaying it.
        player.nextButton.performClick();
        idleFor(DURATION + 1_000);
        assertTrue(MediaPlayerHolder.player.isPlaying());
        assertEquals("Naat 1", player.songTitleView.getText().toString());

        // Repeat off with nothing downloaded stops.
        player.repeatButton.performClick();
        idleFor(DURATION + 1_000);
        // With repeat off the player stops and the play icon comes back.
        assertFalse(MediaPlayerHolder.player.isPlaying());
        assertEquals(R.drawable.btn_play_hover_file, icon(player.playButton));
    }

    @Test
    public void repeatOffMovesOnToTheNextDownloadedNaat() throws Exception {
        // Naats 3 and 5 are saved, at indexes 2 and 4, while naat 4 is not, so when naat 3 ends
        // the player skips to naat 5.
        saved("naat_3.mp3", 2);
        String naat5 = saved("naat_5.mp3", 4).getPath();
        MainActivity player = startPlayer();
        player.playButton.performClick();
        // Two nexts from naat 1 reach naat 3, which plays from its saved file.
        player.nextButton.performClick();
        player.nextButton.performClick();
        assertEquals("Naat 3", player.songTitleView.getText().toString());

        idleFor(DURATION + 1_000);
        assertEquals("Naat 5", player.songTitleView.getText().toString());
        assertEquals(DataSource.toDataSource(naat5), dataSource());
        assertTrue(MediaPlayerHolder.player.isPlaying());
    }

    @Test
    public void shuffleWithNothingDownloadedKeepsTheNaat() {
        MainActivity player = startPlayer();
        // With shuffle on and no naat saved, next stays on naat 1 and keeps it playing.
        player.shuffleButton.performClick();
        player.playButton.performClick();
        player.nextButton.performClick();
        assertTrue(MediaPlayerHolder.player.isPlaying());
        assertEquals("Naat 1", player.songTitleView.getText().toString());
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity player = startPlayer();
        // Back shows a confirmation dialog; the negative button keeps the activity open and the
        // positive one finishes it.
        player.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to close this activity?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle runs the dialog's posted click handling before the check.
        idle();
        assertFalse(player.isFinishing());

        player.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void sideMenuOpensItsScreens() {
        MainActivity player = startPlayer();
        View menu = player.findViewById(R.id.Tracks_menu_textView);
        // The menu button has no id lookup here and is found by its view tag "11".
        View menuButton = player.getWindow().getDecorView().findViewWithTag("11");
        menuButton.performClick();
        // The button toggles the side menu, and clicking a menu entry also closes it.
        assertTrue(menu.isShown());
        menuButton.performClick();
        assertFalse(menu.isShown());

        menuButton.performClick();
        menu.performClick();
        assertFalse(menu.isShown());
        ShadowActivity.IntentForResult list = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(NaatsListActivity.class.getName(), list.intent.getComponent().getClassName());
        // The naat list is started for a result with request code 2.
        assertEquals(2, list.requestCode);

        player.findViewById(R.id.Playlists_menu_textView).performClick();
        assertEquals(PlaylistActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.About_menu_textView).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // The playlist_menu entry opens a market: URI with ACTION_VIEW, while Playlists_menu opens
        // PlaylistActivity.
        player.findViewById(R.id.playlist_menu_textView).performClick();
        Intent market = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());

        player.findViewById(R.id.Share_menu_textView).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Download here"));
    }

    @Test
    public void leavingWhilePlayingHandsOverToTheNotification() {
        ActivityController<MainActivity> controller = playerController();
        controller.get().playButton.performClick();
        // Pausing while playing starts NotificationService.
        controller.pause();

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built and its start command run by
        // hand to get its foreground notification.
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Naat 1", notification.tickerText.toString());

        // A play_song broadcast with sName and sArtist replaces the notification's ticker with the
        // new title.
        app().sendBroadcast(new Intent("play_song").putExtra("sName", "Naat 2").putExtra("sArtist", "naat_2.mp3"));
        idle();
        assertEquals("Naat 2", shadowOf(service).getLastForegroundNotification().tickerText.toString());

        // Resuming the player stops the service, and playback goes on.
        controller.resume();
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(MediaPlayerHolder.player.isPlaying());
    }

    @Test
    public void callsPauseAndResumeThePlayer() {
        startPlayer().playButton.performClick();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing and off-hook both pause the player; returning to idle resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(MediaPlayerHolder.player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(MediaPlayerHolder.player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MediaPlayerHolder.player.isPlaying());
    }

    @Test
    public void callsPauseAndResumeTheNotificationsPlayer() {
        // The holder's player is set directly, so the service's call handling is checked without
        // the player screen.
        MediaPlayerHolder.player = MediaPlayer.create(app(), R.raw.dildilpakistan);
        MediaPlayerHolder.player.start();
        // Creating the service is enough for it to react to call state changes.
        Robolectric.buildService(NotificationService.class).create();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(MediaPlayerHolder.player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MediaPlayerHolder.player.isPlaying());
    }
}
