package com.beldanor.themoon;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers of the job tests: the app started as a phone starts it, and taps as a user taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {

    /** A phone with free memory, whose user granted the location. */
    @Before
    public void phone() {
        // Runs before every test, so each test starts with free memory and the location permission
        // already granted.
        freeMemory();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Robolectric's phone reports no free memory; a phone has some, and shows the starry background. */
    static void freeMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 is 1,073,741,824 bytes, one gibibyte.
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher of the manifest, as the phone starts it. */
    static MainActivity startApp() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent names the manifest's launcher. The cast fails with a
        // ClassCastException if that launcher is not MainActivity.
        return (MainActivity) start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /**
     * Keyed by the activity itself, so comeBack can find the controller that built it. Only
     * activities made by start are in it.
     */
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** The screen shows again, as when the user comes back to it. */
    static void comeBack(Activity activity) {
        // Pausing first gives a real pause and resume pair, so what the screen does on resume runs
        // again. An activity not made by start has no controller here and throws a
        // NullPointerException.
        controllers.get(activity).pause().resume();
        idle(100);
    }

    static Activity start(Intent intent) {
        try {
            // The intent must name its component explicitly. asSubclass throws a
            // ClassCastException if the class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume, so its views exist
            // before the test reads them.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            controllers.put(controller.get(), controller);
            idle(100);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // Turned into an AssertionError so callers need not declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /** The screen that the activity started last. */
    static Activity next(Activity from) {
        // Each call takes the intent off the queue, so two calls return two different screens or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return start(intent);
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by that much and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 300 rounds, about 15 s of real time. A condition that never
        // holds is then caught by the caller's assertions.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // The real sleep lets background threads work. The idle then runs the results they
            // posted to the main looper.
            Thread.sleep(50);
            idle(50);
        }
    }

    /** A finger down and up, or moved by dx before it is lifted, at the middle of the view. */
    static void touch(View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates. A 400×300 view at (0, 200) gives (200, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long time = SystemClock.uptimeMillis();
        // Sent to the root view so the event passes through the hierarchy as a real touch does.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dx 0 there is no move, and the up lands where the down did, so it counts as a tap.
        if (dx != 0)
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(100);
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Presses a button of the locked dialog. */
    static void answerLocked(int button) {
        // Takes DialogInterface.BUTTON_* values. A button the dialog does not have gives null and
        // a NullPointerException.
        dialog().getButton(button).performClick();
        idle(100);
    }

    /** Every text shown below the view, a line each. */
    static String texts(View view) {
        // An empty text adds nothing, not even a line break, so the result never has blank lines.
        if (view instanceof TextView)
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
        // Depth first in child order, so the text order follows the view tree, not the position on
        // screen.
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    static String screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String string(String name) {
        // Looks up through Localize as the app does, so the expected text follows the stored
        // language.
        return new Localize(RuntimeEnvironment.getApplication()).stringById(name);
    }

    /** The row of a settings table, by its position. */
    static View row(Activity activity, int index) {
        // The index counts the table's children. A child without rowLayout gives null.
        return ((ViewGroup) activity.findViewById(R.id.table)).getChildAt(index).findViewById(R.id.rowLayout);
    }
}
