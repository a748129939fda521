package com.naver.android.lineplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.lineplayer.player.activity.PlayerViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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
        ActivityController<PlayerViewActivity> controller = Robolectric.buildActivity(PlayerViewActivity.class, intent).setup();
        AlertDialog dialog = dialog();
        if (dialog != null && dialog.isShowing()
                && shadowOf(dialog).getMessage().toString().equals(controller.get().getString(R.string.rooting_checked_and_finish))) {
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        surfaceAppears(controller.get(), 1280, 720);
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
            sleep(10);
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
