/*
 * Starts a PlatformServer, points the SDK at its url through the xinyd.platformURL system
 * property, and runs GameActivity under Robolectric until the activity's posted login call has
 * run. It then takes the most recently added root view that WindowManagerGlobal knows, measures
 * and lays it out within 720 by 1280 pixels, draws it onto a grey bitmap and writes that as a PNG.
 * The server is stopped in the finally block, so it is shut down even when any step before it
 * throws.
 */
package com.bravalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.PlatformServer;

/**
 * The example's start: Robolectric hosts GameActivity with the stand-in platform server running
 * on 127.0.0.1, so the SDK's login window opens on it. Writes a picture of the open window to
 * target/login-window.png and prints what the SDK logged. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the SDK's log lines appear in the run's
        // console.
        ShadowLog.stream = System.out;
        PlatformServer server = PlatformServer.start(0);
        // Set before the activity is built, because setup() runs GameActivity.onCreate, which
        // initialises the SDK.
        System.setProperty("xinyd.platformURL", server.url());
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            // Runs the main looper's pending tasks, including the Runnable that GameActivity posts
            // to open the login window.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives work started on other threads a second to post back; the second idle then runs
            // whatever they posted.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
            // The last root name is taken to be the window added most recently, which is the login
            // window added after the activity's own window.
            View window = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
            // AT_MOST lets the window take its content size, capped at 720 by 1280 pixels.
            window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            // Layout must follow measure before draw, or the child views would have no bounds to
            // draw into.
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(window.getMeasuredWidth(), window.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            // The frame's background is translucent black, so a solid fill is needed for it to
            // show in the picture.
            bitmap.eraseColor(0xFF404040);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(System.getProperty("example.picture", "target/login-window.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("login window (" + names[names.length - 1] + ") written to target/login-window.png");
        } finally {
            server.stop();
        }
    }
}
