/*
 * Tests HttpUrlRequestor against servers on this machine. LocalServer covers the body calls, and
 * answerOnce writes raw response bytes so that status codes and repeated Set-Cookie headers reach
 * the client exactly as written. The tests check that only 2xx answers produce a body or cookies.
 */
package com.naver.android.lineplayer.player;

import static org.junit.Assert.*;

import com.naver.android.lineplayer.LocalServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpUrlRequestor against a server on this machine: 2xx, other statuses, cookies. */
@RunWith(RobolectricTestRunner.class)
public class HttpUrlRequestorTest {

    @Test
    public void only2xxBodiesComeBack() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/ok", 200, "hello");
            server.serve("/missing", 404, "not here");
            HttpUrlRequestor requestor = new HttpUrlRequestor(5000);
            assertEquals("hello", requestor.stringGet(server.url("/ok"), null));
            // For a non-2xx status byteGet returns null, while stringGet returns an empty string.
            assertNull(requestor.byteGet(server.url("/missing"), null));
            assertEquals("", requestor.stringGet(server.url("/missing"), null));
        }
    }

    /** Answers one request with these bytes; header names go out as written. */
    static String answerOnce(String response) throws Exception {
        // The socket is bound to loopback on a free port with a backlog of 1, because it takes
        // only one connection.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes both sockets after the single answer, which together with
            // "Connection: close" ends the response.
            try (ServerSocket server = socket; Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // The loop reads request lines until the blank line that ends the headers. If the
                // client closes first, readLine returns null and this thread throws.
                while (!in.readLine().isEmpty()) {
                }
                client.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The rethrown exception reaches the thread's uncaught handler, not the test,
                // which only sees the failed request.
                throw new RuntimeException(e);
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    @Test
    public void cookiesAreJoinedFrom2xxAnswersOnly() throws Exception {
        HttpUrlRequestor requestor = new HttpUrlRequestor(5000);
        // A 204 carrying two cookies gives them joined with a ";" after each.
        String cookies = requestor.getCookies(answerOnce(
                "HTTP/1.1 204 No Content\r\nSet-Cookie: a=1\r\nSet-Cookie: b=2\r\nConnection: close\r\n\r\n"), null);
        // the JDK lists a repeated header's values last first
        assertTrue(cookies, cookies.equals("a=1;b=2;") || cookies.equals("b=2;a=1;"));
        // A 2xx answer without Set-Cookie gives null, not an empty string.
        assertNull(requestor.getCookies(answerOnce("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"), null));
        // A 500 answer gives null even when it sets a cookie.
        assertNull(requestor.getCookies(answerOnce(
                "HTTP/1.1 500 Error\r\nSet-Cookie: c=3\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"), null));
    }
}
