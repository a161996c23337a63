package com.draroren.minutocarreira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.minutocarreira.custom.StartActivity;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: run it with -Dtest=StartScreen): starts the backend stand-in, creates the
 * Application, launches StartActivity and lets the app run for a while without driving it. The screen it reaches is
 * written to target/start-screen.txt (activity, visible texts and the requests the backend received) and
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends WithBackend {

    /**
     * 100 rounds of 100 ms on the looper plus 100 ms of sleep come to about 10 s.
     */
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Each started activity is created and becomes the one reported. The one before it is
            // neither finished nor destroyed.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // What the system does with the activities the app starts.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        // The path is relative to the working directory, and target must already exist.
        try (PrintWriter out = new PrintWriter("target/start-screen.txt", "UTF-8")) {
            out.println(activity.getClass().getName());
            printTexts(root, out);
            out.println("Requests to the backend stand-in:");
            for (String request : AppDriver.server.getRequests()) {
                out.println("  " + request);
            }
        }
        // Uses the laid-out size. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void printTexts(View view, PrintWriter out) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect is false for text clipped out of view, such as text scrolled off.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
