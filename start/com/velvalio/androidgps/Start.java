/*
 * Launches the app from its launcher intent against local servers and reports the first screen. It
 * prints the activity's title, then the text tree of its window and of each dialog shown, and
 * saves a PNG of the activity's window. The servers are closed by try-with-resources even when the
 * launch or the drawing throws.
 */
package com.velvalio.androidgps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * The start: does the host's part. Starts the stand-in servers, points the web service's hosts at
 * them, launches the manifest's launcher activity in Robolectric as the system would, and shows
 * what the user sees: the text of the visible views, and a screenshot in target/start/.
 * Run with: mvn -B -q test-compile exec:exec@start (not part of the test run).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        try (StandIns servers = StandIns.startAll(Path.of("stubs/fleet.txt"))) {
            // This is done before setup(), which takes the activity through create, start and
            // resume, so any request made then already goes to the servers.
            servers.useAsHttpProxy();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.velvalio.androidgps");
            Activity activity = Robolectric.buildActivity(AndroidGPS.class, launch).setup().get();
            // Idles the main looper every 50 ms for at most 100 rounds, about 5 s, and stops early
            // once two dialogs have been shown; if fewer have appeared when the limit is reached,
            // those are still printed.
            for (int i = 0; i < 100 && ShadowDialog.getShownDialogs().size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the drawing relies on the layout
            // that setup() produced.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/login.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getPath());
        }
    }

    /**
     * Prints visible text depth first, two spaces deeper per level, and an invisible or gone view
     * hides its whole subtree. A TextView shows its text, or, with no text, its hint in
     * parentheses, as in "EditText: (hint)"; with neither it prints no line, while a ViewGroup's
     * children are still visited.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
