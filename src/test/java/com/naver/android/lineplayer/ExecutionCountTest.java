/*
 * Creating PlayerViewActivity once must send exactly one HTTP request to the click-count URL,
 * carrying the app's User-Agent. A LocalServer set as the JVM's HTTP proxy receives it, so the
 * code keeps its absolute URL and the server sees that URL as the request URI.
 */
package com.naver.android.lineplayer;

import static org.junit.Assert.*;

import android.os.Build;

import com.naver.android.lineplayer.player.activity.PlayerViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each creation of the player sends one execution count. */
@RunWith(RobolectricTestRunner.class)
public class ExecutionCountTest {

    @Test
    public void eachCreationSendsOneClickLogWithTheUserAgent() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/", 200, "");
            // the click host is reached through a proxy on this machine; the code's URL stays
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            // The proxy properties are cleared in finally so that later tests connect directly
            // even if this one fails.
            try {
                Robolectric.buildActivity(PlayerViewActivity.class, Host.playIntent()).create();
                Host.waitFor(() -> server.requests.size() == 1);
            } finally {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
            String uri = server.requests.get(0).getRequestURI().toString();
            assertTrue(uri, uri.startsWith("http://cc.naver.com/cc?a=exe.cnt&"));
            assertEquals("lineplayer/1.0.0 (Android OS " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")",
                    server.requests.get(0).getRequestHeaders().getFirst("User-Agent"));
            // Half a second more must bring no second request, which shows that one creation sends
            // exactly one.
            Host.sleep(500);
            assertEquals(1, server.requests.size());
        }
    }
}
