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

/** Job 5: the controller's buttons and seek bar. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    @Before
    public void setUp() {
        ApplicationSetting.INSTANCE.setLockState(ApplicationSetting.LockState.UNLOCK);
    }

    /** Starts the VOD and shows the controller with a tap, as a user would before pressing a button. */
    static PlayerViewActivity playing(String low, String high) {
        PlayerViewActivity activity = start(playIntent("Video", "VOD", low, null, high, null)).get();
        waitForPlaying(activity);
        tap(activity.findViewById(R.id.NewController_GestureView));
        return activity;
    }

    static void press(PlayerViewActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void pauseHoldsTheTimeAndPlayResumes() {
        PlayerViewActivity activity = playing(playlist("mid.m3u8"), null);
        runFor(2000);
        waitForTime(activity, "00:02");
        press(activity, R.id.player_controller_pause);
        assertTrue(visible(activity, R.id.player_controller_play));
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
        press(activity, R.id.player_controller_next);
        waitForTime(activity, "00:10");
        runFor(2000);
        waitForTime(activity, "00:12");
        press(activity, R.id.player_controller_prev);
        waitForTime(activity, "00:02");

        View seekBar = activity.findViewById(R.id.player_controller_seek_bar);
        assertTrue(seekBar.getWidth() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        float x = seekBar.getWidth() * 0.75f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
        waitForTime(activity, "00:15");
    }

    @Test
    public void stopThenPlayReopensTheLiveStream() {
        PlayerViewActivity activity = start(playIntent("Live", "LIVE", playlist("live.m3u8"), null, playlist("live.m3u8"), "0")).get();
        waitForPlaying(activity);
        tap(activity.findViewById(R.id.NewController_GestureView));
        press(activity, R.id.player_controller_stop);
        assertTrue(visible(activity, R.id.player_controller_play));
        assertTrue(activity.findViewById(R.id.player_controller_play).isEnabled());
        assertFalse(activity.isFinishing());

        tap(activity.findViewById(R.id.NewController_GestureView));
        press(activity, R.id.player_controller_play);
        waitForPlaying(activity);
        assertTrue(visible(activity, R.id.player_controller_stop));
    }

    @Test
    public void repeatIsKeptInPreferencesAndRestartsAtTheEnd() {
        PlayerViewActivity activity = playing(playlist("low.m3u8"), null);
        press(activity, R.id.player_controller_replay);
        assertEquals(2, PreferenceManager.getLong(activity, "PLAY_REPEAT", 0));
        assertEquals(ApplicationSetting.RepeatState.REPEAT_STATE_ALL, ApplicationSetting.INSTANCE.getRepeatState());

        runFor(10000);
        assertFalse(activity.isFinishing());
        runFor(1000);
        waitForTime(activity, "00:01");

        tap(activity.findViewById(R.id.NewController_GestureView));
        press(activity, R.id.player_controller_replay);
        assertEquals(0, PreferenceManager.getLong(activity, "PLAY_REPEAT", 2));
        runFor(10000);
        assertFinishedWith(activity, 2000);
    }

    @Test
    public void theHqToggleReopensAtTheOtherQuality() {
        PlayerViewActivity activity = playing(playlist("low.m3u8"), playlist("high.m3u8"));
        assertEquals("00:10", text(activity, R.id.player_controller_total_time));
        press(activity, R.id.player_controller_hq_button);
        waitFor(() -> text(activity, R.id.player_controller_total_time).equals("00:30"));

        tap(activity.findViewById(R.id.NewController_GestureView));
        press(activity, R.id.player_controller_hq_button);
        waitFor(() -> text(activity, R.id.player_controller_total_time).equals("00:10"));
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() {
        PlayerViewActivity activity = playing(playlist("mid.m3u8"), null);
        press(activity, R.id.player_title_lock);
        assertEquals(ApplicationSetting.LockState.LOCK, ApplicationSetting.INSTANCE.getLockState());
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
        assertEquals(ProgramInformationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
