/*
 * Drives the app end to end in Robolectric and prints what the screens show instead of asserting.
 * First it clicks the launcher's terms button, builds the LegalNotificationActivity from the
 * intent that click started, and prints the URL its WebView loaded. Then it builds the play intent
 * from system properties and starts the player through Host, which answers the rooting dialog and
 * makes the surface appear. Finally it prints one status line per simulated second until the
 * seconds run out or the activity finishes.
 */
package com.naver.android.lineplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.naver.android.lineplayer.player.activity.LauncherActivity;
import com.naver.android.lineplayer.player.activity.LegalNotificationActivity;
import com.naver.android.lineplayer.player.activity.PlayerViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric as a device would and prints what the screen shows.
 * The play intent's extras come from system properties of the same names, its data Uri from
 * -Ddata; -Dseconds sets how long the Android clock runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.Launcher_TermInfoButton).performClick();
        // The click only records the started intent in the shadow, so the activity has to be built
        // from that intent by hand.
        Intent terms = shadowOf(launcher).getNextStartedActivity();
        LegalNotificationActivity legal = Robolectric.buildActivity(LegalNotificationActivity.class, terms).setup().get();
        System.out.println("[launcher] Terms -> " + shadowOf((WebView) legal.findViewById(R.id.legal_webview)).getLastLoadedUrl());

        String[] values = new String[Host.EXTRAS.length];
        for (int i = 0; i < values.length; i++) {
            // A missing property gives null, and Host.playIntent leaves null values out, so only
            // the properties that are given become extras.
            values[i] = System.getProperty(Host.EXTRAS[i]);
        }
        Intent play = Host.playIntent(values);
        if (System.getProperty("data") != null) {
            play.setData(Uri.parse(System.getProperty("data")));
        }
        ActivityController<PlayerViewActivity> controller = Host.start(play);
        PlayerViewActivity player = controller.get();
        // A dialog that exists but is no longer showing was dismissed during start; Host.create
        // does that by pressing confirm on the rooting dialog.
        if (Host.dialog() != null && !Host.dialog().isShowing()) {
            System.out.println("[player] answered 'go on' to: " + shadowOf(Host.dialog()).getMessage());
        }
        // The default of 5 prints lines for seconds 0 through 5, six in all, unless the activity
        // finishes first.
        int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
        // The real sleep lets work on other threads post back, and idle then runs what they posted
        // on the main looper.
        Host.sleep(300);
        Host.idle();
        for (int second = 0; second <= seconds && !player.isFinishing(); second++) {
            if (second > 0) {
                // Each step moves the Android clock one second, waits one real second for the
                // player's real timer, and then runs what it posted.
                Host.runFor(1000);
                Host.sleep(1000);
                Host.idle();
            }
            print(player, second);
        }
        if (player.isFinishing()) {
            System.out.println("[player] finished, result code " + shadowOf(player).getResultCode());
        }
    }

    private static void print(PlayerViewActivity player, int second) {
        // The pause button shows while a clip with an end is playing and the stop button while a
        // live stream is playing, as in Host.waitForPlaying; if neither is visible, nothing is
        // playing.
        String line = String.format("[player %2ds] title='%s' time %s / %s, %s%s",
                second,
                Host.text(player, R.id.player_title_title),
                Host.text(player, R.id.player_controller_cur_time),
                Host.text(player, R.id.player_controller_total_time),
                Host.visible(player, R.id.player_controller_pause) ? "playing"
                        : Host.visible(player, R.id.player_controller_stop) ? "playing (live)" : "not playing",
                Host.visible(player, R.id.NewController_BufferingView) ? ", loading" : "");
        AlertDialog dialog = Host.dialog();
        if (dialog != null && dialog.isShowing()) {
            line += ", dialog: " + shadowOf(dialog).getMessage();
        }
        // The latest toast stays recorded after it is shown, so once one has appeared it is
        // repeated on every later line.
        if (ShadowToast.getTextOfLatestToast() != null) {
            line += ", toast: " + ShadowToast.getTextOfLatestToast();
        }
        System.out.println(line);
    }
}
