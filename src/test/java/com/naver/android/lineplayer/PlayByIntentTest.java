/*
 * Robolectric tests that start PlayerViewActivity with play intents built by the Host helpers.
 * They cover normal playback to the end, a playlist fetched from LocalServer, requests rejected
 * for a missing title or URL, a missing video type treated as live, the rooting dialog, and the
 * minimum-version check in the intent's data URI. Each ending is checked by assertFinishedWith,
 * which compares the activity result with the last result broadcast. setUp resets the shared
 * ApplicationSetting singleton before each test.
 */
package com.naver.android.lineplayer;

import static com.naver.android.lineplayer.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.naver.android.lineplayer.player.activity.PlayerViewActivity;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Play by intent, the harmless mistakes, the rooting and forced-update checks. */
@RunWith(RobolectricTestRunner.class)
public class PlayByIntentTest {

    @Before
    public void setUp() {
        // ApplicationSetting.INSTANCE outlives a single test, so a lock or repeat state set by one
        // test would otherwise carry into the next.
        ApplicationSetting.INSTANCE.setLockState(ApplicationSetting.LockState.UNLOCK);
        ApplicationSetting.INSTANCE.setRepeatState(ApplicationSetting.RepeatState.REPEAT_STATE_NONE);
    }

    /**
     * The code is checked twice: once in the activity result, and once in the newest
     * LINE_PLAYER_ACTION_RESULT broadcast under the "resultCode" extra. That extra defaults to 0,
     * so a missing extra fails unless the expected code is 0. Only the last broadcast is looked
     * at.
     */
    static void assertFinishedWith(PlayerViewActivity activity, int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals(LinePlayerCommand.LINE_PLAYER_ACTION_RESULT, result.getAction());
        assertEquals(resultCode, result.getIntExtra("resultCode", 0));
    }

    @Test
    public void playsTheStreamShowsTimesAndEndsWith2000() {
        // After create, the buffering view stays up until surfaceAppears reports a 1280x720
        // surface and playback reaches the playing state.
        PlayerViewActivity activity = create(playIntent("My video", "VOD", playlist("low.m3u8"), null, null, null)).get();
        assertTrue(visible(activity, R.id.NewController_BufferingView));
        surfaceAppears(activity, 1280, 720);
        waitForPlaying(activity);
        assertFalse(visible(activity, R.id.NewController_BufferingView));
        assertEquals("My video", text(activity, R.id.player_title_title));
        // A total time of 00:10 is the length of low.m3u8.
        assertEquals("00:10", text(activity, R.id.player_controller_total_time));
        // The clock is advanced 3 s to 00:03, and then 7 s more, which reaches the 10 s end of the
        // stream and finishes with 2000.
        runFor(3000);
        waitForTime(activity, "00:03");

        runFor(7000);
        assertFinishedWith(activity, 2000);
    }

    @Test
    public void playsAPlaylistServedOverHttp() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // A playlist with a single 7-second segment and an end marker, so the total time reads
            // 00:07 rather than the local file's 00:10.
            server.serve("/low.m3u8", 200, "#EXTM3U\n#EXTINF:7.0,\ns.ts\n#EXT-X-ENDLIST\n");
            PlayerViewActivity activity = start(playIntent("Web", "VOD", server.url("/low.m3u8"), null, null, null)).get();
            waitForPlaying(activity);
            assertEquals("00:07", text(activity, R.id.player_controller_total_time));
        }
    }

    @Test
    public void aRequestWithoutTitleOrWithoutAnyUrlEndsWith2007() {
        // A null title ends with 2007. So does a request whose low URL is null and whose mid URL
        // is empty, which shows that an empty string counts as no URL.
        PlayerViewActivity noTitle = start(playIntent(null, "VOD", playlist("low.m3u8"), null, null, null)).get();
        assertFinishedWith(noTitle, 2007);
        PlayerViewActivity noUrl = start(playIntent("No URL", "VOD", null, "", null, null)).get();
        assertFinishedWith(noUrl, 2007);
    }

    @Test
    public void aMissingVideoTypeMeansLive() {
        // With a null video type the stop control and the live icon appear, as they do for live
        // streams.
        PlayerViewActivity activity = start(playIntent("Live", null, playlist("live.m3u8"), null, null, null)).get();
        waitForPlaying(activity);
        assertTrue(visible(activity, R.id.player_controller_stop));
        assertTrue(visible(activity, R.id.player_title_live_icon));
    }

    @Test
    public void theRootingDialogGoesOnOrFinishesWith2000() {
        // Built directly through Robolectric's setup() rather than Host.start. On this path the
        // rooting message dialog shows, and its negative button ends the activity with 2000.
        PlayerViewActivity activity = Robolectric.buildActivity(PlayerViewActivity.class,
                playIntent("Rooted", "VOD", playlist("low.m3u8"), null, null, null)).setup().get();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.rooting_checked_and_finish), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFinishedWith(activity, 2000);
    }

    @Test
    public void aCallerNeedingANewerAppGetsTheUpdateDialogAnd2001() {
        Intent intent = playIntent("Old app", "VOD", playlist("low.m3u8"), null, null, null);
        // minAppVersion=2 brings up the forced-update dialog, while minAppVersion=1 in the next
        // test plays normally. While this dialog is up the play button is still visible, and the
        // positive button ends with 2001.
        intent.setData(Uri.parse("lineplayer://play?minAppVersion=2"));
        PlayerViewActivity activity = start(intent).get();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.forcing_app_upgrade_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_controller_play).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFinishedWith(activity, 2001);
    }

    @Test
    public void aCallerAcceptingThisVersionPlays() {
        Intent intent = playIntent("Current app", "VOD", playlist("low.m3u8"), null, null, null);
        intent.setData(Uri.parse("lineplayer://play?minAppVersion=1"));
        PlayerViewActivity activity = start(intent).get();
        waitForPlaying(activity);
        assertEquals("00:10", text(activity, R.id.player_controller_total_time));
    }
}
