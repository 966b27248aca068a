/*
 * Launches the app's launcher activity under Robolectric at a fixed phone size, then measures,
 * lays out and draws its window into a bitmap and saves it as a PNG. main lets the test run from
 * the command line without an IDE runner.
 */
package com.beldanor.themoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app in its host, Robolectric, as a phone would, and writes a picture of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    public static void main(String[] args) {
        // The exit status is 0 only when every test passed, so a script can act on the result.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppTest.freeMemory();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The activity class comes from the manifest's launch intent, so the app starts at
        // whatever the manifest declares as its launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs the tasks already posted to the main looper, so the screen has settled before it is
        // drawn.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Uses EXACTLY with the display size, which here is 411 by 891 dp at xxhdpi (3 pixels per
        // dp), so 1233 by 2673 pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The startApp.png system property overrides the output path; the folder it names must
        // already exist.
        File file = new File(System.getProperty("startApp.png", "target/main.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + file.getAbsolutePath());
    }
}
