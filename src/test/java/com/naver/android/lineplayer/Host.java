package com.naver.android.lineplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.lineplayer.player.activity.PlayerViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: sends the play intent, answers the rooting dialog, makes the
 * surface appear as a device does and lets the Android clock run.
 */
public final class Host {

    public static final String[] EXTRAS = {"title", "videoType", "videoUrlLow", "videoUrlMid", "videoUrlHigh", "liveElapsedTime"};

    public static Intent playIntent(String... extraValues) {
        Intent intent = new Intent(LinePlayerCommand.LINE_PLAYER_ACTION_PLAY);
        intent.setClassName("com.naver.android.lineplayer", PlayerViewActivity.class.getName());
        for (int i = 0; i < extraValues.length; i++) {
            if (extraValues[i] != null) {
                intent.putExtra(EXTRAS[i], extraValues[i]);
            }
        }
        return intent;
    }

    /** Creates and resumes the activity, goes on past the rooting dialog and shows the surface. */
    public static ActivityController<PlayerViewActivity> start(Intent intent) {
        ActivityController<PlayerViewActivity> controller = create(intent);
        surfaceAppears(controller.get(), 1280, 720);
        return controller;
    }

    /** Creates and resumes the activity and goes on past the rooting dialog; there is no surface yet. */
    public static ActivityController<PlayerViewActivity> create(Intent intent) {
        ActivityController<PlayerViewActivity> controller = Robolectric.buildActivity(PlayerViewActivity.class, intent).setup();
        // from here frames are drawn only as the clock runs: the spinner's endless animation would move it
        ShadowChoreographer.setPaused(true);
        AlertDialog dialog = dialog();
        if (dialog != null && dialog.isShowing()
                && shadowOf(dialog).getMessage().toString().equals(controller.get().getString(R.string.rooting_checked_and_finish))) {
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        return controller;
    }

    public static void surfaceAppears(Activity activity, int width, int height) {
        SurfaceView surfaceView = find(activity.getWindow().getDecorView(), SurfaceView.class);
        final ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surfaceView).getFakeSurfaceHolder();
        final Rect frame = new Rect(0, 0, width, height);
        // a device's holder knows its frame; Robolectric's fake one does not
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? frame : method.invoke(fake, args));
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
        idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String playlist(String name) {
        return Host.class.getResource("/playlists/" + name).toString();
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until the player shows its pause (VOD) or stop (live) button. */
    public static void waitForPlaying(Activity activity) {
        waitFor(() -> visible(activity, R.id.player_controller_pause) || visible(activity, R.id.player_controller_stop));
    }

    /**
     * Waits until the player's once-a-second tick shows this current time, or the second after:
     * frames drawn while waiting for other threads move the Android clock a little.
     */
    public static void waitForTime(Activity activity, String time) {
        String[] parts = time.split(":");
        int expected = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        try {
            waitFor(() -> {
                String[] shown = text(activity, R.id.player_controller_cur_time).split(":");
                int seconds = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
                return seconds == expected || seconds == expected + 1;
            });
        } catch (AssertionError e) {
            throw new AssertionError("time " + text(activity, R.id.player_controller_cur_time) + ", expected " + time);
        }
    }

    /** A finger down and up, then the double-tap timeout passes. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        runFor(500);
    }

    public static void touch(View view, int action) {
        touch(view, 0.5f, action);
    }

    /** A finger at this fraction of the view's width, halfway down. */
    public static void touch(View view, float fraction, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * fraction, view.getHeight() / 2f, 0));
    }

    /** Sets which networks are connected. */
    public static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what is due after one frame of the clock, so that work waiting for a frame goes on. */
    public static void idle() {
        runFor(17);
    }

    /** Lets the Android clock run; the player's time ticks come from a real timer once a second. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits in real time for work off the main thread, running what it posts. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(50);
            idle();
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
