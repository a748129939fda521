/*
 * Starts the player with a low and/or a mid playlist and reads the total time to see which one was
 * picked, since the two differ in length. Host.network sets the wifi and mobile flags before the
 * start. Each test's second assertion leaves the preferred URL out and checks that the other one
 * is used.
 */
package com.naver.android.lineplayer;

import static com.naver.android.lineplayer.Host.*;
import static org.junit.Assert.*;

import com.naver.android.lineplayer.player.activity.PlayerViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PlayerView's stream choice: on wifi Mid before Low, otherwise Low before Mid (low.m3u8 is 10 s, mid.m3u8 20 s). */
@RunWith(RobolectricTestRunner.class)
public class PlayUrlOrderTest {

    /**
     * The total time tells which URL was played: 00:10 is low.m3u8 and 00:20 is mid.m3u8.
     */
    static String totalTimePlayed(String low, String mid) {
        PlayerViewActivity activity = start(playIntent("Video", "VOD", low, mid, null, null)).get();
        waitForPlaying(activity);
        return text(activity, R.id.player_controller_total_time);
    }

    @Test
    public void wifiPrefersMidThenLow() {
        Host.network(true, false);
        assertEquals("00:20", totalTimePlayed(playlist("low.m3u8"), playlist("mid.m3u8")));
        assertEquals("00:10", totalTimePlayed(playlist("low.m3u8"), null));
    }

    @Test
    public void mobilePrefersLowThenMid() {
        Host.network(false, true);
        assertEquals("00:10", totalTimePlayed(playlist("low.m3u8"), playlist("mid.m3u8")));
        assertEquals("00:20", totalTimePlayed(null, playlist("mid.m3u8")));
    }
}
