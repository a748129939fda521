/*
 * Robolectric tests that click a button on the launcher or the program information screen, take
 * the intent that click started and build the legal notification activity from it. opened() does
 * the click and the build, and termsPage() reads which page the activity put in its WebView. The
 * launcher test changes the locale qualifier between openings to show a different Terms asset per
 * language. The program information test also checks the version text and the license mode, where
 * the WebView is hidden and the text view is shown instead.
 */
package com.naver.android.lineplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.naver.android.lineplayer.player.activity.LauncherActivity;
import com.naver.android.lineplayer.player.activity.LegalNotificationActivity;
import com.naver.android.lineplayer.player.activity.ProgramInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's Terms button and the program information screen. */
@RunWith(RobolectricTestRunner.class)
public class LegalScreensTest {

    /**
     * Each click adds one intent to the shadow's started-activity queue, and
     * getNextStartedActivity removes it, so each call must come right after its own click. The
     * target class is asserted before a fresh activity is built through setup(), which runs
     * create, start and resume.
     */
    static LegalNotificationActivity opened(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LegalNotificationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LegalNotificationActivity.class, intent).setup().get();
    }

    /**
     * In terms mode the plain text view must be GONE. The returned URL is the one the shadow
     * WebView recorded as last loaded, so no page is actually rendered.
     */
    static String termsPage(LegalNotificationActivity legal) {
        assertEquals(View.GONE, legal.findViewById(R.id.legal_text).getVisibility());
        return shadowOf((WebView) legal.findViewById(R.id.legal_webview)).getLastLoadedUrl();
    }

    @Test
    public void theLauncherOpensTheTermsForTheLocale() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("file:///android_asset/Terms.html", termsPage(opened(launcher, R.id.Launcher_TermInfoButton)));
        // The same launcher is reused while the qualifier changes, and every opening builds a new
        // legal activity: no qualifier gives Terms.html, ko gives Terms_ko.html and ja gives
        // Terms_jp.html.
        RuntimeEnvironment.setQualifiers("ko");
        assertEquals("file:///android_asset/Terms_ko.html", termsPage(opened(launcher, R.id.Launcher_TermInfoButton)));
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("file:///android_asset/Terms_jp.html", termsPage(opened(launcher, R.id.Launcher_TermInfoButton)));
    }

    @Test
    public void programInformationShowsTheVersionTheLicenseAndTheTerms() {
        ProgramInformationActivity info = Robolectric.buildActivity(ProgramInformationActivity.class).setup().get();
        assertEquals("Version 1.0.0", Host.text(info, R.id.version_text));

        // The license button opens the same activity in the opposite mode: the WebView is GONE and
        // the text view holds the license text.
        LegalNotificationActivity license = opened(info, R.id.legal_notification_button);
        assertEquals(View.GONE, license.findViewById(R.id.legal_webview).getVisibility());
        assertTrue(Host.text(license, R.id.legal_text).startsWith("Open source licenses"));

        assertEquals("file:///android_asset/Terms.html", termsPage(opened(info, R.id.terms_information_button)));
    }
}
