/*
 * Resolves the launcher activity from the package manager, as a home screen would, and starts it
 * under Robolectric. After waiting for background promo loading, it prints the activity shown and
 * the number of promo entries, then saves a PNG of the window's decor view. It asserts nothing and
 * fails only if launching, drawing or writing the file throws.
 */
package com.tordatra.objectremover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tordatra.objectremover.Activity.Splash_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, prints the activity that shows and writes a screenshot of
 * its window to target/launch.png. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is looked up by name, so the test follows whatever the manifest
        // declares.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        // The promo list is fetched on a thread of its own; give it a moment.
        Thread.sleep(2000);
        // Runs any main-thread work that the background fetch posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + activity.getClass().getName());
        System.out.println("Promo entries: " + Splash_Activity.appNames.size());

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup has laid it out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, written under the working directory's target folder, which must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }
}
