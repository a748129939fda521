/*
 * Tests TelviNexPlayer on its own, inside a 1080x1920 container whose OemRenderer supplies the
 * surface. open() checks the states before and while opening and then waits for STARTED. The tests
 * cover surface sizing for both scale types, the states in which isStoppable is true, and the fact
 * that time updates stop while the player is paused. Time updates are counted through the control
 * listener.
 */
package com.naver.android.lineplayer.player;

import static com.naver.android.lineplayer.Host.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.naver.android.lineplayer.player.visualonplayer.TelviNexPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** TelviNexPlayer's rules: scaling for both scale types, when it can stop, when time updates go out. */
@RunWith(RobolectricTestRunner.class)
public class TelviNexPlayerTest {

    /**
     * The listener increments this counter, and waitFor polls it, so an atomic counter is used.
     */
    private final AtomicInteger mTimeUpdates = new AtomicInteger();
    private TelviNexPlayer mPlayer;
    private OemRenderer mRenderer;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        // A fixed portrait 1080x1920 layout gives the scaling checks known numbers.
        container.layout(0, 0, 1080, 1920);
        mRenderer = new OemRenderer(activity, new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {}
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
            public void surfaceDestroyed(SurfaceHolder holder) {}
        });
        // init with the container must come before the player is built and before its surface
        // holder is set from the renderer.
        mRenderer.init(container);
        mPlayer = new TelviNexPlayer(activity, container, new Player.OnControlListener() {
            public void onBufferingBegin() {}
            public void onBuffering(int percent) {}
            public void onBufferingEnd() {}
            public void onStateChange(Player.State state) {}
            public void onUpdateTimeMillis(int timeMillis) { mTimeUpdates.incrementAndGet(); }
            public void doFinish(int returnCode) {}
            public void onError(Player.Error error) {}
        }, new Handler(), mRenderer);
        mPlayer.setSurfaceHolder(mRenderer.getSurfaceView().getHolder());
    }

    /**
     * Not stoppable before open, and still not stoppable while OPENING. It becomes stoppable only
     * once started.
     */
    private void open() {
        assertFalse(mPlayer.isStoppable());
        mPlayer.open(playlist("high.m3u8"));
        assertEquals(Player.State.OPENING, mPlayer.getState());
        assertFalse(mPlayer.isStoppable());
        waitFor(() -> mPlayer.getState() == Player.State.STARTED);
    }

    private String surfaceSize() {
        ViewGroup.LayoutParams params = mRenderer.getSurfaceView().getLayoutParams();
        return params.width + "x" + params.height;
    }

    @Test
    public void fitScreenFillsAndMayCropWhileVideo100xShowsTheWholeFrame() {
        open();
        assertEquals(1920, mPlayer.getContentWidth());
        mPlayer.setScaleType(Player.ScaleType.FIT_SCREEN, 1.0d);
        // For a 1920-wide 16:9 frame, FIT_SCREEN scales it by 1920/1080 to fill the height, giving
        // 3413x1920. VIDEO_100X scales it by 1080/1920 to fit the width, giving 1080x607, where
        // 607.5 is cut to 607.
        assertEquals("3413x1920", surfaceSize());
        mPlayer.setScaleType(Player.ScaleType.VIDEO_100X, 1.0d);
        assertEquals("1080x607", surfaceSize());
        // setRendererSize sets the surface size to the values given, with no scaling.
        mPlayer.setRendererSize(1280, 720);
        assertEquals("1280x720", surfaceSize());
    }

    @Test
    public void timeUpdatesGoOutOnlyWhileStartedAndStopIsAllowedOnlyWhenOpen() {
        open();
        assertTrue(mPlayer.isStoppable());
        waitFor(() -> mTimeUpdates.get() > 0);
        mPlayer.pause();
        int updates = mTimeUpdates.get();
        // A real 1.5 s sleep while paused must produce no updates. Resuming starts them again.
        sleep(1500);
        assertEquals(updates, mTimeUpdates.get());
        mPlayer.resume();
        waitFor(() -> mTimeUpdates.get() > updates);

        mPlayer.stop();
        // After stop the player is still stoppable; only close moves it to CLOSED and ends that.
        assertTrue(mPlayer.isStoppable());
        mPlayer.close();
        assertEquals(Player.State.CLOSED, mPlayer.getState());
        assertFalse(mPlayer.isStoppable());
    }
}
