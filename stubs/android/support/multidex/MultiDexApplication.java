// Stand-in for the Android support library's MultiDexApplication: a plain Application (no multidex is needed here).
package android.support.multidex;

import android.app.Application;

/**
 * This stub skips MultiDex.install, unlike the library.
 */
public class MultiDexApplication extends Application {
}
