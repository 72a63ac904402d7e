/*
 * Drives the app from its launcher entry through at most five screen hand-offs inside Robolectric,
 * then reports the last screen it reached. The single `activity` variable in start() is replaced
 * at each hop, so the report always describes the newest screen. The report gives the screen's
 * class name, the text of each visible TextView in a depth-first walk of its decor view, and a
 * drawn image, with a 480 x 800 px fallback when the window was never laid out.
 */
package com.zennotra.kindergarten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stub.server.StandInServer;

/**
 * The start command (README): starts the server stand-in, launches the manifest's LAUNCHER
 * activity as Android would, runs the main looper past the splash delay, follows the screens
 * that it opens, prints the screen reached with its visible texts and writes its PNG under
 * target/. Left out of the default test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity is built, because the launcher and the screens it opens can
        // send requests as soon as they are set up.
        StandInServer.start();
        // Resolving ACTION_MAIN with CATEGORY_LAUNCHER, limited to this package, finds the
        // manifest's entry activity without naming it in the code.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match; with no launcher entry, get(0) throws IndexOutOfBoundsException
        // and the command stops here.
        String launcher = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        // Each round moves the main looper's clock 5 s, so delayed work such as a splash timer
        // runs, and then reads the intent that screen started. The loop ends on no intent, or on
        // one without a component that cannot be turned into a class.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            // Each started screen is built and set up with the intent that started it, so it sees
            // that intent's extras.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup().get();
        }
        // A last 2 s lets the reached screen's posted and delayed work finish before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A window that was never laid out reports 0 px, so 480 x 800 px is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        // Only a window without a width is measured and laid out by hand; a laid-out window is
        // drawn as it stands.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    /**
     * Walks in pre-order and skips a whole subtree once its root is not VISIBLE, since its
     * children cannot show. Buttons and EditTexts are TextViews too, so their texts print; empty
     * texts do not.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
