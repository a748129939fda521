/*
 * Checks the player controller's buttons, seek bar, lock, repeat and quality toggle by driving a
 * real PlayerViewActivity under Robolectric with the test playlists. Each test starts the player
 * through Host, waits until it is playing, and taps the gesture view to show the controller before
 * pressing buttons. It moves the Android clock with runFor and checks the shown time with
 * waitForTime, which also accepts one second more. Lock state lives in the shared
 * ApplicationSetting.INSTANCE, so setUp resets it before every test.
 */
package com.naver.android.lineplayer;

import static com.naver.android.lineplayer.Host.*;
import static com.naver.android.lineplayer.PlayByIntentTest.assertFinishedWith;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.naver.android.lineplayer.player.activity.PlayerViewActivity;
import com.naver.android.lineplayer.player.activity.ProgramInformationActivity;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.util.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The controller's buttons and seek bar. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    @Before
    public void setUp() {
        // ApplicationSetting.INSTANCE outlives a single test, so a lock left by one test would
        // hide the controls in the next.
        ApplicationSetting.INSTANCE.setLockState(ApplicationSetting.LockState.UNLOCK);
    }

    /** Starts the VOD and shows the controller with a tap, as a user would before pressing a button. */
    static PlayerViewActivity playing(String low, String high) {
        // Extras go by position in Host.EXTRAS (title, type, low, mid, high, live elapsed time);
        // mid and the elapsed time are left out here.
        PlayerViewActivity activity = start(playIntent("Video", "VOD", low, null, high, null)).get();
        waitForPlaying(activity);
        // The tap shows the controller whose buttons the tests press; Host.tap also lets 500 ms
        // pass for the double-tap timeout.
        tap(activity.findViewById(R.id.NewController_GestureView));
        return activity;
    }

    static void press(PlayerViewActivity activity, int id) {
        activity.findViewById(id).performClick();
        // idle runs one frame of looper work so that the click's effects reach the views.
        idle();
    }

    @Test
    public void pauseHoldsTheTimeAndPlayResumes() {
        PlayerViewActivity activity = playing(playlist("mid.m3u8"), null);
        runFor(2000);
        waitForTime(activity, "00:02");
        press(activity, R.id.player_controller_pause);
        assertTrue(visible(activity, R.id.player_controller_play));
        // While paused, five seconds of Android clock plus a real wait longer than one tick of the
        // real timer must leave the time at 00:02.
        runFor(5000);
        sleep(1200);
        idle();
        assertEquals("00:02", text(activity, R.id.player_controller_cur_time));

        press(activity, R.id.player_controller_play);
        assertTrue(visible(activity, R.id.player_controller_pause));
        runFor(3000);
        waitForTime(activity, "00:05");
    }

    @Test
    public void nextAndPrevSeekTenSecondsAndTheSeekBarDragSeeks() {
        PlayerViewActivity activity = playing(playlist("mid.m3u8"), null);
        // Next jumps ten seconds, from 00:00 to 00:10; two more seconds of play give 00:12, and
        // prev goes back ten to 00:02.
        press(activity, R.id.player_controller_next);
        waitForTime(activity, "00:10");
        runFor(2000);
        waitForTime(activity, "00:12");
        press(activity, R.id.player_controller_prev);
        waitForTime(activity, "00:02");

        View seekBar = activity.findViewById(R.id.player_controller_seek_bar);
        assertTrue(seekBar.getWidth() > 0);
        // Touching at 0.75 of the width must seek to 00:15 and touching at 0.25 to 00:05, which
        // fits a 20-second total (0.75 × 20 = 15).
        touch(seekBar, 0.75f, MotionEvent.ACTION_DOWN);
        touch(seekBar, 0.75f, MotionEvent.ACTION_UP);
        waitForTime(activity, "00:15");

        // a second finger locks the screen during the drag, which hides the bar: lifting still seeks
        touch(seekBar, 0.25f, MotionEvent.ACTION_DOWN);
        press(activity, R.id.player_title_lock);
        touch(seekBar, 0.25f, MotionEvent.ACTION_UP);
        waitForTime(activity, "00:05");

        // a parent taking the gesture over cancels it: the drag ends where the thumb is
        press(activity, R.id.player_title_lock);
        touch(seekBar, 0.75f, MotionEvent.ACTION_DOWN);
        touch(seekBar, 0.75f, MotionEvent.ACTION_CANCEL);
        waitForTime(activity, "00:15");
    }

    @Test
    public void stopThenPlayReopensTheLiveStreamAndLeavingTheScreenThenStopsIt() {
        // A live intent with only the low URL set and the elapsed time "0".
        ActivityController<PlayerViewActivity> controller = start(playIntent("Live", "LIVE", playlist("live.m3u8"), null, null, "0"));
        PlayerViewActivity activity = controller.get();
        waitForPlaying(activity);
        tap(activity.findViewById(R.id.NewController_GestureView));
        // Stopping live must leave the activity running, with an enabled play button in place of
        // stop.
        press(activity, R.id.player_controller_stop);
        assertTrue(visible(activity, R.id.player_controller_play));
        assertTrue(activity.findViewById(R.id.player_controller_play).isEnabled());
        assertFalse(activity.isFinishing());

        tap(activity.findViewById(R.id.NewController_GestureView));
        // Play after stop has to open the stream again, so this waits until the stop button is
        // back.
        press(activity, R.id.player_controller_play);
        waitForPlaying(activity);
        assertTrue(visible(activity, R.id.player_controller_stop));

        // Pausing the activity, as when the user leaves the screen, must stop the live stream,
        // which shows as the play button.
        controller.pause();
        waitFor(() -> visible(activity, R.id.player_controller_play));
    }

    @Test
    public void repeatIsKeptInPreferencesAndRestartsAtTheEnd() {
        PlayerViewActivity activity = playing(playlist("low.m3u8"), null);
        // One press sets PLAY_REPEAT to 2 in preferences together with REPEAT_STATE_ALL in
        // ApplicationSetting.
        press(activity, R.id.player_controller_replay);
        assertEquals(2, PreferenceManager.getLong(activity, "PLAY_REPEAT", 0));
        assertEquals(ApplicationSetting.RepeatState.REPEAT_STATE_ALL, ApplicationSetting.INSTANCE.getRepeatState());

        // low.m3u8 shows a total of 00:10 (see the quality test), so after ten seconds the clip
        // has not yet finished the activity, and one more second must restart it at about 00:01.
        runFor(10000);
        assertFalse(activity.isFinishing());
        runFor(1000);
        waitForTime(activity, "00:01");

        tap(activity.findViewById(R.id.NewController_GestureView));
        press(activity, R.id.player_controller_replay);
        // Here the second press sets PLAY_REPEAT back to 0, so the next end of the clip finishes
        // the activity.
        assertEquals(0, PreferenceManager.getLong(activity, "PLAY_REPEAT", 2));
        runFor(10000);
        assertFinishedWith(activity, 2000);
    }

    @Test
    public void theHqToggleReopensAtTheOtherQuality() {
        PlayerViewActivity activity = playing(playlist("low.m3u8"), playlist("high.m3u8"));
        // The totals tell the qualities apart: low.m3u8 shows 00:10 and high.m3u8 shows 00:30.
        assertEquals("00:10", text(activity, R.id.player_controller_total_time));
        press(activity, R.id.player_controller_hq_button);
        waitFor(() -> text(activity, R.id.player_controller_total_time).equals("00:30"));

        tap(activity.findViewById(R.id.NewController_GestureView));
        // The controller is tapped again before the second press, as a user would, and the toggle
        // must go back to the low total.
        press(activity, R.id.player_controller_hq_button);
        waitFor(() -> text(activity, R.id.player_controller_total_time).equals("00:10"));

        // live time goes on across the switch
        PlayerViewActivity live = start(playIntent("Live", "LIVE", playlist("live.m3u8"), null, playlist("live.m3u8"), "0")).get();
        // Live reached 00:03 before the switch; it must keep counting to 00:05 at the other
        // quality instead of restarting at 00:00.
        waitForTime(live, "00:03");
        tap(live.findViewById(R.id.NewController_GestureView));
        press(live, R.id.player_controller_hq_button);
        waitForTime(live, "00:05");
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() {
        PlayerViewActivity activity = playing(playlist("mid.m3u8"), null);
        press(activity, R.id.player_title_lock);
        assertEquals(ApplicationSetting.LockState.LOCK, ApplicationSetting.INSTANCE.getLockState());
        // Locking must hide both the title group and the controller view, and a second press must
        // show them again.
        assertEquals(View.GONE, activity.findViewById(R.id.player_title_view_group1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.NewController_ControllerView).getVisibility());

        press(activity, R.id.player_title_lock);
        assertEquals(ApplicationSetting.LockState.UNLOCK, ApplicationSetting.INSTANCE.getLockState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_title_view_group1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NewController_ControllerView).getVisibility());
    }

    @Test
    public void theInfoButtonOpensTheProgramInformation() {
        PlayerViewActivity activity = playing(playlist("mid.m3u8"), null);
        press(activity, R.id.player_title_info_button);
        // The button only has to start ProgramInformationActivity; the intent is read from the
        // shadow without building that activity.
        assertEquals(ProgramInformationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
