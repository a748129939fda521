/*
 * Robolectric tests of the running player screen. They drive it with synthetic touches and
 * pinches, key events, application-wide broadcasts (stop, connectivity, battery, time tick),
 * configuration changes and activity recreation. Most tests reach playback through playing(), and
 * then send input through key(), broadcast() or the Host gesture helpers, each of which idles the
 * looper so queued work runs before the assertions. Three shared singletons are reset in setUp so
 * that lock, repeat and scale state do not leak between tests. Endings are checked with
 * assertFinishedWith from PlayByIntentTest.
 */
package com.naver.android.lineplayer;

import static com.naver.android.lineplayer.Host.*;
import static com.naver.android.lineplayer.PlayByIntentTest.assertFinishedWith;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.lineplayer.player.DisplayParameter;
import com.naver.android.lineplayer.player.Player;
import com.naver.android.lineplayer.player.activity.PlayerViewActivity;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Gestures, keys, the stop broadcast, live, network and its error log, title bar, saved position, focus. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    @Before
    public void setUp() {
        ApplicationSetting.INSTANCE.setLockState(ApplicationSetting.LockState.UNLOCK);
        ApplicationSetting.INSTANCE.setRepeatState(ApplicationSetting.RepeatState.REPEAT_STATE_NONE);
        // Every scale test starts from VIDEO_100X, so a single double tap or a spreading pinch is
        // expected to switch to FIT_SCREEN.
        DisplayParameter.INSTANCE.setScaleType(Player.ScaleType.VIDEO_100X);
    }

    /**
     * elapsed is passed as the last intent argument. In the live test "90" makes the clock start
     * counting from 01:30.
     */
    static PlayerViewActivity playing(String type, String url, String elapsed) {
        PlayerViewActivity activity = start(playIntent("Video", type, url, null, null, elapsed)).get();
        waitForPlaying(activity);
        return activity;
    }

    /**
     * Only ACTION_DOWN is sent. The looper is idled so that anything the key posted has run, and
     * the returned flag says whether the activity consumed the key.
     */
    static boolean key(PlayerViewActivity activity, int keyCode) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
        return handled;
    }

    /**
     * Sent through the application and then idled, so that registered receivers have run before
     * the caller asserts.
     */
    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    @Test
    public void aTapShowsOrHidesTheControllerAndADoubleTapSwitchesTheScale() {
        PlayerViewActivity activity = playing("VOD", playlist("high.m3u8"), null);
        View gestures = activity.findViewById(R.id.NewController_GestureView);
        // Once playback starts the title bar is hidden, and each single tap toggles it.
        assertEquals(View.GONE, activity.findViewById(R.id.NewController_TitleView).getVisibility());
        tap(gestures);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NewController_TitleView).getVisibility());
        tap(gestures);
        assertEquals(View.GONE, activity.findViewById(R.id.NewController_TitleView).getVisibility());

        SurfaceView surface = Host.find(activity.getWindow().getDecorView(), SurfaceView.class);
        // The surface width under VIDEO_100X is recorded here to prove that the double tap changed
        // it.
        int fitWidth = surface.getLayoutParams().width;
        // Two down/up pairs only 100 ms apart are read as a double tap. The clock is advanced
        // between them, but not so far that the two taps count as separate ones.
        touch(gestures, MotionEvent.ACTION_DOWN);
        touch(gestures, MotionEvent.ACTION_UP);
        runFor(100);
        touch(gestures, MotionEvent.ACTION_DOWN);
        touch(gestures, MotionEvent.ACTION_UP);
        idle();
        assertEquals(Player.ScaleType.FIT_SCREEN, DisplayParameter.INSTANCE.getScaleType());
        View container = activity.findViewById(R.id.PlayerView_Container);
        assertTrue(container.getWidth() > 0);
        // FIT_SCREEN fills the container and may crop; VIDEO_100X shows the whole 16:9 frame
        assertTrue(surface.getLayoutParams().width >= container.getWidth() && surface.getLayoutParams().height >= container.getHeight());
        // The surface keeps 16:9 within 1 px of integer rounding. For example, a width of 1920
        // expects a height of 1080.
        assertEquals(surface.getLayoutParams().width * 9 / 16, surface.getLayoutParams().height, 1);
        assertNotEquals(fitWidth, surface.getLayoutParams().width);
    }

    @Test
    public void aPinchSwitchesTheScale() {
        PlayerViewActivity activity = playing("VOD", playlist("high.m3u8"), null);
        View gestures = activity.findViewById(R.id.NewController_GestureView);
        pinch(gestures, 100, 300);
        assertEquals(Player.ScaleType.FIT_SCREEN, DisplayParameter.INSTANCE.getScaleType());
        pinch(gestures, 300, 100);
        assertEquals(Player.ScaleType.VIDEO_100X, DisplayParameter.INSTANCE.getScaleType());
    }

    /**
     * Builds a two-finger gesture: pointer 0 stays at the origin and pointer 1 sits at x=distance,
     * so the span between them goes from 'from' to 'to'. Steps 0, 1 and 2 are pointer-down at
     * 'from', move to 'to', and pointer-up. From 100 to 300 spreads the fingers, which gives
     * FIT_SCREEN in aPinchSwitchesTheScale, and from 300 to 100 brings it back to VIDEO_100X.
     */
    static void pinch(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // New PointerProperties carry id 0, so only the second pointer's id is set, which keeps
        // the two ids distinct.
        properties[1].id = 1;
        for (int step = 0; step < 3; step++) {
            float distance = step == 0 ? from : to;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[1].x = distance;
            // The pointer index 1 is shifted into the action's index bits, so the down and up
            // events name the second pointer rather than the first.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // The arguments after the coordinates are meta state, button state, x and y precision
            // of 1, device id, edge flags, source and flags, all 0. Every event shares the same
            // timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A final single-pointer ACTION_UP ends the gesture for pointer 0, which is still down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsWith2000() {
        PlayerViewActivity activity = playing("VOD", playlist("mid.m3u8"), null);
        // The first back press only shows the toast. After 2100 ms the 2-second window has passed,
        // so the next press starts a new window, and only the third press, with no time between,
        // finishes.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(activity.getString(R.string.message_back_key_pressed), ShadowToast.getTextOfLatestToast());
        runFor(2100);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFinishedWith(activity, 2000);
    }

    @Test
    public void menuIsHandledAndMediaStopEndsWith2000() {
        PlayerViewActivity activity = playing("VOD", playlist("mid.m3u8"), null);
        // MENU is consumed, since key() returns true, but it does not end playback.
        assertTrue(key(activity, KeyEvent.KEYCODE_MENU));
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFinishedWith(activity, 2000);
    }

    @Test
    public void aKeyWhileLockedShowsTheHoldButtonOnly() {
        PlayerViewActivity activity = playing("VOD", playlist("mid.m3u8"), null);
        // The lock is set after playback starts. Two quick back presses, which end the activity
        // when it is unlocked, then show no toast and do not finish; only the title bar appears.
        ApplicationSetting.INSTANCE.setLockState(ApplicationSetting.LockState.LOCK);
        key(activity, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        // A null here means no toast was shown at any point in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NewController_TitleView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.NewController_ControllerView).getVisibility());
    }

    @Test
    public void theStopBroadcastEndsWith2000() {
        PlayerViewActivity activity = playing("VOD", playlist("mid.m3u8"), null);
        broadcast(new Intent(LinePlayerCommand.LINE_PLAYER_ACTION_STOP));
        assertFinishedWith(activity, 2000);
    }

    @Test
    public void liveCountsUpFromTheElapsedTimeWithoutSeeking() {
        // Starting at an elapsed 90 s, the clock reads 01:31 and then 01:33, so it counts up. The
        // seek bar is disabled and the total time is hidden.
        PlayerViewActivity live = playing("LIVE", playlist("live.m3u8"), "90");
        assertTrue(visible(live, R.id.player_title_live_icon));
        assertFalse(live.findViewById(R.id.player_controller_seek_bar).isEnabled());
        assertEquals(View.GONE, live.findViewById(R.id.player_controller_total_time).getVisibility());
        waitForTime(live, "01:31");
        waitForTime(live, "01:33");

        // LIVE_RECORDED also counts on from its elapsed value (10 s gives 00:12), but it shows no
        // live icon.
        PlayerViewActivity recorded = playing("LIVE_RECORDED", playlist("live.m3u8"), "10");
        assertFalse(visible(recorded, R.id.player_title_live_icon));
        waitForTime(recorded, "00:12");
    }

    @Test
    public void wifiToMobilePausesAndAsksAndTheFirstMobileChangeShowsAToast() {
        network(true, false);
        PlayerViewActivity activity = playing("VOD", playlist("mid.m3u8"), null);
        // This connectivity change happens while still on wifi, and it produces no toast.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Moving from wifi to mobile shows the same message both as a toast and as a dialog.
        // Playback is paused, so the play button shows, and the positive button resumes it, so the
        // pause button shows.
        network(false, true);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String message = activity.getString(R.string.change_to_mobile_network_from_normal_quality_in_wifi_without_high_quality);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = dialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertTrue(visible(activity, R.id.player_controller_play));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(visible(activity, R.id.player_controller_pause));
    }

    @Test
    public void aStreamThatNeverComesIsLoggedWarnsAt20sAndEndsWith2006At60s() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Every request gets a 404 with an empty body. The player logs it at INFO under the
            // LinePlayer tag, shows a network warning after 20 s, and shows the 2006 error 40 s
            // after that, which is 60 s in total. Its positive button finishes with 2006.
            server.serve("/gone.m3u8", 404, "");
            PlayerViewActivity activity = start(playIntent("Gone", "VOD", server.url("/gone.m3u8"), null, null, null)).get();
            waitFor(() -> ShadowLog.getLogsForTag("LinePlayer").stream().anyMatch(log -> log.type == Log.INFO && log.msg.contains("HTTP 404")));
            runFor(20000);
            assertEquals(activity.getString(R.string.network_transfer_dont_working_plz_check_your_network),
                    shadowOf(dialog()).getMessage().toString());
            // Accepting the 20 s warning keeps the player waiting for the stream rather than
            // ending it.
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            runFor(40000);
            assertEquals(activity.getString(R.string.server_connection_error_with_error_code, "2006"),
                    shadowOf(dialog()).getMessage().toString());
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertFinishedWith(activity, 2006);
        }
    }

    @Test
    public void theTitleBarShowsTheBatteryAndTheClock() {
        PlayerViewActivity activity = playing("VOD", playlist("mid.m3u8"), null);
        // At level 45 the text shows 45% with the battery03 icon. Adding plugged=2, which is USB
        // in BatteryManager, switches the icon to battery07.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
        assertEquals("45%", text(activity, R.id.player_title_battery_text));
        ImageView battery = activity.findViewById(R.id.player_title_battery_image);
        assertEquals(R.drawable.player_icon_battery03, shadowOf(battery.getDrawable()).getCreatedFromResId());
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("plugged", 2));
        assertEquals(R.drawable.player_icon_battery07, shadowOf(battery.getDrawable()).getCreatedFromResId());

        TextView clock = activity.findViewById(R.id.player_title_current_time);
        // The clock is emptied first, so the match proves that the tick broadcast rewrote it, as
        // AM or PM followed by a space and hh:mm.
        clock.setText("");
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(clock.getText().toString().matches("(AM|PM) \\d\\d:\\d\\d"));
    }

    @Test
    public void aRecreatedPlayerStartsWhereTheOldOneWas() {
        Intent intent = playIntent("Video", "VOD", playlist("mid.m3u8"), null, playlist("mid.m3u8"), null);
        ActivityController<PlayerViewActivity> first = start(intent);
        waitForPlaying(first.get());
        runFor(6000);
        waitForTime(first.get(), "00:06");
        Bundle saved = new Bundle();
        // The saved position is stored in milliseconds under "last_played_time". At 00:06 that is
        // 6000, and 6000 / 1000 = 6.
        first.saveInstanceState(saved);
        assertEquals(6, saved.getInt("last_played_time") / 1000);

        // The second activity gets the saved bundle in both create and postCreate. A dialog comes
        // up, is accepted, and after the surface appears playback resumes at 00:06.
        ActivityController<PlayerViewActivity> second = Robolectric.buildActivity(PlayerViewActivity.class, intent)
                .create(saved).start().postCreate(saved).resume().visible();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        surfaceAppears(second.get(), 1280, 720);
        waitForPlaying(second.get());
        waitForTime(second.get(), "00:06");
    }

    @Test
    public void aNewIntentForTheSameStreamResumesAndAnotherStartsAt0() {
        ActivityController<PlayerViewActivity> controller = start(playIntent("Video", "VOD", playlist("mid.m3u8"), null, playlist("mid.m3u8"), null));
        PlayerViewActivity activity = controller.get();
        waitForPlaying(activity);
        runFor(5000);
        waitForTime(activity, "00:05");

        // a device pauses the activity before it hands on the new intent
        controller.pause().newIntent(playIntent("Again", "VOD", playlist("mid.m3u8"), null, playlist("mid.m3u8"), null)).resume();
        // Waiting for the new title and the pause button shows that the second intent has been
        // applied. Since it names the same stream, the time stays at 00:05.
        waitFor(() -> text(activity, R.id.player_title_title).equals("Again") && visible(activity, R.id.player_controller_pause));
        waitForTime(activity, "00:05");

        // A different stream (low.m3u8, 00:10 long) starts again from 00:00.
        controller.pause().newIntent(playIntent("Other", "VOD", playlist("low.m3u8"), null, playlist("low.m3u8"), null)).resume();
        waitFor(() -> text(activity, R.id.player_controller_total_time).equals("00:10"));
        waitForTime(activity, "00:00");
    }

    @Test
    public void focusIsTakenOnResumeAndGivenBackOnPauseAndLandscapeGoesFullscreen() {
        ActivityController<PlayerViewActivity> controller = start(playIntent("Video", "VOD", playlist("high.m3u8"), null, null, null));
        PlayerViewActivity activity = controller.get();
        waitForPlaying(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Resuming the activity requested audio focus with a listener attached.
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest().listener);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape sets FLAG_FULLSCREEN and fits the surface inside the container. Back in
        // portrait the flag is cleared and the surface covers the container.
        controller.configurationChange(landscape);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        SurfaceView surface = Host.find(activity.getWindow().getDecorView(), SurfaceView.class);
        View container = activity.findViewById(R.id.PlayerView_Container);
        assertTrue(surface.getLayoutParams().width <= container.getWidth() && surface.getLayoutParams().height <= container.getHeight());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(surface.getLayoutParams().width >= container.getWidth() && surface.getLayoutParams().height >= container.getHeight());

        controller.pause();
        // Pausing the activity gives audio focus back.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
